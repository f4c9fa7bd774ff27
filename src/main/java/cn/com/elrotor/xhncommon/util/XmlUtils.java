/*
 * Detects and strips code points outside the character range that XML 1.0 allows. Strings are
 * walked by code point, so a surrogate pair counts as one character.
 */
package cn.com.elrotor.xhncommon.util;

public class XmlUtils {
	// returns true as soon as s holds at least one character that isValidXmlChar rejects
	public static boolean containsInvalidChar(String s) {
		boolean result = false;
		if (!s.equals("")) {
			int len = s.length();
			// charCount advances by 2 over a surrogate pair. A lone surrogate is read as itself
			// and fails the range check.
			for (int i = 0, c; i < len; i += Character.charCount(c)) {
				c = s.codePointAt(i);
				if (!isValidXmlChar(c)) {
					result = true; 
					break;
				}
			}
		}
		return result;
	}

	private static boolean isValidXmlChar(int c) {
		return ((c == 0x9) || (c == 0xA) || (c == 0xD)
				|| ((c >= 0x20) && (c <= 0xD7FF)) || ((c >= 0xE000) && (c <= 0xFFFD)) || ((c >= 0x10000) && (c <= 0x10FFFF)));
	}


	 public static String removeInvalidChars(String s) {
        // Input with no invalid characters is returned unchanged. Otherwise only valid code points
        // are copied: a, then U+0001, then b becomes ab, and input with no valid character at all
        // becomes empty.
        if (containsInvalidChar(s)) {
            int len = s.length();
            StringBuilder sb = null;
            for (int i = 0, c; i < len; i += Character.charCount(c)) {
                c = s.codePointAt(i);
                if (isValidXmlChar(c)) {
                    if (sb == null) {
                        sb = new StringBuilder(s.length());
                    }
                    sb.appendCodePoint(c);
                }
            }
            if (sb == null) {
                s = "";
            } else if (sb.length() != len) {
                s = sb.toString();
            }
        }

        return s;
    }
}
