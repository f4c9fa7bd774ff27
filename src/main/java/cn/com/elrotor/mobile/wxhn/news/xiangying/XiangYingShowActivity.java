/*
 * Shows one category's items as a list that loads in both directions: pulling down reloads page 0,
 * and pulling up asks for the page after the last one that arrived. Each load goes through
 * XiangyingListLoader. It returns cached rows at once and later sends the server's reply to a
 * ListHandler tied to the requested page number. That handler replaces or extends items, records
 * the page, redraws the list and ends the refresh spinner. The page field moves forward only when
 * a reply with rows arrives, so after a failed load the next pull-up asks for the same page again.
 */
package cn.com.elrotor.mobile.wxhn.news.xiangying;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.elrotor.mobile.wxhn.base.BaseSwipeBackActivity;
import cn.com.elrotor.mobile.wxhn.navigation.NewsNavigator;
import cn.com.elrotor.mobile.wxhn.news.db.xiangying.XY_list;
import cn.com.elrotor.mobile.wxhn.news.xiangying2.XiangyingListLoader;
import cn.com.elrotor.xhncloud.xinfurong.R;
import cn.com.elrotor.xhncommon.util.ToastUtils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 乡音类别列表: the items of the category in the "classid" extra, page by page, under the "title"
 * extra. A row opens its item through NewsNavigator; ListItemAdapter likes and opens comments.
 */
public class XiangYingShowActivity extends BaseSwipeBackActivity implements View.OnClickListener {

	/**
	 * Both are read from the launching Intent in onCreate, so a missing extra replaces these empty
	 * defaults with null.
	 */
	private String title = "", classId = "";// 导航栏标题、类别ID
	/**
	 * Holds the last page whose rows actually arrived. It starts at 0 and only ListHandler sets
	 * it; loadPage never does.
	 */
	private int page = 0;
	/**
	 * ListItemAdapter holds this same list, so the list is updated by adding to it or clearing it
	 * and then calling notifyDataSetChanged.
	 */
	private List<XY_list> items = new ArrayList<XY_list>();
	private ListItemAdapter adapter;
	private PullToRefreshListView pullListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xiangying_show);
		title = getIntent().getStringExtra("title");
		classId = getIntent().getStringExtra("classid");
		initCommonTitleBar(title, 0, View.VISIBLE, 0, View.INVISIBLE, this);

		pullListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// BOTH turns on pull-down, which reloads the first page, and pull-up, which loads the next
		// page, on the same list.
		pullListView.setMode(PullToRefreshBase.Mode.BOTH);
		adapter = new ListItemAdapter(this, items);
		pullListView.setAdapter(adapter);
		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadPage(0);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Example: after pages 0 and 1 have arrived, page is 1, so this requests page 2.
				loadPage(page + 1);
			}
		});
		pullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				XY_list item = items.get(position);
				item.setIsOpenPl(false);
				NewsNavigator.openItem(XiangYingShowActivity.this, item);
				// Runs after opening the item, so the tapped row's view count is updated in place
				// from the item's getVhits value.
				adapter.bumpViewCount(position, item.getVhits(), view);
			}
		});
		// Starting the spinner calls the pull-down listener, so the first page loads without any
		// user action.
		pullListView.setRefreshing();
	}

	/**
	 * The parameter hides the page field. The field advances only when the matching reply arrives.
	 */
	private void loadPage(int page) {
		// The first page shows the cached rows until the server's reply replaces them.
		List<XY_list> cached = XiangyingListLoader.loadXiangyingList(this, page, classId, new Messenger(new ListHandler(this, page)));
		// The isEmpty check stops cached rows from being added a second time when a later
		// pull-down runs while the list already holds data.
		if (page == 0 && items.isEmpty() && cached != null) {
			items.addAll(cached);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.common_left) {
			finish();
		}
	}

	/**
	 * Replies of one page: 1 and 0 carry its rows (the first page replaces the list, later pages
	 * are appended), 2 means no more pages, others carry the message to show.
	 */
	private static class ListHandler extends Handler {
		/**
		 * Held weakly so a late reply does not keep a closed activity alive; handleMessage drops
		 * the reply in that case.
		 */
		WeakReference<XiangYingShowActivity> activityRef;
		/**
		 * Each request gets its own handler, so every reply is matched to its page without a
		 * shared counter.
		 */
		private int page;

		ListHandler(XiangYingShowActivity activity, int page) {
			activityRef = new WeakReference<XiangYingShowActivity>(activity);
			this.page = page;
		}

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			XiangYingShowActivity activity = activityRef.get();
			if (activity == null || activity.isFinishing()) {
				return;
			}
			switch (msg.arg1) {
				case 1:
				case 0:
					// The rows come as the first element of the "list" parcelable array, not as
					// the array itself.
					List<XY_list> list = (List<XY_list>) msg.getData().getParcelableArrayList("list").get(0);
					// Page 0 replaces the list, so cached rows shown by loadPage give way to the
					// server's rows.
					if (page == 0) {
						activity.items.clear();
					}
					activity.items.addAll(list);
					activity.page = page;
					activity.adapter.notifyDataSetChanged();
					break;
				case 2:
					ToastUtils.showToast(activity, "没有更多了！");
					break;
				default:
					ToastUtils.showToast(activity, (String) msg.obj);
					break;
			}
			// Runs for every reply code, so the spinner stops on failure and when there are no
			// more pages too.
			activity.pullListView.onRefreshComplete();
		}
	}
}
