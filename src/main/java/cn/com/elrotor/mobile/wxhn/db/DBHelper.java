/*
 * Manages the app's local SQLite database through OrmLite. One process-wide helper, obtained from
 * getHelper, owns the database file, creates one table per entity class when the file is first
 * made, and drops and rebuilds those same tables whenever the stored version differs. Callers then
 * ask getDBDao for an entity's RuntimeExceptionDao, which is built once per class and cached so
 * later requests reuse it. Failures while creating or upgrading tables are logged and rethrown
 * unchecked, so a schema error surfaces from the call that opens the database.
 */
package cn.com.elrotor.mobile.wxhn.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import cn.com.elrotor.mobile.wxhn.favorite.db.Favorite;
import cn.com.elrotor.mobile.wxhn.main.db.Main_left;
import cn.com.elrotor.mobile.wxhn.news.db.CommentForNews;
import cn.com.elrotor.mobile.wxhn.news.db.IMG;
import cn.com.elrotor.mobile.wxhn.news.db.News_ad;
import cn.com.elrotor.mobile.wxhn.news.db.News_detail;
import cn.com.elrotor.mobile.wxhn.news.db.News_list;
import cn.com.elrotor.mobile.wxhn.news.db.Related_news;
import cn.com.elrotor.mobile.wxhn.news.db.Tuji;
import cn.com.elrotor.mobile.wxhn.news.db.dingyue.Dingyue_list;
import cn.com.elrotor.mobile.wxhn.news.db.xiangwen.XW_area;
import cn.com.elrotor.mobile.wxhn.news.db.xiangwen.XW_detail;
import cn.com.elrotor.mobile.wxhn.news.db.xiangwen.XW_jzxd;
import cn.com.elrotor.mobile.wxhn.news.db.xiangwen.XW_list;
import cn.com.elrotor.mobile.wxhn.news.db.xiangwen.XW_main;
import cn.com.elrotor.mobile.wxhn.news.db.xiangwen.XW_my_pinglun;
import cn.com.elrotor.mobile.wxhn.news.db.xiangwen.XW_my_zhuti;
import cn.com.elrotor.mobile.wxhn.news.db.xiangwen.XW_mzjb;
import cn.com.elrotor.mobile.wxhn.news.db.xiangwen.XW_shoucang;
import cn.com.elrotor.mobile.wxhn.news.db.xiangwen.XW_zan;
import cn.com.elrotor.mobile.wxhn.news.db.xiangying.XY_home;
import cn.com.elrotor.mobile.wxhn.news.db.xiangying.XY_list;
import cn.com.elrotor.mobile.wxhn.news.db.xiangying.XY_type;
import cn.com.elrotor.mobile.wxhn.news.db.xiangying.XY_zan;
import cn.com.elrotor.mobile.wxhn.news.db.xiangzheng.XZ_leader;
import cn.com.elrotor.mobile.wxhn.news.db.zhuanti.Zhuanti;
import cn.com.elrotor.mobile.wxhn.news.db.zhuanti.Zhuanti_data;
import cn.com.elrotor.mobile.wxhn.welcome.db.Welcome_ad;
import cn.com.elrotor.mobile.wxhn.zhengwu.db.Wenzheng_Comment_List_item;
import cn.com.elrotor.mobile.wxhn.zhengwu.db.Wenzheng_comment;
import cn.com.elrotor.mobile.wxhn.zhengwu.db.Wenzheng_complaints_hotline_item;
import cn.com.elrotor.mobile.wxhn.zhengwu.db.Wenzheng_department;
import cn.com.elrotor.mobile.wxhn.zhengwu.db.Wenzheng_department_post_item;
import cn.com.elrotor.mobile.wxhn.zhengwu.db.Wenzheng_department_reply_item;
import cn.com.elrotor.mobile.wxhn.zhengwu.db.Wenzheng_hot_tag_item;
import cn.com.elrotor.mobile.wxhn.zhengwu.db.Wenzheng_item;
import cn.com.elrotor.mobile.wxhn.zhengwu.db.Wenzheng_ranking_item;
import cn.com.elrotor.mobile.wxhn.zhengwu.db.Wenzheng_type;
import cn.com.elrotor.mobile.wxhn.zhengwu.db.ZhengwuMain;
import cn.com.elrotor.mobile.wxhn.zhengwu.db.ZhengwuOpenColumn;
import cn.com.elrotor.mobile.wxhn.zhengwu.db.area.Area;
import cn.com.elrotor.mobile.wxhn.zhengwu.db.area.AreaTree;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class DBHelper extends OrmLiteSqliteOpenHelper {
	private static final String DATABASE_NAME = "xhncloud.db";
	/**
	 * Changing this number makes the platform call onUpgrade on the next open, which wipes and
	 * recreates every table, so all cached rows are lost.
	 */
	public static final int DATABASE_VERSION = 216;

	/**
	 * Entries are keyed by getSimpleName, so the key ignores the package of the entity class.
	 */
	private Map<String, RuntimeExceptionDao> daos = new HashMap<String, RuntimeExceptionDao>();

	/**
	 * Created lazily by getHelper and then shared for the life of the process.
	 */
	private static DBHelper instance;

	/**
	 * The null argument selects the default cursor factory; callers are expected to go through
	 * getHelper so that only one helper opens the file.
	 */
	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Runs only when the database file does not yet exist, and again from onUpgrade after the
	 * drops.
	 */
	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			// Each class created here needs a matching drop in onUpgrade; createTable issues a
			// plain CREATE TABLE, so a class missing from the drop list would hit its existing
			// table during an upgrade and throw.
			TableUtils.createTable(connectionSource, Welcome_ad.class);
			TableUtils.createTable(connectionSource, News_ad.class);
			TableUtils.createTable(connectionSource, News_list.class);// 新闻列表
			TableUtils.createTable(connectionSource, News_detail.class);// 新闻内容
			TableUtils.createTable(connectionSource, Tuji.class);// 图集
			TableUtils.createTable(connectionSource, IMG.class);// 图集图片
			TableUtils.createTable(connectionSource, Dingyue_list.class);// 新闻订阅
			TableUtils.createTable(connectionSource, Related_news.class);// 相关新闻
			TableUtils.createTable(connectionSource, CommentForNews.class);// 新闻评论中的一条评论
			TableUtils.createTable(connectionSource, Favorite.class);// 我的收藏
			TableUtils.createTable(connectionSource, XW_main.class);// 乡问主页面
			TableUtils.createTable(connectionSource, XW_jzxd.class);
			TableUtils.createTable(connectionSource, XW_area.class);// 乡问地区
			TableUtils.createTable(connectionSource, XW_mzjb.class);
			TableUtils.createTable(connectionSource, XW_my_zhuti.class);// 乡问主题
			TableUtils.createTable(connectionSource, XW_my_pinglun.class);// 乡问评论
			TableUtils.createTable(connectionSource, XW_list.class);// 乡问列表
			TableUtils.createTable(connectionSource, XW_detail.class);// 乡问详情
			TableUtils.createTable(connectionSource, XW_zan.class);// 乡问点赞
			TableUtils.createTable(connectionSource, XW_shoucang.class);// 乡问收藏
			TableUtils.createTable(connectionSource, Main_left.class);// 频道管理
			TableUtils.createTable(connectionSource, XY_list.class);
			TableUtils.createTable(connectionSource, XY_zan.class);
			TableUtils.createTable(connectionSource, XY_type.class);
			TableUtils.createTable(connectionSource, Zhuanti.class);// 专题
			TableUtils.createTable(connectionSource, Zhuanti_data.class);// 专题数据
			TableUtils.createTable(connectionSource, XZ_leader.class);// 乡政领导
			TableUtils.createTable(connectionSource, XY_home.class);
			TableUtils.createTable(connectionSource, Area.class);// 地区
			TableUtils.createTable(connectionSource, AreaTree.class);// 地区结构
			TableUtils.createTable(connectionSource, Wenzheng_type.class);// 问政类别
			TableUtils.createTable(connectionSource, Wenzheng_department.class);// 问政部门
			TableUtils.createTable(connectionSource, Wenzheng_item.class);// 问政新帖
			TableUtils.createTable(connectionSource, Wenzheng_comment.class);// 问政评论
			TableUtils.createTable(connectionSource, Wenzheng_Comment_List_item.class);// 问政评论每条
			TableUtils.createTable(connectionSource, Wenzheng_department_reply_item.class);// 部门回复
			TableUtils.createTable(connectionSource, Wenzheng_department_post_item.class);// 我发布过的诉求
			TableUtils.createTable(connectionSource, Wenzheng_complaints_hotline_item.class);// 投诉热线
			TableUtils.createTable(connectionSource, Wenzheng_ranking_item.class);// 问政排行榜
			TableUtils.createTable(connectionSource, Wenzheng_hot_tag_item.class);// 问政热门标签
			TableUtils.createTable(connectionSource, ZhengwuMain.class);//政务首页
			TableUtils.createTable(connectionSource, ZhengwuOpenColumn.class);
		} catch (SQLException e) {
			Log.e(DBHelper.class.getName(), "创建数据库失败", e);
			// Wrapping in RuntimeException is needed because this override cannot declare
			// SQLException.
			throw new RuntimeException(e);
		}
	}

	/**
	 * oldVer and newVer are not consulted: any version change, for example from 215 to 216,
	 * discards all data rather than migrating it.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connection, int oldVer, int newVer) {
		try {
			// The true flag tells OrmLite to ignore errors, so a table that is absent in the old
			// file, such as one for an entity added since then, does not abort the upgrade.
			TableUtils.dropTable(connection, Welcome_ad.class, true);
			TableUtils.dropTable(connection, News_ad.class, true);
			TableUtils.dropTable(connection, News_list.class, true);
			TableUtils.dropTable(connection, News_detail.class, true);
			TableUtils.dropTable(connection, Tuji.class, true);
			TableUtils.dropTable(connection, IMG.class, true);
			TableUtils.dropTable(connection, Dingyue_list.class, true);
			TableUtils.dropTable(connection, Related_news.class, true);
			TableUtils.dropTable(connection, CommentForNews.class, true);
			TableUtils.dropTable(connection, Favorite.class, true);
			TableUtils.dropTable(connection, XW_main.class, true);
			TableUtils.dropTable(connection, XW_jzxd.class, true);
			TableUtils.dropTable(connection, XW_area.class, true);
			TableUtils.dropTable(connection, XW_mzjb.class, true);
			TableUtils.dropTable(connection, XW_my_zhuti.class, true);
			TableUtils.dropTable(connection, XW_my_pinglun.class, true);
			TableUtils.dropTable(connection, XW_list.class, true);
			TableUtils.dropTable(connection, XW_detail.class, true);
			TableUtils.dropTable(connection, XW_zan.class, true);
			TableUtils.dropTable(connection, XW_shoucang.class, true);
			TableUtils.dropTable(connection, Main_left.class, true);
			TableUtils.dropTable(connection, XY_list.class, true);
			TableUtils.dropTable(connection, XY_zan.class, true);
			TableUtils.dropTable(connection, XY_type.class, true);
			TableUtils.dropTable(connection, Zhuanti.class, true);
			TableUtils.dropTable(connection, Zhuanti_data.class, true);
			TableUtils.dropTable(connection, XZ_leader.class, true);
			TableUtils.dropTable(connection, XY_home.class, true);
			TableUtils.dropTable(connection, Area.class, true);
			TableUtils.dropTable(connection, AreaTree.class, true);
			TableUtils.dropTable(connection, Wenzheng_type.class, true);
			TableUtils.dropTable(connection, Wenzheng_department.class, true);
			TableUtils.dropTable(connection, Wenzheng_item.class, true);
			TableUtils.dropTable(connection, Wenzheng_comment.class, true);
			TableUtils.dropTable(connection, Wenzheng_Comment_List_item.class, true);
			TableUtils.dropTable(connection, Wenzheng_department_reply_item.class, true);
			TableUtils.dropTable(connection, Wenzheng_department_post_item.class, true);
			TableUtils.dropTable(connection, Wenzheng_complaints_hotline_item.class, true);
			TableUtils.dropTable(connection, Wenzheng_ranking_item.class, true);
			TableUtils.dropTable(connection, Wenzheng_hot_tag_item.class, true);
			TableUtils.dropTable(connection, ZhengwuMain.class, true);
			TableUtils.dropTable(connection, ZhengwuOpenColumn.class, true);
			// Rebuilding from onCreate keeps the new schema identical to a fresh install;
			// favorites, like records and every other stored row start empty.
			onCreate(db, connection);
		} catch (SQLException e) {
			Log.e(DBHelper.class.getName(), "更新数据库失败", e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * The application context is used so the shared helper does not keep an Activity alive;
	 * context must not be null. Only the first call's context is used, and every later call
	 * returns the same instance whatever context it passes.
	 */
	public synchronized static DBHelper getHelper(Context context) {
		context = context.getApplicationContext();
		if (instance == null) {
			synchronized (DBHelper.class) {
				if (instance == null)
					instance = new DBHelper(context);
			}
		}
		return instance;
	}

	/**
	 * Looks up the cache by simple class name and, on a miss, asks OrmLite for a new
	 * RuntimeExceptionDao and stores it; synchronized so two threads cannot create and put the
	 * same entry at once. For example, two calls with News_list.class return the same dao object.
	 */
	public synchronized RuntimeExceptionDao getDBDao(Class clazz) {// 获得dao
		RuntimeExceptionDao dao = null;
		String className = clazz.getSimpleName();

		// A key mapped to a null value falls through to the creation branch below, same as a
		// missing key.
		if (daos.containsKey(className))
			dao = daos.get(className);
		if (dao == null) {
			dao = getRuntimeExceptionDao(clazz);
			daos.put(className, dao);
		}
		return dao;
	}

	@Override
	public void close() {
		// Releases the underlying database connection through OrmLiteSqliteOpenHelper; the entries
		// in daos are left in the map.
		super.close();
		for (String key : daos.keySet()) {
			RuntimeExceptionDao dao = daos.get(key);
		}
	}

}
