/*
 * Feeds a list view from a list of Main_left records, showing each record's name as the title of a
 * reused hot_act_item row. setData swaps the backing list and asks the view to rebind. getCount,
 * getItem and getView all treat a null or empty list as having no rows. Row views are inflated
 * once and then recycled, with their child views cached in a ViewHolder kept in the row's tag.
 */
package cn.com.elrotor.mobile.wxhn.personal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.elrotor.mobile.wxhn.main.db.Main_left;
import cn.com.elrotor.xhncloud.xinfurong.R;

import java.util.List;

public class MainLeftAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<Main_left> items;
    private Context context;

    public MainLeftAdapter(Context context, List<Main_left> items) {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(this.context);
    }

    /**
     * Replaces the list reference as given and triggers a redraw, so passing null leaves the
     * adapter with zero rows.
     */
    public void setData(List<Main_left> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void onItemAction(final int position, String pk, View v) {

    }

    @Override
    public int getCount() {
        return (items != null && items.size() > 0) ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return (items != null && items.size() > 0) ? items.get(position)
                : null;
    }

    @Override
    public long getItemId(int position) {
        // The position itself is used as the id, so an id names a slot rather than a record and
        // changes meaning after setData.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (items != null && items.size() > 0) {
            final ViewHolder viewHolder;
            // Only a fresh row pays for inflation and three findViewById lookups; a recycled row
            // gets its holder back from the tag set below.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.hot_act_item,
                        null);
                viewHolder.titleView = (TextView) convertView
                        .findViewById(R.id.tv_title);
                viewHolder.stateView = (TextView) convertView
                        .findViewById(R.id.tv_state);
                viewHolder.timeView = (TextView) convertView
                        .findViewById(R.id.tv_time);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // The name is rewritten on every bind, so a recycled row never keeps the previous
            // item's title.
            viewHolder.titleView.setText(items.get(position).getName());
        } else {
            convertView = null;
        }
        return convertView;
    }

    public class ViewHolder {
        private TextView titleView;
        private TextView stateView;
        private TextView timeView;
        public ImageView icon;

    }

}
