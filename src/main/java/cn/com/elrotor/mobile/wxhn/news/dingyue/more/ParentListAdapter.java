/*
 * Lists the subscription categories and highlights the row at selectedIndex with its own
 * background and text color, while other rows get the normal style. The activity owns the
 * selection: it calls setSelectedIndex and then notifyDataSetChanged, since setting the index
 * alone does not redraw.
 */
package cn.com.elrotor.mobile.wxhn.news.dingyue.more;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.elrotor.mobile.wxhn.news.db.dingyue.Dingyue_parent;
import cn.com.elrotor.xhncloud.xinfurong.R;

import java.util.List;

/**
 * 订阅中心 父列表适配器
 */
public class ParentListAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * -1 matches no position, so no row is highlighted until an index is set.
     */
    private int selectedIndex = -1;
    private List<Dingyue_parent> parents;

    public ParentListAdapter(Context context, List<Dingyue_parent> parents) {
        this.context = context;
        this.parents = parents;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Swaps in a reloaded list and redraws; the selected index stays as it was.
     */
    public void setParents(List<Dingyue_parent> parents){
        this.parents = parents;
        notifyDataSetChanged();
    }

    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
    }

    @Override
    public int getCount() {
        if(parents != null && parents.size() > 0){
            return parents.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return parents.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ParentViewHolder holder;
        if(convertView == null) {
            holder = new ParentViewHolder();
            convertView = inflater.inflate(R.layout.dingyue_parent_list_item, null);
            holder.layout = (RelativeLayout) convertView.findViewById(R.id.rl_dingyue_parent_item);
            holder.titleText = (TextView) convertView.findViewById(R.id.dingyue_parent_list_item_title);
            holder.newIcon= (ImageView) convertView.findViewById(R.id.iv_new);
            convertView.setTag(holder);
        } else {
            holder = (ParentViewHolder) convertView.getTag();
        }

        Dingyue_parent entity = parents.get(position);
        holder.titleText.setText(entity.getName());
        // Both branches set the icon, since a recycled row may keep the one from its previous
        // category.
        if(entity.getIsNew() == 1){
            holder.newIcon.setVisibility(View.VISIBLE);
        }else{
            holder.newIcon.setVisibility(View.GONE);
        }

        int textColor;
        int bgResId;
        // Example: with selectedIndex 2, only the row at position 2 gets the selected color and
        // background, and rows 0 and 1 get the normal pair.
        if(position == selectedIndex) {
            textColor = context.getResources().getColor(R.color.dingyue_item_area_text_color_selected);
            bgResId = R.mipmap.bg_dingyue_area_parent_selected;
        } else {
            textColor = context.getResources().getColor(R.color.dingyue_item_area_text_color);
            bgResId = R.mipmap.bg_dingyue_area_parent_normal;
        }

        // Applied on every bind so a recycled row that was highlighted loses its highlight.
        holder.layout.setBackgroundResource(bgResId);
        holder.titleText.setTextColor(textColor);

        return convertView;
    }

    private class ParentViewHolder {
        private RelativeLayout layout;
        private TextView titleText;
        private ImageView newIcon;//新
    }
}
