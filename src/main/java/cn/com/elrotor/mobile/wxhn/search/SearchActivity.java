/*
 * Searches news by keyword and shows the results in a pull-to-refresh list. A tap on the search
 * button stores the trimmed word and asks for page 0. Pulling down and the tips view's retry also
 * ask for page 0, while pulling up asks for pageIndex + 1. search records the requested page and
 * sends the request through NewsSearchLoader. searchHandler applies the reply, moves pageIndex
 * forward only when a page of rows arrives, then ends the refresh and updates the tips view.
 */
package cn.com.elrotor.mobile.wxhn.search;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import cn.com.elrotor.mobile.wxhn.base.BaseSwipeBackActivity;
import cn.com.elrotor.mobile.wxhn.navigation.NewsNavigator;
import cn.com.elrotor.mobile.wxhn.news.common.DebouncedItemClickListener;
import cn.com.elrotor.mobile.wxhn.news.data.NewsSearchLoader;
import cn.com.elrotor.mobile.wxhn.news.db.News_list;
import cn.com.elrotor.mobile.wxhn.news.list.NewsListAdapter;
import cn.com.elrotor.xhncloud.xinfurong.R;
import cn.com.elrotor.xhncommon.tips.TipsController;
import cn.com.elrotor.xhncommon.tips.TipsView;
import cn.com.elrotor.xhncommon.util.ToastUtils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 新闻搜索: the typed word's results, page by page (pages count from 0); a row opens the item.
 */
public class SearchActivity extends BaseSwipeBackActivity implements View.OnClickListener {

    private EditText wordEdit;
    private PullToRefreshListView listView;
    private NewsListAdapter adapter;
    private List<News_list> newsList = new ArrayList<News_list>();
    private TipsView tipsHelper;
    /**
     * Changes only when the search button is tapped, so pulls and retry keep using the last
     * submitted word even if the box was edited since.
     */
    private String word = "";
    /**
     * The last page that loaded rows: after page 2 loads, a pull-up asks for 3. It does not move
     * on "no more" or on errors, so the next pull-up asks for the same page again.
     */
    private int pageIndex = 0;
    /**
     * The page of the latest request, read when a reply arrives. A value of 0 makes the reply
     * replace the list instead of appending to it.
     */
    private int requestPage = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        initCommonTitleBar("搜索", this);
        common_right.setVisibility(View.INVISIBLE);
        wordEdit = (EditText) findViewById(R.id.search_word);
        findViewById(R.id.search_button).setOnClickListener(this);

        listView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        // BOTH turns on pull-down and pull-up, which map to the two callbacks below.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                search(0);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                search(pageIndex + 1);
            }
        });
        adapter = new NewsListAdapter(this, newsList, null);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new DebouncedItemClickListener() {
            @Override
            public void onDebouncedItemClick(View view, long id) {
                // The id is checked against newsList first, so an id outside 0..size-1 opens
                // nothing.
                if ((int) id >= 0 && (int) id < newsList.size()) {
                    NewsNavigator.openItem(SearchActivity.this, newsList.get((int) id));
                }
            }
        });
        tipsHelper = new TipsController(this, listView, new TipsController.OnRetryListener() {
            @Override
            public void onRetry() {
                search(0);
            }
        });
    }

    private void search(int page) {
        // An empty word still ends a running pull, so the refresh header does not stay in its
        // refreshing state.
        if (TextUtils.isEmpty(word)) {
            listView.onRefreshComplete();
            ToastUtils.showToast(this, "请输入搜索关键字");
            return;
        }
        requestPage = page;
        NewsSearchLoader.requestNewsSearch(this, word, page, new Messenger(searchHandler));
    }

    private Handler searchHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.arg1) {
                case 1:
                    if (requestPage == 0) {
                        newsList.clear();
                    }
                    // The first element of the parcelable list is itself the page's list, hence
                    // get(0).
                    newsList.addAll((List<News_list>) msg.getData().getParcelableArrayList("list").get(0));
                    pageIndex = requestPage;
                    adapter.notifyDataSetChanged();
                    break;
                case 2:
                    ToastUtils.showToast(SearchActivity.this, "没有更多了！");
                    break;
                // 3 clears the list even on a pull-up, so an empty reply for a later page also
                // removes the earlier pages.
                case 3:
                    newsList.clear();
                    adapter.notifyDataSetChanged();
                    break;
                case -1:
                case -99:
                    ToastUtils.showToast(SearchActivity.this, (String) msg.obj);
                    break;
            }
            // Runs for every reply, errors included, so both pull headers always stop.
            listView.onRefreshComplete();
            // No results shows the empty view over the list.
            tipsHelper.showStatus(newsList.size() == 0, msg.arg1, (String) msg.obj);
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_left:
                finish();
                break;
            case R.id.search_button:
                // Trimmed, so "  " becomes empty and search refuses it with a toast.
                word = wordEdit.getText().toString().trim();
                search(0);
                break;
        }
    }
}
