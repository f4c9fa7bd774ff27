/*
 * A plain FrameLayout subclass used as a marker: TipsHelper and TipsWrapper check for this type to
 * tell whether an anchor is already wrapped with tip overlays.
 */
package cn.com.elrotor.xhncommon.tips;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class TipsContainer extends FrameLayout {
    public TipsContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TipsContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TipsContainer(Context context) {
        super(context);
    }
}
