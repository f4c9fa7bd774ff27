/*
 * Binds XW_my_zhuti records to rows showing title, category, time, an optional location, views and
 * likes. Rows are reused through a holder in the view tag, so every bind sets each field and
 * visibility again instead of relying on what the recycled row showed before.
 */
package cn.com.elrotor.mobile.wxhn.news.xiangwen;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.elrotor.mobile.wxhn.news.db.xiangwen.XW_my_zhuti;
import cn.com.elrotor.xhncloud.xinfurong.R;

import java.util.List;

public class ThemeAdapter extends BaseAdapter {

    private List<XW_my_zhuti> items;
    private LayoutInflater inflater;
    private Context context;

    public ThemeAdapter(Context context, List<XW_my_zhuti> list) {
        this.context = context;
        this.items = list;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the backing list and redraws; a null list shows zero rows.
     */
    public void setItems(List<XW_my_zhuti> list) {
        this.items = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (items != null && items.size() > 0) {
            return items.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ThemeViewHolder holder;
        if (view == null) {
            holder = new ThemeViewHolder();
            view = inflater.inflate(R.layout.fragment_theme_item, null);
            holder.title = (TextView) view.findViewById(R.id.fragment_theme_item_title);
            holder.type = (TextView) view.findViewById(R.id.fragment_theme_item_type);
            holder.time = (TextView) view.findViewById(R.id.fragment_theme_item_time);
            // The location icon and the location text are shown or hidden together, so the layout
            // must provide both.
            holder.locationIcon = (ImageView) view.findViewById(R.id.iv_loc);
            holder.location = (TextView) view.findViewById(R.id.fragment_theme_item_location);
            holder.bottomView = view.findViewById(R.id.fragment_theme_item_bottom_view);
            holder.views = (TextView) view.findViewById(R.id.views_tv);
            holder.likes = (TextView) view.findViewById(R.id.likes_tv);
            view.setTag(holder);
        } else {
            holder = (ThemeViewHolder) view.getTag();
        }

        if (items != null && items.size() > 0) {
            XW_my_zhuti my_zhuti = items.get(i);
            holder.title.setText(my_zhuti.getTitle());
            holder.type.setText(my_zhuti.getCat_name());
            holder.time.setText(my_zhuti.getFormat_time());
            // An empty or null location hides both the icon and the text. A non-empty one sets the
            // text and shows both, which undoes the hiding left on a recycled row.
            if (TextUtils.isEmpty(my_zhuti.getLocation())) {
                holder.locationIcon.setVisibility(View.GONE);
                holder.location.setVisibility(View.GONE);
            } else {
                holder.location.setText(my_zhuti.getLocation());
                holder.locationIcon.setVisibility(View.VISIBLE);
                holder.location.setVisibility(View.VISIBLE);
            }
            // The like count is turned into a string by concatenation, so 12 becomes "12". Passing
            // a bare int to setText would be read as a resource id.
            holder.views.setText(my_zhuti.getViews());
            holder.likes.setText(my_zhuti.getZan() + "");

            // Not divider bottom
            if (i != items.size() - 1) {
                // Every row but the last shows the bottom view. With 3 items, rows 0 and 1 show it
                // and row 2 hides it.
                holder.bottomView.setVisibility(View.VISIBLE);
            } else {
                holder.bottomView.setVisibility(View.GONE);
            }
        }

        return view;
    }

    private class ThemeViewHolder {
        private TextView title;
        private TextView location;
        private TextView time;
        private TextView type;
        private TextView views;
        private TextView likes;
        private ImageView locationIcon;
        private View bottomView;
    }

}
