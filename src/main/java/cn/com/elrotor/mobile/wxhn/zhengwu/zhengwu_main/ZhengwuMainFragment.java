/*
 * Drives the 政务 tab: a column strip whose first entry shows the focus list and banner, and whose
 * other entries each show a news page built on first use. A pull or retry runs loadData, which
 * shows stored data while nothing is shown and asks ZhengwuMainLoader and ZhengwuOpenColumnLoader
 * for fresh data; replies come back through MainHandler and ColumnHandler. newsList is shared with
 * the adapter, and selectedType survives strip rebuilds while its column still exists.
 */
package cn.com.elrotor.mobile.wxhn.zhengwu.zhengwu_main;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.support.annotation.Nullable;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bingoogolapple.bgabanner.BGABanner;
import cn.com.elrotor.mobile.wxhn.base.BaseFragment;
import cn.com.elrotor.mobile.wxhn.navigation.NewsNavigator;
import cn.com.elrotor.mobile.wxhn.news.common.NewsListController;
import cn.com.elrotor.mobile.wxhn.zhengwu.db.ZhengwuMain;
import cn.com.elrotor.mobile.wxhn.zhengwu.db.ZhengwuMainLbo;
import cn.com.elrotor.mobile.wxhn.zhengwu.db.ZhengwuOpenColumn;
import cn.com.elrotor.mobile.wxhn.zhengwu.home.ZhengwuMainLoader;
import cn.com.elrotor.mobile.wxhn.zhengwu.home.ZhengwuOpenColumnLoader;
import cn.com.elrotor.xhncloud.xinfurong.R;
import cn.com.elrotor.xhncommon.tips.TipsController;
import cn.com.elrotor.xhncommon.tips.TipsView;
import cn.com.elrotor.xhncommon.util.CommonUtils;
import cn.com.elrotor.xhncommon.util.ToastUtils;

import com.bumptech.glide.Glide;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 政务 tab: the focus items (news_top in the banner, news in the list) of ZhengwuMainLoader and the
 * open columns of ZhengwuOpenColumnLoader. The first column entry is the focus page; each open
 * column shows its livelihood list by type_id (NewsListController, list type 2).
 */
public class ZhengwuMainFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener, BGABanner.Adapter, BGABanner.Delegate {

	private LinearLayout columnLayout;
	private FrameLayout contentLayout;
	private List<ZhengwuMainLbo> topList = new ArrayList<>();
	private List<ZhengwuMainLbo> newsList = new ArrayList<>();
	private List<ZhengwuOpenColumn> columns = new ArrayList<>();
	/** Pages of the open columns already shown, by type_id. */
	private Map<Integer, View> columnPages = new HashMap<>();
	/**
	 * -1 stands for the focus entry, which is also what the strip falls back to.
	 */
	private int selectedType = -1;
	private ZhengwuMainAdapter adapter;
	private TipsView tipsHelper;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// contentView and the views found in initViews are kept in fields, so a returning fragment
		// reuses them instead of inflating again.
		if (contentView == null) {
			contentView = inflater.inflate(R.layout.fragment_zhengwu_main, container, false);
			initViews();
		}

		ViewGroup parent = (ViewGroup) contentView.getParent();
		if (parent != null) {
			// A view can have only one parent, so the kept view is detached from the container it
			// was last added to before being returned.
			parent.removeView(contentView);
		}
		return contentView;
	}

	private void initViews() {
		columnLayout = (LinearLayout) contentView.findViewById(R.id.zhengwu_column_layout);
		contentLayout = (FrameLayout) contentView.findViewById(R.id.zhengwu_content);
		pullListView = (PullToRefreshListView) contentView.findViewById(R.id.pull_refresh_list);
		pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		pullListView.setOnRefreshListener(this);
		listView = pullListView.getRefreshableView();
		listView.addHeaderView(createHeadView());
		adLocationLayout.setVisibility(View.GONE);
		headContentLayout.setVisibility(View.GONE);
		headBanner.setAdapter(this);
		headBanner.setDelegate(this);
		// The adapter gets newsList itself, so showMain must refill that same list rather than
		// replace it.
		adapter = new ZhengwuMainAdapter(getActivity(), newsList);
		pullListView.setAdapter(adapter);
		pullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// id indexes newsList; the banner header row has none.
				if (id >= 0 && id < newsList.size()) {
					NewsNavigator.openItem(getActivity(), newsList.get((int) id));
				}
			}
		});
		tipsHelper = new TipsController(getContext(), pullListView, new TipsController.OnRetryListener() {
			@Override
			public void onRetry() {
				pullListView.setRefreshing(true);
			}
		});
		// With no columns loaded yet, this shows only the focus entry and selects it.
		showColumns();
		// Entering the refreshing state makes the pull-to-refresh view call onRefresh, which runs
		// loadData; the retry button goes the same way.
		pullListView.setRefreshing(true);
	}

	@Override
	public void onRefresh(PullToRefreshBase refreshView) {
		String label = DateUtils.formatDateTime(getActivity().getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
				| DateUtils.FORMAT_ABBREV_ALL);
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		loadData();
	}

	/** Shows the stored focus items and columns while nothing is shown yet, and asks for fresh ones. */
	private void loadData() {
		ZhengwuMain stored = ZhengwuMainLoader.requestZhengwuMain(getActivity(), new Messenger(new MainHandler(this)));
		// The check keeps a refresh from putting older stored items over what is already on
		// screen; only MainHandler replaces them.
		if (topList.isEmpty() && newsList.isEmpty()) {
			showMain(stored);
		}
		List<ZhengwuOpenColumn> storedColumns = ZhengwuOpenColumnLoader.loadOpenColumns(getActivity(), new Messenger(new ColumnHandler(this)));
		// Stored columns fill the strip only the first time; later lists come from ColumnHandler.
		if (columns.isEmpty()) {
			columns.addAll(storedColumns);
			showColumns();
		}
	}

	private void showMain(ZhengwuMain main) {
		if (main == null) {
			return;
		}
		topList = ZhengwuMainLoader.parseZhengwuMainLbos(main.getNews_top());
		newsList.clear();
		newsList.addAll(ZhengwuMainLoader.parseZhengwuMainLbos(main.getNews()));
		adapter.notifyDataSetChanged();
		headContentLayout.setVisibility(topList.isEmpty() ? View.GONE : View.VISIBLE);
		List<String> pics = new ArrayList<>();
		List<String> titles = new ArrayList<>();
		for (ZhengwuMainLbo top : topList) {
			pics.add(top.getPic());
			titles.add(top.getTitle());
		}
		bannerNull.setVisibility(topList.isEmpty() ? View.VISIBLE : View.GONE);
		// With one item there is nothing to rotate to, so autoplay is on only for two or more.
		headBanner.setAutoPlayAble(topList.size() > 1);
		// pics and titles keep topList's order, so the banner position given to onBannerItemClick
		// indexes topList directly.
		headBanner.setData(pics, titles);
	}

	/** The column strip: the focus page first, then each open column. */
	private void showColumns() {
		columnLayout.removeAllViews();
		addColumnView(getString(R.string.zhengwu_focus), -1);
		boolean selectedShown = false;
		for (ZhengwuOpenColumn column : columns) {
			addColumnView(column.getClassCN(), column.getType_id());
			// Example: with selectedType 5 and a fresh list that lacks type_id 5, selectedShown
			// stays false and the strip falls back to the focus entry.
			selectedShown |= column.getType_id() == selectedType;
		}
		selectColumn(selectedShown ? selectedType : -1);
	}

	private void addColumnView(String title, final int typeId) {
		TextView view = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.zhengwu_column_item, columnLayout, false);
		view.setText(title);
		view.setTag(typeId);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectColumn(typeId);
			}
		});
		columnLayout.addView(view);
	}

	private void selectColumn(int typeId) {
		selectedType = typeId;
		for (int i = 0; i < columnLayout.getChildCount(); i++) {
			// getTag() returns an Integer, and equals on the autoboxed typeId compares values, so
			// a strip view is selected exactly when its tag matches.
			columnLayout.getChildAt(i).setSelected(columnLayout.getChildAt(i).getTag().equals(typeId));
		}
		for (View page : columnPages.values()) {
			page.setVisibility(View.GONE);
		}
		// The focus list is shown only for -1; any other id hides it and shows that column's page.
		pullListView.setVisibility(typeId == -1 ? View.VISIBLE : View.GONE);
		if (typeId != -1) {
			View page = columnPages.get(typeId);
			// Pages are built once per type_id and kept in columnPages, so switching back shows a
			// page as it was left; the NewsListController is not kept here, only the page it was
			// given.
			if (page == null) {
				page = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_news_list, contentLayout, false);
				contentLayout.addView(page);
				columnPages.put(typeId, page);
				new NewsListController(getActivity(), page, false, String.valueOf(typeId), "", 2);
			}
			page.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void fillBannerItem(BGABanner banner, View itemView, Object model, int position) {
		// model is one of the picture strings passed to setData in showMain.
		CommonUtils.loadImageResized(Glide.with(this), (String) model, (ImageView) itemView,
				R.mipmap.default_pic_bigimg, R.mipmap.default_pic_bigimg);
	}

	@Override
	public void onBannerItemClick(BGABanner banner, View itemView, Object model, int position) {
		if (position >= 0 && position < topList.size()) {
			NewsNavigator.openItem(getActivity(), topList.get(position));
		}
	}

	/**
	 * Static, holding the fragment only weakly, so a reply still queued after the fragment is gone
	 * does not keep it alive; such a reply is dropped.
	 */
	private static class MainHandler extends Handler {
		WeakReference<ZhengwuMainFragment> fragmentRef;

		MainHandler(ZhengwuMainFragment fragment) {
			fragmentRef = new WeakReference<ZhengwuMainFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			ZhengwuMainFragment fragment = fragmentRef.get();
			if (fragment == null || fragment.getActivity() == null) {
				return;
			}
			if (msg.arg1 == 1) {
				// Status 1 carries the result under "list", whose first element is itself a list
				// holding the ZhengwuMain.
				fragment.showMain((ZhengwuMain) ((List) msg.getData().getParcelableArrayList("list").get(0)).get(0));
			} else {
				ToastUtils.showToast(fragment.getActivity(), (String) msg.obj);
			}
			fragment.pullListView.onRefreshComplete();
			// With nothing to show, the tips tell why: empty (3) or failed (-1, -99) with retry.
			if (fragment.topList.isEmpty() && fragment.newsList.isEmpty()) {
				// Example: a successful reply whose texts parse to no items has status 1 and is
				// shown as 3 (empty); a failure passes its own code and message.
				fragment.tipsHelper.showStatus(true, msg.arg1 == 1 ? 3 : msg.arg1, (String) msg.obj);
			} else {
				fragment.tipsHelper.hideEmpty();
				fragment.tipsHelper.hideLoadingFailed();
			}
		}
	}

	private static class ColumnHandler extends Handler {
		WeakReference<ZhengwuMainFragment> fragmentRef;

		ColumnHandler(ZhengwuMainFragment fragment) {
			fragmentRef = new WeakReference<ZhengwuMainFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			ZhengwuMainFragment fragment = fragmentRef.get();
			// Only a fresh list replaces the columns; on failure the stored ones stay.
			if (fragment != null && fragment.getActivity() != null && (msg.arg1 == 1 || msg.arg1 == 3)) {
				fragment.columns.clear();
				// Status 3 clears the columns and adds nothing, leaving the strip with only the
				// focus entry.
				if (msg.arg1 == 1) {
					fragment.columns.addAll((List<ZhengwuOpenColumn>) msg.getData().getParcelableArrayList("list").get(0));
				}
				fragment.showColumns();
			}
		}
	}
}
