/*
 * Lists the collected posts held by FavoriteRepository and keeps the list in step with them. load
 * reads the whole collection again on create, on every pull and on each local broadcast of the
 * refresh action, which the detail screen sends after it collects or removes a post; there is no
 * paging. The delete icon removes the row from items and from the repository at once, without a
 * reload. The receiver registered in onCreateView is unregistered in onDestroyView, so each view
 * creation has exactly one registration.
 */
package cn.com.elrotor.mobile.wxhn.news.xiangwen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import cn.com.elrotor.mobile.wxhn.base.BaseFragment;
import cn.com.elrotor.mobile.wxhn.navigation.NewsNavigator;
import cn.com.elrotor.mobile.wxhn.news.db.xiangwen.XW_shoucang;
import cn.com.elrotor.mobile.wxhn.news.xiangwen2.FavoriteRepository;
import cn.com.elrotor.xhncloud.xinfurong.R;
import cn.com.elrotor.xhncommon.tips.TipsController;
import cn.com.elrotor.xhncommon.tips.TipsView;
import cn.com.elrotor.xhncommon.util.OnViewItemClickListener;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的收藏: the collected posts, newest first (FavoriteRepository); a row opens its post and its
 * delete icon takes it out of the collection. The list reloads when a post is collected elsewhere.
 */
public class CollectFragment extends BaseFragment {

    private FavAdapter adapter;
    /**
     * Shared with FavAdapter, so it is cleared and refilled in place rather than replaced.
     */
    private List<XW_shoucang> items = new ArrayList<XW_shoucang>();
    private TipsView tipsView;
    private BroadcastReceiver refreshReceiver;

    public static CollectFragment newInstance() {
        return new CollectFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_xiangwen_my_list, container, false);
        pullListView = (PullToRefreshListView) contentView.findViewById(R.id.xiangwen_my_list);
        // This listener fires for a row's delete icon, and position indexes items directly.
        adapter = new FavAdapter(context, items, new OnViewItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Removes the row from the in-memory list first and passes the removed item's DID
                // to the repository, so both drop the same post without reading the collection
                // again.
                FavoriteRepository.removeFavorite(context, items.remove(position).getDID());
                adapter.notifyDataSetChanged();
                if (items.isEmpty()) {
                    // Deleting the last row shows the same empty picture that load shows.
                    tipsView.showEmpty(R.mipmap.bg_no_collection);
                }
            }
        });
        pullListView.setAdapter(adapter);
        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshBase refreshView) {
                load();
            }
        });
        pullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The id is used as the index because the list's position counts its header views.
                XW_shoucang item = items.get((int) id);
                NewsNavigator.openXiangWenDetail(context, String.valueOf(item.getDID()), item.getIsNews(), false);
            }
        });
        // The tips view only shows or hides the empty picture here, so it gets no retry listener.
        tipsView = new TipsController(context, pullListView, null);
        // Any broadcast of the action, whatever its extras, reloads the whole collection.
        refreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                load();
            }
        };
        LocalBroadcastManager.getInstance(context).registerReceiver(refreshReceiver,
                new IntentFilter("cn.com.elrotor.mobile.wxhn.refresh.xw.shoucang.list"));
        load();
        return contentView;
    }

    private void load() {
        // A null result is treated as an empty collection.
        List<XW_shoucang> favorites = FavoriteRepository.getFavorites(context);
        items.clear();
        if (favorites != null) {
            items.addAll(favorites);
        }
        adapter.notifyDataSetChanged();
        // Ends the pull spinner even when load was called from create or a broadcast rather than a
        // pull.
        pullListView.onRefreshComplete();
        if (items.isEmpty()) {
            tipsView.showEmpty(R.mipmap.bg_no_collection);
        } else {
            tipsView.hideEmpty();
        }
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in onCreateView; without it the receiver would outlive the
        // view and keep reloading into it.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(refreshReceiver);
        super.onDestroyView();
    }
}
