/*
 * Binds XW_my_pinglun records to rows that show a title and content text, reusing each row's views
 * through a holder kept in the view tag. setItems swaps the list and redraws, and a null or empty
 * list yields no rows.
 */
package cn.com.elrotor.mobile.wxhn.news.xiangwen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.elrotor.mobile.wxhn.news.db.xiangwen.XW_my_pinglun;
import cn.com.elrotor.xhncloud.xinfurong.R;

import java.util.List;

public class ReplyAdapter extends BaseAdapter {

    private List<XW_my_pinglun> items;
    private LayoutInflater inflater;
    private Context context;

    public ReplyAdapter(Context context, List<XW_my_pinglun> list) {
        this.context = context;
        this.items = list;
        inflater = LayoutInflater.from(context);
    }

    public void setItems(List<XW_my_pinglun> list) {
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
        // Throws for a position outside the list or when the list is null, so callers must pass
        // positions below getCount.
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ReplyViewHolder holder;
        // Inflated without a parent, so the inflater does not apply the layout params of the item
        // XML's root to the row.
        if (view == null) {
            holder = new ReplyViewHolder();
            view = inflater.inflate(R.layout.fragment_reply_item, null);
            holder.title = (TextView) view.findViewById(R.id.fragment_reply_item_title);
            holder.content = (TextView) view.findViewById(R.id.fragment_reply_item_content);
            view.setTag(holder);
        } else {
            holder = (ReplyViewHolder) view.getTag();
        }

        if (items != null && items.size() > 0) {
            XW_my_pinglun my_pinglun = items.get(i);
            holder.title.setText(my_pinglun.getTitle());
            holder.content.setText(my_pinglun.getContent());
        }

        return view;
    }

    private class ReplyViewHolder {
        private TextView title;
        private TextView content;
        private View divider;
    }

}
