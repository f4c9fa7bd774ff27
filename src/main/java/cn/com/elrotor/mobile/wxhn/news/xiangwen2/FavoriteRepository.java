/*
 * Saves, lists, deletes and checks favourites in the local database through the ORMLite DAO for
 * XW_shoucang. Rows are matched by the "DID" column, which holds an item's id. addFavorite copies
 * an XW_detail into a favourite row and reuses the stored row's id when that DID is already saved,
 * so adding the same item again updates its row instead of duplicating it.
 */
package cn.com.elrotor.mobile.wxhn.news.xiangwen2;

import android.content.Context;

import cn.com.elrotor.mobile.wxhn.db.DBHelper;
import cn.com.elrotor.mobile.wxhn.news.db.xiangwen.XW_detail;
import cn.com.elrotor.mobile.wxhn.news.db.xiangwen.XW_shoucang;

import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.sql.SQLException;
import java.util.List;

/**
 * 收藏的保存和删除。
 */
public class FavoriteRepository {
	
	/**
	 * 添加收藏。
	 * @param context 上下文
	 * @param item 要收藏的题目
	 * @return 收藏成功时返回true
	 */
	public static boolean addFavorite(Context context, XW_detail item) {
		boolean ok = false;
		if (item != null) {
			RuntimeExceptionDao<XW_shoucang, Integer> dao = DBHelper.getHelper(context).getDBDao(XW_shoucang.class);
			XW_shoucang tmp = new XW_shoucang();
			tmp.copy(item);
			// When a row with this DID exists, its primary key is copied into tmp so that
			// createOrUpdate below updates that row. For example, if DID 42 is stored as row 7,
			// the new copy overwrites row 7.
			List<XW_shoucang> rets = dao.queryForEq("DID", item.getId());
			if (rets != null && rets.size() > 0)
				tmp.setId(rets.get(0).getId());
			dao.createOrUpdate(tmp);
			// true is returned for any non-null item; DAO failures surface as runtime exceptions
			// from RuntimeExceptionDao rather than as false.
			ok = true;
		}
		return ok;
	}
	
	/**
	 * 取得所有的收藏。
	 * @param context 上下文
	 * @return 收藏记录
	 */
	public static List<XW_shoucang> getFavorites(Context context) {
		List<XW_shoucang> items = null;
		try {
			// Rows come newest first by descending id. A SQLException leaves items null, so
			// callers get null rather than an empty list.
			items = DBHelper.getHelper(context).getDBDao(XW_shoucang.class).queryBuilder().orderBy("id", false).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return items;
	}
	
	/**
	 * 取消收藏。
	 * @param context 上下文
	 * @param did 互动ID
	 * @return 取消收藏成功返回true
	 */
	public static boolean removeFavorite(Context context, int did) {
		RuntimeExceptionDao<XW_shoucang, Integer> dao = DBHelper.getHelper(context).getDBDao(XW_shoucang.class);
		List<XW_shoucang> items = dao.queryForEq("DID", did);
		if (items != null && items.size() > 0)
			dao.delete(items);
		// true is returned whether or not any row matched the DID.
		return true;
	}
	
	/**
	 * 判断一条互动否已收藏。
	 * @param context 上下文
	 * @param did 互动ID
	 * @return 已收藏返回true
	 */
	public static boolean isFavorite(Context context, int did) {
		boolean favored = false;
		RuntimeExceptionDao<XW_shoucang, Integer> dao = DBHelper.getHelper(context).getDBDao(XW_shoucang.class);
		List<XW_shoucang> items = dao.queryForEq("DID", did);
		// Any number of matching rows, one or more, counts as favourited.
		if (items != null && items.size() > 0)
			favored = true;
		return favored;
	}
}
