// Stand-in for PullToRefreshBase of the app's pull-to-refresh fork (com.handmark.pulltorefresh;
// the served apklib 2.1.1 is sources only and lacks the fork's loadMore() and setSearchHeight). A
// vertical LinearLayout holding a header line and the refreshable view, which the subclass makes in
// code; the id that a layout gives the widget stays on this wrapper. There is no pull gesture:
// setRefreshing() starts a refresh as a pull down does, loadMore() one as a pull up does, and
// onRefreshComplete() ends it. The header shows the last-updated label while a pull down refreshes.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * Only two of the library's modes are kept; the library's Mode also has DISABLED,
     * PULL_FROM_END and MANUAL_REFRESH_ONLY.
     */
    public enum Mode {
        PULL_FROM_START, BOTH
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final TextView headerView;
    private final T refreshableView;
    private final ILoadingLayout loadingLayoutProxy;
    private Mode mode = Mode.PULL_FROM_START;
    private boolean refreshing;
    private int searchHeight;
    private OnRefreshListener<T> onRefreshListener;
    private OnRefreshListener2<T> onRefreshListener2;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        headerView = new TextView(context);
        headerView.setGravity(Gravity.CENTER);
        headerView.setVisibility(GONE);
        addView(headerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        loadingLayoutProxy = new ILoadingLayout() {
            @Override
            public void setLastUpdatedLabel(CharSequence label) {
                headerView.setText(label);
            }
        };
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final ILoadingLayout getLoadingLayoutProxy() {
        return loadingLayoutProxy;
    }

    public final void setMode(Mode mode) {
        this.mode = mode;
    }

    public final Mode getMode() {
        return mode;
    }

    /** The fork's height of the search bar over the list; kept, there is no search bar here. */
    public void setSearchHeight(int searchHeight) {
        this.searchHeight = searchHeight;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
        onRefreshListener2 = null;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        onRefreshListener2 = listener;
        onRefreshListener = null;
    }

    public final boolean isRefreshing() {
        return refreshing;
    }

    public final void setRefreshing() {
        setRefreshing(true);
    }

    /** Refreshes as a pull down would, unless a refresh is already running. */
    public final void setRefreshing(boolean doScroll) {
        // doScroll is ignored in this stub; in the library it decides whether the header scrolls
        // into view before the refresh listener is called.
        if (!refreshing) {
            refresh(true);
        }
    }

    /** The fork's load more: refreshes as a pull up would, where the mode allows pulling up. */
    public void loadMore() {
        if (!refreshing && mode == Mode.BOTH) {
            refresh(false);
        }
    }

    public final void onRefreshComplete() {
        refreshing = false;
        headerView.setVisibility(GONE);
    }

    private void refresh(boolean fromStart) {
        refreshing = true;
        headerView.setVisibility(fromStart ? VISIBLE : GONE);
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        } else if (onRefreshListener2 != null) {
            if (fromStart) {
                onRefreshListener2.onPullDownToRefresh(this);
            } else {
                onRefreshListener2.onPullUpToRefresh(this);
            }
        }
    }
}
