/*
 * Holds shared state for list-style fragments, including the host context, paging counters, a
 * pull-to-refresh list and the banner header views. onCreate captures the host activity as
 * context. createHeadView inflates a news header, sizes it to the screen and fills the header
 * fields so subclasses can bind data to them.
 */
package cn.com.elrotor.mobile.wxhn.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bingoogolapple.bgabanner.BGABanner;
import cn.com.elrotor.xhncloud.xinfurong.R;
import cn.com.elrotor.xhncommon.util.CommonUtils;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class BaseFragment extends Fragment {
    public Context context;
    public ListView listView = null;
    /**
     * Paging starts at page -1 and index 0, with 10 items per page. This class never reads or
     * changes these values, so their meaning is set by the code that uses them.
     */
    public int currentPage = -1;
    public int pageIndex = 0;
    public int pageSize = 10;
    public boolean isLoading = false;
    public boolean hasMore = false;
    public PullToRefreshListView pullListView;
    public View contentView;

    public View headView = null;
    public RelativeLayout headContentLayout;
    public BGABanner headBanner;
    public LinearLayout adLocationLayout;
    public TextView adLocationCity;
    public ImageView bannerNull;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Captured once while attached. The field keeps pointing at this activity after the
        // fragment detaches.
        context = getActivity();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    // 初始化头布局
    public View createHeadView() {
        // Inflating with a null parent discards the root layout params from the XML, which is why
        // explicit params are applied to the inner layout below.
        headView = LayoutInflater.from(getActivity()).inflate(R.layout.news_head_layout, null);
        // The header content spans the full screen width, and its height comes from
        // CommonUtils.getPopupHeight.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(CommonUtils.getScreenWidth((Context) getActivity()), CommonUtils.getPopupHeight(getActivity()));
        headContentLayout = (RelativeLayout) headView.findViewById(R.id.head_content_layout);
        headContentLayout.setLayoutParams(params);
        headBanner = (BGABanner) headView.findViewById(R.id.ad_auto_viewpager);
        adLocationLayout = (LinearLayout) headView.findViewById(R.id.ad_location_layout);
        adLocationCity = (TextView) headView.findViewById(R.id.ad_location_city);
        bannerNull = (ImageView) headView.findViewById(R.id.banner_null);
        // Each call inflates a fresh header and overwrites all header fields, so earlier header
        // views are no longer referenced here.
        return headView;
    }
}
