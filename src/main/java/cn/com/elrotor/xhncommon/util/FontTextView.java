/*
 * A plain TextView subclass that adds no behavior. Both constructors pass straight to TextView, so
 * it can be built in code or from layouts.
 */
package cn.com.elrotor.xhncommon.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 标题等处使用的TextView
 */
public class FontTextView extends TextView {

    public FontTextView(Context context) {
        super(context);
    }

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
