/*
 * Hosts two child tabs, leaders and a news list, in one container, and switches between them by
 * hiding and showing child fragments. initViews wires the RadioGroup to switchTab, shows the
 * leaders tab first, and then loads the subscription that the news tab uses.
 */
package cn.com.elrotor.mobile.wxhn.news.xiangzheng;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.com.elrotor.mobile.wxhn.base.BaseFragment;
import cn.com.elrotor.mobile.wxhn.news.data.SubscriptionManager;
import cn.com.elrotor.mobile.wxhn.news.db.dingyue.Dingyue_list;
import cn.com.elrotor.xhncloud.xinfurong.R;

public class XiangzhengFragment extends BaseFragment {

	private RadioGroup tabGroup;
	private Fragment leaderFragment;
	private RadioButton leaderButton;
	private Fragment listFragment;
	private RadioButton newsButton;
	private Dingyue_list dingyueList;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The inflated view is reused so the child fragments are set up only once. It is detached
		// from any old parent before being returned, because a view can have only one parent.
		if (contentView == null) {

			contentView = inflater.inflate(R.layout.fragment_xiangzheng, container, false);

			initViews();
		}

		ViewGroup parent = (ViewGroup) contentView.getParent();
		if (parent != null) {
			parent.removeView(contentView);
		}
		return contentView;
	}

	private void initViews() {
		tabGroup = (RadioGroup) contentView.findViewById(R.id.rg_xiangzheng);
		leaderButton = (RadioButton) contentView.findViewById(R.id.rb_leader);
		newsButton = (RadioButton) contentView.findViewById(R.id.rb_news);
		tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
					case R.id.rb_leader:
						switchTab(0);
						break;
					case R.id.rb_news:
						switchTab(1);
						break;
					default:
						break;
				}
			}
		});
		switchTab(0);
		// This can run after switchTab(0) because only the news tab reads dingyueList, and that
		// tab is first created when rb_news is checked.
		dingyueList = SubscriptionManager.loadById(getActivity(), 2637);

	}

	public void switchTab(int index) {
		FragmentManager fm = getChildFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		// Child fragments are looked up by tag, so each is added only once and afterwards only
		// hidden or shown, which keeps its state across switches. An unknown index commits an
		// empty transaction.
		switch (index) {
			case 0:
				listFragment = fm.findFragmentByTag("TAG2");
				if (listFragment != null)
					transaction.hide(listFragment);

				leaderFragment = fm.findFragmentByTag("TAG1");
				if (leaderFragment == null) {
					leaderFragment = LeaderFragment.newInstance();
					transaction.add(R.id.xiangzheng_child_fragment, leaderFragment, "TAG1");
				}
				transaction.show(leaderFragment);
				break;
			case 1:
				leaderFragment = fm.findFragmentByTag("TAG1");
				if (leaderFragment != null)
					transaction.hide(leaderFragment);

				listFragment = fm.findFragmentByTag("TAG2");
				if (listFragment == null) {
					listFragment = new XiangzhengListFragment();
					// The news list gets the loaded subscription under "dingyue_indicator", with
					// search hidden.
					Bundle bundle = new Bundle();
					bundle.putSerializable("dingyue_indicator", dingyueList);
					bundle.putBoolean("show_search", false);
					listFragment.setArguments(bundle);
					transaction.add(R.id.xiangzheng_child_fragment, listFragment, "TAG2");
				}
				transaction.show(listFragment);
				break;
			default:
				break;
		}
		transaction.commit();
	}
}
