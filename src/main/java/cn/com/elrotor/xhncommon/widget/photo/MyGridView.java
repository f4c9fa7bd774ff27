/*
 * A GridView measured with a huge AT_MOST height so all rows fit, letting it expand fully inside a
 * scrolling parent.
 */
package cn.com.elrotor.xhncommon.widget.photo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * 不滚动的GridView：按全部内容的高度展开，可放在ScrollView中
 */
public class MyGridView extends GridView {

    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MAX_VALUE >> 2 fits in a MeasureSpec's size bits, leaving the top two bits free for the
        // mode.
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST));
    }
}
