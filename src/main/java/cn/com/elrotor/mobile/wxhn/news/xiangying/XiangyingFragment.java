/*
 * Builds the 乡音 home screen as one pull-to-refresh list. Its two header views are a banner of
 * heads and a row of category buttons, and the home items follow them. A refresh calls two loaders
 * together. The home loader and the type loader each return stored data, which is drawn at once,
 * and each later sends a reply to a HomeHandler flagged for home or for types. Home replies refill
 * the heads, the banner and the items, and type replies rebuild the category row. A tap on a
 * category or a home item starts XiangYingShowActivity with that class id and title.
 */
package cn.com.elrotor.mobile.wxhn.news.xiangying;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.bingoogolapple.bgabanner.BGABanner;
import cn.com.elrotor.mobile.wxhn.base.BaseFragment;
import cn.com.elrotor.mobile.wxhn.navigation.NewsNavigator;
import cn.com.elrotor.mobile.wxhn.news.db.xiangying.XY_home;
import cn.com.elrotor.mobile.wxhn.news.db.xiangying.XY_home_head;
import cn.com.elrotor.mobile.wxhn.news.db.xiangying.XY_home_item;
import cn.com.elrotor.mobile.wxhn.news.db.xiangying.XY_type;
import cn.com.elrotor.mobile.wxhn.news.xiangying2.XiangyingHomeLoader;
import cn.com.elrotor.mobile.wxhn.news.xiangying2.XiangyingTypeLoader;
import cn.com.elrotor.xhncloud.xinfurong.R;
import cn.com.elrotor.xhncommon.util.ToastUtils;

import com.bumptech.glide.Glide;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 乡音首页: the banner of heads, the row of categories and the home items (HomeItemAdapter). A
 * head opens through NewsNavigator; a category or an item opens XiangYingShowActivity.
 */
public class XiangyingFragment extends BaseFragment implements AdapterView.OnItemClickListener,
		BGABanner.Adapter, BGABanner.Delegate {

	/**
	 * showHome replaces this list as a whole. onBannerItemClick indexes it by banner position, so
	 * it must keep the same order as the pictures passed to the banner.
	 */
	private List<XY_home_head> heads = new ArrayList<XY_home_head>();
	/**
	 * showHome reassigns this list and hands it to the adapter through setItems, so onItemClick
	 * and the adapter read the same list.
	 */
	private List<XY_home_item> items = new ArrayList<XY_home_item>();
	private HomeItemAdapter adapter;
	private LinearLayout typeLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is inflated only once and kept across onCreateView calls, so the headers,
		// listeners and first refresh are set up only once.
		if (contentView == null) {
			contentView = inflater.inflate(R.layout.fragment_xiangying, container, false);
			initViews(inflater);
		}
		ViewGroup parent = (ViewGroup) contentView.getParent();
		// A kept view can still be attached to the parent it had before. It must be detached
		// before it is returned, because adding a view that already has a parent throws
		// IllegalStateException.
		if (parent != null) {
			parent.removeView(contentView);
		}
		return contentView;
	}

	private void initViews(LayoutInflater inflater) {
		pullListView = (PullToRefreshListView) contentView;
		listView = pullListView.getRefreshableView();
		// Both headers come before the items, so onItemClick has to subtract getHeaderViewsCount
		// from the tapped position.
		listView.addHeaderView(createHeadView());
		headBanner.setAdapter(this);
		headBanner.setDelegate(this);
		// Inflated with the list as parent but not attached to it, so it gets list layout params
		// before addHeaderView adds it.
		View typeHeader = inflater.inflate(R.layout.fragment_xiangying_types, listView, false);
		typeLayout = (LinearLayout) typeHeader.findViewById(R.id.xiangying_types);
		listView.addHeaderView(typeHeader);
		adapter = new HomeItemAdapter(getActivity(), items);
		pullListView.setAdapter(adapter);
		pullListView.setOnItemClickListener(this);
		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				loadHome();
			}
		});
		// Starting the spinner calls onRefresh, so loadHome runs as soon as the views exist.
		pullListView.setRefreshing();
	}

	private void loadHome() {
		// Each loader's return value is drawn right away, and the handler redraws when the reply
		// comes. A null home is ignored by showHome.
		showHome(XiangyingHomeLoader.fetchHome(getActivity(), new Messenger(new HomeHandler(this, false))));
		showTypes(XiangyingTypeLoader.fetchTypes(getActivity(), new Messenger(new HomeHandler(this, true))));
	}

	private void showHome(XY_home home) {
		if (home == null) {
			return;
		}
		// The banner, the click lookup and the placeholder below all read these heads, so they
		// stay in step.
		heads = XiangyingHomeLoader.parseHeads(home);
		List<String> pics = new ArrayList<String>();
		List<String> titles = new ArrayList<String>();
		for (XY_home_head head : heads) {
			pics.add(head.getPicUrl());
			titles.add(head.getTitle());
		}
		headBanner.setData(pics, titles);
		// The placeholder is visible only when there are no heads.
		bannerNull.setVisibility(heads.isEmpty() ? View.VISIBLE : View.GONE);
		items = XiangyingHomeLoader.parseItems(home);
		adapter.setItems(items);
	}

	private void showTypes(List<XY_type> types) {
		// Cleared first so that a later types reply replaces the buttons instead of adding a
		// second set.
		typeLayout.removeAllViews();
		// The loop variable is final so that each click listener keeps its own type.
		for (final XY_type type : types) {
			TextView name = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.xiangying_type_item, typeLayout, false);
			name.setText(type.getName());
			name.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openList(type.getDID(), type.getName());
				}
			});
			typeLayout.addView(name);
		}
	}

	private void openList(String classId, String title) {
		Intent intent = new Intent(getActivity(), XiangYingShowActivity.class);
		intent.putExtra("classid", classId);
		intent.putExtra("title", title);
		startActivity(intent);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Example: if the only headers are the two added here, position 2 gives index 0, the first
		// item. A tap on a header gives a negative index and is ignored.
		int index = position - listView.getHeaderViewsCount();
		if (index >= 0 && index < items.size()) {
			openList(items.get(index).getChannel(), items.get(index).getTitle());
		}
	}

	@Override
	public void fillBannerItem(BGABanner banner, View itemView, Object model, int position) {
		// The model is the picture URL string that showHome passed to setData.
		Glide.with(getActivity()).load((String) model).centerCrop().placeholder(R.mipmap.default_pic_bigimg)
				.error(R.mipmap.default_pic_bigimg).into((ImageView) itemView);
	}

	@Override
	public void onBannerItemClick(BGABanner banner, View itemView, Object model, int position) {
		// The bounds check guards against heads having been replaced by a list of a different
		// size.
		if (position >= 0 && position < heads.size()) {
			NewsNavigator.openItem(getActivity(), heads.get(position));
		}
	}

	/**
	 * Replies of the home (1 changed, 0 unchanged: the stored home) and of the categories (1: the
	 * new list); failures show their message.
	 */
	private static class HomeHandler extends Handler {
		WeakReference<XiangyingFragment> fragmentRef;
		private boolean types;

		HomeHandler(XiangyingFragment fragment, boolean types) {
			fragmentRef = new WeakReference<XiangyingFragment>(fragment);
			this.types = types;
		}

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			XiangyingFragment fragment = fragmentRef.get();
			// getActivity returns null once the fragment is detached, so late replies are dropped.
			if (fragment == null || fragment.getActivity() == null) {
				return;
			}
			// Both codes carry data, wrapped as the first element of the "list" parcelable array.
			if (msg.arg1 == 1 || msg.arg1 == 0) {
				List<?> list = (List<?>) msg.getData().getParcelableArrayList("list").get(0);
				if (types) {
					fragment.showTypes((List<XY_type>) list);
				} else {
					// The home arrives as the only element of that wrapped list.
					fragment.showHome((XY_home) list.get(0));
				}
			} else if (msg.arg1 != 3) {
				ToastUtils.showToast(fragment.getActivity(), (String) msg.obj);
			}
			// Only the home reply ends the refresh, so the spinner follows the home load and not
			// the types load.
			if (!types) {
				fragment.pullListView.onRefreshComplete();
			}
		}
	}
}
