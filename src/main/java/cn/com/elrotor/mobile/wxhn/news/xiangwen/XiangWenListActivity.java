/*
 * Lists posts page by page through BasePageListActivity in one of two modes, chosen by keyword. An
 * empty keyword sends the type and area filters to NewsListApi; otherwise the search loader is
 * used. Changing a filter or searching calls reload, which clears the rows and starts a pull down,
 * so load(0) runs with the new state. Every load numbers its request, and its ListHandler compares
 * that number with requestCount, so only the newest reply is applied. The area choices start from
 * AreaApi's immediate return and may be replaced when the server answers.
 */
package cn.com.elrotor.mobile.wxhn.news.xiangwen;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.elrotor.mobile.wxhn.navigation.NewsNavigator;
import cn.com.elrotor.mobile.wxhn.news.db.xiangwen.XW_area;
import cn.com.elrotor.mobile.wxhn.news.db.xiangwen.XW_list;
import cn.com.elrotor.mobile.wxhn.news.xiangwen2.AreaApi;
import cn.com.elrotor.mobile.wxhn.news.xiangwen2.NewsListApi;
import cn.com.elrotor.mobile.wxhn.news.xiangwen2.XiangwenSearchLoader;
import cn.com.elrotor.xhncloud.xinfurong.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

/**
 * 全部向问: the posts of one type (XiangwenTypeConfig) and one area (AreaApi), each chosen in an
 * AreaPopupWindow, ten a page (NewsListApi); a searched word lists the posts that hold it instead
 * (XiangwenSearchLoader). A row opens its post.
 */
@SuppressWarnings("unchecked")
public class XiangWenListActivity extends BasePageListActivity implements View.OnClickListener, AreaSelectionListener {

    /**
     * These tell the shared AreaPopupWindow callback which filter a choice belongs to.
     */
    private static final int ANCHOR_TYPE = 0;
    private static final int ANCHOR_AREA = 1;

    private TextView typeText;
    private TextView areaText;
    private EditText searchEdit;

    /**
     * Type choices come from a fixed config, and index 0 is shown at start.
     */
    private List<XW_area> types = XiangwenTypeConfig.createAllTypeAreas();
    /**
     * Rebuilt whole by setAreas, always with the all-areas entry at index 0.
     */
    private List<XW_area> areas = new ArrayList<XW_area>();
    private int typeIndex = 0;
    private int areaIndex = 0;
    /**
     * Empty means browsing by filters; any other value switches load to search.
     */
    private String keyword = "";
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

        // initPullList has to run before setMode and setAdapter, since it is what finds
        // pullListView.
        initPullList(R.id.xiangwen_list_list);
        pullListView.setMode(PullToRefreshBase.Mode.BOTH);
        adapter = new XwListAdapter(this, items);
        pullListView.setAdapter(adapter);

        // AreaApi's immediate return fills the choices now, and a success reply (arg1 1) replaces
        // them later.
        setAreas(AreaApi.getAreas(this, new Messenger(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.arg1 == 1) {
                    setAreas((List<XW_area>) msg.getData().getParcelableArrayList("list").get(0));
                }
            }
        })));
        // Starts the first load through the pull-down path.
        pullListView.setRefreshing(true);
    }

    /**
     * The area choices: all areas ("", no filter), then the forum's areas.
     */
    private void setAreas(List<XW_area> list) {
        // The all-areas entry has an empty DID, and that is what NewsListApi receives as the area
        // when it is chosen.
        XW_area all = new XW_area();
        all.setDID("");
        all.setName(getString(R.string.xiangwen_all_areas));
        // A new list is built, so a popup already made over the old list is not changed underneath
        // it.
        areas = new ArrayList<XW_area>();
        areas.add(all);
        areas.addAll(list);
    }

    @Override
    protected void load(int page) {
        // The pre-increment makes this the newest request, so every earlier ListHandler now fails
        // isCurrent.
        Messenger messenger = new Messenger(new ListHandler(++requestCount, page));
        if (keyword.isEmpty()) {
            List<XW_list> stored = NewsListApi.getNewsList(this, page, types.get(typeIndex).getDID(),
                    areas.get(areaIndex).getDID(), messenger);
            // Stored rows are shown only when the first page is asked for and nothing is shown
            // yet; the server's reply then replaces them.
            if (page == 0 && items.isEmpty()) {
                items.addAll(stored);
                adapter.notifyDataSetChanged();
            }
        } else {
            // Search pages count from 1.
            XiangwenSearchLoader.searchXiangwen(this, keyword, page + 1, messenger);
        }
    }

    @Override
    protected void openItem(int position) {
        // position is the row id from the base listener, used as an index into items.
        XW_list item = (XW_list) items.get(position);
        NewsNavigator.openXiangWenDetail(this, String.valueOf(item.getDID()), String.valueOf(item.getIsNews()), false);
    }

    /**
     * Shows the first page of what is now asked for.
     */
    private void reload() {
        // Clearing first lets load show the stored first page, and lets a failed reply show the
        // tips over an empty list.
        items.clear();
        adapter.notifyDataSetChanged();
        // Ends any running refresh so that setRefreshing(true) starts a new one, which calls
        // load(0).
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
                // Both popups anchor on the filter bar and report back through onItemSelected with
                // their anchor constant.
                new AreaPopupWindow(this, types, ANCHOR_TYPE, typeIndex, this).toggle(findViewById(R.id.xiangwen_list_filter));
                break;
            case R.id.xiangwen_list_area:
                new AreaPopupWindow(this, areas, ANCHOR_AREA, areaIndex, this).toggle(findViewById(R.id.xiangwen_list_filter));
                break;
            case R.id.xiangwen_list_search:
                // A blank entry trims to empty and returns the list to filter mode.
                keyword = searchEdit.getText().toString().trim();
                reload();
                break;
        }
    }

    @Override
    public void onItemSelected(int anchorIndex, int position) {
        // For example, picking the third area calls this with ANCHOR_AREA and 2, so areaIndex
        // becomes 2 and the list reloads.
        if (anchorIndex == ANCHOR_TYPE) {
            typeIndex = position;
            typeText.setText(types.get(position).getName());
        } else {
            areaIndex = position;
            areaText.setText(areas.get(position).getName());
        }
        // A filter leaves the search.
        keyword = "";
        searchEdit.setText("");
        reload();
    }

    /**
     * Closing a popup needs no action here.
     */
    @Override
    public void onDismiss(int anchorIndex) {
    }

    /**
     * Drops the reply to a request that a newer one replaced.
     */
    private class ListHandler extends PageHandler {
        /**
         * The value of requestCount when this request was made.
         */
        private final int request;

        ListHandler(int request, int page) {
            super(page);
            this.request = request;
        }

        @Override
        protected boolean isCurrent() {
            return request == requestCount;
        }
    }
}
