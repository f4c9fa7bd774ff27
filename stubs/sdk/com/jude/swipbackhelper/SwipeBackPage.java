// Stand-in for SwipeBackHelper's SwipeBackPage (com.jude.swipbackhelper): one activity's swipe-back
// settings, kept as set; there is no gesture to apply them to.
package com.jude.swipbackhelper;

public class SwipeBackPage {

    boolean swipeBackEnable = true;
    float swipeEdgePercent;
    float swipeSensitivity;
    float closePercent;
    boolean swipeRelateEnable;

    /**
     * These setters only store their values; the library's page applies each one to its swipe
     * layout.
     */
    public SwipeBackPage setSwipeBackEnable(boolean enable) {
        swipeBackEnable = enable;
        return this;
    }

    public SwipeBackPage setSwipeEdgePercent(float percent) {
        swipeEdgePercent = percent;
        return this;
    }

    public SwipeBackPage setSwipeSensitivity(float sensitivity) {
        swipeSensitivity = sensitivity;
        return this;
    }

    public SwipeBackPage setClosePercent(float percent) {
        closePercent = percent;
        return this;
    }

    public SwipeBackPage setSwipeRelateEnable(boolean enable) {
        swipeRelateEnable = enable;
        return this;
    }
}
