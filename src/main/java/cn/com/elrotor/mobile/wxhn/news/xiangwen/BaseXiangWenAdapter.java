/*
 * Shared ListView adapter logic for a list of any item type: it reports the count, looks up items,
 * uses the position as the id, and inflates one row layout. The row's child views are cached in a
 * BaseItemHolder stored as the row's tag. getView creates or reuses that holder and then passes
 * the item at the position to the subclass's bindItem, which is the only part a subclass must
 * write. setItems swaps the backing list and calls notifyDataSetChanged so the ListView asks for
 * its rows again.
 */
package cn.com.elrotor.mobile.wxhn.news.xiangwen;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.elrotor.xhncloud.xinfurong.R;

import java.util.List;

/**
 * 乡闻Adapter基类
 */
public abstract class BaseXiangWenAdapter<T> extends BaseAdapter {

    /**
     * Assigned by the constructor, but no method of this class reads it after the inflater has
     * been built.
     */
    private Context context;

    private LayoutInflater inflater;

    /**
     * May be null: getCount then reports 0 and getView inflates the row without binding it.
     */
    private List<T> items;

    public BaseXiangWenAdapter(Context context, List<T> items) {

        this.context = context;
        this.items = items;

        inflater = LayoutInflater.from(context);
    }

    /**
     * 设置Items数据
     */
    public void setItems(List<T> items) {

        // The reference is stored, not copied, so later changes the caller makes to this list
        // appear on the next redraw.
        this.items = items;

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {

        // A null list and an empty list both give 0, so the ListView draws no rows in either case.
        if (null != items && items.size() > 0) {
            return items.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {

        return items.get(position);
    }

    @Override
    public long getItemId(int position) {

        // The id is just the position, so it names a different item once setItems reorders or
        // replaces the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        BaseItemHolder holder = null;

        // A null convertView means the ListView has no recycled row, so the row is inflated and
        // each view is looked up once; a reused row gets its holder back from the tag instead.
        if (convertView == null) {

            holder = new BaseItemHolder();

            convertView = inflater.inflate(R.layout.xiangwen_list_item_base, null);

            holder.thumb = (ImageView) convertView.findViewById(R.id.xiangwen_list_item_thumb);
            holder.cardView = (CardView) convertView.findViewById(R.id.xiangwen_list_item_cardview);
            holder.titleView = (TextView) convertView.findViewById(R.id.xiangwen_list_item_title);
            holder.typeView = (TextView) convertView.findViewById(R.id.xiangwen_list_item_type);
            holder.locationView = (TextView) convertView.findViewById(R.id.xiangwen_list_item_location);
            holder.viewsView = (TextView) convertView.findViewById(R.id.xiangwen_list_item_views);

            convertView.setTag(holder);
        } else {

            holder = (BaseItemHolder) convertView.getTag();
        }

        // Recycled rows keep whatever the previous bindItem set, so a subclass must set or hide
        // every view it touches.
        if (null != items && items.size() > 0) {

            T item = items.get(position);

            bindItem(item, holder);
        }

        return convertView;
    }

    /**
     * 数据绑定
     */
    protected abstract void bindItem(T item, BaseItemHolder holder);

    /**
     * 列表Item控件Holder
     */
    public class BaseItemHolder {

        /**
         * Fields are public so subclasses can fill them in bindItem; a field is null if the
         * inflated layout has no view with that id.
         */
        public CardView cardView;
        public ImageView thumb;
        public TextView titleView;
        public TextView typeView;
        public TextView locationView;
        public TextView viewsView;
    }
}
