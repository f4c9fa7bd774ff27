/*
 * Drives the loading, empty and failure tip overlays on one anchor view and wires retry taps to an
 * OnRetryListener. Each show method first hides the states that conflict with it, so only one
 * state shows at a time. The loading flag turns repeated showLoading calls into no-ops until
 * hideLoading clears it. Overlays are added and removed through TipsHelper, which wraps the anchor
 * in a TipsContainer on first use.
 */
package cn.com.elrotor.xhncommon.tips;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.elrotor.xhncommon.R;
import cn.com.elrotor.xhncommon.http.ResultCodes;
import cn.com.elrotor.xhncommon.tips.note.NoNetworkActivity;
import cn.com.elrotor.xhncommon.util.CommonUtils;

public class TipsController implements TipsView {
    protected final Context context;
    protected final View view;
    protected final OnRetryListener retryListener;

    /**
     * Top margin in pixels for the no-network banner inside the failure view; it is read only
     * while the network is down.
     */
    private int topMargin = 0;
    /**
     * True between showLoading and hideLoading. Every show method for another state calls
     * hideLoading first, so a later retry tap can show loading again.
     */
    private boolean loading = false;

    public TipsController(Context ctx, View view, OnRetryListener retryListener) {
        context = ctx;
        this.view = view;
        this.retryListener = retryListener;
    }

    @Override
    public void setTopMargin(int topMargin) {
        this.topMargin = topMargin;
    }

    @Override
    public void showEmpty() {
        showEmpty(0);
    }

    @Override
    public void showEmpty(int iconRes) {
        // Loading is cleared first so that the retry tap below can start a fresh loading state.
        hideLoading();
        View emptyView = TipsHelper.getOrAddState(view, TipsState.EMPTY);
        // add click trigger
        emptyView.findViewById(R.id.icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener the tap does nothing. With one, the empty view is replaced by
                // the loading animation before the retry starts.
                if (retryListener != null) {
                    showLoading(true);
                    retryListener.onRetry();
                }
            }
        });

        // An iconRes of 0 or less keeps the icon defined in the empty layout.
        if (iconRes > 0) {
            ImageView icon = (ImageView) emptyView.findViewById(R.id.icon);
            icon.setImageResource(iconRes);
        }
    }

    @Override
    public void hideEmpty() {
        TipsHelper.hideStates(view, TipsState.EMPTY);
    }

    @Override
    public void showLoading(boolean running) {
        // A second call while already loading neither restarts the animation nor re-adds the view.
        if (!loading) {
            loading = true;

            hideEmpty();
            hideLoadingFailed();
            // With running false the flag is still set and the other states are hidden, but no
            // loading view is shown.
            if (running) {
                // The loading layout's root must be an ImageView whose drawable is an
                // AnimationDrawable, or these casts fail.
                ImageView icon = (ImageView) TipsHelper.getOrAddState(view, TipsState.LOADING);
                AnimationDrawable drawable = (AnimationDrawable) icon.getDrawable();
                drawable.start();
            }
        }
    }

    @Override
    public void hideLoading() {
        TipsHelper.hideStates(view, TipsState.LOADING);
        loading = false;
    }

    @Override
    public void showLoadingFailed(boolean sticky, String msg) {
        hideLoading();
        // A non-sticky failure only removes the loading view and shows nothing in its place.
        if (sticky) {
            View view_failed = TipsHelper.getOrAddState(view, TipsState.LOADING_FAILED);
            // add click trigger
            view_failed.findViewById(R.id.icon).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (retryListener != null) {
                        showLoading(true);
                        retryListener.onRetry();
                    }
                }
            });

            View iv_top_no_network = view_failed.findViewById(R.id.iv_top_no_network);
            // The banner is re-evaluated on every call. It is hidden when the network is up;
            // otherwise it is pushed down by topMargin and opens NoNetworkActivity when tapped.
            if (CommonUtils.isNetworkAvailable(context)) {
                iv_top_no_network.setVisibility(View.GONE);
            } else {
                LinearLayout.LayoutParams layoutParams =
                        (LinearLayout.LayoutParams) iv_top_no_network.getLayoutParams();
                layoutParams.setMargins(0, topMargin, 0, 0);
                iv_top_no_network.setVisibility(View.VISIBLE);
                iv_top_no_network.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TipsController.this.context.startActivity(new
                                Intent(TipsController.this.context, NoNetworkActivity.class));
                    }
                });
            }
        }
    }

    @Override
    public void hideLoadingFailed() {
        TipsHelper.hideStates(view, TipsState.LOADING_FAILED);
    }

    @Override
    public void showStatus(boolean loading, int status, String errorMsg) {
        hideLoading();

        // Network-fail and error codes show the failure view, with loading passed as the sticky
        // flag. No-content shows the empty view. Any other code just leaves loading hidden. For
        // example, CODE_NO_CONTENT with loading true still shows the empty view.
        switch (status) {
            case ResultCodes.CODE_NETWORK_FAIL:
            case ResultCodes.CODE_ERROR:
                showLoadingFailed(loading, errorMsg);
                break;
            case ResultCodes.CODE_NO_CONTENT:
                showEmpty();
                break;
            default:
                break;
        }
    }

    /**
     * Called when the user taps a retry icon, after loading has already been shown.
     */
    public interface OnRetryListener {
        void onRetry();
    }
}
