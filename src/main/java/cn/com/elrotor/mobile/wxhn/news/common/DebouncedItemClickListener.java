/*
 * Forwards a list item click to onDebouncedItemClick only when more than one second has passed
 * since the last forwarded click, and drops the click otherwise.
 */
package cn.com.elrotor.mobile.wxhn.news.common;

import android.view.View;
import android.widget.AdapterView;

import java.util.Calendar;

/**
 * 防抖动ItemClickListener
 */
public abstract class DebouncedItemClickListener implements AdapterView.OnItemClickListener {
    public static final int MIN_CLICK_INTERVAL = 1000;
    private long lastClickTime = 0;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        long currentTime = Calendar.getInstance().getTimeInMillis();
        // The test is strictly greater, so a click exactly 1000 ms after the last forwarded one is
        // dropped, and dropped clicks never move lastClickTime.
        if (currentTime - lastClickTime > MIN_CLICK_INTERVAL) {
            lastClickTime = currentTime;
            // The adapter row id is passed on, while the position is not.
            onDebouncedItemClick(view, id);
        }
    }

    public abstract void onDebouncedItemClick(View view, long id);
}
