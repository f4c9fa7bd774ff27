/*
 * Switches one pull list between the home feed and two hot lists, each with its own adapter and
 * loader, while BasePageListActivity handles the paging. showList swaps in a fresh items list and
 * adapter, then starts a pull down. load picks the loader from hotType and shows its stored rows
 * if nothing is shown yet; the reply is applied by a ListHandler only if hotType has not changed
 * in the meantime. openPost reads the DID and isNews from whichever row type the list holds.
 */
package cn.com.elrotor.mobile.wxhn.news.xiangwen;

import android.content.Intent;
import android.os.Bundle;
import android.os.Messenger;
import android.view.View;
import android.widget.RadioGroup;

import cn.com.elrotor.mobile.wxhn.navigation.NewsNavigator;
import cn.com.elrotor.mobile.wxhn.news.db.xiangwen.XW_jzxd;
import cn.com.elrotor.mobile.wxhn.news.db.xiangwen.XW_main;
import cn.com.elrotor.mobile.wxhn.news.db.xiangwen.XW_mzjb;
import cn.com.elrotor.mobile.wxhn.news.xiangwen2.NoteListApi;
import cn.com.elrotor.mobile.wxhn.news.xiangwen2.XiangwenListLoader;
import cn.com.elrotor.mobile.wxhn.news.xiangwen2.XiangwenNewsLoader;
import cn.com.elrotor.xhncloud.xinfurong.R;
import cn.com.elrotor.xhncommon.util.OnViewItemClickListener;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

/**
 * 向问首页: the forum's home feed and its two hot lists (HotListType), one list at a time.
 * MainActivity opens it on the jump.to.xw broadcast. A row opens its post, a row's write icon the
 * post with its comments; the feed's last row leads to XiangWenListActivity.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class XiangWenMainActivity extends BasePageListActivity implements View.OnClickListener {

    // Request code for the write screen, checked in onActivityResult.
    private static final int REQUEST_WRITE = 1;

    // null while the home feed shows
    private HotListType hotType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xiangwen_main);
        initCommonTitleBar(getString(R.string.xiangwen_main_title), this);
        findViewById(R.id.xiangwen_main_my).setOnClickListener(this);
        findViewById(R.id.xiangwen_main_write).setOnClickListener(this);
        ((RadioGroup) findViewById(R.id.xiangwen_main_tabs)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any other checked id maps to null, which means the home feed.
                showList(checkedId == R.id.xiangwen_main_jzxd ? HotListType.TYPE_JZXD
                        : checkedId == R.id.xiangwen_main_mzjb ? HotListType.TYPE_MZJB : null);
            }
        });
        initPullList(R.id.xiangwen_main_list);
        showList(null);
    }

    /**
     * Shows the home feed (null) or a hot list: the stored rows at once, then the server's.
     */
    private void showList(HotListType type) {
        hotType = type;
        // A fresh list with pageIndex 0, so the new adapter starts empty and load can show the
        // stored rows.
        items = new ArrayList();
        pageIndex = 0;
        // A row's write icon opens the post at its comments, using the position the adapter
        // reports.
        OnViewItemClickListener writeListener = new OnViewItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                openPost(position, true);
            }
        };
        if (type == null) {
            adapter = new XiangWenListAdapter(this, items, writeListener);
        } else if (type == HotListType.TYPE_JZXD) {
            adapter = new JzxdAdapter(this, items, writeListener);
        } else {
            adapter = new HotMzjbAdapter(this, items, writeListener);
        }
        // The feed is a single page; the hot lists load further pages on a pull up.
        pullListView.setMode(type == null ? PullToRefreshBase.Mode.PULL_FROM_START : PullToRefreshBase.Mode.BOTH);
        pullListView.setAdapter(adapter);
        // Ends the previous list's refresh so that the new one can start and call load(0).
        pullListView.onRefreshComplete();
        pullListView.setRefreshing(true);
    }

    @Override
    protected void load(int page) {
        // The handler records which list made the request, so a reply arriving after a tab switch
        // is dropped.
        Messenger messenger = new Messenger(new ListHandler(hotType, page));
        List stored;
        if (hotType == null) {
            // The feed loader takes no page number, so every load asks for the same feed.
            stored = XiangwenNewsLoader.requestList(this, messenger);
        } else if (hotType == HotListType.TYPE_JZXD) {
            stored = NoteListApi.getNoteList(this, page, messenger);
        } else {
            stored = XiangwenListLoader.loadPage(this, page, messenger);
        }
        // Stored rows appear only for a first page into an empty list; a null return shows nothing
        // until the reply arrives.
        if (page == 0 && items.isEmpty() && stored != null) {
            items.addAll(stored);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void openItem(int position) {
        openPost(position, false);
    }

    private void openPost(int position, boolean openComments) {
        // An index outside items opens nothing.
        if (position < 0 || position >= items.size()) {
            return;
        }
        Object item = items.get(position);
        int did;
        int isNews;
        if (item instanceof XW_main) {
            did = ((XW_main) item).getDID();
            isNews = ((XW_main) item).getIsNews();
        } else if (item instanceof XW_jzxd) {
            did = ((XW_jzxd) item).getDID();
            isNews = ((XW_jzxd) item).getIsNews();
        } else {
            did = ((XW_mzjb) item).getDID();
            isNews = ((XW_mzjb) item).getIsNews();
        }
        NewsNavigator.openXiangWenDetail(this, String.valueOf(did), String.valueOf(isNews), openComments);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_left:
                finish();
                break;
            case R.id.xiangwen_main_my:
                startActivity(new Intent(this, XiangWenMyActivity.class));
                break;
            case R.id.xiangwen_main_write:
                // Started for a result so that a published post can refresh the list.
                startActivityForResult(new Intent(this, WriteActivity.class), REQUEST_WRITE);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A published post shows in the lists at once.
        if (requestCode == REQUEST_WRITE && resultCode == RESULT_OK) {
            // Re-runs the pull down for whichever list is currently shown.
            pullListView.setRefreshing(true);
        }
    }

    /**
     * Drops the replies for a list no longer shown.
     */
    private class ListHandler extends PageHandler {
        /**
         * The list this request was made for; null stands for the home feed.
         */
        private final HotListType type;

        ListHandler(HotListType type, int page) {
            super(page);
            this.type = type;
        }

        @Override
        protected boolean isCurrent() {
            // Matches only when the same list is still shown, or when the feed is shown on both
            // sides.
            return type == hotType;
        }
    }
}
