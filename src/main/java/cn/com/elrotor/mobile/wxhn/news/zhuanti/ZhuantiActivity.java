/*
 * Shows one topic. It reads the topic id and favourite-picture extras from the launching intent,
 * then builds a header (cover image, title, description and a three-column grid of tags) above a
 * pull-to-refresh expandable list whose groups are the same tags. loadData asks ZhuantiLoader for
 * the topic. On the first call the returned value is bound at once; later results arrive through a
 * Messenger to DataLoadHandler, which stores them in data and calls bindData again. bindData feeds
 * one tag list to both adapters, expands every group and reads the favourite state. Favourite
 * toggling goes through FavoriteAdd or FavoriteCancel, whose handlers update the icon and send a
 * local refresh broadcast.
 */
package cn.com.elrotor.mobile.wxhn.news.zhuanti;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.elrotor.mobile.wxhn.base.BaseSwipeBackActivity;
import cn.com.elrotor.mobile.wxhn.config.AppConfig;
import cn.com.elrotor.mobile.wxhn.favorite.action.FavoriteAdd;
import cn.com.elrotor.mobile.wxhn.favorite.action.FavoriteCancel;
import cn.com.elrotor.mobile.wxhn.navigation.NewsNavigator;
import cn.com.elrotor.mobile.wxhn.news.topic.ZhuantiLoader;
import cn.com.elrotor.mobile.wxhn.news.db.zhuanti.Zhuanti;
import cn.com.elrotor.mobile.wxhn.news.db.zhuanti.Zhuanti_tag;
import cn.com.elrotor.xhncloud.xinfurong.R;
import cn.com.elrotor.xhncommon.net.PreferenceHelper;
import cn.com.elrotor.xhncommon.tips.TipsController;
import cn.com.elrotor.xhncommon.tips.TipsView;
import cn.com.elrotor.xhncommon.util.CommonUtils;
import cn.com.elrotor.xhncommon.util.FontTextView;
import cn.com.elrotor.xhncommon.util.ToastUtils;

import com.bumptech.glide.util.Util;
import com.bumptech.glide.Glide;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;

import java.lang.ref.WeakReference;
import java.util.List;

public class ZhuantiActivity extends BaseSwipeBackActivity implements
		View.OnClickListener, AbsListView.OnScrollListener, ExpandableListView.OnChildClickListener,PullToRefreshBase.OnRefreshListener {
	private ImageView backButton, adImage, favoriteButton;
	private ImageView shareButton;
	private ImageButton toTopButton;
	private FontTextView adTitle;
	private TextView headerLabel;
	private TextView descText;
	private String title;
	private ZhuantiExpandableAdapter listAdapter;
	private ZhuantiHeadQuickAdapter headAdapter;
	private ZhuantiHeadGridAdapter gridAdapter;
	private View headView;
	/**
	 * Holds the last cover URL handed to Glide; bindData reloads the image only when data.picurl
	 * differs from it, so a refresh that returns the same URL does not restart the load.
	 */
	private String cachedPicUrl = "";
	private TipsView tipsView;
	private int screenWidth = 0, coverHeight = 0;
	/**
	 * Stays null until the first bind; both adapters are created with it and later receive
	 * data.tagList, and the click handlers check for null or empty before indexing into it.
	 */
	private List<Zhuanti_tag> tags = null;
	private boolean isFavorite = false;
	private String pic;
	/**
	 * isBigPic and bigPic are only passed through unchanged to FavoriteAdd when the topic is
	 * added.
	 */
	private int isBigPic = 0;
	private String bigPic = "";
	private LocalBroadcastManager broadcastManager;
	private RelativeLayout detailLayout;
	private PullToRefreshExpandableListView listView;
	private RecyclerView headRecycler;
	private GridView gridView;
	private String zhuantiId;
	/**
	 * Null until the loader yields a topic. loadData uses its nullness to choose between binding
	 * the return value now or waiting for the handler, and the -99 case shows the failure page
	 * only while it is still null, so a failed refresh keeps an already shown topic.
	 */
	private Zhuanti data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zhuanti);

		initViews();
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {

		zhuantiId = getIntent().getStringExtra("id");
		pic = getIntent().getStringExtra("pic");
		isBigPic = getIntent().getIntExtra("IsBigPic", 0);
		bigPic = getIntent().getStringExtra("BigPic");
		// Replaces a missing extra so FavoriteAdd receives a non-null string.
		if (bigPic == null)
			bigPic = "";

		detailLayout = (RelativeLayout) this.findViewById(R.id.rl_detail);
		backButton = (ImageView) findViewById(R.id.common_left);
		backButton.setOnClickListener(this);
		
		favoriteButton = (ImageView)findViewById(R.id.btn_shoucang);
		favoriteButton.setOnClickListener(this);
		shareButton = (ImageView) findViewById(R.id.common_right);
		shareButton.setOnClickListener(this);
		// Share and favourite stay hidden until bindData has a topic; toggleFavorite reads
		// data.title and data.url and relies on this.
		shareButton.setVisibility(View.GONE);
		favoriteButton.setVisibility(View.GONE);

		screenWidth = CommonUtils.getScreenWidth(this);
		// The cover image in createHeadView is as high as the toolbar.
		coverHeight = CommonUtils.getToolbarHeight(this);

		toTopButton = (ImageButton) findViewById(R.id.btn_back_to_top);
		toTopButton.setOnClickListener(this);
		toTopButton.setVisibility(View.GONE);

		listView = (PullToRefreshExpandableListView) findViewById(R.id.activity_zhuanti_list);
		// Only pull-down refresh is enabled; there is no load-more at the bottom.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listView.setOnRefreshListener(this);

		listView.getRefreshableView()
				.setOnChildClickListener(this);	
		final ListView refreshableView = listView.getRefreshableView();
		// The header is added before setAdapter, which older platform versions require for
		// ListView headers.
		refreshableView.addHeaderView(createHeadView());
		registerForContextMenu(refreshableView);
		// tags is still null here; the groups arrive later through setGroups in bindData.
		listAdapter = new ZhuantiExpandableAdapter(this, tags);
		listView.getRefreshableView().setAdapter(listAdapter);
		listView.getRefreshableView().setGroupIndicator(null);
		// Consuming every group click stops taps from collapsing groups, so together with
		// expandGroups the list stays fully expanded.
		listView.getRefreshableView().setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				return true;
			}
		});
		listView.getRefreshableView().setOnScrollListener(this);

		// The tips overlay sits over detailLayout; its retry button simply runs loadData again.
		tipsView = new TipsController(this, detailLayout,
				new TipsController.OnRetryListener() {

					@Override
					public void onRetry() {
						loadData();
					}
				});
		// Runs last because bindData may execute synchronously inside loadData and touches every
		// view set up above.
		loadData();
	}

	private View createHeadView() {
		headView = LayoutInflater.from(this).inflate(
				R.layout.zhuanti_head_layout, null);
		adImage = (ImageView) headView.findViewById(R.id.zhuanti_ad_img);
		adTitle = (FontTextView) headView.findViewById(R.id.zhuanti_ad_title);

		// This depends on screenWidth and coverHeight being set before initViews calls
		// createHeadView. Otherwise both are 0.
		ViewGroup.LayoutParams params = adImage.getLayoutParams();
		params.width = screenWidth;
		params.height = coverHeight;
		adImage.setLayoutParams(params);
		
		descText = (TextView)headView.findViewById(R.id.tv_desc);
		
		headRecycler = (RecyclerView) headView.findViewById(R.id.zhuanti_head_recyclerView);
		headAdapter = new ZhuantiHeadQuickAdapter(R.layout.zhuanti_head_gridview_item, tags);
		headRecycler.setHasFixedSize(true);
		// Lays out the tag entries in three vertical columns.
		headRecycler.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
		headRecycler.setAdapter(headAdapter);
		headRecycler.addOnItemTouchListener(new com.chad.library.adapter.base.listener.OnItemClickListener() {
			@Override
			public void onSimpleItemClick(com.chad.library.adapter.base.BaseQuickAdapter adapter, View view, int position) {
				// A grid item's position equals its group index because the grid and the list
				// receive the same tags list; e.g. tapping the third tag selects group 2. The
				// back-to-top button is shown because the list leaves its top.
				if (tags != null && tags.size() > 0){
					toTopButton.setVisibility(View.VISIBLE);
					((ExpandableListView)listView.getRefreshableView()).setSelectedGroup(position); 
				}
			}
		});

		return headView;
	}
	

	/**
	 * Shows the description only when it is non-null and non-empty; otherwise the view is removed
	 * from the layout.
	 */
	private void setDescription(String desc){
		if (!TextUtils.isEmpty(desc)) {
			descText.setText(desc);
			descText.setVisibility(View.VISIBLE);
		}else{
			descText.setVisibility(View.GONE);
		}
	}
	
	private void expandGroups(){
		if (data==null||tags == null || tags.size() == 0) {
			return;
		}
		// Expands by index 0 to tags.size()-1, so it must run after setGroups has given the list
		// adapter this same list.
		for (int i = 0; i < tags.size(); i++) {
			//展开组  
			listView.getRefreshableView().expandGroup(i);
		}
	}

	/**
	 * With a missing or empty id, shows a failure tip and stops. Otherwise zhuantiId must be a
	 * decimal integer string for Integer.parseInt.
	 */
	private void loadData() {
		if (!TextUtils.isEmpty(zhuantiId)) {
			tipsView.showLoading(true);
		} else {
			tipsView.showLoadingFailed(true, "数据有误！");
			return;
		}
		// On a refresh the loader's return value is ignored and the new topic comes only through
		// DataLoadHandler. On the first load the return value, possibly null, is bound directly;
		// bindData returns early on null.
		if (data != null) {
			ZhuantiLoader.fetchZhuanti(this, Integer.parseInt(zhuantiId),
					new Messenger(new DataLoadHandler(this)));
		} else {
			data = ZhuantiLoader.fetchZhuanti(this, Integer.parseInt(zhuantiId),
					new Messenger(new DataLoadHandler(this)));
			bindData();
		}
	}

	private void bindData() {
		// Binds only on the main thread and only with a topic, since it updates views.
		if (data == null || !Util.isOnMainThread())
			return;
		tipsView.hideLoading();
		if(AppConfig.shareEnabled){//分享按钮的显示与否
			shareButton.setVisibility(View.VISIBLE);
		}else{
			shareButton.setVisibility(View.GONE);
		}
		
		favoriteButton.setVisibility(View.VISIBLE);

		// data.picurl must be non-null, because equals is called on it.
		if (!data.picurl.equals(cachedPicUrl)) {
			cachedPicUrl = data.picurl;
			Glide
			.with(this)
			.load(cachedPicUrl)
					.placeholder(R.mipmap.default_pic_bigimg)
					.error(R.mipmap.default_pic_bigimg)
					.into(adImage);
		}
		title = data.title;
		tags = data.tagList;
		
		if (title != null) {
			adTitle.setText(title);
		}
		setDescription(data.descriptions);
		if (headAdapter != null) {
			headAdapter.setNewData(tags);
		}
		if (listAdapter != null) {
			listAdapter.setGroups(tags);
		}
		
		// Expansion follows setGroups so the group count matches the new tags.
		expandGroups();
		
		refreshFavoriteState();
	}

	@Override
	public void onRefresh(PullToRefreshBase refreshView) {
		// Builds an abbreviated date-and-time string for the pull header's last-updated label.
		String label = DateUtils.formatDateTime(this, System.currentTimeMillis(),DateUtils.FORMAT_SHOW_TIME|DateUtils.FORMAT_SHOW_DATE| DateUtils.FORMAT_ABBREV_ALL);
		 // 更新标签 
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		loadData();
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// Opens the child item at tags[groupPosition].list[childPosition]; returning false leaves
		// the click unconsumed.
		if (tags != null && tags.size() > 0){
			NewsNavigator.openItem(this, tags.get(groupPosition).list.get(childPosition));
		}
		return false;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The button is visible whenever the first visible row is past position 0 and hidden again
		// at the top.
		if (firstVisibleItem > 0) {
			toTopButton.setVisibility(View.VISIBLE);
		} else {
			toTopButton.setVisibility(View.GONE);
		}
	}

	/**
	 * 快速滑动到指定item（低版本给做个容错）
	 */
	private void scrollToPosition(int position) {
		// smoothScrollToPosition exists only from API level 8 (FROYO); older devices jump with
		// setSelection.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			listView.getRefreshableView().smoothScrollToPosition(position);
		} else {
			listView.getRefreshableView().setSelection(position);
		}
	}

	
	//查询收藏状态
	private void refreshFavoriteState() {
		// Only a state of exactly 1 counts as favourite; any other value shows the not-favourite
		// icon.
		int state = FavoriteAdd.isFavorite(this, zhuantiId, "", "1", "");

		if (state == 1) {
			isFavorite = true;
			favoriteButton.setImageResource(R.mipmap.btn_shoucang_ok);
		} else {
			isFavorite = false;
			favoriteButton.setImageResource(R.mipmap.btn_shoucang_no);
		}
	}

	/**
	 * Chooses cancel or add from isFavorite. The flag and icon change only when a handler receives
	 * arg1 1, so a failed request leaves both as they were.
	 */
	private void toggleFavorite(String oauth_token) {

		if (isFavorite) {
			FavoriteCancel.startCancelFavorite(this, oauth_token, zhuantiId, "",
					"1", new Messenger(new RemoveFavoriteHandler(this)));
		} else {
			FavoriteAdd.startAddFavorite(this, oauth_token, zhuantiId, zhuantiId, "",
					"1", "", 0, 2, TextUtils.isEmpty(pic) ? 0 : 1, pic, "", "",
					data.title, data.url, "", "", "", isBigPic, bigPic,
					new Messenger(new AddFavoriteHandler(this)));
		}
	}

	private void sendRefreshBroadcast() {
		// The LocalBroadcastManager is fetched lazily on the first favourite change and then
		// reused.
		if (broadcastManager == null)
			broadcastManager = LocalBroadcastManager.getInstance(this);

		Intent intent = new Intent("cn.com.elrotor.mobile.wxhn.refresh.shoucang.list");
		broadcastManager.sendBroadcast(intent);
	}

	@Override
	public void onResume() {
		super.onResume();
		com.umeng.analytics.MobclickAgent.onPageStart("专题-列表");
		com.umeng.analytics.MobclickAgent.onResume(this);

	}

	@Override
	public void onPause() {
		super.onPause();
		com.umeng.analytics.MobclickAgent.onPageEnd("专题-列表");
		com.umeng.analytics.MobclickAgent.onPause(this);
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_left:
			finish();
			break;
		case R.id.btn_shoucang:
			// Favouriting needs a topic id; without one a toast is shown and no request is made.
			if (TextUtils.isEmpty(zhuantiId)) {
				ToastUtils.showToast(this, "无内容收藏");
				return;
			}
			String oauth_token = PreferenceHelper.getUserInfo(this,
					"oauth_token");
			toggleFavorite(oauth_token);
			break;
		case R.id.common_right:
			// Shares only when a topic is loaded, but the analytics event is logged on every tap.
			if (data != null) {
				com.torletor.sdk.share.SharePopup.share(this, data.title, data.descriptions, data.url,
						data.picurl);
			}
			com.umeng.analytics.MobclickAgent.onEvent(this, "ZHUAN_TI_SHARE");
			break;
		case R.id.btn_back_to_top:
			scrollToPosition(0);
			break;
		}
	}

	/**
	 * Static, holding the activity through a WeakReference so a pending reply does not keep a
	 * finished activity alive. arg1 1 marks success; -1 and -99 only show msg.obj; any other code
	 * is ignored.
	 */
	private static class RemoveFavoriteHandler extends Handler {
		WeakReference<ZhuantiActivity> activityRef;

		RemoveFavoriteHandler(ZhuantiActivity activity) {
			activityRef = new WeakReference<ZhuantiActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (activityRef.get() == null) {
				return;
			}
			switch (msg.arg1) {
			case 1:
				activityRef.get().isFavorite = false;
				activityRef.get().favoriteButton.setImageResource(R.mipmap.btn_shoucang_no);
				ToastUtils.showToast(activityRef.get(), (String) msg.obj);
				activityRef.get().sendRefreshBroadcast();
				break;
			case -1:
			case -99:
				ToastUtils.showToast(activityRef.get(), (String) msg.obj);
				break;
			}
		}
	}

	private static class AddFavoriteHandler extends Handler {
		WeakReference<ZhuantiActivity> activityRef;

		AddFavoriteHandler(ZhuantiActivity activity) {
			activityRef = new WeakReference<ZhuantiActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (activityRef.get() == null) {
				return;
			}
			switch (msg.arg1) {
			case 1:
				activityRef.get().isFavorite = true;
				activityRef.get().favoriteButton.setImageResource(R.mipmap.btn_shoucang_ok);
				ToastUtils.showToast(activityRef.get(), (String) msg.obj);
				activityRef.get().sendRefreshBroadcast();
				break;
			case -1:
			case -99:
				ToastUtils.showToast(activityRef.get(), (String) msg.obj);
				break;
			}
		}
	}

	/**
	 * Receives loader results. arg1 1 unpacks the "list" parcelable list: its first element is
	 * itself a list whose first element is the Zhuanti. -1 and 3 show the empty tip; -99 shows the
	 * failure text only when no topic is loaded yet.
	 */
	private static class DataLoadHandler extends Handler {
		WeakReference<ZhuantiActivity> activityRef;

		DataLoadHandler(ZhuantiActivity activity) {
			activityRef = new WeakReference<ZhuantiActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (activityRef.get() == null) {
				return;
			}
			switch (msg.arg1) {
			case 1:
				List results = (List) msg.getData().getParcelableArrayList(
						"list").get(0);
				activityRef.get().data = (Zhuanti) results.get(0);
				activityRef.get().bindData();
				break;
			case -1:
			case 3:
				activityRef.get().tipsView.showEmpty();
				break;
			case -99:
				if (activityRef.get().data == null)
					activityRef.get().tipsView.showLoadingFailed(true,
							(String) msg.obj);
				break;
			}
			// Runs for every arg1, so the pull-to-refresh header always resets and the loading tip
			// is hidden.
			activityRef.get().listView.onRefreshComplete();
			activityRef.get().tipsView.hideLoading();
		}
	}
}
