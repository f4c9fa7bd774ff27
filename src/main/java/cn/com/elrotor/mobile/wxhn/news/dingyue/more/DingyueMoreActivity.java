/*
 * Shows the subscription center as two linked lists: categories from SubscriptionManager, and the
 * channels of the selected category beside them. Each load refills parents, and updateViews either
 * creates both adapters on the first non-empty load or pushes new lists into them afterwards,
 * using selectedIndex to pick the child list. Subscribe button binds and clicks run through
 * subscribeCallback, which writes the change through SubscriptionManager and reloads on success.
 * Any successful change, made here or reported back from another screen, sets hasChanged so that
 * finish() sends a local broadcast.
 */
package cn.com.elrotor.mobile.wxhn.news.dingyue.more;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ViewFlipper;

import cn.com.elrotor.mobile.wxhn.base.BaseSwipeBackActivity;
import cn.com.elrotor.mobile.wxhn.news.data.SubscriptionManager;
import cn.com.elrotor.mobile.wxhn.news.db.dingyue.Dingyue_list;
import cn.com.elrotor.mobile.wxhn.news.db.dingyue.Dingyue_parent;
import cn.com.elrotor.mobile.wxhn.search.SearchActivity;
import cn.com.elrotor.xhncloud.xinfurong.R;
import cn.com.elrotor.xhncommon.net.AppConstants;
import cn.com.elrotor.xhncommon.tips.TipsController;
import cn.com.elrotor.xhncommon.tips.TipsView;
import cn.com.elrotor.xhncommon.util.FontTextView;
import cn.com.elrotor.xhncommon.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class DingyueMoreActivity.
 * 订阅中心
 */
public class DingyueMoreActivity extends BaseSwipeBackActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private LayoutInflater inflater;

    private ImageView leftButton;
    private ImageButton rightButton;
    private FontTextView centerTitle;

    private LocalBroadcastManager broadcastManager;

    private LinearLayout listLayout;
    private ListView parentList;
    private ViewFlipper childFlipper;
    private ListView childList;
    private TipsView tipsView;
    /**
     * Starts empty rather than null, so updateViews shows the empty tip if the first load returns
     * nothing.
     */
    private List<Dingyue_parent> parents = new ArrayList<Dingyue_parent>();
    private ParentListAdapter parentAdapter;
    private ChildListAdapter childAdapter;

    /**
     * Index into parents of the highlighted category; it is kept across reloads so the same
     * category's channels stay on screen.
     */
    private int selectedIndex = 0;

    /**
     * Set when a subscription changes on this screen, or when request REQUEST_CODE_COMMENT or
     * REQUEST_CODE_SEARCH returns successfully. finish() reads it to decide whether to send the
     * change broadcast.
     */
    private boolean hasChanged = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dingyue_more);
        inflater = LayoutInflater.from(this);

        broadcastManager = LocalBroadcastManager.getInstance(this);

        // initViews must run before loadDingyue, since updateViews needs listLayout, tipsView and
        // both lists.
        initViews();

        loadDingyue();
    }

    private void initViews() {
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            // initCommonTopBar assigns leftButton and rightButton, so it has to run before their
            // listeners are set below.
            initCommonTopBar(title);
        } else {
            initCommonTopBar("示例平台·内容共享");
        }
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);

        listLayout = (LinearLayout) findViewById(R.id.activity_dingyue_list_layout);
        parentList = (ListView) findViewById(R.id.dingyue_parent_list);
        childFlipper = (ViewFlipper) findViewById(R.id.vf_child_list);
        childList = (ListView) findViewById(R.id.dingyue_child_list);
        // Lets the button inside each channel row take focus and clicks while the row sits in a
        // ListView.
        childList.setItemsCanFocus(true);

        // Retry repeats the same load, reading the categories again from SubscriptionManager.
        tipsView = new TipsController(this, listLayout, new TipsController.OnRetryListener() {
            @Override
            public void onRetry() {
                loadDingyue();
            }
        });
    }

    public void initCommonTopBar(String title) {
        leftButton = (ImageView) findViewById(R.id.common_left);
        rightButton = (ImageButton) findViewById(R.id.common_right);
        rightButton.setVisibility(View.INVISIBLE);
        centerTitle = (FontTextView) findViewById(R.id.common_center);
        centerTitle.setText(title);
    }

    private void loadDingyue() {
        List<Dingyue_parent> results = SubscriptionManager.getSubscriptionParents(this);
        // An empty result keeps the previous list; with none, the empty tip shows.
        if (results.size() > 0) {
            this.parents = results;
        }
        updateViews();
    }

    private void updateViews() {
        // Example: a first call with three categories creates both adapters for selectedIndex 0; a
        // later reload after a subscription reuses them, replacing their lists and redrawing both.
        if (parents != null && parents.size() > 0) {
            listLayout.setVisibility(View.VISIBLE);
            tipsView.hideLoading();

            if (parentAdapter != null) {
                parentAdapter.setParents(parents);
                childAdapter.setItems(parents.get(selectedIndex).getChildList());
            } else {
                parentAdapter = new ParentListAdapter(this, parents);
                // Set before the adapter is attached so the first draw already highlights the
                // selected category.
                parentAdapter.setSelectedIndex(selectedIndex);
                parentList.setAdapter(parentAdapter);
                parentList.setOnItemClickListener(this);

                childAdapter = new ChildListAdapter(this, parents.get(selectedIndex).getChildList(), subscribeCallback, childFlipper);
                childList.setAdapter(childAdapter);
                // Both lists share this listener, but onItemClick acts only on the category list;
                // channel rows respond through their button instead.
                childList.setOnItemClickListener(this);
            }
        } else {
            listLayout.setVisibility(View.GONE);
            tipsView.showEmpty();
        }
    }

    @Override
    public void finish() {
        // Because the broadcast is sent here, any path that calls finish(), such as the left
        // button, tells listeners the subscriptions changed.
        if (hasChanged) {
            //发送广播
            Intent bdIntent = new Intent("cn.com.elrotor.mobile.wxhn.dingyue.changed");
            broadcastManager.sendBroadcast(bdIntent);
        }
        super.finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_left:
                finish();
                break;
            case R.id.common_right:
                startActivity(new Intent(this, SearchActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.dingyue_parent_list:
                // Example: clicking category 2 stores index 2, rehighlights that row and loads its
                // channels into the existing child adapter, which also switches the flipper.
                selectedIndex = position;
                Dingyue_parent currentParent = parents.get(selectedIndex);

                if (parentAdapter != null) {
                    parentAdapter.setSelectedIndex(selectedIndex);
                    // setSelectedIndex does not redraw by itself, so the refresh is requested
                    // here.
                    parentAdapter.notifyDataSetChanged();
                }

                if (childAdapter != null) {
                    childAdapter.setItems(parents.get(selectedIndex).getChildList());
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Either returning screen may have changed subscriptions, so the list is reread and the
        // change is noted for finish().
        if ((requestCode == AppConstants.REQUEST_CODE_COMMENT && resultCode == RESULT_OK)
                || (requestCode == AppConstants.REQUEST_CODE_SEARCH && resultCode == RESULT_OK)) {
            hasChanged = true;
            loadDingyue();
        }
    }

    /**
     * Runs with isClicked false on each row bind to paint the button, and with true on a button
     * click to toggle the subscription.
     */
    private SubscribeCallback subscribeCallback = new SubscribeCallback() {
        @Override
        public void onSubscribeClick(ChildListAdapter.ChildViewHolder holder, Dingyue_list entity, boolean isClicked) {
            int noLogin = entity.getNoLogin();  //用此字段标识订阅状态.0未订阅 1已订阅
            // Flag 0 rows can be toggled; flag 1 rows always show as subscribed, and clicking one
            // only shows a toast.
            switch (entity.getFlag()) {
                case 0:
                    holder.subscribeButton.setVisibility(View.VISIBLE);
                    holder.subscribeButton.setEnabled(true);
                    if (noLogin == 0) {
                        holder.subscribeButton.setText("订阅");
                        holder.subscribeButton.setBackgroundResource(R.drawable.dingyue_more_child_button_bg_yes);
                    } else if (noLogin == 1) {
                        holder.subscribeButton.setText("已订阅");
                        holder.subscribeButton.setBackgroundResource(R.drawable.dingyue_more_child_button_bg_no);
                    }
                    // The text set above shows the state before the click; the row is repainted
                    // once loadDingyue rebinds it.
                    if (isClicked) {
                        // The entity is toggled before saving: for noLogin 1 it becomes 0, and is
                        // set back to 1 below if the update returns 0 or -1.
                        entity.setNoLogin(noLogin == 1 ? 0 : 1);
                        int result = SubscriptionManager.updateSubscription(DingyueMoreActivity.this,entity);
                        if (result == 1) {//订阅更改成功
                            if(entity.getNoLogin() == 0){
                                // The toast follows the new state: 0 means just unsubscribed,
                                // otherwise just subscribed.
                                ToastUtils.showImageToast(mContext, R.mipmap.icon_unsubscription);
                            }else {
                                ToastUtils.showImageToast(mContext, R.mipmap.icon_subscription);
                            }
                            hasChanged = true;
                            // Reloading fetches the categories again and replaces the child list,
                            // so the row is rebound with the saved state.
                            loadDingyue();
                        } else if (result == 0) {
                            entity.setNoLogin(noLogin);//操作没有成功就恢复状态
                            ToastUtils.showToast(mContext, "操作失败");
                        } else if (result == -1) {//订阅频道不能少于5个
                            entity.setNoLogin(noLogin);//恢复状态
                            ToastUtils.showToast(mContext, "至少保留五个订阅频道");
                        }
                    }
                    break;
                case 1:
                    holder.subscribeButton.setText("已订阅");
                    holder.subscribeButton.setBackgroundResource(R.drawable.dingyue_more_child_button_bg_no);
                    if (isClicked) {
                        ToastUtils.showToast(mContext, "该频道为默认频道,不能取消订阅");
                    }
                    break;
            }
        }
    };
}
