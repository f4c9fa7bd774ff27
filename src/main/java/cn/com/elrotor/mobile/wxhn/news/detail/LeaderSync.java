/*
 * Keeps a local table of leader entries in step with a server index. loadLeaders returns whatever
 * the database already holds, with each leader's related-news list rebuilt from its stored JSON
 * string, and starts HttpService with the request for the index at the same time. handle, given
 * the service and that request intent, posts the parameters, parses the reply, overwrites, inserts
 * or deletes rows position by position and sends a status code and the fresh list back through the
 * service. parseNewsList is used by both paths to turn a leader's related string into news items
 * with a display type.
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
import cn.com.elrotor.mobile.wxhn.news.db.xiangzheng.XZ_leader;
import cn.com.elrotor.xhncommon.http.CommonParams;
import cn.com.elrotor.xhncommon.http.HttpClientUtil;
import cn.com.elrotor.xhncommon.http.HttpService;
import cn.com.elrotor.xhncommon.intent.IntentHandler;
import cn.com.elrotor.xhncommon.util.LogUtils;
import cn.com.elrotor.xhncommon.util.SerializableMap;

import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeaderSync implements IntentHandler {

	
	
	/**
	 * Returns the cached leaders at once. The network refresh runs asynchronously, and its result
	 * reaches the caller through the Messenger, not through this return value.
	 */
	public static List<XZ_leader> loadLeaders(Context context,
			Messenger msg) {
		// 从本地数据库里读取
		RuntimeExceptionDao<XZ_leader, Integer> leaderDao=DBHelper.getHelper(context).getDBDao(XZ_leader.class);
		List<XZ_leader> list =leaderDao.queryForAll();
		if (list!=null&&list.size()>0) {
			for (int i = 0;i<list.size();i++) {
			// newsList is cleared before refilling, so calling this more than once does not
			// duplicate the parsed related items.
			list.get(i).newsList.clear();
			list.get(i).newsList.addAll(parseNewsList(list.get(i).getRelated()));
		}
		}
	
		
		// 可能会更新
		
		Intent intent = new Intent(context, HttpService.class);
		// The extras set here (url, msg and map holding the parameters) are the ones handle reads
		// back from the same intent.
		intent.putExtra("api", 48);
		intent.putExtra("url", ApiConstants.leaderIndexUrl);
		intent.putExtra("msg", msg);
		intent.putExtra("parser",ApiConstants.leaderIndexParser);
		Map<String, String> params = new HashMap<String, String>();
		CommonParams.putCommonParams(context, params);
		params.put("action", "get_leader_index");
		SerializableMap map = new SerializableMap();
		map.setParams(params);
		intent.putExtra("map", map);
		context.startService(intent);

		// The list may be empty on first launch; callers then depend on the later message.
		return list;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void handle(HttpService service, Intent intent) throws Exception {
		// A status of -1 marks failure and is sent unless a later branch replaces it; 3 means an
		// empty server array, 1 means the table changed and 0 means nothing changed.
		int statusCode = -1;
		String message = "";
		if (service == null) {
			LogUtils.logInfoMessage("无法找到网络服务！");
			throw new NullPointerException();
		}
		List<XZ_leader> list = new ArrayList<XZ_leader>();
		String url = intent.getStringExtra("url");

		SerializableMap map = (SerializableMap) intent
				.getSerializableExtra("map");
		Map<String, String> params = null;
		if (map != null) {
			params = map.getParams();
		}
		
		if (!TextUtils.isEmpty(url)) {
			// 从网络上获取
			String value = HttpClientUtil.postWithParams(url, params);
			
			// Only the exact body "[]\n" is treated as an empty result; any other body is parsed
			// as a JSON object.
			if (value != null && !"".equals(value)&&!value.equals("[]\n")) {
				JSONObject jo = new JSONObject(value);
				message = jo.getString("message");
				int stateCode = jo.getInt("statecode");
				// A statecode of 0 from the server is reported as failure (-1), along with the
				// server's own message.
				if (stateCode==0){
					statusCode=-1;
				} else {
					JSONArray ja = jo.getJSONArray("data");
				boolean needupdate = false;
				// 与本地数据对比
				RuntimeExceptionDao<XZ_leader, Integer> leaderDao=DBHelper.getHelper(service).getDBDao(XZ_leader.class);
				// Rows are compared by list position, so the order queryForAll returns must match
				// the server's order for the diff to be meaningful.
				List<XZ_leader> tempList =leaderDao.queryForAll();
				// 开始解析
				for (int i = 0; i < ja.length(); i++) {
					JSONObject infoJo = ja.getJSONObject(i);
					// 解析领导人数据
					XZ_leader leader = new XZ_leader();
					leader.setDid(infoJo.getString("ID"));
					leader.setTitle(infoJo.getString("Title"));
					leader.setAbsContent(infoJo.getString("absContent"));
					leader.setPicUrl(infoJo.getString("PicUrl"));
					leader.setKeyWords(infoJo.getString("KeyWords"));
					leader.setRelated(infoJo.getString("related"));
					leader.setClassID(infoJo.getString("ClassID"));
					
					if(tempList.size()>i){
						XZ_leader tempLeader=tempList.get(i);
						if(tempLeader.equals(leader)){
						}else{
							// The new object takes the stored row's id so that update overwrites
							// that row rather than adding a second one.
							leader.setId(tempLeader.getId());
							leaderDao.update(leader);	
							needupdate = true;
						}
						
					}else{
						// The server has more entries than are stored locally, so each extra entry
						// is inserted as a new row.
						leaderDao.create(leader);
						needupdate = true;
					}
					
					leader.newsList.clear();
					leader.newsList.addAll(parseNewsList(leader.getRelated()));
				    list.add(leader);
				}
				// Stored rows beyond the server's count are deleted. For example, 5 local rows
				// against 3 from the server removes local rows 3 and 4.
				if(tempList.size()>list.size()){
					leaderDao.delete(tempList.subList(list.size(), tempList.size()));
					needupdate = true;
				}//本地多于网络

				if (needupdate) {
					statusCode = 1;
				} else {
					statusCode = 0;
				}
				}
				
			} else {
				// A null or empty body keeps status -1; only "[]\n" becomes 3. Both cases carry
				// the generic error message.
				if("[]\n".equals(value)){ //服务器返回空，有效数据为零条
					statusCode = 3;	
				}
				message = "抱歉，出错了...";
			}
		} else {
			message = "抱歉，出错了...";
		}

		// 给消息接收对象回传消息
		service.sendMessage(intent, statusCode, message, list);
		
	}
	
	/**
	 * Parses a JSON array string into news items. Because the try wraps the whole loop, a
	 * JSONException on item k logs and returns items 0 to k-1 only. A non-numeric IsPic or IsAtlas
	 * throws NumberFormatException, which is not caught here.
	 */
	public static List<News_list> parseNewsList(String str){
		List<News_list>  newsList = new ArrayList<News_list>();
		try{
			JSONArray  newsArray = new JSONArray(str);
			for (int i = 0; i < newsArray.length(); i++) {
				
				JSONObject newsJson =newsArray.getJSONObject(i);
				News_list news = new News_list();
				news.newsID = newsJson.getString("ID");
				news.tid=newsJson.getString("DID");
				news.Title = newsJson.getString("title");
				news.ClassID = newsJson.getString("ClassID");
				news.ClassName = newsJson.getString("ClassCn");							
				news.CREATEDATE=newsJson.getLong("PublishTime");
				news.IsPic = Integer.parseInt(newsJson.getString("IsPic"));
				news.IsAtlas = Integer.parseInt(newsJson.getString("IsAtlas"));
				news.Statusdirect = newsJson.getString("Statusdirect");
				news.IsBigPic = newsJson.getInt("IsBigPic");
				news.BigPic = newsJson.getString("BigPic");
				// A big-picture flag wins over every other field when choosing the item type.
				if(news.IsBigPic==1){
					news.setItemType(ItemType.TYPE_BIGIMG.ordinal());
			        } else {
			        	// For these IsAtlas values the picture flag decides the type. For example,
			        	// IsAtlas 5 with IsPic 1 gives TYPE_THUMB. An IsPic other than 0 or 1
			        	// leaves the type unset.
			        	if (news.IsAtlas == 0 || news.IsAtlas == 3
			    				|| news.IsAtlas == 5 || news.IsAtlas == 6
			    				|| news.IsAtlas == 8 || news.IsAtlas == 9
			    				|| news.IsAtlas == 10){
			    			if(news.IsPic==0){
			    				news.setItemType(ItemType.TYPE_TEXT.ordinal());
			    			} else if(news.IsPic==1){
			    				news.setItemType(ItemType.TYPE_THUMB.ordinal());
			    			}
			    		}else {
			    			// IsAtlas 1 maps to atlas, 7 to ad and 2 to sub. Values not listed
			    			// anywhere, such as 4 or 11, leave the item type unset.
			    			if (news.IsAtlas == 1) {
			    			news.setItemType(ItemType.TYPE_ATLAS.ordinal());
			    		} else {
			    			if(news.IsAtlas == 7){
			    				news.setItemType(ItemType.TYPE_AD.ordinal());
			    			} else {
			    				if (news.IsAtlas == 2){
			    			news.setItemType(ItemType.TYPE_SUB.ordinal());
			    			}
			    			}
			    		}
			    		}

			        }
				news.SmallPicUrl = newsJson.getString("pic");
				news.Url = newsJson.getString("Url");
				if (newsJson.has("biaoqian")) {
					news.biaoqian = newsJson.getString("biaoqian");
				}
				if (newsJson.has("tnum")) {
					news.tnum = newsJson.getInt("tnum");
				}
				
				// Three tuji entries are read. With fewer entries the lookup throws and is caught,
				// leaving the remaining URLs unset.
				if (news.IsAtlas==1&&news.tnum>0) {
					// This lookup sits outside the inner try, so a missing tuji array reaches the
					// outer catch and ends parsing for this and every later item.
					JSONArray tuji = newsJson.getJSONArray("tuji");
					try {
						news.ImageUrl1 = tuji.getJSONObject(0).getString("ImagePic");
						news.ImageUrl2 = tuji.getJSONObject(1).getString("ImagePic");
						news.ImageUrl3 = tuji.getJSONObject(2).getString("ImagePic");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				newsList.add(news);
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
		return newsList;
	}

}
