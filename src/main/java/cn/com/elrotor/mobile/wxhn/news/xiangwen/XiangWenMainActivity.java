package cn.com.elrotor.mobile.wxhn.news.xiangwen;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RadioGroup;

import cn.com.elrotor.mobile.wxhn.base.BaseSwipeBackActivity;
import cn.com.elrotor.mobile.wxhn.navigation.NewsNavigator;
import cn.com.elrotor.mobile.wxhn.news.db.xiangwen.XW_jzxd;
import cn.com.elrotor.mobile.wxhn.news.db.xiangwen.XW_main;
import cn.com.elrotor.mobile.wxhn.news.db.xiangwen.XW_mzjb;
import cn.com.elrotor.mobile.wxhn.news.xiangwen2.NoteListApi;
import cn.com.elrotor.mobile.wxhn.news.xiangwen2.XiangwenListLoader;
import cn.com.elrotor.mobile.wxhn.news.xiangwen2.XiangwenNewsLoader;
import cn.com.elrotor.xhncloud.xinfurong.R;
import cn.com.elrotor.xhncommon.tips.TipsController;
import cn.com.elrotor.xhncommon.tips.TipsView;
import cn.com.elrotor.xhncommon.util.OnViewItemClickListener;
import cn.com.elrotor.xhncommon.util.ToastUtils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 向问首页: the forum's home feed and its two hot lists (HotListType), one list at a time.
 * MainActivity opens it on the jump.to.xw broadcast. A row opens its post, a row's write icon the
 * post with its comments; the feed's last row leads to XiangWenListActivity.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class XiangWenMainActivity extends BaseSwipeBackActivity implements View.OnClickListener {

    private static final int REQUEST_WRITE = 1;

    private PullToRefreshListView pullListView;
    private TipsView tipsView;
    private BaseAdapter adapter;
    private List items = new ArrayList();

    // null while the home feed shows
    private HotListType hotType;
    private int pageIndex = 0;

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
                showList(checkedId == R.id.xiangwen_main_jzxd ? HotListType.TYPE_JZXD
                        : checkedId == R.id.xiangwen_main_mzjb ? HotListType.TYPE_MZJB : null);
            }
        });
        pullListView = (PullToRefreshListView) findViewById(R.id.xiangwen_main_list);
        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                load(0);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                load(pageIndex + 1);
            }
        });
        pullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openPost((int) id, false);
            }
        });
        tipsView = new TipsController(this, pullListView, new TipsController.OnRetryListener() {
            @Override
            public void onRetry() {
                pullListView.setRefreshing(true);
            }
        });
        showList(null);
    }

    /**
     * Shows the home feed (null) or a hot list: the stored rows at once, then the server's.
     */
    private void showList(HotListType type) {
        hotType = type;
        items = new ArrayList();
        pageIndex = 0;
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
        pullListView.onRefreshComplete();
        pullListView.setRefreshing(true);
    }

    private void load(int page) {
        Messenger messenger = new Messenger(new ListHandler(hotType, page));
        List stored;
        if (hotType == null) {
            stored = XiangwenNewsLoader.requestList(this, messenger);
        } else if (hotType == HotListType.TYPE_JZXD) {
            stored = NoteListApi.getNoteList(this, page, messenger);
        } else {
            stored = XiangwenListLoader.loadPage(this, page, messenger);
        }
        if (page == 0 && items.isEmpty() && stored != null) {
            items.addAll(stored);
            adapter.notifyDataSetChanged();
        }
    }

    private void openPost(int position, boolean openComments) {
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
                startActivityForResult(new Intent(this, WriteActivity.class), REQUEST_WRITE);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A published post shows in the lists at once.
        if (requestCode == REQUEST_WRITE && resultCode == RESULT_OK) {
            pullListView.setRefreshing(true);
        }
    }

    /**
     * One list's reply: 1 or 0 carry the rows of the page asked for, 2 means no more pages, 3 an
     * empty list, -1 and -99 a failure with its text. Replies for a list no longer shown are dropped.
     */
    private class ListHandler extends Handler {
        private final HotListType type;
        private final int page;

        ListHandler(HotListType type, int page) {
            this.type = type;
            this.page = page;
        }

        @Override
        public void handleMessage(Message msg) {
            if (type != hotType || isFinishing()) {
                return;
            }
            pullListView.onRefreshComplete();
            switch (msg.arg1) {
                case 0:
                case 1:
                    if (page == 0) {
                        items.clear();
                    }
                    items.addAll((List) msg.getData().getParcelableArrayList("list").get(0));
                    pageIndex = page;
                    adapter.notifyDataSetChanged();
                    tipsView.hideEmpty();
                    tipsView.hideLoadingFailed();
                    break;
                case 2:
                    ToastUtils.showToast(XiangWenMainActivity.this, "没有更多了！");
                    break;
                default:
                    if (page == 0 && (msg.arg1 == 3 || items.isEmpty())) {
                        items.clear();
                        adapter.notifyDataSetChanged();
                        tipsView.showStatus(true, msg.arg1, (String) msg.obj);
                    } else {
                        ToastUtils.showToast(XiangWenMainActivity.this, (String) msg.obj);
                    }
                    break;
            }
        }
    }
}
