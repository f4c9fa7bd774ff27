/*
 * Adapter for XW_main rows showing up to three thumbnails, text fields, a like counter, a write
 * button and, on the last row only, a "more" link. getView inflates the row and caches its views
 * in ListItemHolder, sizing the thumbnails from a width worked out once in the constructor. Each
 * bind attaches new click listeners that capture the current item and position. A like click posts
 * through ZanApi with a Messenger wrapping ZanMessageHandler; on a success reply the handler
 * raises the item's count and redraws the row if zanView's tag still holds that item.
 * updateZanCount is a separate path that updates a visible row through the ListView.
 */
package cn.com.elrotor.mobile.wxhn.news.xiangwen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import cn.com.elrotor.mobile.wxhn.news.xiangwen2.ZanApi;
import cn.com.elrotor.mobile.wxhn.news.db.xiangwen.XW_main;
import cn.com.elrotor.xhncloud.xinfurong.R;
import cn.com.elrotor.xhncommon.util.CommonUtils;
import cn.com.elrotor.xhncommon.util.OnViewItemClickListener;

import java.lang.ref.WeakReference;
import java.util.List;

public class XiangWenListAdapter extends BaseAdapter {

    private Context context;

    private LayoutInflater inflater;

    private List<XW_main> items;

    private int screenWidth = 0;
    private int imageHeight = 0;
    private int imageWidth = 0;

    private OnViewItemClickListener listener;

    private Drawable zanNormalDrawable;
    private Drawable zanFocusDrawable;

    /**
     * The context must be an Activity, because the screen-width lookup casts it; any other Context
     * throws ClassCastException.
     */
    public XiangWenListAdapter(Context context, List<XW_main> items, OnViewItemClickListener listener) {

        this.context = context;
        this.items = items;
        this.listener = listener;

        inflater = LayoutInflater.from(context);

        screenWidth = CommonUtils.getScreenWidth((Activity) this.context);

        // The three thumbnails share the screen width minus 22 dp. For example, if 22 dp comes to
        // 66 px on a 1080 px screen, each is (1080 - 66) / 3 = 338 px wide.
        imageWidth = (int) ((screenWidth - CommonUtils.dpToPx(this.context, 22F)) / 3.0);
        // The height keeps a 90:66 shape: 338 / 90 * 66 = 247.86, which is truncated to 247 px.
        imageHeight = (int) (imageWidth / 90.0 * 66.0);

        zanNormalDrawable = this.context.getResources().getDrawable(
                R.mipmap.icon_xw_zan_normal);
        zanFocusDrawable = this.context.getResources().getDrawable(
                R.mipmap.icon_xw_zan_focus);

        // Both icons get bounds at their minimum size, because setCompoundDrawables draws at the
        // drawable's bounds. The same two instances are then shared by every row.
        zanNormalDrawable.setBounds(0, 0, zanNormalDrawable.getMinimumWidth(),
                zanNormalDrawable.getMinimumHeight());
        zanFocusDrawable.setBounds(0, 0, zanFocusDrawable.getMinimumWidth(),
                zanFocusDrawable.getMinimumHeight());
    }

    /**
     * 设置Items数据
     */
    public void setItems(List<XW_main> items) {

        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Null and empty lists both report 0 rows.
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ListItemHolder holder = null;

        if (convertView == null) {

            holder = new ListItemHolder();
            convertView = inflater.inflate(R.layout.xiangwen_list_item, null);
            holder.titleView = (TextView) convertView.findViewById(R.id.xiangwen_list_item_title);
            holder.typeView = (TextView) convertView.findViewById(R.id.xiangwen_list_item_type);
            holder.locationView = (TextView) convertView.findViewById(R.id.xiangwen_list_item_location);
            holder.readView = (TextView) convertView.findViewById(R.id.xiangwen_list_item_read);
            holder.zanView = (TextView) convertView.findViewById(R.id.xiangwen_list_item_zan);
            holder.imgLayout = (LinearLayout) convertView.findViewById(R.id.xiangwen_list_item_img_layout);
            holder.img1 = (ImageView) convertView.findViewById(R.id.xiangwen_list_item_img1);
            holder.img2 = (ImageView) convertView.findViewById(R.id.xiangwen_list_item_img2);
            holder.img3 = (ImageView) convertView.findViewById(R.id.xiangwen_list_item_img3);
            holder.writeView = (ImageView) convertView.findViewById(R.id.xiangwen_list_item_write);
            holder.moreView = (TextView) convertView.findViewById(R.id.xiangwen_list_item_more);

            // Sizes are set only when a row is first inflated; recycled rows keep them.
            adjustImageSize(holder.img1);
            adjustImageSize(holder.img2);
            adjustImageSize(holder.img3);

            convertView.setTag(holder);
        } else {
            holder = (ListItemHolder) convertView.getTag();
        }

        if (null != items && items.size() > 0) {
            XW_main item = items.get(position);
            // The like reply checks that the row still shows this item.
            holder.zanView.setTag(item);
            // Holds comma-separated image URLs; a null or empty value hides the whole image strip.
            String imgUrl = item.getImgs();

            if (TextUtils.isEmpty(imgUrl)) {

                holder.imgLayout.setVisibility(View.GONE);
            } else {

                holder.imgLayout.setVisibility(View.VISIBLE);

                String[] imgUrls = imgUrl.split(",");

                // A value made only of commas splits into zero parts, so no branch below runs and
                // the three images keep their state from the previous bind.
                int num = imgUrls.length;

                if (num == 1) {

                    holder.img1.setVisibility(View.VISIBLE);
                    // INVISIBLE rather than GONE keeps the empty slots taking up space, so a
                    // single image still fills only the first third.
                    holder.img2.setVisibility(View.INVISIBLE);
                    holder.img3.setVisibility(View.INVISIBLE);

                    Glide.with(context).load(imgUrls[0]).centerCrop().crossFade().into(holder.img1);

                } else if (num == 2) {

                    holder.img1.setVisibility(View.VISIBLE);
                    holder.img2.setVisibility(View.VISIBLE);
                    holder.img3.setVisibility(View.INVISIBLE);

                    Glide.with(context).load(imgUrls[0]).centerCrop().crossFade().into(holder.img1);
                    Glide.with(context).load(imgUrls[1]).centerCrop().crossFade().into(holder.img2);

                } else if (num >= 3) {

                    holder.img1.setVisibility(View.VISIBLE);
                    holder.img2.setVisibility(View.VISIBLE);
                    holder.img3.setVisibility(View.VISIBLE);

                    Glide.with(context).load(imgUrls[0]).centerCrop().crossFade().into(holder.img1);
                    Glide.with(context).load(imgUrls[1]).centerCrop().crossFade().into(holder.img2);
                    Glide.with(context).load(imgUrls[2]).centerCrop().crossFade().into(holder.img3);
                }
            }

            holder.titleView.setText(item.getTitle());
            holder.typeView.setText(item.getCat_name());
            holder.locationView.setText(item.getLocation());
            holder.readView.setText(item.getViews());
            holder.zanView.setText(String.valueOf(item.getZan()));

            // The icon reflects ZanApi's record of whether this item's DID has been liked, not the
            // count shown.
            if (ZanApi.isZan(context, item.getDID())) {
                holder.zanView.setCompoundDrawables(zanFocusDrawable, null, null, null);
            } else {
                holder.zanView.setCompoundDrawables(zanNormalDrawable, null, null, null);
            }

            // Only the row at the last position shows the "more" link.
            if (position == items.size() - 1) {
                holder.moreView.setVisibility(View.VISIBLE);
            } else {
                holder.moreView.setVisibility(View.GONE);
            }

            // New listeners on every bind capture the current item and position, so a recycled row
            // does not act on the item it showed before.
            holder.zanView.setOnClickListener(new ItemClickListener(holder, item, position));
            holder.writeView.setOnClickListener(new ItemClickListener(holder, item, position));
            holder.moreView.setOnClickListener(new ItemClickListener(holder, item, position));
        }

        return convertView;
    }

    /**
     * 调整ImageView大小
     */
    private void adjustImageSize(ImageView view) {

        if (view != null) {
            ViewGroup.LayoutParams lp = view.getLayoutParams();

            lp.width = imageWidth;
            lp.height = imageHeight;

            view.setLayoutParams(lp);
        }
    }

    /**
     * 点赞视图显示
     */
    public void updateZanCount(int position, int zanCount, ListView listView) {

        // 第一个可见Item的位置
        int firstListItemPosition = listView.getFirstVisiblePosition();

        // 得到要更新的Item的View
        int index = position - firstListItemPosition;

        // Negative indexes mean the row is above the visible range; getChildAt returns null past
        // the visible children, so off-screen rows are skipped. Only the view changes, not the
        // XW_main.
        if (index >= 0) {
            View view = listView.getChildAt(index);
            if (view != null) {
                ListItemHolder holder = (ListItemHolder) view.getTag();
                holder.zanView.setText("" + zanCount);
                holder.zanView.setCompoundDrawables(zanFocusDrawable, null, null, null);
            }
        }
    }

    /**
     * 点赞成功Handler
     */
    private static class ZanMessageHandler extends Handler {

        /**
         * A weak reference so that a pending reply does not keep the adapter alive; the class is
         * static, so it holds no hidden reference to the adapter.
         */
        WeakReference<XiangWenListAdapter> adapterRef;

        /**
         * The holder and item are held strongly until the handler is released.
         */
        private ListItemHolder holder;
        private XW_main item;

        public ZanMessageHandler(XiangWenListAdapter adapter, ListItemHolder holder, XW_main item) {

            adapterRef = new WeakReference<>(adapter);
            this.holder = holder;
            this.item = item;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // arg1 == 1 marks a successful like. The item's count goes up by one and the holder
            // shows it with the focused icon while it still shows the item. Any other value
            // changes nothing.
            switch (msg.arg1) {
                case 1:

                    // The model's count rises even if the row has since been reused, so the next
                    // bind of this item shows the new value.
                    int zanCount = item.getZan() + 1;

                    item.setZan(zanCount);

                    // Identity check against the tag that getView sets; for example, if the row
                    // now shows another item, only the model changes.
                    if (holder.zanView.getTag() == item) {
                        holder.zanView.setText("" + zanCount);
                        holder.zanView.setCompoundDrawables(adapterRef.get().zanFocusDrawable, null, null,
                                null);
                    }

                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Item点击事件
     */
    private class ItemClickListener implements View.OnClickListener {

        private ListItemHolder holder;
        private XW_main item;
        /**
         * Position of the row when the listener was made; the constructor always overwrites the
         * -1.
         */
        private int position = -1;

        private ItemClickListener(ListItemHolder holder, XW_main item, int position) {

            this.holder = holder;
            this.item = item;
            this.position = position;
        }

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.xiangwen_list_item_zan:
                    // Already-liked items do nothing, so a repeated tap sends no second request.
                    if (!ZanApi.isZan(context, item.getDID())) {  // 判断是否已点赞

                        ZanApi.postZan(context, String.valueOf(item.getDID()), String.valueOf(item
                                .getIsNews()), new Messenger(new ZanMessageHandler(XiangWenListAdapter.this, holder, item)));
                    }
                    break;
                case R.id.xiangwen_list_item_more:
                    // 更多点击事件
                    Intent intent = new Intent(context, XiangWenListActivity.class);
                    context.startActivity(intent);
                    break;
                case R.id.xiangwen_list_item_write:
                    // The write button forwards the view and this row's position; with no listener
                    // the tap is ignored.
                    if (listener != null) {
                        listener.onItemClick(v, position);
                    }
                    break;
            }
        }
    }

    /**
     * 列表Item控件Holder
     */
    private class ListItemHolder {

        /**
         * Private, but the enclosing adapter, the click listener and the handler can still read
         * them because all are nested in the same class.
         */
        private TextView titleView;
        private TextView typeView;
        private TextView locationView;
        private TextView readView;
        private TextView zanView;
        private TextView moreView;
        private LinearLayout imgLayout;
        private ImageView img1;
        private ImageView img2;
        private ImageView img3;
        private ImageView writeView;
    }
}
