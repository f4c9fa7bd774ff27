package cn.com.elrotor.mobile.wxhn.news.xiangwen;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.elrotor.mobile.wxhn.base.BaseSwipeBackActivity;
import cn.com.elrotor.mobile.wxhn.navigation.NewsNavigator;
import cn.com.elrotor.mobile.wxhn.news.db.xiangwen.XW_area;
import cn.com.elrotor.mobile.wxhn.news.db.xiangwen.XW_list;
import cn.com.elrotor.mobile.wxhn.news.xiangwen2.AreaApi;
import cn.com.elrotor.mobile.wxhn.news.xiangwen2.NewsListApi;
import cn.com.elrotor.mobile.wxhn.news.xiangwen2.XiangwenSearchLoader;
import cn.com.elrotor.xhncloud.xinfurong.R;
import cn.com.elrotor.xhncommon.tips.TipsController;
import cn.com.elrotor.xhncommon.tips.TipsView;
import cn.com.elrotor.xhncommon.util.ToastUtils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 全部向问: the posts of one type (XiangwenTypeConfig) and one area (AreaApi), each chosen in an
 * AreaPopupWindow, ten a page (NewsListApi); a searched word lists the posts that hold it instead
 * (XiangwenSearchLoader). A row opens its post.
 */
@SuppressWarnings("unchecked")
public class XiangWenListActivity extends BaseSwipeBackActivity implements View.OnClickListener, AreaSelectionListener {

    private static final int ANCHOR_TYPE = 0;
    private static final int ANCHOR_AREA = 1;

    private PullToRefreshListView pullListView;
    private TipsView tipsView;
    private XwListAdapter adapter;
    private List<XW_list> items = new ArrayList<XW_list>();
    private TextView typeText;
    private TextView areaText;
    private EditText searchEdit;

    private List<XW_area> types = XiangwenTypeConfig.createAllTypeAreas();
    private List<XW_area> areas = new ArrayList<XW_area>();
    private int typeIndex = 0;
    private int areaIndex = 0;
    private String keyword = "";
    private int pageIndex = 0;
    // Each request gets the next number, so the reply to one that a newer request replaced is dropped.
    private int requestCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xiangwen_list);
        initCommonTitleBar(getString(R.string.xiangwen_list_title), this);
        typeText = (TextView) findViewById(R.id.xiangwen_list_type);
        areaText = (TextView) findViewById(R.id.xiangwen_list_area);
        searchEdit = (EditText) findViewById(R.id.xiangwen_list_search_et);
        typeText.setText(types.get(0).getName());
        typeText.setOnClickListener(this);
        areaText.setOnClickListener(this);
        findViewById(R.id.xiangwen_list_search).setOnClickListener(this);

        pullListView = (PullToRefreshListView) findViewById(R.id.xiangwen_list_list);
        pullListView.setMode(PullToRefreshBase.Mode.BOTH);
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
                XW_list item = items.get((int) id);
                NewsNavigator.openXiangWenDetail(XiangWenListActivity.this, String.valueOf(item.getDID()),
                        String.valueOf(item.getIsNews()), false);
            }
        });
        adapter = new XwListAdapter(this, items);
        pullListView.setAdapter(adapter);
        tipsView = new TipsController(this, pullListView, new TipsController.OnRetryListener() {
            @Override
            public void onRetry() {
                pullListView.setRefreshing(true);
            }
        });

        setAreas(AreaApi.getAreas(this, new Messenger(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.arg1 == 1) {
                    setAreas((List<XW_area>) msg.getData().getParcelableArrayList("list").get(0));
                }
            }
        })));
        pullListView.setRefreshing(true);
    }

    /**
     * The area choices: all areas ("", no filter), then the forum's areas.
     */
    private void setAreas(List<XW_area> list) {
        XW_area all = new XW_area();
        all.setDID("");
        all.setName(getString(R.string.xiangwen_all_areas));
        areas = new ArrayList<XW_area>();
        areas.add(all);
        areas.addAll(list);
    }

    private void load(int page) {
        Messenger messenger = new Messenger(new ListHandler(++requestCount, page));
        if (keyword.isEmpty()) {
            List<XW_list> stored = NewsListApi.getNewsList(this, page, types.get(typeIndex).getDID(),
                    areas.get(areaIndex).getDID(), messenger);
            if (page == 0 && items.isEmpty()) {
                items.addAll(stored);
                adapter.notifyDataSetChanged();
            }
        } else {
            // Search pages count from 1.
            XiangwenSearchLoader.searchXiangwen(this, keyword, page + 1, messenger);
        }
    }

    /**
     * Shows the first page of what is now asked for.
     */
    private void reload() {
        items.clear();
        adapter.notifyDataSetChanged();
        pullListView.onRefreshComplete();
        pullListView.setRefreshing(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_left:
                finish();
                break;
            case R.id.xiangwen_list_type:
                new AreaPopupWindow(this, types, ANCHOR_TYPE, typeIndex, this).toggle(findViewById(R.id.xiangwen_list_filter));
                break;
            case R.id.xiangwen_list_area:
                new AreaPopupWindow(this, areas, ANCHOR_AREA, areaIndex, this).toggle(findViewById(R.id.xiangwen_list_filter));
                break;
            case R.id.xiangwen_list_search:
                keyword = searchEdit.getText().toString().trim();
                reload();
                break;
        }
    }

    @Override
    public void onItemSelected(int position, int pos) {
        if (position == ANCHOR_TYPE) {
            typeIndex = pos;
            typeText.setText(types.get(pos).getName());
        } else {
            areaIndex = pos;
            areaText.setText(areas.get(pos).getName());
        }
        // A filter leaves the search.
        keyword = "";
        searchEdit.setText("");
        reload();
    }

    @Override
    public void onDismiss(int position) {
    }

    /**
     * 1 or 0 carry the rows of the page asked for, 2 means no more pages, 3 nothing found, -1 and
     * -99 a failure with its text.
     */
    private class ListHandler extends Handler {
        private final int request;
        private final int page;

        ListHandler(int request, int page) {
            this.request = request;
            this.page = page;
        }

        @Override
        public void handleMessage(Message msg) {
            if (request != requestCount || isFinishing()) {
                return;
            }
            pullListView.onRefreshComplete();
            switch (msg.arg1) {
                case 0:
                case 1:
                    if (page == 0) {
                        items.clear();
                    }
                    items.addAll((List<XW_list>) msg.getData().getParcelableArrayList("list").get(0));
                    pageIndex = page;
                    adapter.notifyDataSetChanged();
                    tipsView.hideEmpty();
                    tipsView.hideLoadingFailed();
                    break;
                case 2:
                    ToastUtils.showToast(XiangWenListActivity.this, "没有更多了！");
                    break;
                default:
                    if (page == 0 && (msg.arg1 == 3 || items.isEmpty())) {
                        items.clear();
                        adapter.notifyDataSetChanged();
                        tipsView.showStatus(true, msg.arg1, (String) msg.obj);
                    } else {
                        ToastUtils.showToast(XiangWenListActivity.this, (String) msg.obj);
                    }
                    break;
            }
        }
    }
}
