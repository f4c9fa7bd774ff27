/*
 * Fills the item holder from BaseXiangWenAdapter with an XW_list post's thumbnail, title,
 * category, optional location and view count.
 */
package cn.com.elrotor.mobile.wxhn.news.xiangwen;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import cn.com.elrotor.mobile.wxhn.news.db.xiangwen.XW_list;
import cn.com.elrotor.xhncloud.xinfurong.R;

import java.util.List;

/**
 * 向问列表adapter
 */
public class XwListAdapter extends BaseXiangWenAdapter {
    private Context context;

    public XwListAdapter(Context context, List<XW_list> list) {
        super(context,list);
        this.context = context;
    }

    @Override
    protected void bindItem(Object item, final BaseItemHolder holder) {
        // Null items, null holders and items of any other type leave the row unchanged.
        if (item != null && holder != null && item instanceof XW_list) {
            XW_list post = (XW_list) item;

            String imgs = post.getImgs();

            // With no image string, both the thumbnail and its card are hidden. Otherwise only the
            // first comma-separated URL is loaded, so "a.jpg,b.jpg" shows a.jpg.
            if (TextUtils.isEmpty(imgs)) {
                holder.thumb.setVisibility(View.GONE);
                holder.cardView.setVisibility(View.GONE);
            } else {
                holder.thumb.setVisibility(View.VISIBLE);
                holder.cardView.setVisibility(View.VISIBLE);

                String[] split = imgs.split(",");

                if (split.length >= 1) {
                    String thumb = split[0];

                    // Glide shows the default picture while loading and on failure, crops the
                    // image to fill the view and fades it in.
                    com.bumptech.glide.Glide.with(context).load(thumb).centerCrop().crossFade()
                            .placeholder(R.mipmap.default_pic).error(R.mipmap.default_pic).into(holder.thumb);
                }
            }

            holder.titleView.setText(post.getTitle());
            holder.typeView.setText(post.getCat_name());

            String location = post.getLocation();
            // Visibility is set in both branches so a recycled holder does not keep showing an
            // earlier post's location.
            if (TextUtils.isEmpty(location)) {
                holder.locationView.setVisibility(View.GONE);
            } else {
                holder.locationView.setVisibility(View.VISIBLE);
                holder.locationView.setText(location);
            }

            holder.viewsView.setText(post.getViews());
        }
    }

}
