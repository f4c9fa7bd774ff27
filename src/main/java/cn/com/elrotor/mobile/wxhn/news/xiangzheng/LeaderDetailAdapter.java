/*
 * Supplies the two pages of the leader detail pager, both built for the same leader with search
 * hidden.
 */
package cn.com.elrotor.mobile.wxhn.news.xiangzheng;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import cn.com.elrotor.mobile.wxhn.news.db.xiangzheng.XZ_leader;

public class LeaderDetailAdapter extends FragmentStatePagerAdapter {
	private XZ_leader leader;

	public LeaderDetailAdapter(FragmentManager fm, XZ_leader leader) {
		super(fm);
		this.leader = leader;
	}

	@Override
	public int getCount() {
		return 2;
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment;
		if (position == 0) {
			fragment = new XiangzhengListFragment();
			Bundle bundle = new Bundle();
			bundle.putSerializable("dingyue_indicator", leader);
			bundle.putBoolean("show_search", false);
			fragment.setArguments(bundle);
		} else {
			fragment = new LLJSFragment();
			Bundle bundle = new Bundle();
			bundle.putSerializable("dingyue_indicator", leader);
			bundle.putBoolean("show_search", false);
			fragment.setArguments(bundle);
		}
		return fragment;
	}

}
