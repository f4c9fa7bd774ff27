/*
 * Opens the right screen for a tapped news-like item. openItem copies the fields of whichever of
 * seven item types it receives into shared locals, then routes on isAtlas. Most branches build an
 * Intent that a single startActivity at the end launches. The detail cases for XY_list and
 * ZhengwuMainLbo instead start their activity for a result and set isStart, so that final launch
 * is skipped. Any other object, or null, leaves isAtlas at -1 and nothing opens.
 * openXiangWenDetail opens the XiangWen detail screen after checking its arguments.
 */
package cn.com.elrotor.mobile.wxhn.navigation;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import cn.com.elrotor.mobile.wxhn.browser.WebPageActivity;
import cn.com.elrotor.mobile.wxhn.browser.ZhengwuWebActivity;
import cn.com.elrotor.mobile.wxhn.favorite.db.Favorite;
import cn.com.elrotor.mobile.wxhn.main.MainActivity;
import cn.com.elrotor.mobile.wxhn.news.db.News_ad;
import cn.com.elrotor.mobile.wxhn.news.db.News_list;
import cn.com.elrotor.mobile.wxhn.news.db.xiangying.XY_home_head;
import cn.com.elrotor.mobile.wxhn.news.db.xiangying.XY_list;
import cn.com.elrotor.mobile.wxhn.news.db.zhuanti.Zhuanti_data;
import cn.com.elrotor.mobile.wxhn.news.detail.GalleryActivity;
import cn.com.elrotor.mobile.wxhn.news.detail.NewsDetailActivity;
import cn.com.elrotor.mobile.wxhn.news.xiangwen.XiangWenDetailActivity;
import cn.com.elrotor.mobile.wxhn.news.xiangying.XiangYingShowActivity;
import cn.com.elrotor.mobile.wxhn.news.zhuanti.ZhuantiActivity;
import cn.com.elrotor.mobile.wxhn.zhengwu.db.ZhengwuMainLbo;
import cn.com.elrotor.xhncommon.net.AppConstants;

import com.umeng.analytics.MobclickAgent;

public class NewsNavigator {

	/**
	 * 打开新闻
	 */
	public static void openItem(Context context, Object object) {
		// These defaults reach the extras for any field a type does not set. For example,
		// ZhengwuMainLbo leaves pic, zt and IsBigPic at these values.
		int isAtlas = -1;
		String title = "";
		String ID = "-1";
		String newsID = "-1";
		String url = "";
		String pic = "";
		String absContent = "";
		String classid = "-1";
		boolean istop = false;
		boolean isOpenPl = false;
		String Statusdirect = "";
		String BigPic = "";
		int IsBigPic = 0;
		String reply = "";
		int zt = 0;
		int flag = 0;
		boolean isXY = false;
		if (object instanceof News_list) {
			News_list news = (News_list) object;
			if (news != null) {
				isAtlas = news.IsAtlas;
				title = news.Title;
				ID = news.tid;
				newsID = news.newsID;
				classid = news.ClassID;
				url = news.Url;
				pic = news.SmallPicUrl;
				absContent = news.Other1;
				Statusdirect = news.Statusdirect;
				IsBigPic = news.IsBigPic;
				BigPic = news.BigPic;
				// Items whose what is 4 open with zt 1, and all others open with 0.
				zt = news.what == 4 ? 1 : 0;
			}
		} else if (object instanceof News_ad) {
			News_ad news = (News_ad) object;
			if (news != null) {
				isAtlas = Integer.valueOf(news.ADType);
				ID = String.valueOf(news.tid);
				classid = news.classid;
				newsID = String.valueOf(news.theID);
				title = news.ADName;
				pic = news.ImgUrl;
				url = news.LinkUrl;
				absContent = news.absContent;
				Statusdirect = news.Statusdirect;
				// Ads set istop, which the detail route passes on as dontShowDingyue.
				istop = true;
			}
		} else if (object instanceof Zhuanti_data) {
			Zhuanti_data zhuanti_data = (Zhuanti_data) object;
			if (zhuanti_data != null) {
				isAtlas = zhuanti_data.IsAtlas;
				ID = zhuanti_data.ID;
				newsID = zhuanti_data.ID;
				classid = zhuanti_data.ClassID;
				title = zhuanti_data.title;
				pic = zhuanti_data.pic;
				url = zhuanti_data.Url;
				reply = String.valueOf(zhuanti_data.reply);
				absContent = zhuanti_data.absContent;
				// Topic items always open with zt 1 and carry their reply count as text.
				zt = 1;
			}
		} else if (object instanceof Favorite) {
			Favorite favorite = (Favorite) object;
			if (favorite != null) {
				newsID = String.valueOf(favorite.newsID);
				isAtlas = favorite.IsAtlas;
				ID = String.valueOf(favorite.tID);
				classid = String.valueOf(favorite.classId);
				title = favorite.title;
				url = favorite.Url;
				pic = favorite.pic;
				zt = favorite.zt;
				Statusdirect = favorite.Statusdirect;
				// A favorite with flag 3 is treated like an ad below, since it sets istop to true.
				flag = favorite.flag;
			}
		} else if (object instanceof XY_list) {
			XY_list local = (XY_list) object;
			if (local != null) {
				isXY = true;
				isAtlas = local.getIsAtlas();
				newsID = local.getRealID();
				// XiangYing items pass "0" as ID and keep the real id in newsID, and isXY marks
				// them for the detail screen.
				ID = "0";
				classid = local.getClassID();
				title = local.getTitle();
				url = local.getUrl();
				pic = local.getPicUrl();
				isOpenPl = local.isOpenPl();
			}
		} else if (object instanceof XY_home_head) {
			XY_home_head home_head = (XY_home_head) object;
			if (home_head != null) {
				isXY = true;
				isAtlas = 0;
				newsID = home_head.getDID();
				ID = "0";
				classid = home_head.getChannel();
				title = home_head.getTitle();
				url = home_head.getUrl();
				pic = home_head.getPicUrl();
				home_head.getChannel();
			}
		} else if (object instanceof ZhengwuMainLbo) {
			ZhengwuMainLbo lbo = (ZhengwuMainLbo) object;
			if (lbo != null) {
				isAtlas = lbo.getIsAtlas();
				title = lbo.getTitle();
				ID = lbo.getTid() + "";
				newsID = lbo.getId() + "";
				classid = lbo.getClassId() + "";
				url = lbo.getUrl();

			}
		}
		if (flag == 3) {
			istop = true;
		}
		Intent intent = null;

		boolean isStart = false;
		// Routing by isAtlas: 1 gallery, 2 zhuanti, 0/5/8 detail, 3/6/7 web page if url is set, 11
		// broadcast, 13 Zhengwu web page if url is set. 9 and 12 do nothing, and 10 only records
		// an analytics event.
		if (isAtlas == 1) {// 图集
			intent = new Intent(context, GalleryActivity.class);
			intent.putExtra("title", title);
			intent.putExtra("ID", newsID);
			intent.putExtra("tid", ID);
			intent.putExtra("classid", classid);
			intent.putExtra("absContent", absContent);
			intent.putExtra("url", url);
			intent.putExtra("pic", pic);
			intent.putExtra("zt", zt);
			intent.putExtra("IsBigPic", IsBigPic);
			intent.putExtra("BigPic", BigPic);
		} else if (isAtlas == 2) {
			intent = new Intent(context, ZhuantiActivity.class);
			intent.putExtra("title", title);
			intent.putExtra("id", ID);
			intent.putExtra("pic", pic);
			intent.putExtra("IsBigPic", IsBigPic);
			intent.putExtra("BigPic", BigPic);
			// The analytics event is recorded whenever a topic opens, before the activity is
			// started at the end.
			MobclickAgent.onEvent(context, "ZHUAN_TI_CLICK");
		} else if (isAtlas == 0 || isAtlas == 8 || isAtlas == 5) {
			intent = new Intent(context, NewsDetailActivity.class);
			// Here the keys cross the locals. "newsID" gets ID, which for a News_list is news.tid,
			// and "id" gets newsID.
			intent.putExtra("newsID", ID);
			intent.putExtra("id", newsID);
			intent.putExtra("classid", classid);
			intent.putExtra("title", title);
			intent.putExtra("pic", pic);
			intent.putExtra("Url", url);
			intent.putExtra("zt", zt);
			intent.putExtra("reply", reply);
			intent.putExtra("dontShowDingyue", istop);
			intent.putExtra("flag", flag);
			intent.putExtra("isAtlas", isAtlas);
			intent.putExtra("IsBigPic", IsBigPic);
			intent.putExtra("BigPic", BigPic);
			intent.putExtra("isXY", isXY);
			// An XY_list requires context to be a XiangYingShowActivity, because the cast throws
			// otherwise. The result comes back under REQUEST_CODE_SUBSCRIBE, and isStart stops a
			// second launch below.
			if (object instanceof XY_list) {
				isStart = true;
				intent.putExtra("isOpenPl", isOpenPl); // 栏目是开启评论
				intent.putExtra("dontShowDingyue", true);
				((XiangYingShowActivity) context).startActivityForResult(
						intent, AppConstants.REQUEST_CODE_SUBSCRIBE);
			}
			// A ZhengwuMainLbo likewise requires a MainActivity context. isOpenPl is still false
			// here, since only XY_list sets it.
			if (object instanceof ZhengwuMainLbo) {
				isStart = true;
				intent.putExtra("isOpenPl", isOpenPl); // 栏目是开启评论
				intent.putExtra("dontShowDingyue", true);
				((MainActivity) context).startActivityForResult(intent, AppConstants.REQUEST_CODE_SUBSCRIBE);
			}
		} else if ((isAtlas == 6) || (isAtlas == 7) || (isAtlas == 3)) {
			// With an empty url no intent is built, so the tap does nothing.
			if (!TextUtils.isEmpty(url)) {
				intent = new Intent(context, WebPageActivity.class);
				intent.putExtra("url", url);
				intent.putExtra("title", title);
				intent.putExtra("content", absContent);
				intent.putExtra("IsBigPic", IsBigPic);
				intent.putExtra("BigPic", BigPic);
			}
		} else if (isAtlas == 9) {

		} else if (isAtlas == 10) {
			MobclickAgent.onEvent(context, "LIVE_CLICK");
		} else if (isAtlas == 11) {
			// The broadcast goes through LocalBroadcastManager, so only receivers registered with
			// it in this process see the action.
			Intent jumpIntent = new Intent("cn.com.elrotor.mobile.wxhn.main.jump.to.xw");
			LocalBroadcastManager.getInstance(context).sendBroadcast(jumpIntent);
		} else if (isAtlas == 12) {

		} else if ((isAtlas == 13) && !TextUtils.isEmpty(url)) {
			intent = new Intent(context, ZhengwuWebActivity.class);
			intent.putExtra("url", url);
			intent.putExtra("title", title);
			// zt is passed under "wid" with whatever value the source type set, for example 0 from
			// a ZhengwuMainLbo or the stored zt from a Favorite.
			intent.putExtra("wid", zt);
			intent.putExtra("content", absContent);
			intent.putExtra("IsBigPic", IsBigPic);
			intent.putExtra("BigPic", BigPic);
		}
		// The intent stays null for 9, 10, 11, 12, unknown values, and web routes (3, 6, 7, 13)
		// with an empty url, and then nothing is started.
		if (!isStart) {
			if (intent != null) {
				context.startActivity(intent);
			}
		}
	}

	/**
	 * 打开详细
	 */
	public static void openXiangWenDetail(Context context, String id,
			String isNews, boolean isOpenPl) {
		// Returns silently on a null context, an empty id or an empty isNews.
		if (context == null || TextUtils.isEmpty(id)
				|| TextUtils.isEmpty(isNews)) {
			return;
		}
		Intent intent = new Intent(context, XiangWenDetailActivity.class);
		intent.putExtra("id", id);
		intent.putExtra("isNews", isNews);
		intent.putExtra("isOpenPl", isOpenPl);
		context.startActivity(intent);
	}

}
