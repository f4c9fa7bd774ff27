/*
 * Serves one column's news list a page at a time, from the local database first and then from the
 * server. loadNewsList cuts the requested page out of the cached rows and starts HttpService with
 * the page parameters. handle reads those same parameters back from the intent's map, posts them,
 * parses the page into News_list items, merges them into the column's stored rows by position and
 * reports a status code. The last server update time for each column is kept through
 * PreferenceHelper, so page 0 can tell fresh data apart from the very first fetch.
 */
package cn.com.elrotor.mobile.wxhn.news.detail;

import android.content.Context;
import android.content.Intent;
import android.os.Messenger;
import android.text.TextUtils;

import cn.com.elrotor.mobile.wxhn.api.ApiConstants;
import cn.com.elrotor.mobile.wxhn.db.DBHelper;
import cn.com.elrotor.mobile.wxhn.news.common.ItemType;
import cn.com.elrotor.mobile.wxhn.news.db.News_list;
import cn.com.elrotor.xhncommon.http.CommonParams;
import cn.com.elrotor.xhncommon.http.HttpClientUtil;
import cn.com.elrotor.xhncommon.http.HttpService;
import cn.com.elrotor.xhncommon.intent.IntentHandler;
import cn.com.elrotor.xhncommon.net.PreferenceHelper;
import cn.com.elrotor.xhncommon.util.CommonUtils;
import cn.com.elrotor.xhncommon.util.LogUtils;
import cn.com.elrotor.xhncommon.util.SerializableMap;

import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 新闻列表同步
 * 
 */
public class NewsListSync implements IntentHandler {
	
	
	/**
	 * Reads the database on page 0, and on later pages only when the network is down; online
	 * paging beyond page 0 returns an empty list and waits for the server reply.
	 */
	public static List<News_list> loadNewsList(Context context,
			String columId, int limit, int page, Messenger msg) {
		List<News_list> list=null;
		// 从本地数据库里读取
		if(CommonUtils.isNetworkAvailable(context)&&page!=0)
			 list = null;
		else
			 list =DBHelper.getHelper(context).getDBDao(News_list.class).queryForEq("ColId", columId);

		// Cuts page rows limit*page up to (page+1)*limit, capped at the list size. For example,
		// limit 10, page 1 and 15 rows give subList(10, 15). If the list is no longer than
		// limit*page, an empty list is returned.
		List<News_list> finalList=list!=null&&list.size()>limit*page?
				list.subList(limit*page,
						(page+1)*limit >list.size()?list.size():
							(page+1)*limit):new ArrayList<News_list>();
		
		
		// 可能会更新
		Intent intent = new Intent(context, HttpService.class);
		intent.putExtra("api", 5);
		intent.putExtra("url", ApiConstants.leaderListUrl);
		intent.putExtra("msg", msg);
		intent.putExtra("parser", ApiConstants.leaderListParser);
		Map<String, String> params = new HashMap<String, String>();
		CommonParams.putCommonParams(context, params);
		params.put("action", "get_leader_list");
		params.put("ID", columId);
		params.put("limit", String.valueOf(limit));
		params.put("page", String.valueOf(page));
		// The stored update time is sent as rtime only for pages after the first, and only once a
		// time has been saved.
		long accessTime = PreferenceHelper.getLastTime(context, columId, 1);
		if (accessTime > 0 && page > 0) {// 第一次不加
			params.put("rtime", String.valueOf(accessTime));
		}
		SerializableMap map = new SerializableMap();
		map.setParams(params);
		intent.putExtra("map", map);
		context.startService(intent);

		return finalList;
	}

	/**
	 * Writes an edited item back by its id and returns the DAO's count of updated rows.
	 */
	public static int updateNews(Context context, News_list item) {
		return DBHelper.getHelper(context).getDBDao(News_list.class).update(item);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void handle(HttpService service, Intent intent) throws Exception {
		int statusCode = -1;
		String message = "";
		if (service == null) {
			LogUtils.logInfoMessage("无法找到网络服务！");
			throw new NullPointerException();
		}
		List<News_list>  newsList = new ArrayList<News_list>();
		String url = intent.getStringExtra("url");
		int limit = 10;
		// These defaults stand if the map is absent or a number fails to parse. If limit parses
		// but page does not, page stays 0.
		int page =0;
		String columnId ="";
		// Set when a result has already been sent for a later page, so the closing send is skipped
		// and the caller gets only one message.
		boolean isCallBacked=false;
		SerializableMap map = (SerializableMap) intent.getSerializableExtra("map");
		Map<String, String> params = null;
		if (map != null) {
			params = map.getParams();
			try {
				 limit = Integer.parseInt(params.get("limit"));
				 page = Integer.parseInt(params.get("page"));
			 } catch (Exception e) {
				e.printStackTrace();
			}
			columnId =params.get("ID");
		}
		if (!TextUtils.isEmpty(url)) {
			// 从网络上获取
			String value = HttpClientUtil.postWithParams(url, params);
			if (value != null && !"".equals(value)&&!value.equals("[]\n")) {
				JSONObject jo = new JSONObject(value);
				message=jo.getString("message");
				int stateCode = jo.getInt("statecode");
				if (stateCode==0){
					statusCode=-1;
				} else {
					// oldTime is read before page 0 may overwrite it, so this request compares
					// against the previous value.
					long oldTime = PreferenceHelper.getLastTime(service, columnId, 1);
					long newTime = jo.getLong("lasttime");
					JSONObject jsonObjectData= jo.getJSONObject("data");
					int totalPage=  jsonObjectData.getInt("totalpages");
					RuntimeExceptionDao<News_list, Integer> newsListDao = DBHelper.getHelper(service).getDBDao(News_list.class);
					List<News_list> tempList =newsListDao.queryForEq("ColId",columnId);
					 // Past the last page: for example, totalpages 3 and page 3 give 2, while
					 // totalpages 0 gives 3 (no data at all).
					 if (page>=totalPage){ //网络数据为null
						 if(totalPage==0){
							 statusCode=3;
						 }else{
							 statusCode=2;
						 }
					 }else{
						 Boolean needupdate = false;
							// 与本地数据对比
							if (page == 0) {
								if (newTime > oldTime) {
									// The very first fetch saves a time without marking an update,
									// so the user gets no "new" signal on first load.
									if (oldTime > 0) {// 第一次不提示
										needupdate = true;
									}
									PreferenceHelper.saveLastTime(service, columnId, newTime, 1);
								}
							}
						JSONArray dataArray = jsonObjectData.getJSONArray("value");
						//解析JSON数据
						for (int i = 0; i < dataArray.length(); i++) {
							JSONObject infoJo = dataArray.getJSONObject(i);
							News_list news = new News_list();
							news.newsID = infoJo.getString("ID");
							news.tid=infoJo.getString("DID");
							news.Title = infoJo.getString("title");
							news.ColId = columnId;
							news.ClassID = infoJo.getString("ClassID");
							news.ClassName = infoJo.getString("ClassCn");
							news.Other1 = infoJo.getString("absContent");
							news.CREATEDATE=infoJo.getLong("PublishTime");
							news.IsPic = Integer.parseInt(infoJo.getString("IsPic"));
							news.IsAtlas = infoJo.getInt("IsAtlas");
							news.Statusdirect = infoJo.getString("Statusdirect");
							if (infoJo.has("show")) {
								news.hits = infoJo.getString("show");
							}
							news.IsBigPic = infoJo.getInt("IsBigPic");
							news.BigPic = infoJo.getString("BigPic");
							// Type precedence is big picture, then IsAtlas 1, 2, 7 or 12, then the
							// IsPic flag. For example, IsAtlas 4 with IsPic 0 gives TYPE_TEXT.
							if(news.IsBigPic==1){
								news.setItemType(ItemType.TYPE_BIGIMG.ordinal());
						    } else {
							  if (news.IsAtlas==1) {
								  news.setItemType(ItemType.TYPE_ATLAS.ordinal());
							    } else {
							        if(news.IsAtlas == 2){
							    		news.setItemType(ItemType.TYPE_SUB.ordinal());
							    	}else{
							    		if(news.IsAtlas==7){
							    		  news.setItemType(ItemType.TYPE_AD.ordinal());
							    	    }else{
							    	       if (news.IsAtlas==12){
							    		     news.setItemType(ItemType.TYPE_VIDEO.ordinal());
							    	       }else{ 
									           if (news.IsPic==0){
									               news.setItemType(ItemType.TYPE_TEXT.ordinal());
									           }else if(news.IsPic==1){
									                    news.setItemType(ItemType.TYPE_THUMB.ordinal());
									              }
								    		}
							    	      }
							        }
							    }
						    }
							// The small picture is read only for items that have a picture; ads
							// and videos take it from ypic instead of pic.
							if (news.IsPic == 1) {
				    			if ((news.IsAtlas == 7)||(news.IsAtlas == 12)) {
				    				news.SmallPicUrl = infoJo.getString("ypic");
				    		     } else{
				    			      news.SmallPicUrl = infoJo.getString("pic");
				    		    }
				    	    }
							news.Url = infoJo.getString("Url");
							if (infoJo.has("biaoqian")) {
								news.biaoqian = infoJo.getString("biaoqian");
							}
							if (infoJo.has("tnum")) {
								news.tnum = infoJo.getInt("tnum");
							}
							if (news.IsAtlas==1&&news.tnum>0) {
								// The whole gallery read, including a missing tuji array, is
								// inside this catch, so a short or absent gallery leaves later
								// URLs unset without stopping the loop.
								try {
									JSONArray tuji = infoJo.getJSONArray("tuji");
									news.ImageUrl1 = tuji.getJSONObject(0).getString("ImageUrl");
									news.ImageUrl2 = tuji.getJSONObject(1).getString("ImageUrl");
									news.ImageUrl3 = tuji.getJSONObject(2).getString("ImageUrl");
								} catch (Exception e) {
											e.printStackTrace();
								}
							}
							 
							 if (infoJo.has("iswpp")) {
	                              news.iswpp=infoJo.getInt("iswpp");
							 }
							newsList.add(news);

						}
						// Later pages are answered before the database merge, so the caller sees
						// the new items without waiting for the writes that follow.
						if (page > 0) {
							if (newsList.size() == 0) {
								service.sendMessage(intent, 2, message, newsList);
							} else {
								service.sendMessage(intent, 1, message,newsList);
							}
							isCallBacked = true;
						}
						 for (int i = 0; i < dataArray.length(); i++) {
							 // newsList.get(i) lines up with dataArray index i because each parsed
							 // entry adds exactly one item.
							 News_list news = newsList.get(i);
							 // The server item at offset i of this page matches stored row
							 // limit*page+i; it is inserted if no stored row exists there, and
							 // otherwise overwrites that row under its id when equals reports a
							 // difference.
							 if(tempList.size()<=limit*page+i){
								 newsListDao.create(news);
								 needupdate = true;
							 }else if(!tempList.get(limit*page+i).equals(news)){
								 news.id=tempList.get(limit*page+i).id;
								 newsListDao.update(news);	
								 needupdate = true;
							 }
						 }
						 //本地多余网络数据里
						 if(tempList.size()>limit*page+dataArray.length()&&dataArray.length()<limit){
							 newsListDao.delete(tempList.subList(limit*page+dataArray.length(), tempList.size()));
							 needupdate=true;
						 }
						// On page 0, an empty array or no match gives 3. Otherwise the status is 1
						// when any row was created, updated or deleted, or a newer lasttime was
						// seen after an earlier fetch, and 0 when nothing changed.
						if(dataArray.length()==0||tempList.size()<limit*page){
							if (page == 0) {
								 statusCode=3;//无数据
							 }else{
								 statusCode=2;
							 }
						 }else{
						     if (needupdate || page > 0) {
								statusCode = 1;//新数据
								if (page > 0) {
									if (newTime > oldTime) {
										message="新闻有更新！";
									}
								}
							} else {
								statusCode = 0;
					         }
					 }
				 }
			}
				
			} else {
				if("[]\n".equals(value)){ //服务器返回空，有效数据为零条
				statusCode = 3;
				}
				message = "抱歉，出错了...";
			}

			// 给消息接收对象回传消息
		}  else {
			message = "抱歉，出错了...";
		}
		
		if(!isCallBacked)
		    service.sendMessage(intent, statusCode, message,newsList);

	}

}
