/*
 * Shows one leader's detail screen. The leader passed in the launching intent fills a name, a
 * scrollable description and a photo, and a two-page ViewPager holds the news list and the
 * introduction. onCreate reads the leader after inflating the layout and before initViews and
 * loadContent, because both of them use it. The radio tabs and the pager follow each other in both
 * directions: a tap turns the page, and a swipe checks the matching tab.
 */
package cn.com.elrotor.mobile.wxhn.news.xiangzheng;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.com.elrotor.mobile.wxhn.base.BaseSwipeBackActivity;
import cn.com.elrotor.mobile.wxhn.news.db.xiangzheng.XZ_leader;
import cn.com.elrotor.xhncloud.xinfurong.R;

import com.bumptech.glide.Glide;

public class LeaderDetailActivity extends BaseSwipeBackActivity {
	private XZ_leader leader;
	private ImageView backButton;
	private ImageView leaderImage;
	private TextView nameText;
	private TextView descText;
	private RadioGroup tabGroup;
	private RadioButton newsRadio;
	private RadioButton introRadio;
	private ViewPager viewPager;

	private LeaderDetailAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_leader_detail);
		// The leader arrives under the "map" extra, which LeaderFragment.nextFragment fills. It
		// stays null if the activity is started without that extra.
		leader = (XZ_leader) getIntent().getSerializableExtra("map");
		initViews();
		loadContent();
	}

	private void initViews() {
		backButton = (ImageView) findViewById(R.id.common_left);
		leaderImage = (ImageView) findViewById(R.id.iv_leader);
		nameText = (TextView) findViewById(R.id.tv_name);
		descText = (TextView) findViewById(R.id.tv_desc);
		// Lets a long description scroll inside its own TextView instead of stretching the layout.
		descText.setMovementMethod(new ScrollingMovementMethod());
		tabGroup = (RadioGroup) findViewById(R.id.rg_xz_detail);
		newsRadio = (RadioButton) findViewById(R.id.rb_xgxw);
		introRadio = (RadioButton) findViewById(R.id.rb_lljs);
		viewPager = (ViewPager) findViewById(R.id.vp_xz_detail);
		// 返回按钮
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// radio选择时选择对应的viewpager
		tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rb_xgxw:
					viewPager.setCurrentItem(0);
					break;
				case R.id.rb_lljs:
					viewPager.setCurrentItem(1);
					break;
				default:
					break;
				}
			}
		});
		// viewpager切换时默认选择对应的radio
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Maps the page to a RadioGroup child index: page 0 checks child 0 and page 1
				// checks child 2. The layout must therefore keep the two tab buttons at child
				// indices 0 and 2.
				tabGroup.check(tabGroup.getChildAt(position == 1 ? 2 : position).getId());
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	private void loadContent() {
		// If the leader, its name or its summary is missing, the method stops here. The texts stay
		// empty and the pager never gets an adapter, so no pages show.
		if (leader == null || leader.getKeyWords() == null || leader.getAbsContent() == null)
			return;

		nameText.setText(leader.getKeyWords());
		descText.setText(leader.getAbsContent());
		// The same default icon is shown while loading and if the photo fails to load.
		Glide.with(this).load(leader.getPicUrl()).centerCrop().crossFade().placeholder(R.mipmap.icon_defult_xw)
				.error(R.mipmap.icon_defult_xw)
				.into(leaderImage);
		adapter = new LeaderDetailAdapter(getSupportFragmentManager(), leader);
		viewPager.setAdapter(adapter);
	}
}
