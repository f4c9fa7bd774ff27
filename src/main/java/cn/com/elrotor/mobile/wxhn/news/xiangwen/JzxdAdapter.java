/*
 * Binds XW_jzxd records to rows showing text fields, a like count and up to three thumbnails sized
 * from the screen width. The like label and the write icon share ItemClickListener. A like tap
 * posts through ZanApi with a Messenger around a LikeHandler, whose reply raises the item's count
 * and repaints the row only while the row's like label is still tagged with that item. A write tap
 * goes with the row position to the OnViewItemClickListener. updateZan lets outside code repaint
 * one visible row directly.
 */
package cn.com.elrotor.mobile.wxhn.news.xiangwen;

import android.app.Activity;
import android.content.Context;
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
import cn.com.elrotor.mobile.wxhn.news.db.xiangwen.XW_jzxd;
import cn.com.elrotor.xhncloud.xinfurong.R;
import cn.com.elrotor.xhncommon.util.CommonUtils;
import cn.com.elrotor.xhncommon.util.OnViewItemClickListener;

import java.lang.ref.WeakReference;
import java.util.List;

public class JzxdAdapter extends BaseAdapter
{
	private Context context;
	private LayoutInflater inflater;
	private List<XW_jzxd> items;

	private Drawable zanNormal;
	private Drawable zanFocus;

	private int screenWidth = 0;
	private int itemImageHeight = 0;
	private int itemImageWidth = 0;

	private OnViewItemClickListener clickListener;

	public JzxdAdapter(Context context, List<XW_jzxd> items, OnViewItemClickListener clickListener)
	{
		this.context = context;
		this.items = items;
		this.clickListener = clickListener;
		this.inflater = LayoutInflater.from(context);

		// The context is cast to Activity here, so the adapter must be built with an Activity or
		// this cast throws ClassCastException.
		screenWidth = CommonUtils.getScreenWidth((Activity) context);
		// The three images share the screen width less 22 dp, and their height keeps a 90:66
		// ratio. With a 1080 px screen and 66 px for 22 dp, width is (1080 - 66) / 3 = 338 and
		// height is (int) (338 / 90.0 * 66) = 247.
		itemImageWidth = (int) ((screenWidth - CommonUtils.dpToPx(context, 22)) / 3.0);
		itemImageHeight = (int) ((itemImageWidth / 90.0) * 66);

		zanNormal = context.getResources().getDrawable(R.mipmap.icon_xw_zan_normal);
		zanFocus = context.getResources().getDrawable(R.mipmap.icon_xw_zan_focus);
		// Bounds are set here because setCompoundDrawables draws a drawable only at the bounds it
		// already has.
		zanNormal.setBounds(0, 0, zanNormal.getMinimumWidth(), zanNormal.getMinimumHeight());
		zanFocus.setBounds(0, 0, zanFocus.getMinimumWidth(), zanFocus.getMinimumHeight());
	}

	public void setData(List<XW_jzxd> items)
	{
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return items != null && items.size() > 0 ? items.size() : 0;
	}

	@Override
	public Object getItem(int position)
	{
		return items.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		JzxdViewHolder holder;
		if (convertView == null)
		{
			holder = new JzxdViewHolder();
			convertView = inflater.inflate(R.layout.fragment_hot_jzxd_item, null);
			holder.title = (TextView) convertView.findViewById(R.id.hot_list_jzxd_item_title);
			holder.category = (TextView) convertView.findViewById(R.id.hot_list_jzxd_item_type);
			holder.time = (TextView) convertView.findViewById(R.id.hot_list_jzxd_item_time);
			holder.location = (TextView) convertView.findViewById(R.id.hot_list_jzxd_item_location);
			holder.views = (TextView) convertView.findViewById(R.id.hot_list_jzxd_item_views);
			holder.zan = (TextView) convertView.findViewById(R.id.hot_list_jzxd_item_zan);
			holder.imageLayout = (LinearLayout) convertView.findViewById(R.id.hot_list_jzxd_item_img_layout);
			holder.image1 = (ImageView) convertView.findViewById(R.id.hot_list_jzxd_item_img1);
			holder.image2 = (ImageView) convertView.findViewById(R.id.hot_list_jzxd_item_img2);
			holder.image3 = (ImageView) convertView.findViewById(R.id.hot_list_jzxd_item_img3);
			holder.writeButton = (ImageView) convertView.findViewById(R.id.hot_list_jzxd_item_write);
			holder.bottomView = convertView.findViewById(R.id.hot_list_jzxd_item_bottom_view);
			// Sizing is done only when a row is first inflated. Recycled rows keep the layout
			// parameters set here.
			sizeImage(holder.image1);
			sizeImage(holder.image2);
			sizeImage(holder.image3);
			convertView.setTag(holder);
		}
		else
		{
			holder = (JzxdViewHolder) convertView.getTag();
		}
		if (items != null && items.size() > 0)
		{
			final XW_jzxd item = items.get(position);
			// The like reply checks that the row still shows this item.
			holder.zan.setTag(item);

			String imgs = item.getImgs();
			if (TextUtils.isEmpty(imgs))
			{
				holder.imageLayout.setVisibility(View.GONE);
			}
			else
			{
				holder.imageLayout.setVisibility(View.VISIBLE);
				// Images come as a comma-separated URL list, and only the first three are shown.
				// Unused slots are made INVISIBLE rather than GONE, so the filled images keep
				// their width and place in the row.
				String[] split = imgs.split(",");
				int size = split.length;
				if (size == 1)
				{
					holder.image1.setVisibility(View.VISIBLE);
					holder.image2.setVisibility(View.INVISIBLE);
					holder.image3.setVisibility(View.INVISIBLE);

					Glide.with(context).load(split[0]).centerCrop().crossFade().into(holder.image1);
				}
				else if (size == 2)
				{
					holder.image1.setVisibility(View.VISIBLE);
					holder.image2.setVisibility(View.VISIBLE);
					holder.image3.setVisibility(View.INVISIBLE);

					Glide.with(context).load(split[0]).centerCrop().crossFade().into(holder.image1);
					Glide.with(context).load(split[1]).centerCrop().crossFade().into(holder.image2);
				}
				else if (size >= 3)
				{
					holder.image1.setVisibility(View.VISIBLE);
					holder.image2.setVisibility(View.VISIBLE);
					holder.image3.setVisibility(View.VISIBLE);

					Glide.with(context).load(split[0]).centerCrop().crossFade().into(holder.image1);
					Glide.with(context).load(split[1]).centerCrop().crossFade().into(holder.image2);
					Glide.with(context).load(split[2]).centerCrop().crossFade().into(holder.image3);
				}
			}

			holder.title.setText(item.getTitle());
			holder.category.setText(item.getCat_name());
			holder.time.setText(item.getFormat_time());
			holder.location.setText(item.getLocation());
			holder.views.setText(item.getViews());
			holder.zan.setText(String.valueOf(item.getZan()));
			// The like icon follows ZanApi's record for this item's DID, so a row liked earlier
			// shows the focused icon whenever it is bound again.
			if (ZanApi.isZan(context, item.getDID()))
			{
				holder.zan.setCompoundDrawables(zanFocus, null, null, null);
			}
			else
			{
				holder.zan.setCompoundDrawables(zanNormal, null, null, null);
			}
			// Both icons get their own listener built from this bind's holder, item and position.
			// onClick tells them apart by view id.
			holder.zan.setOnClickListener(new ItemClickListener(holder, item, position));
			holder.writeButton.setOnClickListener(new ItemClickListener(holder, item, position));

			if (position == items.size() - 1)
			{
				holder.bottomView.setVisibility(View.GONE);
			}
			else
			{
				holder.bottomView.setVisibility(View.VISIBLE);
			}
		}
		return convertView;
	}

	/**
	 * Does nothing for a null view. Otherwise it overwrites the existing layout params with the
	 * precomputed size, so the image must already have params from the inflated layout.
	 */
	private void sizeImage(ImageView imageView) {
		if (imageView != null)
		{
			ViewGroup.LayoutParams lp = imageView.getLayoutParams();
			lp.width = itemImageWidth;
			lp.height = itemImageHeight;
			imageView.setLayoutParams(lp);
		}
	}

	private class ItemClickListener implements View.OnClickListener
	{
		private int position = -1;
		private JzxdViewHolder holder;
		private XW_jzxd item;
		private ItemClickListener(JzxdViewHolder holder, XW_jzxd item, int position)
		{
			this.holder = holder;
			this.item = item;
			this.position = position;
		}

		@Override
		public void onClick(View view)
		{
			switch (view.getId())
			{
				case R.id.hot_list_jzxd_item_zan:
					// An item already recorded as liked is not posted again, so repeated taps do
					// not send duplicate likes.
					if (!ZanApi.isZan(context, item.getDID())) {
						ZanApi.postZan(context, String.valueOf(item.getDID()), String.valueOf(item.getIsNews()), new Messenger(new LikeHandler(JzxdAdapter.this, holder, item)));
					}
					break;
				case R.id.hot_list_jzxd_item_write:
					if (clickListener != null) {
						clickListener.onItemClick(view, position);
					}
					break;

			}
		}
	}

	/**
	 * Static, and holds the adapter only weakly, so a pending reply does not keep the adapter
	 * reachable. The holder and item are held strongly until the handler is released.
	 */
	private static class LikeHandler extends Handler {

		WeakReference<JzxdAdapter> adapterRef;
		private JzxdViewHolder holder;
		private XW_jzxd item;

		public LikeHandler(JzxdAdapter adapter, JzxdViewHolder holder, XW_jzxd item) {
			adapterRef = new WeakReference<>(adapter);
			this.holder = holder;
			this.item = item;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only arg1 == 1 changes anything. The count goes up by one locally, and the row shows
			// it with the liked icon while it still shows the item; other values are ignored.
			switch (msg.arg1) {
				case 1:
					// The count is stored on the item itself. A later bind of that item therefore
					// shows the new value, even if the reply arrived after its row was recycled.
					int zan = item.getZan() + 1;
					item.setZan(zan);
					if (holder.zan.getTag() == item) {
						holder.zan.setText(zan + "");
						holder.zan.setCompoundDrawables(adapterRef.get().zanFocus, null, null, null);
					}
					break;
			}
		}
	}


	private class JzxdViewHolder
	{
		private TextView title;
		private TextView category;
		private TextView time;
		private TextView location;
		private TextView views;
		private TextView zan;
		private LinearLayout imageLayout;
		private ImageView image1;
		private ImageView image2;
		private ImageView image3;
		private ImageView writeButton;
		private View bottomView;
	}

	/**
	 * Repaints the like label of the row at the given list position with the given count and the
	 * liked icon. The child index is the position's offset from the first visible position plus
	 * one: position 5 with position 3 first visible reads child 5 - 3 + 1 = 3. The row must be on
	 * screen and carry a JzxdViewHolder tag.
	 */
	public void updateZan(int position, int zan, ListView listView) {
		int vis = position - listView.getFirstVisiblePosition() + 1;
		View v = listView.getChildAt(vis);
		JzxdViewHolder holder = (JzxdViewHolder) v.getTag();
		holder.zan.setText(zan+"");
		holder.zan.setCompoundDrawables(zanFocus, null, null, null);
	}
}
