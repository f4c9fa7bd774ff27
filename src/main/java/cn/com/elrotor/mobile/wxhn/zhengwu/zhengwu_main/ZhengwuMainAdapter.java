/*
 * Adapter for the focus list of the 政务 tab: each ZhengwuMainLbo becomes a text row or a thumbnail
 * row depending on whether it has a picture, and ListView recycles the two layouts apart. It reads
 * the caller's list directly, so the caller must change that list in place and then call
 * notifyDataSetChanged.
 */
package cn.com.elrotor.mobile.wxhn.zhengwu.zhengwu_main;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.elrotor.mobile.wxhn.zhengwu.db.ZhengwuMainLbo;
import cn.com.elrotor.xhncloud.xinfurong.R;
import cn.com.elrotor.xhncommon.util.CommonUtils;
import cn.com.elrotor.xhncommon.util.RelativeDateUtils;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * 政务首页列表: a text row, or a thumbnail row when the item has a picture. The list is kept, not
 * copied.
 */
public class ZhengwuMainAdapter extends BaseAdapter {
	private Context context;
	private List<ZhengwuMainLbo> items;

	public ZhengwuMainAdapter(Context context, List<ZhengwuMainLbo> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions in items; ZhengwuMainFragment relies on this to turn a click id into
		// an index of its list.
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// With two types, ListView hands getView only a convertView of the same type, so the
		// recycled layout always has the ids looked up below.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return TextUtils.isEmpty(items.get(position).getPic()) ? 0 : 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ZhengwuMainLbo item = items.get(position);
		boolean thumb = getItemViewType(position) == 1;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(thumb ? R.layout.list_item_thumb : R.layout.list_item_text, parent, false);
		}
		((TextView) convertView.findViewById(thumb ? R.id.list_item_thumb_title : R.id.list_item_text_title)).setText(item.getTitle());
		((TextView) convertView.findViewById(thumb ? R.id.list_item_thumb_class_name : R.id.atlas_item_class_name)).setText(item.getClassCn());
		((TextView) convertView.findViewById(thumb ? R.id.list_item_thumb_time : R.id.list_item_text_time)).setText(RelativeDateUtils.formatTimeAgo(item.getPublishTime()));
		// Both layouts must contain list_item_read_iv; it is hidden on every row, new or recycled.
		convertView.findViewById(R.id.list_item_read_iv).setVisibility(View.GONE);
		if (thumb) {
			CommonUtils.loadImageResized(Glide.with(context), item.getPic(),
					(ImageView) convertView.findViewById(R.id.list_item_thumb_img), R.mipmap.default_pic, R.mipmap.default_pic);
		}
		return convertView;
	}
}
