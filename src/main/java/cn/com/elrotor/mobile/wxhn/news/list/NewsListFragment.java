/*
 * Shows one channel's news as a page of the home pager. onCreate reads the channel from the
 * arguments, onCreateView builds the view and a NewsListController once and reuses both, and
 * onDestroy detaches the controller.
 */
package cn.com.elrotor.mobile.wxhn.news.list;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.elrotor.mobile.wxhn.base.BaseFragment;
import cn.com.elrotor.mobile.wxhn.news.common.NewsListController;
import cn.com.elrotor.mobile.wxhn.news.db.dingyue.Dingyue_list;
import cn.com.elrotor.xhncloud.xinfurong.R;

import java.io.Serializable;

/**
 * 新闻列表Fragment: one channel's list, driven by NewsListController.
 */
public class NewsListFragment extends BaseFragment {

    /**
     * Defaults used when the arguments carry no Dingyue_list: column id 0 and an empty banner id.
     */
    private String columnId = "0";
    private String lbo = "";
    private boolean showSearch;//是否展示搜索
    private NewsListController controller;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be set before the fragment is created; a null bundle would fail on the
        // next line.
        Bundle args = getArguments();
        // A channel gives its classid and banner id.
        Serializable serializableExtra = args.getSerializable("dingyue_indicator");
        if (serializableExtra instanceof Dingyue_list) {
            Dingyue_list channel = (Dingyue_list) serializableExtra;
            columnId = String.valueOf(channel.getClassid());
            lbo = channel.getLbo();
        }
        // Search shows unless the caller passes false.
        showSearch = args.getBoolean("show_search", true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_news_list, container, false);
            controller = new NewsListController(getActivity(), contentView, showSearch, columnId, lbo, 0);
        }
        // The kept view may still hang under the container of an earlier view, and a view with a
        // parent cannot be added again, so it is taken off first.
        ViewGroup parent = (ViewGroup) contentView.getParent();
        if (parent != null) {
            parent.removeView(contentView);
        }
        return contentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Replies that arrive after this are dropped by the controller.
        if (controller != null) {
            controller.detachContext();
        }
    }
}
