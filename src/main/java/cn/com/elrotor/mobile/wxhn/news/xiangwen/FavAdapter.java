/*
 * Binds a list of XW_shoucang records to rows showing title, category, time, location and
 * description, with a delete icon on each row. Rows are reused through a holder kept as the view
 * tag, and setData swaps the list and asks the list view to redraw. Taps on the delete icon are
 * not handled here; they are passed with the row position to the OnViewItemClickListener given to
 * the constructor.
 */
package cn.com.elrotor.mobile.wxhn.news.xiangwen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.elrotor.mobile.wxhn.news.db.xiangwen.XW_shoucang;
import cn.com.elrotor.xhncloud.xinfurong.R;
import cn.com.elrotor.xhncommon.util.OnViewItemClickListener;

import java.util.List;

public class FavAdapter extends BaseAdapter
{
	private Context context;
	private LayoutInflater inflater;
	private List<XW_shoucang> items;

	private OnViewItemClickListener clickListener;

	public FavAdapter(Context context, List<XW_shoucang> items, OnViewItemClickListener clickLister)
	{
		this.context = context;
		this.items = items;
		this.clickListener = clickLister;
		this.inflater = LayoutInflater.from(context);
	}

	public void setData(List<XW_shoucang> items)
	{
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		// Returns zero for both a null and an empty list, so the list view asks for no rows when
		// there is no data.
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
		FavViewHolder holder;
		if (convertView == null)
		{
			holder = new FavViewHolder();
			convertView = inflater.inflate(R.layout.fragment_fav_item, null);
			holder.title = (TextView) convertView.findViewById(R.id.fragment_fav_item_title);
			holder.deleteIcon = (ImageView) convertView.findViewById(R.id.fragment_fav_item_del);
			holder.type = (TextView) convertView.findViewById(R.id.fragment_fav_item_type);
			holder.time = (TextView) convertView.findViewById(R.id.fragment_fav_item_time);
			holder.locationIcon = (ImageView) convertView.findViewById(R.id.fragment_fav_item_location_im);
			holder.location = (TextView) convertView.findViewById(R.id.fragment_fav_item_location);
			holder.bottomView = convertView.findViewById(R.id.fragment_fav_item_bottom_view);
			holder.desc = (TextView) convertView.findViewById(R.id.fragment_fav_item_desc);
			convertView.setTag(holder);
		}
		else
		{
			holder = (FavViewHolder) convertView.getTag();
		}

		if (items != null && items.size() > 0)
		{
			XW_shoucang item = items.get(position);
			holder.title.setText(item.getTitle());
			holder.type.setText(item.getCategory());
			holder.time.setText(item.getFormat_time());
			// The pin icon is hidden when the location is null or empty. The text is still set, so
			// a recycled row does not keep an older location.
			if (item.getLocation() == null || item.getLocation().isEmpty())
			{
				holder.locationIcon.setVisibility(View.GONE);
			}
			else
			{
				holder.locationIcon.setVisibility(View.VISIBLE);
			}
			holder.location.setText(item.getLocation());
			holder.desc.setText(item.getShare_desc());
			// A new listener is attached on every bind so it carries this bind's position. A
			// recycled row therefore reports the item it now shows, not the one it was created
			// for.
			holder.deleteIcon.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					if (clickListener != null)
					{
						clickListener.onItemClick(view, position);
					}
				}
			});
		}

		return convertView;
	}

	private class FavViewHolder
	{
		private TextView title;
		private ImageView deleteIcon;
		private TextView type;
		private TextView time;
		private ImageView locationIcon;
		private TextView location;
		private TextView desc;
		private View bottomView;
	}
}
