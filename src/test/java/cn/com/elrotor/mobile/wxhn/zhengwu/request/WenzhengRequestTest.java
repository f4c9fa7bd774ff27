/*
 * Drives the complaint request classes against AppHost's server and checks what each one answers
 * through a Messenger. Each loader call queues work, and reply() runs it with AppHost.runServices
 * and takes exactly one Message. So every call must be followed by one reply(), or the next assert
 * sees a leftover message. The loaders also return rows from the database, and several tests read
 * those return values instead of the message. Row columns are checked by name through field(), and
 * result lists through list().
 */
package cn.com.elrotor.mobile.wxhn.zhengwu.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import cn.com.elrotor.mobile.wxhn.AppHost;
import cn.com.elrotor.mobile.wxhn.zhengwu.data.request.PostListLoader;
import cn.com.elrotor.mobile.wxhn.zhengwu.db.Wenzheng_Comment_List_item;
import cn.com.elrotor.mobile.wxhn.zhengwu.db.Wenzheng_department_post_item;
import cn.com.elrotor.mobile.wxhn.zhengwu.db.Wenzheng_department_reply_item;
import cn.com.elrotor.mobile.wxhn.zhengwu.db.Wenzheng_hot_tag_item;
import cn.com.elrotor.mobile.wxhn.zhengwu.db.Wenzheng_item;
import cn.com.elrotor.mobile.wxhn.zhengwu.db.Wenzheng_ranking_item;
import cn.com.elrotor.xhncommon.net.PreferenceHelper;

/** The complaint ("wen") calls against the server stand-in: submit, list, search, reply, rankings, hot tags, offline list, department pages. */
@RunWith(RobolectricTestRunner.class)
public class WenzhengRequestTest {

    /**
     * The Robolectric application: the database, shared preferences and the loaders all use this
     * one context.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Filled by the handler below and emptied by reply(), which expects it to hold exactly one
     * message each time.
     */
    private final List<Message> replies = new ArrayList<>();
    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Copied because the Looper recycles msg once handleMessage returns, which would clear
            // the stored arg1, obj and data.
            replies.add(Message.obtain(msg));
        }
    });


    /** The reply to the call just made. */
    private Message reply() {
        // Runs the queued requests so their answers reach the handler before the size check below.
        AppHost.runServices();
        // Fails both when a call answers twice and when it never answers.
        assertEquals(1, replies.size());
        // Removing the reply leaves the list empty for the next call's check.
        return replies.remove(0);
    }

    /** A row's column, as the loader parsed or stored it (the entities have no getters). */
    private static String field(Object row, String name) {
        try {
            // getDeclaredField looks only at the row's own class, so a column declared in a
            // superclass ends in the AssertionError below.
            Field field = row.getClass().getDeclaredField(name);
            field.setAccessible(true);
            // A column that is not a String fails here with a ClassCastException.
            return (String) field.get(row);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> List<T> list(Message msg) {
        // The whole result list travels as element 0 of the "list" parcelable list. T is not
        // checked here, so a wrong row type fails only where a row is used.
        return (List<T>) msg.getData().getParcelableArrayList("list").get(0);
    }

    @Test
    public void submittedComplaintIsFoundByTheListAndBySearch() {
        // Submitted with first id "12" and area "1502"; the list call below with "12" must give
        // this row at index 0. Its type, area and department come back as names, not as the ids
        // that were sent.
        WenzhengComplaintSubmitter.submitComplaint(context, "12", "2", "2", "湖边居民", "13800000002", "1502",
                "湖滨路路灯一周不亮", "湖滨路一段的路灯连续一周没有亮，夜里行人看不清路。", "", "", messenger);
        assertEquals(1, reply().arg1);

        // The last argument is the page, "0" being the first (see
        // firstPageIsStoredBeforeTheSecond).
        WenzhengListLoader.fetchList(context, "12", "0", "0", "0", messenger);
        Message listed = reply();
        assertEquals(1, listed.arg1);
        Wenzheng_item first = this.<Wenzheng_item>list(listed).get(0);
        assertEquals("湖滨路路灯一周不亮", field(first, "title"));
        assertEquals("投诉", field(first, "type_name"));
        assertEquals("蓉湖区", field(first, "area_name"));
        assertEquals("市水务局", field(first, "gov_name"));

        WenzhengSearchLoader.search(context, "路灯", "1", messenger);
        Message found = reply();
        assertEquals(1, found.arg1);
        assertEquals("湖滨路路灯一周不亮", field(list(found).get(0), "title"));
        // A word that no complaint contains gives arg1 3, distinct from both 1 and -1.
        WenzhengSearchLoader.search(context, "不存在的词语", "1", messenger);
        assertEquals(3, reply().arg1);

        // Department "99" with the personal fields empty is refused with -1.
        WenzhengComplaintSubmitter.submitComplaint(context, "99", "2", "", "", "", "0", "无部门", "内容", "", "", messenger);
        assertEquals(-1, reply().arg1);
    }

    @Test
    public void replyNeedsSignInAndIsListedUnderItsComplaint() {
        // No oauth_token is stored yet, so the reply is refused, with the refusal text in obj.
        WenzhengReplySubmitter.submitReply(context, "8002", "我们村也停水了。", messenger);
        Message refused = reply();
        assertEquals(-1, refused.arg1);
        assertEquals("请先登录", refused.obj);

        // commit() writes synchronously, so the submitReply call just below already finds the
        // token.
        context.getSharedPreferences(PreferenceHelper.USER_INFO_FILE, Context.MODE_PRIVATE).edit()
                .putString("oauth_token", "token-1001").commit();
        WenzhengReplySubmitter.submitReply(context, "8002", "我们村也停水了。", messenger);
        assertEquals(1, reply().arg1);

        PostListLoader.loadPostList(context, "8002", "0", messenger);
        Message listed = reply();
        assertEquals(1, listed.arg1);
        Wenzheng_Comment_List_item post = this.<Wenzheng_Comment_List_item>list(listed).get(0);
        assertEquals("我们村也停水了。", field(post, "content"));
        // submitReply sends no nickname; the one checked here comes back from the server with the
        // listed post.
        assertEquals("蓝山", field(post, "nickname"));
    }

    @Test
    public void listSentAnAreaHoldsThatAreasComplaints() {
        // Fourth argument "1503" filters by area. An empty result would pass the loop, so only
        // arg1 1 shows that something was listed.
        WenzhengListLoader.fetchList(context, "0", "0", "1503", "0", messenger);
        Message listed = reply();
        assertEquals(1, listed.arg1);
        for (Wenzheng_item item : this.<Wenzheng_item>list(listed)) {
            assertEquals("1503", field(item, "area_id"));
        }
    }

    @Test
    public void firstPageIsStoredBeforeTheSecond() throws Exception {
        for (int i = 1; i <= 12; i++) {
            // Twelve complaints for department 13, their create_time rising with i, so number 12
            // is the newest.
            AppHost.server().items("complaints").put(new JSONObject().put("wid", 8100 + i).put("gov_id", 13).put("type_id", 1)
                    .put("area_id", 1601).put("title", "城关镇咨询" + i).put("content", "内容").put("nickname", "").put("anonymity", 1)
                    .put("create_time", 1714000000 + i).put("update_time", 1714000000 + i).put("status", 0).put("hits", 0).put("likes", 0).put("pics", ""));
        }
        WenzhengListLoader.fetchList(context, "13", "0", "0", "0", messenger);
        // Page "0" holds 10 of the 12 and page "1" the other 2, which makes the page size 10.
        assertEquals(10, this.<Wenzheng_item>list(reply()).size());
        WenzhengListLoader.fetchList(context, "13", "0", "0", "1", messenger);
        assertEquals(2, this.<Wenzheng_item>list(reply()).size());

        // The list is returned before reply() runs the request, so it is what the earlier calls
        // stored: ten rows, newest first.
        List<Wenzheng_item> first = WenzhengListLoader.fetchList(context, "13", "0", "0", "0", messenger);
        assertEquals(10, first.size());
        assertEquals("城关镇咨询12", field(first.get(0), "title"));
        // Runs and consumes this third call's answer.
        reply();
    }

    @Test
    public void departmentPostsAndRepliesAreStoredPerDepartment() throws Exception {
        // Adds a reply to complaint 8002 under department 12, so that department has an answered
        // complaint to list.
        AppHost.server().items("complaintReplies").put(new JSONObject().put("id", 2).put("wid", 8002).put("gov_id", 12)
                .put("content", "管道已抢修，今日恢复供水。").put("nickname", "市水务局").put("action", "回复").put("create_time", 1714400000));
        for (String gov : new String[] { "12", "11" }) {
            // Note the argument order: the department id comes third for posts but second for
            // replies.
            DepartmentPostLoader.loadDepartmentPosts(context, "0", gov, messenger);
            assertEquals(1, reply().arg1);
            DepartmentReplyLoader.loadDepartmentReplies(context, gov, "0", messenger);
            assertEquals(1, reply().arg1);
        }

        // Read back after both departments were stored; the rows for "12" must not be mixed with
        // those for "11".
        List<Wenzheng_department_post_item> posts = DepartmentPostLoader.loadDepartmentPosts(context, "0", "12", messenger);
        assertEquals("蓉湖清淤工程进入收尾阶段", field(posts.get(0), "title"));
        reply();
        List<Wenzheng_department_reply_item> answered = DepartmentReplyLoader.loadDepartmentReplies(context, "12", "0", messenger);
        assertEquals("茶园乡停水三天", field(answered.get(0), "title"));
        reply();
    }

    @Test
    public void rankingsAndHotTagsAreStored() {
        RankingLoader.loadRankings(context, messenger);
        assertEquals(1, reply().arg1);
        // With a null Messenger only the returned rows are used; they come from the call above.
        List<Wenzheng_ranking_item> rankings = RankingLoader.loadRankings(context, null);
        assertEquals(3, rankings.size());
        assertEquals("市交通运输局", field(rankings.get(0), "gov_name"));
        // The count is stored as a String, "1", not a number.
        assertEquals("1", field(rankings.get(0), "nums"));

        HotTagLoader.loadHotTags(context, messenger);
        assertEquals(1, reply().arg1);
        List<String> names = new ArrayList<>();
        for (Wenzheng_hot_tag_item tag : HotTagLoader.loadHotTags(context, null)) {
            names.add(field(tag, "tag_name"));
        }
        // containsAll ignores order and extra tags; the whole list is printed if the check fails.
        assertTrue(names.toString(), names.containsAll(List.of("交通", "供水", "教育")));
        // Runs whatever work the null-Messenger calls left queued. No reply is taken, since none
        // is expected without a Messenger.
        AppHost.runServices();
    }

    @Test
    public void listWithServerDownAnswersFromTheDatabase() throws Exception {
        // The first call runs with the server up, so its rows are in the database before the
        // outage.
        WenzhengListLoader.fetchList(context, "0", "0", "0", "0", messenger);
        assertEquals(1, reply().arg1);
        AppHost.setServerDown(true);
        try {
            List<Wenzheng_item> stored = WenzhengListLoader.fetchList(context, "0", "0", "0", "0", messenger);
            // The stored rows are still returned even though the request fails.
            assertTrue(stored.size() >= 2);
            // The failed request answers with arg1 -99.
            assertEquals(-99, reply().arg1);
        } finally {
            // AppHost's server state is shared, so it is restored even when an assert above fails.
            AppHost.setServerDown(false);
        }
    }
}
