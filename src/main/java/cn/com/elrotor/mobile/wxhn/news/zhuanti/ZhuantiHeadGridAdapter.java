/*
 * Supplies a grid with one cell per Zhuanti_tag, each showing only the tag name. setTags swaps the
 * list and refreshes the grid, and cells are recycled through a holder kept in each view's tag.
 */
package cn.com.elrotor.mobile.wxhn.news.zhuanti;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.elrotor.mobile.wxhn.news.db.zhuanti.Zhuanti_tag;
import cn.com.elrotor.xhncloud.xinfurong.R;

import java.util.List;

public class ZhuantiHeadGridAdapter extends BaseAdapter {
    private Context context;
    private List<Zhuanti_tag> tags;
    private LayoutInflater inflater;

    public ZhuantiHeadGridAdapter(Context context, List<Zhuanti_tag> tags) {
        this.context = context;
        this.tags = tags;
        inflater = LayoutInflater.from(context);
    }

    public void setTags(List<Zhuanti_tag> tags) {
        this.tags = tags;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null or empty list gives zero cells.
        return (tags != null && tags.size() > 0) ? tags.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Has no null or range check; the grid asks only for positions below getCount.
        return tags.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GridItemHolder holder;
        if (convertView == null) {
            holder = new GridItemHolder();
            // Inflated without a parent, so the cell's root layout params are not applied against
            // the grid.
            convertView = inflater.inflate(R.layout.zhuanti_head_gridview_item, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.zhuanti_head_gridview_item_name);
            convertView.setTag(holder);
        } else {
            holder = (GridItemHolder) convertView.getTag();
        }

        // With no tags, the cell is returned unbound.
        if (tags != null && tags.size() > 0) {
            Zhuanti_tag tag = tags.get(position);
            holder.nameView.setText(tag.TagName);
        }
        return convertView;
    }

    private class GridItemHolder {
        private TextView nameView;
    }
}
