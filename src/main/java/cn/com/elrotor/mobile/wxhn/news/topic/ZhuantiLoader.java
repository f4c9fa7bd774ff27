/*
 * Loads a topic (Zhuanti). fetchZhuanti returns the copy cached in the local database at once and
 * starts a refresh from the server through HttpService. handle is the IntentHandler side: it posts
 * the request, creates or updates the topic row through the DAO, and replies with a result code
 * and a list. parseTags turns the stored tag and data JSON strings into tagList, and each tag
 * holds items built by parseData, typed by an ItemType ordinal. fetchZhuanti's cache read and
 * handle's write both use the Zhuanti table, keyed by id.
 */
package cn.com.elrotor.mobile.wxhn.news.topic;

import android.content.Context;
import android.content.Intent;
import android.os.Messenger;
import android.text.TextUtils;

import cn.com.elrotor.mobile.wxhn.api.ApiConstants;
import cn.com.elrotor.mobile.wxhn.db.DBHelper;
import cn.com.elrotor.mobile.wxhn.news.common.ItemType;
import cn.com.elrotor.mobile.wxhn.news.db.zhuanti.Zhuanti;
import cn.com.elrotor.mobile.wxhn.news.db.zhuanti.Zhuanti_data;
import cn.com.elrotor.mobile.wxhn.news.db.zhuanti.Zhuanti_tag;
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

/**
 * 专题动态数据加载器
 *
 */
public class ZhuantiLoader implements IntentHandler {

    /**
     * 读取本地缓存的专题并从服务器获取专题数据
     *
     * @param context
     * @param classId   专题的ID
     * @param messenger
     */
    public static Zhuanti fetchZhuanti(Context context, int classId, Messenger messenger) {
        // queryForId gives null when nothing is cached for classId. parseTags then does nothing,
        // and null is returned.
        Zhuanti zhuanti = (Zhuanti) DBHelper.getHelper(context).getDBDao(Zhuanti.class).queryForId(classId);
        try {
            ZhuantiLoader.parseTags(zhuanti);
        } catch (JSONException e) {
            zhuanti = null; //数据解析发生错误时不返回缓存数据
            e.printStackTrace();
        }
        // The refresh starts whether or not the cache was usable. Its result comes back later
        // through messenger, not through this method's return value.
        Intent intent = new Intent(context, HttpService.class);
        intent.putExtra("api", 46);
        intent.putExtra("url", ApiConstants.zhuantiIndexUrl);
        intent.putExtra("msg", messenger);
        intent.putExtra("parser", ApiConstants.zhuantiParser);

        HashMap<String, String> paramsMap = new HashMap<String, String>();
        CommonParams.putCommonParams(context, paramsMap);
        // classid is put after the common params, so in the HashMap it replaces any common entry
        // with the same key.
        paramsMap.put("classid", String.valueOf(classId));
        // The params are wrapped in SerializableMap so the map can travel as an Intent extra.
        SerializableMap sp = new SerializableMap();
        sp.setParams(paramsMap);

        intent.putExtra("map", sp);
        context.startService(intent);

        // This returns before any network reply, so the result is either the possibly stale cached
        // topic or null.
        return zhuanti;
    }

    /**
     * 解析专题中的标签及每个标签中的数据
     *
     * @param zhuanti
     * @throws JSONException
     */
    public static void parseTags(Zhuanti zhuanti) throws JSONException {
        if (zhuanti != null) {
            // Both strings must parse as JSON arrays; a malformed string throws JSONException out
            // to the caller.
            JSONArray tags = new JSONArray(zhuanti.tag);//获取标签头的数据格式
            JSONArray datas = new JSONArray(zhuanti.data);//获取标签所属内容格式

            // An empty tag array leaves tagList as it was.
            if (tags != null && tags.length() > 0) {
                List<Zhuanti_tag> zhuantiTagList = new ArrayList<>();
                Zhuanti_tag zhuantiTag;
                JSONObject itemObj;
                // Tags keep the order of the tag array. Each tag finds its content by comparing ID
                // strings with the entries of the data array.
                for (int i = 0; i < tags.length(); i++) {
                    itemObj = tags.getJSONObject(i);
                    zhuantiTag = new Zhuanti_tag();
                    zhuantiTag.TagID = itemObj.getString("ID");
                    zhuantiTag.TagName = itemObj.getString("ClassCN");
                    // For each tag this scans the data array, so the work grows as tags × data
                    // entries. The break means only the first data entry with a matching ID is
                    // used.
                    for (int index = 0; index < datas.length(); index++) {
                        JSONObject itemData = datas.getJSONObject(index);
                        if (itemData.getString("ID").equals(zhuantiTag.TagID)) {
                            //找到此标签的内容存储在data中
                            zhuantiTag.Cnt = itemData.getString("Cnt");
                            Zhuanti_data zhuantiData;
                            List<Zhuanti_data> datalist = new ArrayList<>();
                            if (itemData.has("data")) {//若标签包含data数据，再进行遍历进行数据插入
                                JSONArray array = itemData.getJSONArray("data");
                                int num = array.length();
                                for (int j = 0; j < num; j++) {
                                    JSONObject itemZhuantiData = array.getJSONObject(j);
                                    zhuantiData = parseData(itemZhuantiData);
                                    datalist.add(zhuantiData);
                                }

                            }
                            // A matched entry with no "data" key still gets an empty list, not
                            // null.
                            zhuantiTag.list = datalist;
                            break;
                        }
                    }
                    // A tag with no matching data entry is still added, with Cnt and list left at
                    // Zhuanti_tag's defaults. For example, tags [{ID:"5"}] with data [{ID:"7"}]
                    // gives one tag "5" and no list.
                    zhuantiTagList.add(zhuantiTag);
                }

                // tagList is replaced only after every tag has parsed. An exception partway
                // through leaves the earlier tagList in place.
                zhuanti.tagList = zhuantiTagList;
            }
        }
    }

    /**
     * Builds one list item from a data entry. Every key read below must be present: getString,
     * getInt and getLong throw JSONException when a key is missing.
     */
    public static Zhuanti_data parseData(JSONObject itemZhuantiData) throws JSONException {
        Zhuanti_data zhuantiData = new Zhuanti_data();

        zhuantiData.ID = itemZhuantiData.getString("ID");
        zhuantiData.ClassID = itemZhuantiData.getString("ClassID");
        zhuantiData.Url = itemZhuantiData.getString("Url");
        // IsPic may come as a string; an empty or non-numeric value throws JSONException, which
        // fetchZhuanti catches.
        zhuantiData.IsPic = itemZhuantiData.getInt("IsPic");
        zhuantiData.IsAtlas = itemZhuantiData.getInt("IsAtlas");
        zhuantiData.title = itemZhuantiData.getString("title");
        zhuantiData.PublishTime = itemZhuantiData.getLong("PublishTime");
        zhuantiData.ClassCn = itemZhuantiData.getString("ClassCn");
        zhuantiData.absContent = itemZhuantiData.getString("absContent");
        zhuantiData.pic = itemZhuantiData.getString("pic");
        zhuantiData.tnum = itemZhuantiData.getInt("tnum");

        if (zhuantiData.IsAtlas == 1 && zhuantiData.tnum > 0) {
            //组图新闻
            JSONArray tuji = itemZhuantiData.getJSONArray("tuji");
            // Any positive tnum makes this read the first three tuji entries. With fewer entries
            // the lookup throws and is caught, leaving the remaining URLs unset.
            try {
                zhuantiData.ImageUrl1 = tuji.getJSONObject(0).getString("ImageUrl");
                zhuantiData.ImageUrl2 = tuji.getJSONObject(1).getString("ImageUrl");
                zhuantiData.ImageUrl3 = tuji.getJSONObject(2).getString("ImageUrl");
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        // The item type comes from IsAtlas, and for the listed plain kinds IsPic chooses between
        // text and thumbnail. For example, IsAtlas 3 with IsPic 1 gives TYPE_THUMB's ordinal 1,
        // while IsAtlas 1 gives TYPE_ATLAS, ordinal 2, whatever IsPic is.
        if (zhuantiData.IsAtlas == 0 || zhuantiData.IsAtlas == 3 || zhuantiData.IsAtlas == 5 ||
                zhuantiData.IsAtlas == 6 || zhuantiData.IsAtlas == 8 || zhuantiData.IsAtlas == 9) {
            // If IsPic is neither 0 nor 1, or IsAtlas is not among the values checked, such as 4,
            // no type is set here and Zhuanti_data keeps its default.
            if (zhuantiData.IsPic == 0) {
                zhuantiData.setItemType(ItemType.TYPE_TEXT.ordinal()); //纯文字新闻
            } else if (zhuantiData.IsPic == 1) {
                zhuantiData.setItemType(ItemType.TYPE_THUMB.ordinal());//有小图的新闻
            }
        } else if (zhuantiData.IsAtlas == 1) {
            zhuantiData.setItemType(ItemType.TYPE_ATLAS.ordinal());//组图新闻
        } else if (zhuantiData.IsAtlas == 7) {
            //广告新闻
            zhuantiData.setItemType(ItemType.TYPE_AD.ordinal());
        }else if (zhuantiData.IsAtlas == 2) {
            //图集新闻
            zhuantiData.setItemType(ItemType.TYPE_SUB.ordinal());
        }
        return zhuantiData;
    }

    /**
     * Sends one reply through service.sendMessage with a code. The code is -1 for an empty url, an
     * empty or null response, or statecode 0. It is 0 when the stored topic is unchanged, and 1
     * when the topic was created or updated, with that topic in the list. It is 3 when the
     * response is exactly "[]\n".
     */
    @Override
    public void handle(HttpService service, Intent i) throws Exception {
        // 检查Service是否有效
        if (service==null) {
            LogUtils.logInfoMessage("无法找到网络服务！");
            // The check happens before any request, because every reply goes through service.
            throw new NullPointerException();
        }

        int tipMessageNo = -1;
        String alertInfo = "抱歉，出错了...";
        List<Zhuanti> zhuanti = new ArrayList<Zhuanti>();
        String url = i.getStringExtra("url");
        SerializableMap serializableMap = (SerializableMap) i.getSerializableExtra("map");
        // If the map extra is missing, the request is posted with null params.
        Map<String, String> paramsMap = serializableMap ==null ? null: serializableMap.getParams();

        if (!TextUtils.isEmpty(url)) {
            // do request
            String response = HttpClientUtil.postWithParams(url,paramsMap);
            // do parse
            if (response != null && !"".equals(response) && !response.equals("[]\n")) {
                // Invalid JSON, or a missing message or statecode, throws out of handle, and then
                // no reply is sent.
                JSONObject jo = new JSONObject(response);
                alertInfo = jo.getString("message");
                int statecode = jo.getInt("statecode");

                // Only statecode 0 skips parsing. alertInfo still carries the server's message.
                if (statecode == 0) {
                    tipMessageNo=-1;
                } else {
                    RuntimeExceptionDao<Zhuanti, Integer> dao = DBHelper.getHelper(service).getDBDao(Zhuanti.class);
                    Zhuanti fetched = new Zhuanti();
                    JSONObject dataJson = jo.getJSONObject("data");

                    fetched.id = dataJson.getInt("id");
                    fetched.title = dataJson.getString("title");
                    fetched.picurl = dataJson.getString("picurl");
                    fetched.descriptions = dataJson.getString("descriptions");
                    fetched.url = dataJson.getString("url");
                    // tag and data are stored as raw JSON strings; only parseTags turns them into
                    // objects.
                    fetched.tag = dataJson.getString("tag");
                    fetched.data = dataJson.getString("data");

                    //如果存在就更新，不存在就添加
                    Zhuanti zt = dao.queryForId(fetched.id);
                    boolean flag = false;
                    if (zt != null) {
                        // An existing row is rewritten only when Zhuanti.equals reports that it
                        // differs from the fetched copy.
                        if (!fetched.equals(zt)) {
                            dao.update(fetched);
                            flag = true;
                        }
                    } else {
                        dao.create(fetched);
                        flag = true;
                    }

                    if (flag) {
                        // Parsing runs after the database write. A JSONException here therefore
                        // leaves the row saved and throws before any reply is sent.
                        ZhuantiLoader.parseTags(fetched);
                        zhuanti.add(fetched);
                        tipMessageNo=1;
                    }else{
                        // An unchanged topic replies with code 0 and an empty list.
                        tipMessageNo=0;
                    }

                }
            } else if ("[]\n".equals(response)) {
                tipMessageNo = 3;
                alertInfo = "抱歉，出错了...";
            }
        }

        // alertInfo is the server's message whenever a JSON response was parsed; otherwise it is
        // the default text.
        service.sendMessage(i, tipMessageNo, alertInfo, zhuanti);
    }

}
