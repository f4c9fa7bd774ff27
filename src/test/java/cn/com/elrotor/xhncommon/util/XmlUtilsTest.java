package cn.com.elrotor.xhncommon.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** XmlUtils keeps of a text only the characters that XML 1.0 allows. */
public class XmlUtilsTest {

    @Test
    public void removeInvalidCharsDropsNulAndControlCharactersAndKeepsEmoji() {
        assertEquals("", XmlUtils.removeInvalidChars("\u0001\u0002"));
        assertEquals("ab", XmlUtils.removeInvalidChars("a\u0000b"));
        assertEquals("赞\uD83D\uDC4D\n", XmlUtils.removeInvalidChars("赞\uD83D\uDC4D\u0008\n"));
    }
}
