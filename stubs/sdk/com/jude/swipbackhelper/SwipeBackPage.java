// Stand-in for SwipeBackHelper's SwipeBackPage (com.jude.swipbackhelper): one activity's swipe-back
// settings, kept as set; there is no gesture to apply them to. Setters keep the minified names that
// the app calls; their meanings are read from the values the app passes: b(boolean) =
// setSwipeBackEnable, a(float) = setSwipeEdgePercent, b(float) = setSwipeSensitivity,
// c(float) = setClosePercent, a(boolean) = setSwipeRelateEnable.
package com.jude.swipbackhelper;

public class SwipeBackPage {

    boolean swipeBackEnable = true;
    float swipeEdgePercent;
    float swipeSensitivity;
    float closePercent;
    boolean swipeRelateEnable;

    public SwipeBackPage b(boolean enable) {
        swipeBackEnable = enable;
        return this;
    }

    public SwipeBackPage a(float percent) {
        swipeEdgePercent = percent;
        return this;
    }

    public SwipeBackPage b(float sensitivity) {
        swipeSensitivity = sensitivity;
        return this;
    }

    public SwipeBackPage c(float percent) {
        closePercent = percent;
        return this;
    }

    public SwipeBackPage a(boolean enable) {
        swipeRelateEnable = enable;
        return this;
    }
}
