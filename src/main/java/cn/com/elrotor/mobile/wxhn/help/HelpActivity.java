/*
 * Shows a full-screen, swipeable tutorial of four images, one HelpFragment per page. Each fragment
 * receives its position and whether the tutorial was opened from settings, which decides where the
 * last page's button leads. Back is blocked unless opened from settings, and umeng session
 * tracking is paired in onResume and onPause.
 */
package cn.com.elrotor.mobile.wxhn.help;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.WindowManager;

import cn.com.elrotor.xhncloud.xinfurong.R;

import com.umeng.analytics.MobclickAgent;

public class HelpActivity extends FragmentActivity {

	private ViewPager viewPager;
	/**
	 * Shared with HelpFragment, which compares against the length to find the last page and
	 * indexes this array by position.
	 */
	public static final Integer[] imageResIds = { R.mipmap.help1, R.mipmap.help3, R.mipmap.help4, R.mipmap.help5 };
	// 当从系统设置-->使用说明页面进入该Activity，点击启动按钮后直接销毁，不进入主页。
	private boolean settingEnter = false;

	@SuppressLint("InflateParams")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.helpactivity);
		settingEnter = getIntent().getBooleanExtra("settingEnter", false);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		ImagePagerAdapter imagePagerAdapter = new ImagePagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(imagePagerAdapter);
	}
	@Override
	public void onBackPressed() {
		// On first-run entry back does nothing, so the user can leave only through the last page's
		// button.
		if(settingEnter){
			super.onBackPressed();
		}
	}

	/**
	 * 
	 * View pager Adapter
	 */
	public class ImagePagerAdapter extends FragmentStatePagerAdapter {

		public ImagePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return imageResIds != null ? imageResIds.length : 0 ;
		}

		

		@Override
		public Fragment getItem(int position) {
			// The state adapter may drop off-screen fragments and call getItem again later, so
			// each page's data travels in arguments rather than being set on fields.
			HelpFragment fragment = new HelpFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("position", position);
			bundle.putBoolean("settingEnter", settingEnter);
			fragment.setArguments(bundle);
			return fragment;
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
