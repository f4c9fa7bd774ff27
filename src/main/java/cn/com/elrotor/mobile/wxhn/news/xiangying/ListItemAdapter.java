/*
 * Binds list entries to rows showing a title and picture, and for most entry kinds a bottom bar
 * with a view count, a like count and a comment button. Tapping like calls
 * XiangyingZanHelper.postZan with a Messenger wrapping a ZanHandler; that handler's reply raises
 * the entry's stored like count and updates the row. The reply only touches the row if the row
 * still shows that entry. Tapping comment opens the entry through NewsNavigator with its comment
 * flag set. bumpViewCount and updateZanCount let the caller change counts in rows already on
 * screen without a full rebind.
 */
package cn.com.elrotor.mobile.wxhn.news.xiangying;

import android.app.Activity;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.elrotor.mobile.wxhn.navigation.NewsNavigator;
import cn.com.elrotor.mobile.wxhn.news.xiangying2.XiangyingZanHelper;
import cn.com.elrotor.mobile.wxhn.news.db.xiangying.XY_list;
import cn.com.elrotor.xhncloud.xinfurong.R;
import cn.com.elrotor.xhncommon.util.CommonUtils;

import com.bumptech.glide.Glide;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 类描述：xiangying list item的adapter
 */
public class ListItemAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<XY_list> items;
    private int contentWidth = 0;
    private int imageHeight = 0;
    private int reservedWidth = 0;
    private int reservedHeight = 0;

    /**
     * Both icons get a fixed square size in the constructor, since setCompoundDrawables draws a
     * drawable at the bounds already set on it.
     */
    private Drawable zanIconNormal;
    private Drawable zanIconFocus;

    /**
     * 对列表进行播放量自增，String转成Long自增之后还是String
     */
    public void bumpViewCount(int position, String viewCount, View convertView) {
        // Only a numeric count shown in a visible bottom bar is bumped: "41" is parsed as a Long
        // and becomes "42", which is written to both the entry and the view; convertView is tested
        // before layout is used, so a null view skips everything.
        boolean isNumeric = CommonUtils.isNumeric(viewCount);
        RelativeLayout layout = convertView != null ? (RelativeLayout) convertView.findViewById(R.id.xiangying_show_item_bottom) : null;
        if (isNumeric && convertView!=null && layout.getVisibility()==View.VISIBLE) {
            String newCount = String.valueOf(Long.valueOf(viewCount) + 1L);
            items.get(position).setVhits(newCount);
            TextView txtView = (TextView) convertView.findViewById(R.id.xiangying_show_item_views);
            txtView.setText(newCount);
        }
    }

    /**
     * The context must be an Activity; contentWidth is the screen width less 24 dp and 2 px, and
     * imageHeight is three fifths of the screen height, e.g. 1920 px gives 1152.
     */
    public ListItemAdapter(Context context, List<XY_list> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(this.context);

        contentWidth = CommonUtils.getScreenWidth((Activity) this.context) - CommonUtils.dpToPx(this.context, 24.0F) - 2;
        imageHeight = CommonUtils.getScreenHeight((Activity) this.context) * 3 / 5;

        zanIconNormal = this.context.getResources().getDrawable(R.mipmap.icon_xw_zan_normal);
        zanIconFocus = this.context.getResources().getDrawable(R.mipmap.icon_xw_zan_focus);
        zanIconNormal.setBounds(0, 0, this.context.getResources().getDimensionPixelOffset(R.dimen.x16), this.context.getResources().getDimensionPixelOffset(R.dimen.x16));
        zanIconFocus.setBounds(0, 0, this.context.getResources().getDimensionPixelOffset(R.dimen.x16), this.context.getResources().getDimensionPixelOffset(R.dimen.x16));
    }

    public void setItems(List<XY_list> items) {
        this.items = items;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items != null && items.size() > 0 ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Unlike the home list, the id is the row position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListItemHolder holder = null;
        // Only a new row is inflated and searched for its children; recycled rows reuse the holder
        // stored in their tag.
        if (convertView == null) {
            holder = new ListItemHolder();
            convertView = inflater.inflate(R.layout.xiangying_show_item, null);
            holder.image = (ImageView) convertView.findViewById(R.id.xiangying_show_item_iv);
            holder.title = (TextView) convertView.findViewById(R.id.xiangying_show_item_title);
            holder.author = (TextView) convertView.findViewById(R.id.xiangying_show_item_name);
            holder.date = (TextView) convertView.findViewById(R.id.xiangying_show_item_date);
            holder.location = (TextView) convertView.findViewById(R.id.xiangying_show_item_location);
            holder.viewsText = (TextView) convertView.findViewById(R.id.xiangying_show_item_views);
            holder.zanText = (TextView) convertView.findViewById(R.id.xiangying_show_item_zan);
            holder.commentIcon = (ImageView) convertView.findViewById(R.id.xiangying_show_item_comment);
            holder.bottomLayout = (RelativeLayout) convertView.findViewById(R.id.xiangying_show_item_bottom);
            holder.bottomDivider = (TextView) convertView.findViewById(R.id.xiangying_show_item_bottom_divider);
            convertView.setTag(holder);
        } else {
            holder = (ListItemHolder) convertView.getTag();
        }

        if (items != null && items.size() > 0) {
            XY_list item = items.get(position);
            // The like reply checks that the row still shows this item.
            holder.zanText.setTag(item);
            holder.title.setText(item.getTitle());//标题
            // Entries whose isAtlas is 1, 3, 6 or 7 hide the bottom bar, and all others show it;
            // both branches set visibility because rows are recycled.
            if (item.getIsAtlas() != 1 &&
                    item.getIsAtlas() != 6 &&
                    item.getIsAtlas() != 7 &&
                    item.getIsAtlas() != 3) {
                holder.bottomDivider.setVisibility(View.VISIBLE);
                holder.bottomLayout.setVisibility(View.VISIBLE);
                /**
                 * 播放量+顶
                 */
                holder.viewsText.setText(item.getVhits());
                holder.zanText.setText(item.getSupport());
                /**
                 * 为顶设置不同的图标
                 */
                if (XiangyingZanHelper.isZan(context, Integer.valueOf(item.getRealID()))) {
                    holder.zanText.setCompoundDrawables(zanIconFocus, null, null, null);//已顶状态icon
                } else {
                    holder.zanText.setCompoundDrawables(zanIconNormal, null, null, null);//未顶状态icon
                }
                /**
                 * 顶
                 */
                holder.zanText.setOnClickListener(new ItemClickListener(holder, item, position));
                /**
                 * 评论
                 */
                holder.commentIcon.setOnClickListener(new ItemClickListener(holder, item, position));
            } else {
                holder.bottomDivider.setVisibility(View.GONE);
                holder.bottomLayout.setVisibility(View.GONE);
            }
            Glide.with(context)
                    .load(item.getPicUrl())
                    .crossFade()
                    .placeholder(R.mipmap.default_pic_bigimg)
                    .error(R.mipmap.default_pic_bigimg)
                    .into(holder.image);
        }

        return convertView;
    }

    /**
     * Being static with only a weak reference to the adapter, a pending reply does not keep the
     * adapter alive; it does keep the holder and entry.
     */
    private static class ZanHandler extends Handler {
        WeakReference<ListItemAdapter> adapterRef;
        private ListItemHolder holder;
        private XY_list item;

        public ZanHandler(ListItemAdapter adapter, ListItemHolder holder, XY_list item) {
            adapterRef = new WeakReference<>(adapter);
            this.holder = holder;
            this.item = item;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only a message with arg1 of 1 is acted on: it raises the stored count by one and
            // switches to the liked icon while the row still shows the item. Any other value
            // changes nothing.
            switch (msg.arg1) {
                case 1:
                    // The support string is parsed as an int and stored back as text, e.g. "12"
                    // becomes "13", so a later rebinding of the entry also shows the new count.
                    int support = Integer.valueOf(item.getSupport()) + 1;
                    item.setSupport(support + "");
                    if (holder.zanText.getTag() == item) {
                        holder.zanText.setText(support + "");
                        holder.zanText.setCompoundDrawables(adapterRef.get().zanIconFocus, null, null, null);
                    }
                    break;
            }
        }
    }


    /**
     * Caches a row's child views; ZanHandler and ItemClickListener keep it to update the row
     * later.
     */
    private class ListItemHolder {
        private ImageView image;
        private TextView title;
        private TextView author;
        private TextView date;
        private TextView location;
        private TextView viewsText;
        private TextView zanText;
        private ImageView commentIcon;
        private RelativeLayout bottomLayout;
        private TextView bottomDivider;
    }

    /**
     * 顶和评论的onclick
     */
    private class ItemClickListener implements View.OnClickListener {
        private ListItemHolder holder;
        private XY_list item;
        private int position = -1;

        private ItemClickListener(ListItemHolder holder, XY_list item, int position) {
            this.holder = holder;
            this.item = item;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // One listener class serves both buttons and branches on the tapped view's id; a like
            // is posted only when none is recorded yet, so repeated taps after a success do
            // nothing.
            switch (v.getId()) {
                case R.id.xiangying_show_item_comment:
                    item.setIsOpenPl(true);
                    // The adapter's context must be a XiangYingShowActivity for this cast to work;
                    // the comment flag is set on the entry before it is opened.
                    NewsNavigator.openItem((XiangYingShowActivity) context, item);
                    break;
                case R.id.xiangying_show_item_zan:
                    if (!XiangyingZanHelper.isZan(context, Integer.valueOf(item.getRealID()))) {
                        XiangyingZanHelper.postZan(context, item.getRealID(), new Messenger(new ZanHandler(ListItemAdapter.this, holder, item)));
                    }
                    break;
            }
        }
    }

    public void updateZanCount(int position, int zan, ListView lv){
        // Turns an adapter position into a child index, e.g. position 5 with the first visible
        // position 3 gives 5 - 3 + 1 = 3; that child must exist, so the row has to be on screen.
        int posLocalInList = position - lv.getFirstVisiblePosition() + 1;
        ListItemHolder holder = (ListItemHolder) lv.getChildAt(posLocalInList).getTag();
        holder.zanText.setText(zan + "");
        holder.zanText.setCompoundDrawables(zanIconFocus, null, null, null);
    }
}
