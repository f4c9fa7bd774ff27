/*
 * Checks under Robolectric that the database helper creates the expected set of tables, and that
 * each feature's loader finds a row written directly through the helper's per-class DAO. The store
 * helper and every loader share the single helper returned by DBHelper.getHelper, so rows written
 * in one step are visible to the loader calls after it. The upgrade test lowers the stored schema
 * version and then opens a separate helper instance. That instance must rebuild every table empty
 * and restore the current version.
 */
package cn.com.elrotor.mobile.wxhn.db;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.DatabaseUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import cn.com.elrotor.mobile.wxhn.favorite.action.FavoriteAdd;
import cn.com.elrotor.mobile.wxhn.favorite.db.Favorite;
import cn.com.elrotor.mobile.wxhn.news.data.NewsListLoader;
import cn.com.elrotor.mobile.wxhn.news.data.SubscriptionManager;
import cn.com.elrotor.mobile.wxhn.news.db.News_detail;
import cn.com.elrotor.mobile.wxhn.news.db.News_list;
import cn.com.elrotor.mobile.wxhn.news.db.dingyue.Dingyue_list;
import cn.com.elrotor.mobile.wxhn.news.db.xiangwen.XW_list;
import cn.com.elrotor.mobile.wxhn.news.db.xiangying.XY_list;
import cn.com.elrotor.mobile.wxhn.news.db.xiangzheng.XZ_leader;
import cn.com.elrotor.mobile.wxhn.news.db.zhuanti.Zhuanti;
import cn.com.elrotor.mobile.wxhn.news.detail.LeaderSync;
import cn.com.elrotor.mobile.wxhn.news.detail.NewsDetailLoader;
import cn.com.elrotor.mobile.wxhn.news.topic.ZhuantiLoader;
import cn.com.elrotor.mobile.wxhn.news.xiangwen2.NewsListApi;
import cn.com.elrotor.mobile.wxhn.news.xiangying2.XiangyingListLoader;
import cn.com.elrotor.mobile.wxhn.welcome.ad.AdRepository;
import cn.com.elrotor.mobile.wxhn.welcome.db.Welcome_ad;
import cn.com.elrotor.mobile.wxhn.zhengwu.area.AreaTreeLoader;
import cn.com.elrotor.mobile.wxhn.zhengwu.db.Wenzheng_item;
import cn.com.elrotor.mobile.wxhn.zhengwu.db.area.AreaTree;
import cn.com.elrotor.mobile.wxhn.zhengwu.request.WenzhengListLoader;

/** DBHelper builds every table; each part's loader reads back, by its own query, a row stored through its DAO. */
@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {

    /**
     * The Robolectric application context; every helper lookup in this class goes through it.
     */
    private final Context context = RuntimeEnvironment.getApplication();


    /**
     * Writes any entity through the DAO the shared helper gives for its runtime class. The warning
     * is suppressed because the row's type is only known at run time.
     */
    @SuppressWarnings("unchecked")
    private void store(Object row) {
        DBHelper.getHelper(context).getDBDao(row.getClass()).create(row);
    }

    /**
     * Counts the tables in sqlite_master, leaving out android_metadata, which Android's SQLite
     * helper adds, and sqlite_sequence, which SQLite creates for AUTOINCREMENT keys. The result
     * counts only the tables the helper defines.
     */
    private static long tables(DBHelper helper) {
        return DatabaseUtils.longForQuery(helper.getReadableDatabase(), "SELECT count(*) FROM sqlite_master"
                + " WHERE type = 'table' AND name NOT IN ('android_metadata', 'sqlite_sequence')", null);
    }

    @Test
    public void eachPartsLoaderReadsBackItsStoredRow() throws Exception {
        // Every table must exist before any DAO is used; 42 is the number of tables the schema
        // creates.
        assertEquals(42, tables(DBHelper.getHelper(context)));

        News_list news = new News_list();
        news.ColId = "12";
        news.Title = "头条";
        store(news);
        // The list is queried by the same column ID the row was stored under, and that row must
        // come back first.
        assertEquals("头条", NewsListLoader.loadNewsList(context, "12", 10, 0, null, 0).get(0).Title);

        News_detail detail = new News_detail();
        detail.ID = 7;
        detail.title = "正文";
        store(detail);
        // The detail row has a numeric ID, but the loader is given it as the string "7".
        assertEquals("正文", NewsDetailLoader.loadNewsDetail(context, "7", "12", "0", null).title);

        Dingyue_list subscribed = new Dingyue_list();
        subscribed.setClassid(3);
        subscribed.setTitle("本地");
        subscribed.setNoLogin(1);
        store(subscribed);
        Dingyue_list other = new Dingyue_list();
        other.setClassid(4);
        store(other);
        List<Dingyue_list> shown = SubscriptionManager.queryAllSubscriptions(context);
        // Two subscriptions are stored but only the one with setNoLogin(1) is expected back, so
        // the query filters on that flag instead of returning the whole table.
        assertEquals(1, shown.size());
        assertEquals("本地", shown.get(0).getTitle());

        Favorite favorite = new Favorite();
        favorite.newsID = "7";
        favorite.classId = "12";
        store(favorite);
        // The int result is 1 for the stored pair of news ID and class ID, and 0 for a news ID
        // that was never stored.
        assertEquals(1, FavoriteAdd.isFavorite(context, "7", "12", null, null));
        assertEquals(0, FavoriteAdd.isFavorite(context, "8", "12", null, null));

        XW_list post = new XW_list();
        post.setCid("3");
        post.setArea("5");
        post.setTitle("乡问");
        store(post);
        assertEquals("乡问", NewsListApi.getNewsList(context, 0, "3", "5", null).get(0).getTitle());
        // The same cid with another area gives an empty list, so the lookup matches on both cid
        // and area.
        assertEquals(0, NewsListApi.getNewsList(context, 0, "3", "6", null).size());

        XY_list xiangying = new XY_list();
        xiangying.setClassID("9");
        xiangying.setTitle("乡音");
        store(xiangying);
        assertEquals("乡音", XiangyingListLoader.loadXiangyingList(context, 0, "9", null).get(0).getTitle());

        XZ_leader leader = new XZ_leader();
        leader.setTitle("区长");
        leader.setRelated("[]");
        store(leader);
        assertEquals("区长", LeaderSync.loadLeaders(context, null).get(0).getTitle());

        Zhuanti topic = new Zhuanti();
        topic.id = 5;
        // tag and data are JSON array strings. The loader parses tag into tagList, and its ClassCN
        // value comes back as TagName.
        topic.tag = "[{\"ID\":\"1\",\"ClassCN\":\"要闻\"}]";
        topic.data = "[{\"ID\":\"1\",\"Cnt\":\"2\"}]";
        store(topic);
        assertEquals("要闻", ZhuantiLoader.fetchZhuanti(context, 5, null).tagList.get(0).TagName);

        Wenzheng_item complaint = new Wenzheng_item();
        complaint.setWid("w1");
        store(complaint);
        // Only wid is set, yet one item is expected back for these string arguments.
        assertEquals(1, WenzhengListLoader.fetchList(context, "1", "2", "0", "0", null).size());

        AreaTree area = new AreaTree();
        area.setId(430102);
        area.setTitle("芙蓉区");
        area.setPid(4301);
        store(area);
        assertEquals(430102, AreaTreeLoader.getAreaTreeByTitle(context, "芙蓉区").getId());
        // The second lookup goes through the parent ID 4301 and compares with equals, so
        // AreaTree's equality decides the match.
        assertEquals(area, AreaTreeLoader.getAreaTreesByPid(context, 4301).get(0));

        // Once every ad has been shown, all of them are offered again.
        Welcome_ad ad = new Welcome_ad();
        ad.ImageUrl = "http://127.0.0.1/ad.png";
        ad.hasShow = true;
        store(ad);
        // The only stored row has hasShow set to true, so an empty result here would mean the
        // shown ads were never offered again.
        assertEquals("http://127.0.0.1/ad.png", AdRepository.queryUnshownAds(context).get(0).ImageUrl);
    }

    @Test
    public void upgradeRebuildsEveryTableEmpty() {
        Favorite favorite = new Favorite();
        favorite.newsID = "7";
        store(favorite);
        // The database as the previous version of the app left it.
        DBHelper.getHelper(context).getWritableDatabase().setVersion(DBHelper.DATABASE_VERSION - 1);

        // A new helper instance, not the shared one. Opening it compares the lowered stored
        // version with DATABASE_VERSION and runs the upgrade path.
        DBHelper upgraded = new DBHelper(context);
        assertEquals(42, tables(upgraded));
        // The favorite stored before the upgrade is gone, so the upgrade drops and recreates the
        // tables instead of carrying rows over.
        assertEquals(0, upgraded.getDBDao(Favorite.class).countOf());
        assertEquals(DBHelper.DATABASE_VERSION, upgraded.getReadableDatabase().getVersion());
        // Closed here because this test opened it apart from the shared helper.
        upgraded.close();
    }
}
