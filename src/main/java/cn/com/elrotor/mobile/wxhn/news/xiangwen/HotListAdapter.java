/*
 * Binds a list of XW_main records to rows showing title, category name and view count, reusing
 * each row through a holder kept as the view tag. setData replaces the list and triggers a redraw.
 * Each row also has a picture slot. The slot is hidden when the picture URL is empty; otherwise
 * Glide loads it center-cropped, with a default picture while loading and on error.
 */
package cn.com.elrotor.mobile.wxhn.news.xiangwen;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import cn.com.elrotor.mobile.wxhn.news.db.xiangwen.XW_main;
import cn.com.elrotor.xhncloud.xinfurong.R;

import java.util.List;

public class HotListAdapter extends BaseAdapter
{
	private Context context;
	private LayoutInflater inflater;
	private List<XW_main> items;

	public HotListAdapter(Context context, List<XW_main> items)
	{
		this.context = context;
		this.items = items;
		this.inflater = LayoutInflater.from(context);
	}

	public void setData(List<XW_main> items)
	{
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		// Null and empty lists both give a count of zero.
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
		// Every row reports id 0, unlike FavAdapter and JzxdAdapter, which return the position.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		HotViewHolder holder;
		if (convertView == null)
		{
			holder = new HotViewHolder();
			convertView = inflater.inflate(R.layout.hot_list_item, null);
			holder.pic = (ImageView) convertView.findViewById(R.id.hot_list_item_pic);
			holder.title = (TextView) convertView.findViewById(R.id.hot_list_item_title);
			holder.type = (TextView) convertView.findViewById(R.id.hot_list_item_type);
			holder.views = (TextView) convertView.findViewById(R.id.hot_list_item_views);
			convertView.setTag(holder);
		}
		else
		{
			holder = (HotViewHolder) convertView.getTag();
		}

		// Binding is skipped when the list is null or empty. With the count at zero, the list view
		// would not request a row then anyway.
		if (items != null && items.size() > 0)
		{
			XW_main item = items.get(position);
			holder.title.setText(item.getTitle());
			holder.type.setText(item.getCat_name());
			holder.views.setText(item.getViews());
			// No picture URL is set, so the picture stays hidden
			String picUrl = "";
			if (TextUtils.isEmpty(picUrl))
			{
				holder.pic.setVisibility(View.GONE);
			}
			else
			{
				holder.pic.setVisibility(View.VISIBLE);
				Glide.with(context).load(picUrl).centerCrop().crossFade().placeholder(R.mipmap.default_pic).error(R.mipmap.default_pic).into(holder.pic);
			}
		}

		return convertView;
	}

	private class HotViewHolder
	{
		private ImageView pic;
		private TextView title;
		private TextView type;
		private TextView views;
	}
}
