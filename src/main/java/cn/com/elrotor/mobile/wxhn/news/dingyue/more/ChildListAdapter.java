/*
 * Binds the channel rows of the selected category, reusing row views through a holder kept in each
 * view's tag. The adapter does not style the subscribe button itself: each bind and each click on
 * that button goes to the SubscribeCallback with the row's holder and entity, and the callback
 * sets the button and performs the change. Each time the list is set, the ViewFlipper switches to
 * its first child for a non-empty list and its second for an empty one.
 */
package cn.com.elrotor.mobile.wxhn.news.dingyue.more;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.com.elrotor.mobile.wxhn.news.db.dingyue.Dingyue_list;
import cn.com.elrotor.xhncloud.xinfurong.R;

import java.util.List;

/**
 * 订阅中心 二级栏目页 频道list项目
 */
public class ChildListAdapter extends BaseAdapter {

    private Context context;

    private List<Dingyue_list> items;
    private LayoutInflater inflater;
    private SubscribeCallback callback;
    /**
     * May be null, in which case list changes leave the flipper untouched.
     */
    private ViewFlipper flipper;


    public ChildListAdapter(Context context, List<Dingyue_list> items, SubscribeCallback callback, ViewFlipper flipper) {
        this.context = context;
        this.items = items;
        this.callback = callback;
        this.flipper = flipper;


        this.inflater = LayoutInflater.from(this.context);
        updateFlipper();
    }

    /**
     * Replaces the backing list, as the activity does after a reload or a category click, then
     * switches the flipper and rebinds the visible rows.
     */
    public void setItems(List<Dingyue_list> items) {
        this.items = items;
        updateFlipper();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if(items != null && items.size() > 0){
            return items.size();
        }
        return 0;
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
        ChildViewHolder holder;
        if(convertView == null) {
            holder = new ChildViewHolder();
            convertView = inflater.inflate(R.layout.dingyue_child_list_item, null);
            holder.titleText = (TextView) convertView.findViewById(R.id.dingyue_child_list_item_content);
            holder.subscribeButton = (Button) convertView.findViewById(R.id.btn_dingyue);//订阅按钮
            holder.newIcon = (ImageView) convertView.findViewById(R.id.iv_new);
            // The holder is stored in the tag so a recycled row skips the findViewById lookups on
            // later binds.
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }

        if(items !=null && items.size() > 0){
            final Dingyue_list entity = items.get(position);

            holder.titleText.setText(entity.getTitle());
            // Both branches set visibility, since a recycled row may still show the icon from the
            // entity it held before.
            if(entity.getIsNew() == 1){
                holder.newIcon.setVisibility(View.VISIBLE);
            }else{
                holder.newIcon.setVisibility(View.GONE);
            }
            // Passing false lets the callback paint the button for the current state without
            // changing it.
            if( callback != null ){//无论进入这个页面还是订阅操作后都要重新更新数据
               callback.onSubscribeClick(holder, entity, false);
            }

            // A new listener is attached on each bind so a recycled button acts on the entity now
            // shown, not the one it was first bound to.
            holder.subscribeButton.setOnClickListener(new ChildClickListener(holder, entity));
        }

        return convertView;
    }

    private void updateFlipper() {
        if(flipper != null){
            // Child 0 is shown for one or more items and child 1 for none, as for a category with
            // no channels.
            if(items.size() > 0){
                flipper.setDisplayedChild(0);
            }else{
                flipper.setDisplayedChild(1);
            }
        }
    }

    private class ChildClickListener implements View.OnClickListener {
        private ChildViewHolder holder;
        private Dingyue_list item;


        private ChildClickListener(ChildViewHolder holder, Dingyue_list item) {
            this.holder = holder;
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            // Only the subscribe button's id is handled, and the click reaches the callback with
            // isClicked true so the state is toggled.
            switch (v.getId()) {
                case R.id.btn_dingyue:
                    if(callback != null){
                        callback.onSubscribeClick(holder, item, true);
                    }
                    break;
            }
        }
    }

    /**
     * Public with public fields so the activity's callback can set the button's text, background
     * and state directly.
     */
    public class ChildViewHolder{
        public TextView titleText;
        public Button subscribeButton;
        public ImageView newIcon;//新图标

    }

}
