/*
 * Shows one news article: a header with the title line and a web view holding a generated article
 * page, above a list of its comments, with buttons to share, favorite, change the text size and
 * post a comment. loadData shows any stored detail and asks the server; DetailLoadHandler binds
 * the reply, and bindData rebuilds the whole HTML whenever detail, the like count or the text size
 * changes. Links in the page call back through the "detail" JavaScript bridge, and callbacks that
 * touch views post their work with runOnUiThread. Comments start from the stored ones, then are
 * replaced and extended page by page as the list reaches its end.
 */
package cn.com.elrotor.mobile.wxhn.news.detail;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.elrotor.mobile.wxhn.base.BaseSwipeBackActivity;
import cn.com.elrotor.mobile.wxhn.browser.WebPageActivity;
import cn.com.elrotor.mobile.wxhn.comment.reply.CommentListLoader;
import cn.com.elrotor.mobile.wxhn.comment.reply.CommentSubmitter;
import cn.com.elrotor.mobile.wxhn.config.AppConfig;
import cn.com.elrotor.mobile.wxhn.favorite.action.FavoriteAdd;
import cn.com.elrotor.mobile.wxhn.favorite.action.FavoriteCancel;
import cn.com.elrotor.mobile.wxhn.js.JsEventBridge;
import cn.com.elrotor.mobile.wxhn.js.JsWebInterface;
import cn.com.elrotor.mobile.wxhn.navigation.NewsNavigator;
import cn.com.elrotor.mobile.wxhn.news.data.NewsRepository;
import cn.com.elrotor.mobile.wxhn.news.db.CommentForNews;
import cn.com.elrotor.mobile.wxhn.news.db.IMG;
import cn.com.elrotor.mobile.wxhn.news.db.NewsDetailRelatad;
import cn.com.elrotor.mobile.wxhn.news.db.News_detail;
import cn.com.elrotor.mobile.wxhn.news.db.News_list;
import cn.com.elrotor.mobile.wxhn.news.db.Pinglun;
import cn.com.elrotor.mobile.wxhn.news.db.Related_news;
import cn.com.elrotor.mobile.wxhn.news.dingyue.more.DingyueMoreActivity;
import cn.com.elrotor.mobile.wxhn.news.xiangying.XiangYingShowActivity;
import cn.com.elrotor.mobile.wxhn.news.xiangying2.XiangyingZanHelper;
import cn.com.elrotor.mobile.wxhn.news.zhuanti.ZhuantiMoreListActivity;
import cn.com.elrotor.xhncloud.xinfurong.R;
import cn.com.elrotor.xhncommon.X5WebView.X5WebView;
import cn.com.elrotor.xhncommon.net.AppConstants;
import cn.com.elrotor.xhncommon.net.PreferenceHelper;
import cn.com.elrotor.xhncommon.tips.TipsController;
import cn.com.elrotor.xhncommon.tips.TipsView;
import cn.com.elrotor.xhncommon.util.RelativeDateUtils;
import cn.com.elrotor.xhncommon.util.ToastUtils;

import com.bumptech.glide.Glide;
import com.torletor.sdk.share.SharePopup;
import com.torletor.sdk.share.ShareResultListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 新闻详情：the stored detail is shown at once and the server's reply replaces it. The content is
 * shown in the web view, with its pictures, the related news, the recommendations and the links
 * that JsEventBridge answers; the comments are the list's rows under it, paged by CommentListLoader,
 * and the bar at the bottom posts a new one. The top bar's text size steps through AppConstants'
 * progress steps, one picture of ToastUtils each.
 */
public class NewsDetailActivity extends BaseSwipeBackActivity implements View.OnClickListener,
		JsEventBridge.ImageClickCallback, JsEventBridge.ImageUrlCallback, JsEventBridge.ShareCallback,
		JsEventBridge.ZanCallback, JsEventBridge.ToClassCallback, JsEventBridge.TuiJianCallback {
	/**
	 * Used both as the request's page size and by the scroll rule: paging starts only once at
	 * least this many comments are listed.
	 */
	private static final int COMMENT_PAGE_SIZE = 10;
	/**
	 * The text-size cycle; changeTextSize steps through it in this order and wraps from the last
	 * entry back to the first.
	 */
	private static final int[] TEXT_SIZES = { AppConstants.PROGRESS_MIN, AppConstants.PROGRESS_LOW,
			AppConstants.PROGRESS_MID, AppConstants.PROGRESS_MAX };

	private ImageView favoriteButton;
	private ListView listView;
	private TextView titleText, infoText;
	private X5WebView webView;
	private EditText commentEdit;
	private TipsView tipsView;
	private CommentAdapter commentAdapter;
	/**
	 * First the stored comments, then the server's pages; a page 0 reply replaces everything.
	 */
	private List<Pinglun> comments = new ArrayList<Pinglun>();
	/**
	 * These three lists are rebuilt by every bindData, and the page's links carry indexes into
	 * them, so the page and the lists must come from the same bind.
	 */
	private List<Related_news> relateds = new ArrayList<Related_news>();
	private List<IMG> images = new ArrayList<IMG>();
	private List<NewsDetailRelatad> relatads = new ArrayList<NewsDetailRelatad>();

	// "id" is the news ID and "newsID" its tid, as NewsNavigator and JPushReceiver put them.
	private String newsId, tid, classId, pic;
	/**
	 * zt goes to every request as String.valueOf(zt).
	 */
	private int zt, flag, isAtlas, isBigPic;
	private String bigPic;
	private boolean dontShowDingyue, isXY, isOpenPl;

	/**
	 * Null until a stored or downloaded detail is bound; sharing, favoriting and the page's
	 * callbacks all read it.
	 */
	private News_detail detail;
	private boolean isFavorite = false;
	/**
	 * The last page that arrived with comments; the next scroll asks for commentPage + 1.
	 */
	private int commentPage = 0;
	/**
	 * loadingComments blocks a second request while one is out; noMoreComments stops paging once
	 * the server says there is nothing more.
	 */
	private boolean loadingComments = false, noMoreComments = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_detail);
		newsId = getIntent().getStringExtra("id");
		tid = getIntent().getStringExtra("newsID");
		classId = getIntent().getStringExtra("classid");
		pic = getIntent().getStringExtra("pic");
		zt = getIntent().getIntExtra("zt", 0);
		flag = getIntent().getIntExtra("flag", 0);
		isAtlas = getIntent().getIntExtra("isAtlas", 0);
		isBigPic = getIntent().getIntExtra("IsBigPic", 0);
		bigPic = getIntent().getStringExtra("BigPic");
		dontShowDingyue = getIntent().getBooleanExtra("dontShowDingyue", false);
		isXY = getIntent().getBooleanExtra("isXY", false);
		isOpenPl = getIntent().getBooleanExtra("isOpenPl", false);
		initViews();
		loadData();
	}

	private void initViews() {
		findViewById(R.id.common_left).setOnClickListener(this);
		View shareButton = findViewById(R.id.common_right);
		shareButton.setOnClickListener(this);
		shareButton.setVisibility(AppConfig.shareEnabled ? View.VISIBLE : View.GONE);
		favoriteButton = (ImageView) findViewById(R.id.btn_shoucang);
		favoriteButton.setOnClickListener(this);
		// Hidden until bindData, because toggleFavorite reads fields of detail.
		favoriteButton.setVisibility(View.GONE);
		findViewById(R.id.btn_textsize).setOnClickListener(this);
		commentEdit = (EditText) findViewById(R.id.et_comment);
		((Button) findViewById(R.id.btn_send)).setOnClickListener(this);
		// 乡音栏目只在开启评论时可以评论
		if (isXY && !isOpenPl) {
			findViewById(R.id.news_detail_comment_bar).setVisibility(View.GONE);
		}

		View headView = LayoutInflater.from(this).inflate(R.layout.news_detail_head, null);
		titleText = (TextView) headView.findViewById(R.id.news_detail_title);
		infoText = (TextView) headView.findViewById(R.id.news_detail_info);
		titleText.setText(getIntent().getStringExtra("title"));
		webView = (X5WebView) headView.findViewById(R.id.news_detail_web);
		// The page's script reaches JsWebInterface as "vmobile" and this screen's callbacks as
		// "detail", the name every link in bindData's HTML uses.
		webView.addJavascriptInterface(new JsWebInterface(this, webView), "vmobile");
		webView.addJavascriptInterface(createBridge(), "detail");

		listView = (ListView) findViewById(R.id.news_detail_list);
		// The web view is the list's header, so comment rows start after getHeaderViewsCount().
		listView.addHeaderView(headView);
		commentAdapter = new CommentAdapter();
		listView.setAdapter(commentAdapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			// totalItemCount counts the header too, so the test holds once the last comment row is
			// visible; a first page shorter than COMMENT_PAGE_SIZE never starts paging, and the
			// two flags keep it to one request at a time and none after the end.
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// 滚动到底部加载下一页评论
				if (comments.size() >= COMMENT_PAGE_SIZE && firstVisibleItem + visibleItemCount >= totalItemCount
						&& !loadingComments && !noMoreComments) {
					requestComments(commentPage + 1);
				}
			}
		});

		tipsView = new TipsController(this, (RelativeLayout) findViewById(R.id.rl_detail),
				new TipsController.OnRetryListener() {
					@Override
					public void onRetry() {
						loadData();
					}
				});
	}

	/**
	 * The web page's links call these; they come on the page's own thread.
	 */
	private JsEventBridge createBridge() {
		JsEventBridge bridge = new JsEventBridge();
		bridge.setOnClickxiangguanCallback(new JsEventBridge.XiangguanCallback() {
			@Override
			public void xgCallback(final String posStr) {
				// Bridge calls do not come on the UI thread, so the view work is posted; posStr is
				// the index bindData wrote into the link.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						openRelated(Integer.parseInt(posStr));
					}
				});
			}
		});
		bridge.setOnClickToPinglunCallback(new JsEventBridge.PinglunCallback() {
			@Override
			public void plCallback() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Scrolls past the header to the first comment row.
						listView.setSelection(listView.getHeaderViewsCount());
					}
				});
			}
		});
		bridge.setOnClickDingyueCallback(new JsEventBridge.DingyueCallback() {
			@Override
			public void onClickDingyue() {
				startActivity(new Intent(NewsDetailActivity.this, DingyueMoreActivity.class));
			}
		});
		bridge.setOnClickImageCallback(this);
		bridge.setOnClickImageUrlCallback(this);
		bridge.setOnClickShareCallback(this);
		bridge.setOnClickXWzanCallback(this);
		bridge.setOnClickToClassCallback(this);
		bridge.setOnClickTuiJianCallback(this);
		return bridge;
	}

	private void loadData() {
		Messenger messenger = new Messenger(new DetailLoadHandler(this));
		News_detail cached;
		// 乡音 items go through requestNewsContent, which also takes dontShowDingyue; both calls
		// return the stored detail at once, or null, and answer later through the messenger.
		if (isXY) {
			cached = NewsRepository.requestNewsContent(this, newsId, tid, classId, String.valueOf(zt), messenger, dontShowDingyue);
		} else {
			cached = NewsRepository.requestNewsDetail(this, newsId, tid, classId, String.valueOf(zt), messenger);
		}
		// With a stored detail the page shows right away; otherwise the loading tip waits for
		// DetailLoadHandler.
		if (cached != null) {
			detail = cached;
			bindData();
		} else {
			tipsView.showLoading(true);
		}
		// 本地存储的评论先显示，服务器的评论列表随后替换
		if (detail != null) {
			comments.clear();
			// Looked up by the detail's ID, not newsId; addtime is text holding a number, parsed
			// into the long dateline that the rows format.
			for (CommentForNews stored : NewsRepository.queryCommentList(this, detail.ID)) {
				Pinglun p = new Pinglun();
				p.author = stored.username;
				p.content = stored.content;
				p.avatar = stored.avator;
				p.dateline = Long.parseLong(stored.addtime);
				comments.add(p);
			}
			commentAdapter.notifyDataSetChanged();
		}
		// Always requested, even with no detail yet; its page 0 reply replaces whatever the stored
		// comments put in the list.
		requestComments(0);
	}

	private void requestComments(int page) {
		loadingComments = true;
		CommentListLoader.requestComments(this, newsId, classId, COMMENT_PAGE_SIZE, page, String.valueOf(zt),
				new Messenger(new CommentListHandler(this, page)));
	}

	private void bindData() {
		tipsView.hideLoading();
		titleText.setText(detail.title);
		infoText.setText(detail.ClassCn + "  " + detail.PublishTime + "  " + detail.Author);
		// Related news and pictures are read from the store again on every bind, so a reply that
		// updated them shows on the next bind.
		relateds = NewsRepository.queryRelatedList(this, String.valueOf(detail.ID));
		images = NewsRepository.queryImageList(this, newsId);
		relatads = NewsRepository.parseRelatedNews(detail.relatad == null ? "[]" : detail.relatad);
		// The body font is 75% plus half the stored size in integer division: a stored size of 50
		// gives 100%, and 51 also gives 100%.
		StringBuilder html = new StringBuilder("<html><head><meta name=\"viewport\" content=\"width=device-width\"/>"
				+ "<style>img{max-width:100%}body{font-size:" + (75 + PreferenceHelper.getTextSize(this) / 2)
				+ "%}</style></head><body>");
		// The category line links to onClickToClass.
		html.append("<p><a href=\"javascript:detail.onClickToClass()\">").append(detail.ClassCn).append("</a></p>");
		// 正文图片：each at its ref in the text; one the text has no place for follows the text
		String content = detail.Content;
		for (int i = 0; i < images.size(); i++) {
			String url = images.get(i).url, ref = images.get(i).ref;
			// replace swaps every occurrence of ref; a picture placed this way calls onclick with
			// its index i, one appended at the end calls onClickImage with its URL, which
			// onClickImage maps back to the same index in images.
			if (!TextUtils.isEmpty(ref) && content.contains(ref)) {
				content = content.replace(ref, "<img src=\"" + url + "\" onclick=\"detail.onclick('" + i + "')\"/>");
			} else {
				content += "<img src=\"" + url + "\" onclick=\"detail.onClickImage('" + url + "')\"/>";
			}
		}
		html.append(content);
		// The like count shows only for 乡音 items whose detail has one; ZanHandler raises it and
		// binds again.
		if (isXY && detail.zan != null) {
			html.append("<p><a href=\"javascript:detail.onClickZan()\">赞 ").append(detail.zan).append("</a></p>");
		}
		if (AppConfig.shareEnabled) {
			html.append("<p>分享到");
			// Each link carries the platform's index in SharePopup.defaultPlatforms, which
			// shareCallback passes on as the tapped item.
			for (int i = 0; i < SharePopup.defaultPlatforms.length; i++) {
				html.append(" <a href=\"javascript:detail.onClickShare(").append(i).append(")\">")
						.append(SharePopup.defaultPlatforms[i]).append("</a>");
			}
			html.append("</p>");
		}
		if (!dontShowDingyue) {
			html.append("<p><a href=\"javascript:detail.onClickDingyue()\">订阅更多栏目</a></p>");
		}
		if (relateds.size() > 0) {
			html.append("<h4>相关新闻</h4>");
			for (int i = 0; i < relateds.size(); i++) {
				// Each link carries its index into relateds, which openRelated checks before use.
				html.append("<p><a href=\"javascript:detail.onclickxiangguan(").append(i).append(")\">")
						.append(relateds.get(i).title).append("</a></p>");
			}
		}
		if (relatads.size() > 0) {
			html.append("<h4>推荐阅读</h4>");
			for (int i = 0; i < relatads.size(); i++) {
				NewsDetailRelatad relatad = relatads.get(i);
				// The index into relatads goes as text and is parsed by onClickTuiJian.
				html.append("<p><a href=\"javascript:detail.onclicktuijian('").append(i).append("')\"><img src=\"")
						.append(relatad.img).append("\"/>").append(relatad.title).append("</a><br/>").append(relatad.text).append("</p>");
			}
		}
		html.append("<p><a href=\"javascript:detail.onclicktopinglun()\">查看评论</a></p></body></html>");
		// Each bind loads the whole page again from this string, with no base URL.
		webView.loadDataWithBaseURL(null, html.toString(), "text/html", "utf-8", null);
		favoriteButton.setVisibility(View.VISIBLE);
		// Asked again on every bind; only a result of 1 counts as favorite.
		refreshFavoriteState();
	}

	private void openRelated(int position) {
		// The index comes from the page, so it is checked against the current list; out of range
		// does nothing.
		if (position < 0 || position >= relateds.size()) {
			return;
		}
		Related_news related = relateds.get(position);
		News_list news = new News_list();
		news.IsAtlas = related.IsAtlas;
		// The related item's newsID fills both newsID and tid, and the class is this screen's
		// classId.
		news.newsID = related.newsID;
		news.tid = related.newsID;
		news.ClassID = classId;
		news.Title = related.title;
		news.Url = related.Url;
		news.SmallPicUrl = related.pic;
		NewsNavigator.openItem(this, news);
	}

	/**
	 * The article's pictures (its IMG rows) in the gallery's pager, from the one at position.
	 */
	@Override
	public void callback(int position) {
		// The gallery takes newsId as "ID" and, seeing "position", pages this article's stored IMG
		// list from that index.
		startActivity(new Intent(this, GalleryActivity.class).putExtra("ID", newsId).putExtra("title", detail.title)
				.putExtra("position", position));
	}

	@Override
	public void onClickImage(String url) {
		// Finds the picture by URL in images, so its index matches the one the gallery pages.
		for (int i = 0; i < images.size(); i++) {
			if (images.get(i).url.equals(url))
				callback(i);
		}
	}

	/**
	 * Straight to the platform at position of the share board, as the board's own tap shares.
	 */
	@Override
	public void shareCallback(final int position) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Builds a share board without showing it and calls its item handler directly,
				// with the platform index as both position and id.
				new SharePopup(NewsDetailActivity.this, detail.title, detail.absContent, detail.Url, detail.pic,
						new ShareResultListener(NewsDetailActivity.this)).onItemClick(null, null, position, position);
			}
		});
	}

	/**
	 * 乡音：one like, unless this device (XiangyingZanHelper) or the server (issupport) has it; the
	 * like's parser marks it.
	 */
	@Override
	public void onClickZan() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (detail.issupport == 0 && !XiangyingZanHelper.isZan(NewsDetailActivity.this, detail.ID)) {
					XiangyingZanHelper.postZan(NewsDetailActivity.this, newsId, new Messenger(new ZanHandler(NewsDetailActivity.this)));
				}
			}
		});
	}

	/**
	 * The column's list, opened as XiangyingFragment opens a xiangying category and
	 * ZhuantiExpandableAdapter a column.
	 */
	@Override
	public void onClickToClass() {
		// ClassID is sent as text under both "classid" and "id", so either target screen finds it.
		String column = String.valueOf(detail.ClassID);
		startActivity(new Intent(this, isXY ? XiangYingShowActivity.class : ZhuantiMoreListActivity.class)
				.putExtra("classid", column).putExtra("id", column).putExtra("title", detail.ClassCn));
	}

	@Override
	public void onClickTuiJian(String str) {
		NewsDetailRelatad relatad = relatads.get(Integer.parseInt(str));
		startActivity(new Intent(this, WebPageActivity.class).putExtra("url", relatad.url).putExtra("title", relatad.title));
	}

	/**
	 * The next of TEXT_SIZES after the stored size, back to the first after the last.
	 */
	private void changeTextSize() {
		// step counts the leading entries not above the stored size. With the entries rising, a
		// stored size equal to the second entry gives step 2, so the third is saved; one equal to
		// the last gives 4, which the modulo turns into 0. A size below the first entry keeps step
		// 0.
		int step = 0;
		while (step < TEXT_SIZES.length && TEXT_SIZES[step] <= PreferenceHelper.getTextSize(this)) {
			step++;
		}
		step = step % TEXT_SIZES.length;
		PreferenceHelper.saveTextSize(this, TEXT_SIZES[step]);
		// The toast is chosen by the step index, not by the size.
		ToastUtils.showFontSizeToast(this, step);
		// With no detail bound, the new size is only saved and applies at the next bind.
		if (detail != null) {
			bindData();
		}
	}

	private void refreshFavoriteState() {
		isFavorite = FavoriteAdd.isFavorite(this, newsId, classId, String.valueOf(zt), "") == 1;
		favoriteButton.setImageResource(isFavorite ? R.mipmap.btn_shoucang_ok : R.mipmap.btn_shoucang_no);
	}

	private void toggleFavorite() {
		String oauthToken = PreferenceHelper.getUserInfo(this, "oauth_token");
		// The handler is given the state being asked for, so the icon changes only when the reply
		// reports success.
		Messenger messenger = new Messenger(new FavoriteHandler(this, !isFavorite));
		// Both calls carry the oauth token from preferences; cancel needs only the ids, while add
		// sends the detail's fields and falls back to the intent's picture when the detail has
		// none.
		if (isFavorite) {
			FavoriteCancel.startCancelFavorite(this, oauthToken, newsId, classId, String.valueOf(zt), messenger);
		} else {
			// 推送和广告打开的新闻以 flag 3 收藏，再次打开时同样不显示订阅
			FavoriteAdd.startAddFavorite(this, oauthToken, newsId, tid, classId, String.valueOf(zt), detail.ClassCn,
					dontShowDingyue ? 3 : flag, isAtlas, detail.IsPic, TextUtils.isEmpty(detail.pic) ? pic : detail.pic,
					detail.PublishTime, "", detail.title, detail.Url, "", "", "", isBigPic, bigPic, messenger);
		}
	}

	private void submitComment() {
		String content = commentEdit.getText().toString().trim();
		// The text is trimmed first, so whitespace alone counts as empty and nothing is sent.
		if (TextUtils.isEmpty(content)) {
			ToastUtils.showToast(this, "请填写评论内容！");
			return;
		}
		// The comment is posted with tid, while the list is requested with newsId.
		CommentSubmitter.submit(this, tid, classId, content, String.valueOf(zt),
				new Messenger(new CommentPostHandler(this)));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_left:
			finish();
			break;
		case R.id.common_right:
			// Ignored until a detail is bound.
			if (detail != null) {
				SharePopup.share(this, detail.title, detail.absContent, detail.Url, detail.pic);
			}
			break;
		case R.id.btn_shoucang:
			toggleFavorite();
			break;
		case R.id.btn_send:
			submitComment();
			break;
		case R.id.btn_textsize:
			changeTextSize();
			break;
		}
	}

	private class CommentAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return comments.size();
		}

		@Override
		public Object getItem(int position) {
			return comments.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled; every field is set again below, so no earlier comment's text
			// carries over.
			if (convertView == null) {
				convertView = LayoutInflater.from(NewsDetailActivity.this).inflate(R.layout.news_comment_item, parent, false);
			}
			Pinglun comment = comments.get(position);
			((TextView) convertView.findViewById(R.id.comment_author)).setText(comment.author);
			((TextView) convertView.findViewById(R.id.comment_content)).setText(comment.content);
			((TextView) convertView.findViewById(R.id.comment_time)).setText(RelativeDateUtils.formatTimeAgo(comment.dateline));
			Glide.with(NewsDetailActivity.this).load(comment.avatar).placeholder(R.mipmap.icon_user_head)
					.error(R.mipmap.icon_user_head).into((ImageView) convertView.findViewById(R.id.comment_avatar));
			return convertView;
		}
	}

	/**
	 * arg1 1 and 0 carry the stored detail, 1 when it changed; a failure shows its tip when nothing
	 * is shown yet.
	 */
	private static class DetailLoadHandler extends ActivityReplyHandler<NewsDetailActivity> {
		DetailLoadHandler(NewsDetailActivity activity) {
			super(activity);
		}

		@Override
		void handleMessage(NewsDetailActivity activity, Message msg) {
			switch (msg.arg1) {
			case 0:
			case 1:
				// The bundle's "list" holds a list whose first element is itself the list of
				// results.
				List results = (List) msg.getData().getParcelableArrayList("list").get(0);
				// arg1 1 always replaces the shown detail; arg1 0 only fills an empty screen, so
				// an unchanged reply does not rebuild the page. An empty result changes nothing.
				if (results.size() > 0 && (msg.arg1 == 1 || activity.detail == null)) {
					activity.detail = (News_detail) results.get(0);
					activity.bindData();
				}
				break;
			default:
				// A failure is silent when a detail is already shown.
				if (activity.detail == null)
					showLoadFailure(activity.tipsView, msg);
				break;
			}
			// Hidden in every case, after any failure tip has been chosen.
			activity.tipsView.hideLoading();
		}
	}

	/**
	 * arg1 1 carries one page of comments, 2 means no more and 3 none.
	 */
	private static class CommentListHandler extends ActivityReplyHandler<NewsDetailActivity> {
		int page;

		CommentListHandler(NewsDetailActivity activity, int page) {
			super(activity);
			this.page = page;
		}

		@Override
		void handleMessage(NewsDetailActivity activity, Message msg) {
			// Cleared for every reply, failures included, so a later scroll may ask again.
			activity.loadingComments = false;
			switch (msg.arg1) {
			case 1:
				// Page 0 replaces the list, dropping the stored comments loadData put there.
				if (page == 0) {
					activity.comments.clear();
				}
				activity.comments.addAll((List<Pinglun>) msg.getData().getParcelableArrayList("list").get(0));
				// commentPage moves only here, so a page that failed is asked for again on the
				// next scroll.
				activity.commentPage = page;
				activity.noMoreComments = false;
				break;
			case 2:
				activity.noMoreComments = true;
				break;
			case 3:
				// 3 means no comments at all: the list empties, stored ones included, and paging
				// stops.
				activity.comments.clear();
				activity.noMoreComments = true;
				break;
			}
			activity.commentAdapter.notifyDataSetChanged();
		}
	}

	private static class CommentPostHandler extends ActivityReplyHandler<NewsDetailActivity> {
		CommentPostHandler(NewsDetailActivity activity) {
			super(activity);
		}

		@Override
		void handleMessage(NewsDetailActivity activity, Message msg) {
			// The reply's message is shown whatever the outcome.
			ToastUtils.showToast(activity, (String) msg.obj);
			if (msg.arg1 == 1) {
				activity.commentEdit.setText("");
				// Reloading from page 0 replaces the list, so it shows the server's current
				// comments.
				activity.requestComments(0);
			}
		}
	}

	/**
	 * arg1 1: the like is counted, and the page shows one more.
	 */
	private static class ZanHandler extends ActivityReplyHandler<NewsDetailActivity> {
		ZanHandler(NewsDetailActivity activity) {
			super(activity);
		}

		@Override
		void handleMessage(NewsDetailActivity activity, Message msg) {
			if (msg.arg1 == 1) {
				// zan is text; it is parsed, raised by one and stored back, so "12" becomes "13",
				// before the page is rebuilt.
				activity.detail.zan = String.valueOf(Integer.parseInt(activity.detail.zan) + 1);
				activity.bindData();
			}
		}
	}

	/**
	 * Sets the icon and tells the favorites list to reload, as ZhuantiActivity does.
	 */
	private static class FavoriteHandler extends ActivityReplyHandler<NewsDetailActivity> {
		/**
		 * The state the request asked for: true for add, false for cancel.
		 */
		boolean adding;

		FavoriteHandler(NewsDetailActivity activity, boolean adding) {
			super(activity);
			this.adding = adding;
		}

		@Override
		void handleMessage(NewsDetailActivity activity, Message msg) {
			ToastUtils.showToast(activity, (String) msg.obj);
			if (msg.arg1 == 1) {
				activity.isFavorite = adding;
				activity.favoriteButton.setImageResource(adding ? R.mipmap.btn_shoucang_ok : R.mipmap.btn_shoucang_no);
				// Sent through LocalBroadcastManager, so only receivers inside this app get it.
				LocalBroadcastManager.getInstance(activity)
						.sendBroadcast(new Intent("cn.com.elrotor.mobile.wxhn.refresh.shoucang.list"));
			}
		}
	}
}
