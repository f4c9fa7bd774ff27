/*
 * Fills the base adapter's row from XW_main records: a thumbnail, the title, the category, the
 * location with a pin icon, and the view count. It extends the raw BaseXiangWenAdapter type, so
 * bindItem receives Object and checks the type itself. The image field holds comma-separated URLs,
 * and only the first is loaded, through Glide.
 */
package cn.com.elrotor.mobile.wxhn.news.xiangwen;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import com.bumptech.glide.Glide;

import cn.com.elrotor.mobile.wxhn.news.db.xiangwen.XW_main;
import cn.com.elrotor.xhncloud.xinfurong.R;

import java.util.List;

public class XiangWenCardAdapter extends BaseXiangWenAdapter {

    /**
     * A second copy of the context, because the base class keeps its own field private; Glide and
     * the resource lookups use it.
     */
    private Context context;

    public XiangWenCardAdapter(Context context, List<XW_main> items) {

        super(context, items);

        this.context = context;
    }

    @Override
    protected void bindItem(Object item, BaseItemHolder holder) {

        // A null item, a null holder or a non-XW_main item binds nothing, and a recycled row keeps
        // the content of the item it showed before.
        if (null != item && holder != null) {
            if (item instanceof XW_main) {
                XW_main dataItem = (XW_main) item;

                String imgUrl = dataItem.getImgs();

                // The thumbnail is hidden for a null or empty string and made visible again
                // otherwise, because a recycled row may have hidden it earlier.
                if (TextUtils.isEmpty(imgUrl)) {

                    holder.thumb.setVisibility(View.GONE);
                } else {

                    holder.thumb.setVisibility(View.VISIBLE);

                    String[] imgUrls = imgUrl.split(",");

                    // For example, "a.jpg,b.jpg" loads only "a.jpg". A string made only of commas,
                    // such as ",", splits into zero parts, so nothing is loaded and the thumbnail
                    // stays visible.
                    if (imgUrls.length >= 1) {

                        // default_pic is shown while the image loads and again if the load fails.
                        Glide.with(context)
                                .load(imgUrls[0])
                                .centerCrop()
                                .crossFade()
                                .placeholder(R.mipmap.default_pic)
                                .error(R.mipmap.default_pic)
                                .into(holder.thumb);
                    }
                }

                holder.titleView.setText(dataItem.getTitle());
                holder.typeView.setText(dataItem.getCat_name());

                String locationName = dataItem.getLocation();

                Drawable locDrawable = context.getResources().getDrawable(R.mipmap.icon_tousu_loc);

                // setCompoundDrawables draws a drawable at its own bounds, so the icon gets
                // explicit bounds taken from the x8 and x10 dimensions. It is fetched and sized
                // again on every bind.
                locDrawable.setBounds(0, 0,
                        context.getResources().getDimensionPixelOffset(R.dimen.x8),
                        context.getResources().getDimensionPixelOffset(R.dimen.x10));

                // The location line is hidden when empty and shown again otherwise, because rows
                // are recycled.
                if (TextUtils.isEmpty(locationName)) {
                    holder.locationView.setVisibility(View.GONE);
                } else {
                    holder.locationView.setVisibility(View.VISIBLE);
                    holder.locationView.setText(locationName);
                    holder.locationView.setCompoundDrawables(locDrawable, null, null, null);
                }
                holder.viewsView.setText(dataItem.getViews());
            }
        }
    }
}
