/*
 * The channel list is set by showChannels from three sources: the stored subscriptions on first
 * layout, a changed list from the server sync through channelHandler, and a re-query when a local
 * broadcast reports changes. Each update swaps the list the adapter reads, rebuilds every page and
 * refreshes the new-column mark. Opening the subscription centre sets a flag that the next
 * onResume uses to clear the new-column marks.
 */
package cn.com.elrotor.mobile.wxhn.news.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.elrotor.mobile.wxhn.base.BaseFragment;
import cn.com.elrotor.mobile.wxhn.news.data.SubscriptionManager;
import cn.com.elrotor.mobile.wxhn.news.db.dingyue.Dingyue_list;
import cn.com.elrotor.mobile.wxhn.news.dingyue.more.DingyueMoreActivity;
import cn.com.elrotor.mobile.wxhn.news.list.NewsListFragment;
import cn.com.elrotor.mobile.wxhn.news.xiangying.XiangyingFragment;
import cn.com.elrotor.mobile.wxhn.news.xiangzheng.XiangzhengFragment;
import cn.com.elrotor.mobile.wxhn.search.SearchActivity;
import cn.com.elrotor.xhncloud.xinfurong.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 新闻首页: one page per subscribed channel, under a tab strip, with the subscription centre and
 * search buttons beside it.
 */
public class NewsIndicatorFragment extends BaseFragment implements View.OnClickListener {

    /** The leaders' channel, shown by XiangzhengFragment instead of a news list. */
    private static final int XIANGZHENG_CHANNEL = 2637;
    /** The xiangying channel, shown by XiangyingFragment; the code gives it no id, so its title. */
    private static final String XIANGYING_CHANNEL = "乡音";

    private ViewPager viewPager;
    private View newIcon;
    private ChannelPagerAdapter pagerAdapter;
    /**
     * Read by the pager adapter on every call and replaced whole by showChannels.
     */
    private List<Dingyue_list> channels = new ArrayList<Dingyue_list>();
    private BroadcastReceiver receiver;
    /**
     * Set when the subscription centre is opened, cleared by the next onResume.
     */
    private boolean dingyueOpened = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view, pager, sync and receiver start once per fragment instance; later calls return
        // the same view.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_news_indicator, container, false);
            viewPager = (ViewPager) contentView.findViewById(R.id.news_viewpager);
            newIcon = contentView.findViewById(R.id.news_dingyue_new);
            contentView.findViewById(R.id.news_dingyue_more).setOnClickListener(this);
            contentView.findViewById(R.id.news_search).setOnClickListener(this);
            pagerAdapter = new ChannelPagerAdapter(getChildFragmentManager());
            viewPager.setAdapter(pagerAdapter);
            // The stored channels show at once; the server's reply replaces them when it differs.
            showChannels(SubscriptionManager.syncSubscriptions(getActivity(), new Messenger(channelHandler)));
            // Registered here and removed in onDestroy, so it lives as long as the fragment rather
            // than its view.
            registerReceiver();
        }
        // A reused view must leave its old parent before it can be returned again.
        ViewGroup parent = (ViewGroup) contentView.getParent();
        if (parent != null) {
            parent.removeView(contentView);
        }
        return contentView;
    }

    private void showChannels(List<Dingyue_list> list) {
        channels = list;
        // Since getItemPosition returns POSITION_NONE, this rebuilds every page against the new
        // list.
        pagerAdapter.notifyDataSetChanged();
        newIcon.setVisibility(SubscriptionManager.hasNewSubscriptions(getActivity()) ? View.VISIBLE : View.GONE);
    }

    /**
     * Built with the fragment, so it uses the Looper of the thread that creates the fragment and
     * exists before onCreateView hands it to the sync.
     */
    private Handler channelHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 1: the channels changed on the server; 0 same, 3 empty and -1 failed keep the stored ones.
            if (msg.arg1 == 1 && getActivity() != null) {
                // The list arrives wrapped as the first element of the "list" parcelable array
                // list.
                showChannels((List<Dingyue_list>) msg.getData().getParcelableArrayList("list").get(0));
            }
        }
    };

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.com.elrotor.mobile.wxhn.dingyue.changed");
        filter.addAction("cn.com.elrotor.mobile.wxhn.column.new");
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Subscriptions changed on another screen, or new columns came with a sync.
                showChannels(SubscriptionManager.queryAllSubscriptions(context));
            }
        };
        // A local broadcast reaches only receivers in this app process.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Back from the subscription centre, its new columns have been seen.
        if (dingyueOpened) {
            // Cleared first so later resumes, for example after search, leave the marks alone.
            dingyueOpened = false;
            SubscriptionManager.clearNewFlags(getActivity());
            newIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.news_dingyue_more:
                // Set before starting the activity, so onResume on return sees it.
                dingyueOpened = true;
                startActivity(new Intent(getActivity(), DingyueMoreActivity.class));
                break;
            case R.id.news_search:
                startActivity(new Intent(getActivity(), SearchActivity.class));
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // receiver is set only when the view was built, so this skips the unregister otherwise.
        if (receiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        }
    }

    private class ChannelPagerAdapter extends FragmentStatePagerAdapter {

        ChannelPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Dingyue_list channel = channels.get(position);
            // The id test runs before the title test, so a channel matching both gets
            // XiangzhengFragment.
            if (channel.getClassid() == XIANGZHENG_CHANNEL) {
                return new XiangzhengFragment();
            }
            if (XIANGYING_CHANNEL.equals(channel.getTitle())) {
                return new XiangyingFragment();
            }
            Fragment fragment = new NewsListFragment();
            Bundle bundle = new Bundle();
            // NewsListFragment reads the channel back from this key for its classid and lbo.
            bundle.putSerializable("dingyue_indicator", channel);
            bundle.putBoolean("show_search", true);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public int getCount() {
            return channels.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return channels.get(position).getTitle();
        }

        /**
         * Example: channels going from A, B, C to A, C drops the third page and rebuilds the first
         * two from the new list, so the second page shows C rather than a stale B.
         */
        @Override
        public int getItemPosition(Object object) {
            // The channels may have changed, so every page is rebuilt.
            return PagerAdapter.POSITION_NONE;
        }
    }
}
