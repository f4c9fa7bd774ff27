/*
 * Maps each tip state to the layout it inflates. A constant's ordinal also serves as that
 * overlay's view id, so reordering the constants changes the ids.
 */
package cn.com.elrotor.xhncommon.tips;

import android.content.Context;

import cn.com.elrotor.xhncommon.R;

public enum TipsState {
    LOADING(R.layout.tips_loading),
    LOADING_FAILED(R.layout.tips_loading_failed),
    EMPTY(R.layout.tips_empty);

    protected int layoutRes;

    TipsState(int layoutRes) {
        this.layoutRes = layoutRes;
    }

    protected TipsWrapper createWrapper(Context context) {
        return new TipsWrapper(context, layoutRes);
    }
}
