/*
 * Inflates the news list header and keeps references to its banner, location and empty-banner
 * views so callers can fill them. Construct it with a context, then call inflate before reading
 * any view field, because the constructor sets only context. The header content area's height is
 * taken from CommonUtils.getPopupHeight rather than from the layout file.
 */
package cn.com.elrotor.mobile.wxhn.news.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bingoogolapple.bgabanner.BGABanner;
import cn.com.elrotor.xhncloud.xinfurong.R;
import cn.com.elrotor.xhncommon.util.CommonUtils;

public class NewsHeadHolder {
    public Context context;
    public View headView = null;
    private RelativeLayout headRootLayout;
    public RelativeLayout headContentLayout;
    public BGABanner adBanner;//焦点图布局
    public LinearLayout adLocationLayout;//定位布局
    public TextView adLocationCity;//定位文本
    public ImageView bannerNullView;

    /**
     * All view fields stay null until inflate is called.
     */
    public NewsHeadHolder(Context context) {
        this.context = context;
    }

    public View inflate() {
        // The layout is inflated with no parent, so this call attaches nothing, and the root's XML
        // layout params are not applied.
        headView = LayoutInflater.from(context).inflate(
                R.layout.news_head_layout, null);

        // The content area is full width, and the height computed from the context replaces
        // whatever height news_head_layout gives it.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                CommonUtils.getPopupHeight(context));
        headContentLayout = (RelativeLayout) headView.findViewById(R.id.head_content_layout);
        headContentLayout.setLayoutParams(params);

        adBanner = (BGABanner)headView.findViewById(R.id.ad_auto_viewpager);
        adLocationLayout = (LinearLayout) headView.findViewById(R.id.ad_location_layout);
        adLocationCity = (TextView) headView.findViewById(R.id.ad_location_city);
        bannerNullView = (ImageView) headView.findViewById(R.id.banner_null);

        // The view is also kept in headView. Calling inflate again builds a new tree and points
        // every view field at that new tree.
        return headView;
    }
}
