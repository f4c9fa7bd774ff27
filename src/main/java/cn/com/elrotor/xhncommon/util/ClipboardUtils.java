/*
 * Static clipboard helpers that fetch the system ClipboardManager again on every call and keep it
 * in a shared static field.
 */
package cn.com.elrotor.xhncommon.util;

import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

public class ClipboardUtils {
    private static ClipboardManager clipboard;

    public static void init(Context context) {
        clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    public static String getText(Context context) {
        // Returns the trimmed text, or an empty string when the clipboard is empty or reading it
        // throws.
        init(context);
        try {
            CharSequence text = clipboard.getText();
            if (!TextUtils.isEmpty(text))
                return text.toString().trim();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static void clear(Context context) {
        init(context);
        clipboard.setText("");
    }

    public static void setText(Context context, String text) {
        init(context);
        clipboard.setText(text);
    }
}
