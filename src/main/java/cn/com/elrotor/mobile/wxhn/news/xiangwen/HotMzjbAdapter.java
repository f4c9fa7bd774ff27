/*
 * Binds XW_mzjb records to rows showing title, category, time, views and a like count, and handles
 * two taps per row. A tap on the write icon goes to the OnViewItemClickListener with the row
 * position. A tap on the like text posts a like through ZanApi, but only when ZanApi.isZan reports
 * the item as not yet liked. The reply reaches ZanHandler through a Messenger; on success it
 * raises the item's stored count and repaints the row if the row's zan tag still points at that
 * item. updateZanCount lets callers repaint one row's count straight from a ListView.
 */
package cn.com.elrotor.mobile.wxhn.news.xiangwen;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.elrotor.mobile.wxhn.news.xiangwen2.ZanApi;
import cn.com.elrotor.mobile.wxhn.news.db.xiangwen.XW_mzjb;
import cn.com.elrotor.xhncloud.xinfurong.R;
import cn.com.elrotor.xhncommon.util.OnViewItemClickListener;

import java.lang.ref.WeakReference;
import java.util.List;

public class HotMzjbAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<XW_mzjb> items;
    private OnViewItemClickListener listener;

    private Drawable zanNormalDrawable; // 点赞图片
    private Drawable zanFocusDrawable; // 已点赞图片

    public HotMzjbAdapter(Context context, List<XW_mzjb> list, OnViewItemClickListener listener) {
        this.context = context;
        items = list;
        this.listener = listener;
        inflater = LayoutInflater.from(context);
        // Both drawables are loaded once and shared by every row.
        zanNormalDrawable = context.getResources().getDrawable(R.mipmap.icon_xw_zan_normal);
        zanFocusDrawable = context.getResources().getDrawable(R.mipmap.icon_xw_zan_focus);
        // Bounds must be set because setCompoundDrawables draws with the bounds a drawable already
        // has, unlike the intrinsic-bounds variant.
        zanNormalDrawable.setBounds(0, 0, zanNormalDrawable.getMinimumWidth(), zanNormalDrawable.getMinimumHeight());
        zanFocusDrawable.setBounds(0, 0, zanFocusDrawable.getMinimumWidth(), zanFocusDrawable.getMinimumHeight());
    }

    /**
     * Replaces the backing list and redraws; a null list shows zero rows.
     */
    public void setItems(List<XW_mzjb> list) {
        items = list;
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
        HotMzjbViewHolder viewHolder;
        // A recycled row brings its holder in the view tag, so the child lookups run once per
        // inflated row.
        if (view == null) {
            viewHolder = new HotMzjbViewHolder();
            view = inflater.inflate(R.layout.fragment_hot_mzjb_item, null);
            viewHolder.title = (TextView) view.findViewById(R.id.hot_list_mzjb_item_title);
            viewHolder.type = (TextView) view.findViewById(R.id.hot_list_mzjb_item_type);
            viewHolder.time = (TextView) view.findViewById(R.id.hot_list_mzjb_item_time);
            viewHolder.views = (TextView) view.findViewById(R.id.hot_list_mzjb_item_views);
            viewHolder.zan = (TextView) view.findViewById(R.id.hot_list_mzjb_item_zan);
            viewHolder.writeIcon = (ImageView) view.findViewById(R.id.hot_list_mzjb_item_write);
            viewHolder.bottomView = view.findViewById(R.id.hot_list_mzjb_item_bottom_view);

            view.setTag(viewHolder);
        } else {
            viewHolder = (HotMzjbViewHolder) view.getTag();
        }

        if (items != null && items.size() > 0) {
            XW_mzjb mzjb = items.get(i);
            // The like reply checks that the row still shows this item.
            viewHolder.zan.setTag(mzjb);
            viewHolder.title.setText(mzjb.getTitle());
            viewHolder.type.setText(mzjb.getCat_name());
            viewHolder.time.setText(mzjb.getFormat_time());
            viewHolder.views.setText(mzjb.getViews());
            viewHolder.zan.setText(String.valueOf(mzjb.getZan()));

            // 已点赞
            if (ZanApi.isZan(context, mzjb.getDID())) {
                viewHolder.zan.setCompoundDrawables(zanFocusDrawable, null, null, null);
            } else {
                // Set in both branches so a recycled row that showed a liked item goes back to the
                // normal icon.
                viewHolder.zan.setCompoundDrawables(zanNormalDrawable, null, null, null);
            }

            // New listeners are made on every bind, so each holds the current item and position
            // and not those of the row's earlier item.
            viewHolder.zan.setOnClickListener(new HotMzjbClickListener(viewHolder, mzjb, i));
            viewHolder.writeIcon.setOnClickListener(new HotMzjbClickListener(viewHolder, mzjb, i));

            // Only the last row hides the bottom view. With 5 items, row 4 hides it and rows 0 to
            // 3 show it.
            if (i == items.size() - 1) {
                viewHolder.bottomView.setVisibility(View.GONE);
            } else {
                viewHolder.bottomView.setVisibility(View.VISIBLE);
            }
        }

        return view;
    }

    /**
     * Captures holder, item and position at bind time. The switch on the clicked view's id lets
     * one class serve both the like text and the write icon.
     */
    private class HotMzjbClickListener implements View.OnClickListener {
        private HotMzjbViewHolder holder;
        private XW_mzjb item;
        private int position = -1;

        private HotMzjbClickListener(HotMzjbViewHolder holder, XW_mzjb item, int position) {
            this.holder = holder;
            this.item = item;
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.hot_list_mzjb_item_write:
                    if (listener != null) {
                        listener.onItemClick(view, position);
                    }
                    break;

                case R.id.hot_list_mzjb_item_zan:
                    // An item already marked as liked sends no request.
                    if (!ZanApi.isZan(context, item.getDID())) {
                        // The handler is wrapped in a Messenger so ZanApi can return the result as
                        // a Message. The DID and isNews values are sent as strings.
                        ZanApi.postZan(context, String.valueOf(item.getDID()), String.valueOf(item.getIsNews()), new Messenger(new ZanHandler(HotMzjbAdapter.this, holder, item)));
                    }
                    break;

                default:
                    break;

            }
        }
    }

    /**
     * 获取点赞回调
     */
    private static class ZanHandler extends Handler {
        /**
         * Held weakly so a pending reply does not keep the adapter alive. It is only read to fetch
         * the liked drawable.
         */
        WeakReference<HotMzjbAdapter> adapterRef;
        private HotMzjbViewHolder holder;
        private XW_mzjb item;

        public ZanHandler(HotMzjbAdapter adapter, HotMzjbViewHolder holder, XW_mzjb item) {
            this.adapterRef = new WeakReference<>(adapter);
            this.holder = holder;
            this.item = item;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Only arg1 == 1 changes the row. The count goes up by one locally, so 12 becomes 13,
            // and the icon switches to liked, while the row still shows the item.
            switch (msg.arg1) {
                case 1:
                    int count = item.getZan() + 1;
                    // The stored count is updated even when the row now shows another item, so the
                    // new value appears when this item is bound again.
                    item.setZan(count);
                    if (holder.zan.getTag() == item) {
                        holder.zan.setText("" + count);
                        holder.zan.setCompoundDrawables(adapterRef.get().zanFocusDrawable, null, null, null);
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * 更新头条点赞数, 可能产生空指针异常
     */
    public void updateZanCount(int position, int count, ListView listView) {
        // Child views are counted from the first visible position, plus one. For position 7 with
        // first visible position 5, this reads child 3.
        HotMzjbViewHolder holder = (HotMzjbViewHolder) listView.getChildAt(position - listView.getFirstVisiblePosition() + 1).getTag();
        holder.zan.setText("" + count);
        // Always switches to the liked icon, whatever count is passed.
        holder.zan.setCompoundDrawables(zanFocusDrawable, null, null, null);
    }

    private class HotMzjbViewHolder {
        private TextView title;
        private TextView type;
        private TextView time;
        private TextView views;
        private TextView zan;
        private ImageView writeIcon;
        private View bottomView;
    }

}
