/*
 * Drives a fixed list of ten check-box rows whose ticks live in a position-keyed map rather than
 * in the views. Row views are reused through a holder kept as the view tag, and each bind restores
 * the box from the map.
 */
package cn.com.elrotor.mobile.wxhn.news.xiangwen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.elrotor.xhncloud.xinfurong.R;

import java.util.HashMap;
import java.util.Map;

public class EditAdapter extends BaseAdapter
{
	private Context context;
	/**
	 * Fixed row count. The constructor seeds one map entry for each index from 0 to count-1, so
	 * getView can read checkedStates.get(position) for every position it is asked for.
	 */
	private int count = 10;
	private LayoutInflater inflater;

	/**
	 * Public so other code can read which rows are ticked. Keys are row positions, and values
	 * start false.
	 */
	public Map<Integer,Boolean> checkedStates = null;

	public EditAdapter(Context context)
	{
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		checkedStates = new HashMap<>();
		for (int i = 0; i < count; i++) {
			checkedStates.put(i,false);
		}
	}

	@Override
	public int getCount()
	{
		return count;
	}

	@Override
	public Object getItem(int i)
	{
		return null;
	}

	@Override
	public long getItemId(int i)
	{
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		EditViewHolder holder;
		if (convertView == null)
		{
			holder = new EditViewHolder();
			convertView = inflater.inflate(R.layout.edit_item, null);
			holder.layout = (LinearLayout) convertView.findViewById(R.id.edit_item_layout);
			holder.title = (TextView) convertView.findViewById(R.id.edit_item_title);
			holder.content = (TextView) convertView.findViewById(R.id.edit_item_content);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.edit_item_checkbox);
			holder.bottomView = convertView.findViewById(R.id.edit_item_bottom_view);
			holder.checkBox.setChecked(true);
			convertView.setTag(holder);
		}
		else
		{
			holder = (EditViewHolder) convertView.getTag();
		}

		// The listener is replaced before setChecked below. Restoring the box then writes back
		// only to the current position's entry, instead of firing the listener left over from the
		// row this view last showed.
		holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if (isChecked) {
					checkedStates.put(position, true);
				} else {
					checkedStates.put(position, false);
				}
			}
		});
		holder.checkBox.setChecked(checkedStates.get(position));

		return convertView;
	}

	public final class EditViewHolder
	{
		public LinearLayout layout;
		public TextView title;
		public TextView content;
		public CheckBox checkBox;
		public View bottomView;
	}
}
