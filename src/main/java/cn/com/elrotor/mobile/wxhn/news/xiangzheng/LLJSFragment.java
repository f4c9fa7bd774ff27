/*
 * Shows one leader's introduction as HTML text, in a fragment whose view is inflated once and then
 * reused. onCreate reads the leader from the fragment arguments. The first onCreateView asks
 * NewsDetailLoader for the detail and draws whatever it returns at once. A DetailHandler later
 * draws the first detail of the reply into the same TextView.
 */
package cn.com.elrotor.mobile.wxhn.news.xiangzheng;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.elrotor.mobile.wxhn.base.BaseFragment;
import cn.com.elrotor.mobile.wxhn.news.db.News_detail;
import cn.com.elrotor.mobile.wxhn.news.db.xiangzheng.XZ_leader;
import cn.com.elrotor.mobile.wxhn.news.detail.NewsDetailLoader;
import cn.com.elrotor.xhncloud.xinfurong.R;
import cn.com.elrotor.xhncommon.util.ToastUtils;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 履历介绍: the introduction of the leader in the "dingyue_indicator" argument, loaded by
 * NewsDetailLoader (get_leader_info); the stored one shows at once.
 */
public class LLJSFragment extends BaseFragment {

	private XZ_leader leader;
	private TextView introText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must be set before onCreateView, which reads its did and classID for the request.
		leader = (XZ_leader) getArguments().getSerializable("dingyue_indicator");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The request runs only on first inflation. Later calls reuse the view and do not reload
		// it.
		if (contentView == null) {
			contentView = inflater.inflate(R.layout.fragment_lljs, container, false);
			introText = (TextView) contentView.findViewById(R.id.tv_lljs);
			showDetail(NewsDetailLoader.loadNewsDetail(getActivity(), leader.getDid(), leader.getClassID(), "0",
					new Messenger(new DetailHandler(this))));
		}
		ViewGroup parent = (ViewGroup) contentView.getParent();
		// The kept view may still sit in its old parent, and it has to leave that parent before it
		// can be returned again.
		if (parent != null) {
			parent.removeView(contentView);
		}
		return contentView;
	}

	private void showDetail(News_detail detail) {
		// Html.fromHtml turns the content markup into styled text. A null detail or null content
		// leaves the text already shown.
		if (detail != null && detail.Content != null) {
			introText.setText(Html.fromHtml(detail.Content));
		}
	}

	/**
	 * 1 and 0 carry the stored introduction; failures show their message.
	 */
	private static class DetailHandler extends Handler {
		WeakReference<LLJSFragment> fragmentRef;

		DetailHandler(LLJSFragment fragment) {
			fragmentRef = new WeakReference<LLJSFragment>(fragment);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			LLJSFragment fragment = fragmentRef.get();
			// Replies that arrive after the fragment is detached are dropped.
			if (fragment == null || fragment.getActivity() == null) {
				return;
			}
			if (msg.arg1 == 1 || msg.arg1 == 0) {
				List<News_detail> list = (List<News_detail>) msg.getData().getParcelableArrayList("list").get(0);
				// An empty list keeps whatever text is already shown.
				if (list.size() > 0) {
					fragment.showDetail(list.get(0));
				}
			} else {
				ToastUtils.showToast(fragment.getActivity(), (String) msg.obj);
			}
		}
	}
}
