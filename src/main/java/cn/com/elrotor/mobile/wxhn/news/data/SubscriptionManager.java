/*
 * Keeps a local table of news columns (Dingyue_list rows) in step with the server, and answers
 * queries over that table. syncSubscriptions returns the rows already stored and starts
 * HttpService with the menu url and request parameters. handle reads that url and params map back
 * from the intent, posts the request, merges the response into the table, and replies with a
 * result code and the visible list. The other static methods read groups and visible or hidden
 * columns, or save the user's order and visibility choices. Saving those choices sets a preference
 * flag that later merges in handle consult.
 */
package cn.com.elrotor.mobile.wxhn.news.data;

import android.content.Context;
import android.content.Intent;
import android.os.Messenger;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import cn.com.elrotor.mobile.wxhn.api.ApiConstants;
import cn.com.elrotor.mobile.wxhn.db.DBHelper;
import cn.com.elrotor.mobile.wxhn.news.db.dingyue.Dingyue_list;
import cn.com.elrotor.mobile.wxhn.news.db.dingyue.Dingyue_parent;
import cn.com.elrotor.xhncommon.http.CommonParams;
import cn.com.elrotor.xhncommon.http.HttpClientUtil;
import cn.com.elrotor.xhncommon.http.HttpService;
import cn.com.elrotor.xhncommon.intent.IntentHandler;
import cn.com.elrotor.xhncommon.net.PreferenceHelper;
import cn.com.elrotor.xhncommon.util.CommonUtils;
import cn.com.elrotor.xhncommon.util.LogUtils;
import cn.com.elrotor.xhncommon.util.SerializableMap;

import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 专门处理与订阅相关的所有数据操作
 */
public class SubscriptionManager implements IntentHandler {

	/**
	 * 从服务器同步订阅内容
	 * 
	 * @return 本地已有的可见订阅
	 */
	public static ArrayList<Dingyue_list> syncSubscriptions(Context context, Messenger handler) {
		// The stored list is read before the request starts, so the caller gets the old state at
		// once; the merged result arrives later through the Messenger.
		ArrayList<Dingyue_list> list = queryAllSubscriptions(context);
		Intent intent = new Intent(context, HttpService.class);
		intent.putExtra("api", 25);
		intent.putExtra("url", ApiConstants.allMenuUrl);
		intent.putExtra("msg", handler);
		intent.putExtra("parser", ApiConstants.subscriptionParser);
		HashMap<String, String> params = new HashMap<String, String>();
		// The common parameters go in first, so a common key named udid would be replaced by the
		// device id.
		CommonParams.putCommonParams(context, params);
		params.put("udid", CommonUtils.getDeviceId(context));
		SerializableMap map = new SerializableMap();
		map.setParams(params);
		intent.putExtra("map", map);
		context.startService(intent);
		return list;
	}

	/**
	 * 查询所有的订阅内容
	 * 
	 * @return 表中的所有结果
	 */
	public static ArrayList<Dingyue_list> queryAllSubscriptions(Context context) {
		// Returns flag 1 rows first and then visible flag 0 rows (noLogin 1), each group sorted by
		// the user order dingyue_orders. If the second query fails, the flag 1 rows already added
		// are still returned.
		RuntimeExceptionDao<Dingyue_list, Integer> daoList = DBHelper.getHelper(context)
				.getDBDao(Dingyue_list.class);
		ArrayList<Dingyue_list> list = null;
		try {
			list = new ArrayList<Dingyue_list>();
			list.addAll(daoList
					.queryBuilder()
					.orderBy("dingyue_orders", true)
					.where()
					.eq("flag", 1).query());
			list.addAll(daoList
					.queryBuilder()
					.orderBy("dingyue_orders", true)
					.where()
					.eq("flag", 0).and().eq("noLogin", 1).query());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if (list == null) {
			list = new ArrayList<Dingyue_list>();
		}
		return list;
	}

	/**
	 * 依栏目类型查询列表
	 */
	public static ArrayList<Dingyue_list> querySubscriptionsByType(Context context,
			String columnType) {
		ArrayList<Dingyue_list> list = null;
		try {
			// Returns hidden (noLogin 0) flag 0 columns of one group, sorted by the server order
			// "orders" rather than the user order. A query failure yields an empty list.
			list = (ArrayList<Dingyue_list>) DBHelper.getHelper(context).getDBDao(Dingyue_list.class).queryBuilder().orderBy(
					"orders", true).where().eq("noLogin", 0).and().eq("flag", 0).and().eq("type",
					columnType).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if (list == null) {
			list = new ArrayList<Dingyue_list>();
		}
		return list;
	}

	/**
	 * 判断新栏目指示按钮状态
	 */
	public static boolean hasNewSubscriptions(Context context) {
		RuntimeExceptionDao<Dingyue_list, Integer> daoList = DBHelper.getHelper(context)
				.getDBDao(Dingyue_list.class);
		String[] types = PreferenceHelper.getColumnTypes(context);
		try {
			// Columns of the first stored type are ignored. With no stored type (an empty menu)
			// there is none.
			if (types.length == 0) {
				return false;
			}
			// Any single row outside the first group with isNew 1 is enough to return true; a
			// query failure reports false.
			List<Dingyue_list> newColumns = daoList.queryBuilder().where().ne("type", types[0]).and()
					.eq("isNew", 1).query();
			if (newColumns != null && newColumns.size() > 0) {
				return true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 获取订阅类目
	 */
	public static ArrayList<Dingyue_parent> getSubscriptionParents(Context context) {
		ArrayList<Dingyue_parent> parents = new ArrayList<Dingyue_parent>();
		try {
			RuntimeExceptionDao<Dingyue_list, Integer> daoList = DBHelper.getHelper(context).getDBDao(Dingyue_list.class);
			String[] types = PreferenceHelper.getColumnTypes(context);
			// One group per stored type, in stored order, and none after an empty menu. A group is
			// new if any of its columns is new.
			for (int i = 0; i < types.length; i++) {
				Dingyue_parent tempGroup = new Dingyue_parent();
				tempGroup.setName(types[i]);
				// Children keep the server order; the second query below only decides the group's
				// new mark.
				List<Dingyue_list> columns = daoList.queryBuilder().orderBy("orders", true).where().eq("type", types[i]).query();
				if (columns != null) {
					List<Dingyue_list> newColumns = daoList.queryBuilder().orderBy(
							"orders", true).where().eq("type", types[i]).and().eq("isNew", 1).query();
					if (newColumns != null && newColumns.size() > 0) {
						tempGroup.setIsNew(1);
					}
					tempGroup.setChildList(columns);
				}
				parents.add(tempGroup);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if (parents == null) {
			parents = new ArrayList<Dingyue_parent>();
		}
		return parents;
	}

	/**
	 * 保存订阅排序情况
	 */
	public static void saveSubscriptionOrders(Context context, List<Dingyue_list> visibles,
			List<Dingyue_list> lists) {
		// With no visible rows nothing is saved, not even the rows in lists.
		if (visibles == null || visibles.size() <= 0) { return; }
		RuntimeExceptionDao<Dingyue_list, Integer> daoList = DBHelper.getHelper(context)
				.getDBDao(Dingyue_list.class);
		int order = 0;
		// Visible rows get dingyue_orders 0, 1, 2, … by list position; for example, a three-row
		// list is stored as 0, 1, 2.
		for (int i = 0; i < visibles.size(); i++) {
			visibles.get(i).setDingyue_orders(order);
			daoList.update(visibles.get(i));
			order++;
		}
		// These rows are written as given; their order fields are not touched.
		for (int i = 0; i < lists.size(); i++) {
			daoList.update(lists.get(i));
		}
		// This flag is read by handle as isLanmuSetBefore, and it keeps a server change of default
		// from hiding a column the user still shows.
		PreferenceHelper.markLanmuSet(context);
	}

	public static Dingyue_list loadById(Context context, int id) {
		// The id is the classid primary key; ORMLite returns null when no row has it.
		return (Dingyue_list) DBHelper.getHelper(context).getDBDao(Dingyue_list.class).queryForId(
				id);
	}

	/**
	 * <p>
	 * 更新栏目
	 * </p>
	 * <p>
	 * 1.当前可见栏目为5个时，不允许再将栏目设为不可见，返回-1<br>
	 * 2.将栏目设为可见时，其排序索引为可见栏目的最大索引+1<br>
	 * </p>
	 * 
	 * @param dingyue_list
	 *            指定的新栏目
	 * @return 更新的行数，不允许更新时为-1
	 */
	public static int updateSubscription(Context context, Dingyue_list dingyue_list) {
		// noLogin 0 means hiding the column. The count includes flag 1 rows, so five or fewer
		// visible rows of any kind block hiding.
		if (dingyue_list.getNoLogin() == 0) {
			// 可见栏目不多于5个时不允许再隐藏栏目
			if (SubscriptionManager.queryAllSubscriptions(context).size() <= 5) { return -1; }
		}
		// When the column is being hidden, nothing below changes its order; only its other fields
		// are written.
		RuntimeExceptionDao<Dingyue_list, Integer> daoList = DBHelper.getHelper(context)
				.getDBDao(Dingyue_list.class);
		if (dingyue_list.getNoLogin() == 1) {
			// 设为可见时排到最后
			try {
				// Fetches the single visible flag 0 row with the highest dingyue_orders. For
				// example, if that maximum is 7, the shown column gets 8. If no such row exists,
				// the column keeps its own order.
				List<Dingyue_list> list = daoList.queryBuilder().limit(1L).orderBy(
						"dingyue_orders", false).where().eq("noLogin", 1).and().eq("flag", 0).query();
				if (list != null && list.size() > 0) {
					dingyue_list.setDingyue_orders(list.get(0).getDingyue_orders() + 1);
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		PreferenceHelper.markLanmuSet(context);
		// Returns the number of rows ORMLite updated; the preference above is set even if this
		// updates nothing.
		return daoList.update(dingyue_list);
	}

	/**
	 * 标记为已读
	 */
	public static void clearNewFlags(Context context) {
		RuntimeExceptionDao<Dingyue_list, Integer> daoList = DBHelper.getHelper(context)
				.getDBDao(Dingyue_list.class);
		// Each row with isNew 1 is written back with 0, one update per row. Afterwards
		// hasNewSubscriptions is false, and no group is marked new until handle creates new
		// columns.
		List<Dingyue_list> list = daoList.queryForEq("isNew", 1);
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				Dingyue_list dingyue_list = list.get(i);
				dingyue_list.setIsNew(0);
				daoList.update(dingyue_list);
			}
		}
	}

	public static Dingyue_list findByTitle(Context context, String title) {
		List<Dingyue_list> list = DBHelper.getHelper(context).getDBDao(Dingyue_list.class).queryForEq(
				"title", title);
		// If several rows share the title, the first row returned by the query is used; if none
		// match, null is returned.
		return (list != null && list.size() > 0) ? list.get(0) : null;
	}

	public static Dingyue_list findById(final Context context, final int id) {
		return (Dingyue_list) DBHelper.getHelper(context).getDBDao(Dingyue_list.class).queryForId(
				id);
	}

	/**
	 * 解析服务器返回的栏目数据并同步到本地数据库
	 */
	@Override
	public void handle(HttpService service, Intent intent) throws Exception {
		// A missing service throws before any reply is sent.
		if (service == null) {
			LogUtils.logInfoMessage("无法找到网络服务！");
			throw new NullPointerException();
		}
		// An empty url or a failed request leaves these defaults, so the reply is code -1 with an
		// empty list. Success replies use 0 (nothing changed), 1 (changed) or 3 (empty menu).
		int code = -1;
		String msg = "抱歉，出错了...";
		List<Dingyue_list> list = new ArrayList<Dingyue_list>();
		String url = intent.getStringExtra("url");
		SerializableMap map = (SerializableMap)intent.getSerializableExtra("map");
		Map<String, String> params = null;
		if (map != null) {
			params = map.getParams();
		}
		if (!TextUtils.isEmpty(url)) {
			String result = HttpClientUtil.postWithParams(url, params);
			// Only the exact body "[]\n" counts as an empty menu; a null or empty body is a
			// failure.
			if (result != null && !"".equals(result) && !result.equals("[]\n")) {
				JSONObject object = new JSONObject(result);
				msg = object.getString("message");
				int statecode = object.getInt("statecode");
				// A statecode of 0 replies -1 with the server's message and leaves the table
				// untouched.
				if (statecode == 0) {
					code = -1;
				} else {
					boolean isVersionUpdated = false;
					if (object.has("version")) {
						int serverVersion = object.getInt("version");
						int storedVersion = PreferenceHelper.getColumnVersion(service);
						// The version only counts when it rises above the stored one. For example,
						// stored 3 and server 4 marks an update and saves 4. A stored value of 1
						// is never replaced here.
						if (storedVersion != 1 && serverVersion > storedVersion) {
							isVersionUpdated = true;
							PreferenceHelper.setColumnVersion(service, serverVersion);
						}
					}
					// This is read once before merging, so markLanmuSet later in this method
					// affects only later syncs.
					boolean isLanmuSetBefore = PreferenceHelper.isLanmuSet(service);
					JSONArray parents = object.getJSONArray("data");
					boolean isColumnNumsChanged = false;
					boolean isColumnExsistNews = false;
					RuntimeExceptionDao<Dingyue_list, Integer> daoList = DBHelper.getHelper(service).getDBDao(Dingyue_list.class);
					// A table with four or fewer rows is treated as a first load, so columns
					// created now are not flagged as new.
					boolean isFirstLogin = daoList.countOf() > 4 ? false : true;
					// Group names are joined in server order, for example "A,B"; an empty name
					// adds nothing.
					String columnTypes = "";
					for (int i = 0; i < parents.length(); i++) {
						JSONObject parentsObject = parents.getJSONObject(i);
						String parentName = parentsObject.getString("name");
						int isArea = 0;
						if (!TextUtils.isEmpty(parentName)) {
							columnTypes += parentName;
							if (i != parents.length() - 1) {
								columnTypes += ",";
							}
							if (parentName.contains("区县")) {
								isArea = 1;
							}
						}
						JSONArray array = parentsObject.getJSONArray("data");

						for (int ii = 0; ii < array.length(); ii++) {
							Dingyue_list dbdingyue_list;
							// A JSONException here, or from the group name or array above, leaves
							// handle unhandled and sends no reply.
							JSONObject temp = array.getJSONObject(ii);
							Dingyue_list dingyue_list = new Dingyue_list();
							// org.json.JSONObject.getInt(String)可能抛出JSONException异常
							try {
								dingyue_list.setClassid(temp.getInt("classid"));
								dingyue_list.setTitle(temp.getString("title"));
								dingyue_list.setLbo(temp.getString("lbo"));
								if (temp.has("Image")) {
									dingyue_list.setImage(temp.getString("Image"));
								}
								dingyue_list.setOrders(temp.getInt("orders"));
								// For a new row, the user order starts at the server order. For an
								// existing row, it is replaced by the stored value below.
								dingyue_list.setDingyue_orders(dingyue_list.getOrders());
								dingyue_list.setFlag(temp.getInt("flag"));
								dingyue_list.setDefult(temp.getInt("defult"));
								dingyue_list.setType(parentName);
								dingyue_list.setIsArea(isArea);
							} catch (JSONException e) {
								// A half-read entry is skipped, so it creates or overwrites no row.
								msg = "网络不稳定，请稍后重试";
								e.printStackTrace();
								continue;
							}

							// The classid is the primary key, so it finds the stored copy of this
							// column.
							dbdingyue_list = daoList.queryForId(dingyue_list.getClassid());
							if (dbdingyue_list == null) {
								isColumnNumsChanged = true;
								// A new column becomes visible only when the server marks it
								// default.
								if (dingyue_list.getDefult() == 1) {
									dingyue_list.setNoLogin(1);
								}
								if (!isFirstLogin) {
									dingyue_list.setIsNew(1);
									isColumnExsistNews = true;
								}
								daoList.create(dingyue_list);
							} else {
								// Rows that Dingyue_list.equals considers unchanged are not
								// written and do not count as a change.
								if (!dbdingyue_list.equals(dingyue_list)) {
									// A column newly made default that was hidden is shown. A
									// column that lost default and is shown gets hidden only if
									// the user never arranged columns or the version rose. In
									// every other case, the local visibility is kept.
									if (dingyue_list.getDefult() == 1 && dbdingyue_list.getDefult() == 0 && dbdingyue_list.getNoLogin() == 0) {
										dingyue_list.setNoLogin(1);
									} else if (dingyue_list.getDefult() == 0 && dbdingyue_list.getDefult() == 1 && dbdingyue_list.getNoLogin() == 1 && (!isLanmuSetBefore || isVersionUpdated)) {
										dingyue_list.setNoLogin(0);
									} else {
										dingyue_list.setNoLogin(dbdingyue_list.getNoLogin());
									}
									// Local area flag, new flag and user order win over the server
									// values.
									dingyue_list.setIsArea(dbdingyue_list.getIsArea());
									dingyue_list.setIsNew(dbdingyue_list.getIsNew());
									dingyue_list.setDingyue_orders(dbdingyue_list.getDingyue_orders());
									daoList.update(dingyue_list);
									isColumnNumsChanged = true;
								}
							}
						}
						// Pruning runs only when the group has more stored rows than the server
						// sent, for example 5 stored against 4 sent. Groups absent from the
						// response are not checked.
						List<Dingyue_list> storedColumns = daoList.queryForEq("type", parentName);
						if (storedColumns != null && storedColumns.size() > array.length()) {
							for (int tmpI = 0; tmpI < storedColumns.size(); tmpI++) {
								boolean shouldDelete = true;
								Dingyue_list dingyue_list = storedColumns.get(tmpI);
								for (int tmpJ = 0; tmpJ < array.length(); tmpJ++) {
									try {
										int classid = array.getJSONObject(tmpJ).getInt("classid");
										if (classid == dingyue_list.getClassid()) {
											shouldDelete = false;
											break;
										}
									} catch (JSONException e) {
										// One unreadable server entry keeps every stored row it is
										// compared against, so nothing is deleted on bad data.
										shouldDelete = false;
										msg = "网络不稳定，请稍后重试";
										e.printStackTrace();
									}
								}
								if (shouldDelete) {
									daoList.delete(dingyue_list);
									isColumnNumsChanged = true;
								}
							}
						}
					}
					// The group list is saved even when empty; it drives hasNewSubscriptions and
					// getSubscriptionParents.
					PreferenceHelper.setColumnType(service, columnTypes);
					if (parents.length() == 0) {
						// An empty menu replies code 3 with an empty list, even though the group
						// names were just saved.
						code = 3;
					} else {
						list = new ArrayList<Dingyue_list>();
						list.addAll(queryAllSubscriptions(service));
						if (isColumnExsistNews) {
							// 新栏目与已有栏目排序冲突时，把已有栏目往后排
							boolean isOrderChanged = false;
							// For each new visible column, the first other row of its flag group
							// sharing its order and every later row of that group that is not new
							// move down by one. For example, a new column at order 2 with old rows
							// at 2, 3 and 4 leaves them at 3, 4 and 5.
							for (int i = 0; i < list.size(); i++) {
								Dingyue_list visibleDingyue_list = list.get(i);
								if (visibleDingyue_list.getIsNew() == 1) {
									int order = visibleDingyue_list.getDingyue_orders();
									for (int j = 0; j < list.size(); j++) {
										Dingyue_list dingyue_list = list.get(j);
										if (dingyue_list.getDingyue_orders() == order && dingyue_list.getClassid() != visibleDingyue_list.getClassid() && dingyue_list.getFlag() == visibleDingyue_list.getFlag()) {
											for (int k = j; k < list.size(); k++) {
												Dingyue_list laterColumn = list.get(k);
												// Other new columns are never moved; the clashing
												// row at j is itself shifted.
												if (laterColumn.getClassid() != visibleDingyue_list.getClassid() && laterColumn.getIsNew() == 0 && laterColumn.getFlag() == visibleDingyue_list.getFlag()) {
													laterColumn.setDingyue_orders(laterColumn.getDingyue_orders() + 1);
													daoList.update(laterColumn);
													isOrderChanged = true;
													if (!isColumnNumsChanged) {
														isColumnNumsChanged = true;
													}
												}
											}
											break;
										}
									}
								}
							}
							if (isOrderChanged) {
								// Once existing columns are moved, later merges treat the order as
								// user-set.
								PreferenceHelper.markLanmuSet(service);
							}
							// The list is reloaded so the reply carries the shifted orders.
							list.clear();
							list.addAll(queryAllSubscriptions(service));
						}
						// Code 1 means at least one row was created, updated, deleted or reordered
						// in this pass.
						code = isColumnNumsChanged ? 1 : 0;
						if (isColumnExsistNews) {
							// Listeners of this local action learn that new columns were flagged,
							// for example to show the new-column indicator.
							LocalBroadcastManager.getInstance(service)
									.sendBroadcast(new Intent("cn.com.elrotor.mobile.wxhn.column.new"));
						}
					}
				}
			} else {
				if ("[]\n".equals(result)) {
					code = 3;
				} else {
					code = -1;
				}
			}
		}

		// The reply carries the intent, the code, the server or default message, and the visible
		// rows.
		service.sendMessage(intent, code, msg, list);
	}
}
