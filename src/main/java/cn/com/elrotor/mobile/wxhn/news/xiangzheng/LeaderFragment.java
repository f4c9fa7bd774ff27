/*
 * Lists leaders in a pull-to-refresh expandable list split into two fixed groups, and opens
 * LeaderDetailActivity for a tapped leader. loadLeaders calls LeaderSync, uses any list it returns
 * at once, and passes a Messenger whose LeaderMessageHandler receives the later reply. The handler
 * replaces leaders, regroups them and pushes the groups to the adapter. leaders and groupedLeaders
 * are shared by the fragment and the handler and must be updated together, because child clicks
 * index groupedLeaders.
 */
package cn.com.elrotor.mobile.wxhn.news.xiangzheng;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import cn.com.elrotor.mobile.wxhn.base.BaseFragment;
import cn.com.elrotor.mobile.wxhn.news.detail.LeaderSync;
import cn.com.elrotor.mobile.wxhn.news.db.xiangzheng.XZ_leader;
import cn.com.elrotor.xhncloud.xinfurong.R;
import cn.com.elrotor.xhncommon.tips.TipsController;
import cn.com.elrotor.xhncommon.tips.TipsView;
import cn.com.elrotor.xhncommon.util.ToastUtils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class LeaderFragment extends BaseFragment implements ExpandableListView.OnChildClickListener, PullToRefreshBase.OnRefreshListener {

	private PullToRefreshExpandableListView leaderListView;
	private List<XZ_leader> leaders = new ArrayList<>();
	// 两个领导名称分类
	private List<XZ_leader>[] groupedLeaders = groupLeaders(leaders);
	private XiangzhengLeaderGroupAdapter adapter;
	private TipsView tipsHelper;
	private String classIdFirst = "3345";
	private String classIdSecond = "3346";

	static LeaderFragment newInstance() {
		return new LeaderFragment();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		if (contentView == null) {
			contentView = inflater.inflate(R.layout.fragment_leader, container, false);
			initViews();
		}

		ViewGroup parent = (ViewGroup) contentView.getParent();
		// The inflated view is kept so the list is built only once. A reused view may still sit in
		// its old container, and Android will not add a view that already has a parent, so it is
		// detached first.
		if (parent != null) {
			parent.removeView(contentView);
		}
		return contentView;
	}

	private void initViews() {
		leaderListView = (PullToRefreshExpandableListView) contentView.findViewById(R.id.pull_refresh_list);
		leaderListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		leaderListView.setOnRefreshListener(this);
		leaderListView.getRefreshableView().setOnChildClickListener(this);
		adapter = new XiangzhengLeaderGroupAdapter(getActivity(), groupedLeaders);
		leaderListView.getRefreshableView().setAdapter(adapter);

		// With no indicator and group clicks consumed below, the two groups act as fixed headers
		// that stay expanded.
		leaderListView.getRefreshableView().setGroupIndicator(null);

		// 不允许点击
		leaderListView.getRefreshableView().setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				return true;
			}
		});
		tipsHelper = new TipsController(getContext(), leaderListView, new TipsController.OnRetryListener() {
			@Override
			public void onRetry() {
				leaderListView.setRefreshing(true);
			}
		});
		leaderListView.setRefreshing(true);
		loadLeaders();
	}

	@Override
	public void onRefresh(PullToRefreshBase refreshView) {
		String label = DateUtils.formatDateTime(getActivity().getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
				| DateUtils.FORMAT_ABBREV_ALL);

		// Update the LastUpdatedLabel
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		loadLeaders();
	}

	private void loadLeaders() {
		// If nothing is shown yet, the list LeaderSync returns at once is taken and regrouped, and
		// the adapter is updated only if that list is not empty. If leaders are already shown, the
		// returned list is ignored and the screen waits for the handler's reply.
		if (leaders == null || leaders.size() <= 0) {
			leaders.clear();
			leaders.addAll(LeaderSync.loadLeaders(getActivity(), new Messenger(new LeaderMessageHandler(this))));
			groupedLeaders = groupLeaders(leaders);
			if (leaders != null && leaders.size() > 0) {
				adapter.setGroups(groupedLeaders);

			}
		} else {
			LeaderSync.loadLeaders(getActivity(), new Messenger(new LeaderMessageHandler(this)));
		}

		// 全部展开
		expandAllGroups();
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		if (leaders != null && leaders.size() > 0) {
			XZ_leader leader = groupedLeaders[groupPosition].get(childPosition);
			nextFragment(leader);
			return false;
		}
		return false;
	}

	private void nextFragment(XZ_leader leader) {
		// Leaders with an empty did value are not opened.
		if (TextUtils.isEmpty(leader.getDid())) {
			return;
		}

		Intent intent = new Intent(this.context, LeaderDetailActivity.class);
		intent.putExtra("map", leader);
		context.startActivity(intent);

	}

	/**
	 * 展开全部组
	 */
	private void expandAllGroups() {
		// 展开所有group
		if (groupedLeaders != null && groupedLeaders.length > 0) {
			for (int i = 0; i < groupedLeaders.length; ++i) {
				leaderListView.getRefreshableView().expandGroup(i);
			}
		}
	}

	/**
	 * 将领导按两个类别分开
	 */
	public List<XZ_leader>[] groupLeaders(List<XZ_leader> leaderList) {
		// Leaders whose class id equals classIdFirst go to group 0, and all others, including a
		// null class id, go to group 1. For example, class ids 3345, 3346, 3345 give groups of two
		// and one. A null or empty list gives two empty groups.
		List<XZ_leader>[] groups = new List[2];
		List<XZ_leader> group1 = new ArrayList<XZ_leader>();
		List<XZ_leader> group2 = new ArrayList<XZ_leader>();

		if (leaderList != null && leaderList.size() > 0) {
			for (int j = 0; j < leaderList.size(); ++j) {
				String leaderId = leaderList.get(j).getClassID();
				if (classIdFirst.equals(leaderId)) {
					group1.add(leaderList.get(j));
				} else {
					group2.add(leaderList.get(j));
				}
			}
		}
		groups[0] = group1;
		groups[1] = group2;
		return groups;
	}

	private static class LeaderMessageHandler extends Handler {
		WeakReference<LeaderFragment> fragmentRef;

		LeaderMessageHandler(LeaderFragment fragment) {
			fragmentRef = new WeakReference<LeaderFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The weak reference lets the fragment be collected while a reply is pending. Replies
			// that arrive after the fragment is gone or detached are dropped.
			if (fragmentRef.get() != null && fragmentRef.get().getActivity() != null) {
				switch (msg.arg1) {
					// Codes -99, -1 and 3 carry a text in obj that is shown as a toast, and the
					// current list is kept.
					case -99:
					case -1:
					case 3:
						ToastUtils.showToast(fragmentRef.get().getActivity(), (String) msg.obj);
						break;
					case 1:
						// Code 1 carries the new leaders as the first element of the "list"
						// parcelable array list. They replace the current list rather than being
						// merged into it.
						fragmentRef.get().leaders = (List<XZ_leader>) msg.getData().getParcelableArrayList("list").get(0);
						// 将领导按两个类别分开
						fragmentRef.get().groupedLeaders = fragmentRef.get().groupLeaders(fragmentRef.get().leaders);
						if (fragmentRef.get().adapter != null)
							fragmentRef.get().adapter.setGroups(fragmentRef.get().groupedLeaders);
						break;
					default:
						break;
				}
				fragmentRef.get().leaderListView.onRefreshComplete();
				// The tips view gets an empty-list flag, plus the reply code and message.
				if (fragmentRef.get().leaders.size() == 0) {
					fragmentRef.get().tipsHelper.showStatus(true, msg.arg1, (String) msg.obj);
				} else {
					fragmentRef.get().tipsHelper.showStatus(false, msg.arg1, (String) msg.obj);
				}
			}
		}
	}
}
