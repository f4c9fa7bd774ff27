/*
 * Feeds an ExpandableListView with leaders split into groups. Each group row is a fixed heading.
 * Each child row shows one leader's name, description and picture, followed by links to that
 * leader's news. Child rows are recycled through view holders, and their news links are rebuilt
 * from scratch on every bind. A tap on a link opens that news through NewsNavigator, with the
 * adapter's context used as an Activity.
 */
package cn.com.elrotor.mobile.wxhn.news.xiangzheng;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.elrotor.mobile.wxhn.navigation.NewsNavigator;
import cn.com.elrotor.mobile.wxhn.news.db.News_list;
import cn.com.elrotor.mobile.wxhn.news.db.xiangzheng.XZ_leader;
import cn.com.elrotor.xhncloud.xinfurong.R;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * Two-level list of leaders. Each array entry is one group, and group 0 gets a different heading
 * from every later group.
 */
public class XiangzhengLeaderGroupAdapter extends BaseExpandableListAdapter{
	/**
	 * The array index is the group position and each list's index is the child position, so
	 * getChild(g, c) is groups[g].get(c).
	 */
	private List<XZ_leader>[] groups;
	/**
	 * Glide uses this context to load pictures, and news clicks cast it to Activity.
	 */
	private Context context;
	private LayoutInflater inflater;
	
	/**
	 * getGroupCount and getChildrenCount read groups directly, so the array must be non-null and
	 * each of its entries a non-null list.
	 */
	public XiangzhengLeaderGroupAdapter(Context context, List<XZ_leader>[] groups) {
		this.context = context;
		this.groups = groups;
		inflater = LayoutInflater.from(context);
	}
	
	/**
	 * Swaps in the new array by reference and redraws the list.
	 */
	public void setGroups(List<XZ_leader>[] groups) {
		this.groups = groups;
		notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		return groups.length;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Example: with groups of sizes 3 and 5, group 1 reports 5 children.
		return groups[groupPosition].size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups[groupPosition];
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return groups[groupPosition].get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids repeat across groups, for example child 0 of every group has id 0.
		// hasStableIds returning false keeps the list from relying on them.
		return childPosition;
	}

	/**
	 * Ids are plain positions, so they are not stable across data changes.
	 */
	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every leader row can be selected, so a child click listener on the list fires for these
		// rows.
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupViewHolder groupHolder;
		// The holder keeps the looked-up views in the row's tag, so recycled rows skip
		// findViewById.
		if (convertView == null) {
			groupHolder = new GroupViewHolder();
			convertView = inflater.inflate(R.layout.item_xz_type_leader, parent,false);
			groupHolder.title = (TextView) convertView.findViewById(R.id.item_xz_type_text);
			groupHolder.container = (LinearLayout) convertView.findViewById(R.id.item_xz_type_ll);
			groupHolder.divider = convertView.findViewById(R.id.item_xz_type_line);
			convertView.setTag(groupHolder);
		} else {
			groupHolder = (GroupViewHolder) convertView.getTag();
		}
		// The container is hidden in both branches. Only group 0 hides the divider, so it shows no
		// line above the first heading.
		if (groups != null && groups.length > 0) {
			if (groupPosition == 0) {
				groupHolder.title.setText("省委常委");
				groupHolder.container.setVisibility(View.GONE);
				groupHolder.divider.setVisibility(View.GONE);
			}else{
				groupHolder.title.setText("市州领导");
				groupHolder.container.setVisibility(View.GONE);
				groupHolder.divider.setVisibility(View.VISIBLE);
			}			
		}
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if (null == groups || groups.length<=0) {
			return null;
		}
		LeaderViewHolder holder = null;
		if (convertView == null) {
			holder = new LeaderViewHolder();
			convertView = inflater.inflate(R.layout.item_xz_leader, null);
			holder.image = (ImageView) convertView.findViewById(R.id.iv_leader);
			holder.name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.desc = (TextView) convertView.findViewById(R.id.tv_desc);
			holder.newsContainer = (LinearLayout) convertView.findViewById(R.id.ll_news);
			convertView.setTag(holder);
		} else {
			holder = (LeaderViewHolder) convertView.getTag();
		}
		// Cleared before any early return, so a recycled row never keeps the news rows of the
		// leader it showed before.
		holder.newsContainer.removeAllViews();
		if (groups[groupPosition] == null || groups[groupPosition].size() <= 0) {
			return convertView;
		}
		// childPosition is expected to be within the group, as getChildrenCount reported its size.
		final XZ_leader xz_leader = groups[groupPosition].get(childPosition);
		if (null == xz_leader) {
			return convertView;
		}
		// The name view shows getKeyWords and the description view shows getAbsContent.
		holder.name.setText(xz_leader.getKeyWords());
		holder.desc.setText(xz_leader.getAbsContent());
		// Glide loads the picture asynchronously into the recycled ImageView. The icon shows until
		// the load finishes and also replaces a failed load.
		Glide
		.with(context).load(xz_leader.getPicUrl())
			.centerCrop()
			.crossFade()
			.placeholder(R.mipmap.icon_defult_xw)
			.error(R.mipmap.icon_defult_xw)
			.into(holder.image);

		// A leader without news keeps an empty container, since it was cleared above.
		if (xz_leader.newsList==null||xz_leader.newsList.size()<=0) {
			return convertView;
		}
		for (int i = 0; i < xz_leader.newsList.size(); i++) {
			// final so that each row's click listener opens its own news.
			final News_list news = xz_leader.newsList.get(i);
			// Passing attachToRoot false gives the row its layout params from newsContainer. The
			// row is then added by hand below.
			View view = inflater.inflate(R.layout.item_xz_leader_news, holder.newsContainer, false);
			TextView title = (TextView) view.findViewById(R.id.tv_title);
			title.setText(news.Title);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The cast requires the adapter to be built with an Activity as context. Any
					// other Context throws ClassCastException on click.
					NewsNavigator.openItem((Activity) context, news);
				}
			});
			holder.newsContainer.addView(view);
		}
		return convertView;
	}
	
	/**
	 * Caches the child row's views so that a recycled row can be refilled without new lookups.
	 */
	private class LeaderViewHolder{
		private ImageView image;
		private TextView name;
		private TextView desc;
		private LinearLayout newsContainer;
	}
	
	/**
	 * The container is looked up but is only ever hidden.
	 */
	private class GroupViewHolder{
		private View divider;
		private TextView title;
		private LinearLayout container;
	}
}
