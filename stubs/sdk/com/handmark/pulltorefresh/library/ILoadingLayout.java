// Stand-in for ILoadingLayout of the app's pull-to-refresh fork (com.handmark.pulltorefresh): what
// getLoadingLayoutProxy() hands out to set the header's last-updated label.
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {

    void setLastUpdatedLabel(CharSequence label);
}
