/*
 * Lists the subscribed channels of one level, city or county, and lets the user pick one to show.
 * onCreate collects the candidates from every column type, and onItemClick rewrites the noLogin
 * marks through SubscriptionManager. finish then tells other screens over a local broadcast, but
 * only when a pick was made.
 */
package cn.com.elrotor.mobile.wxhn.news.dingyue;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.com.elrotor.mobile.wxhn.base.BaseSwipeBackActivity;
import cn.com.elrotor.mobile.wxhn.news.common.DingyueUtils;
import cn.com.elrotor.mobile.wxhn.news.data.SubscriptionManager;
import cn.com.elrotor.mobile.wxhn.news.db.dingyue.Dingyue_list;
import cn.com.elrotor.xhncloud.xinfurong.R;
import cn.com.elrotor.xhncommon.net.PreferenceHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 城市频道选择: opened from a city channel's header, with isCity (市州) or isCounty (区县). The
 * chosen city's channel replaces the shown one of the same level.
 */
public class DingyueActivity extends BaseSwipeBackActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * 1 for cities, 2 for counties; compared with DingyueUtils.getCityLevel to filter both the
     * candidates and the shown channels that get replaced.
     */
    private int level;
    /**
     * Filled in step with the adapter's titles, so a list position is also an index into this
     * list.
     */
    private List<Dingyue_list> cities = new ArrayList<Dingyue_list>();
    /**
     * Set only by a pick, so leaving without one sends no broadcast.
     */
    private boolean hasChanged = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dingyue);
        // Only the isCounty extra is read: true gives 2, and missing or false gives 1.
        level = getIntent().getBooleanExtra("isCounty", false) ? 2 : 1;
        initCommonTitleBar(level == 2 ? "选择区县" : "选择城市", this);
        common_right.setVisibility(View.INVISIBLE);

        // The cities of this level not shown yet, type by type.
        List<String> titles = new ArrayList<String>();
        for (String type : PreferenceHelper.getColumnTypes(this)) {
            for (Dingyue_list city : SubscriptionManager.querySubscriptionsByType(this, type)) {
                if (DingyueUtils.getCityLevel(city) == level) {
                    cities.add(city);
                    titles.add(city.getTitle());
                }
            }
        }
        ListView listView = (ListView) findViewById(R.id.dingyue_city_list);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        List<Dingyue_list> shown = SubscriptionManager.queryAllSubscriptions(this);
        Dingyue_list city = cities.get(position);
        // noLogin 1 marks the picked city as shown; then every shown subscription with flag 0 at
        // this level is stored with noLogin 0.
        city.setNoLogin(1);
        SubscriptionManager.updateSubscription(this, city);
        for (Dingyue_list old : shown) {
            if (old.getFlag() == 0 && DingyueUtils.getCityLevel(old) == level) {
                old.setNoLogin(0);
                SubscriptionManager.updateSubscription(this, old);
            }
        }
        hasChanged = true;
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.common_left) {
            finish();
        }
    }

    @Override
    public void finish() {
        if (hasChanged) {
            // NewsIndicatorFragment listens for this action and reloads its tabs from the stored
            // subscriptions.
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("cn.com.elrotor.mobile.wxhn.dingyue.changed"));
        }
        super.finish();
    }
}
