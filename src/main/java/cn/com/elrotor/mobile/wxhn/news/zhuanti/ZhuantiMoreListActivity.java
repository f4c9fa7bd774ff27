/*
 * Shows a news list for one column under a simple title bar. The title and column id come from the
 * intent; the list itself is handed to NewsListController over the content view. Only the back
 * button is wired. Banner playback follows resume and pause, and the controller is detached in
 * onDestroy.
 */
package cn.com.elrotor.mobile.wxhn.news.zhuanti;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import cn.com.elrotor.mobile.wxhn.base.BaseSwipeBackActivity;
import cn.com.elrotor.mobile.wxhn.news.common.NewsListController;
import cn.com.elrotor.xhncloud.xinfurong.R;
import cn.com.elrotor.xhncommon.util.FontTextView;

public class ZhuantiMoreListActivity extends BaseSwipeBackActivity implements View.OnClickListener{

	private ImageView backButton;
	private ImageButton rightButton;
	private FontTextView titleText;
	private String title="", columnId="";// 导航栏标题、栏目ID


    private NewsListController listHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zhuanti_more_list);
		title = getIntent().getStringExtra("title");
		columnId = getIntent().getStringExtra("id");

		initViews();
	}

	private void initViews() {

        // Builds the controller before wiring the title bar; columnId is whatever the "id" extra
        // held.
        listHelper = new NewsListController(this, findViewById(R.id.content), false, columnId, "", 4);

		backButton = (ImageView) findViewById(R.id.common_left);
		rightButton = (ImageButton) findViewById(R.id.common_right);
		titleText = (FontTextView) findViewById(R.id.common_center);
		titleText.setText(title);
		backButton.setVisibility(View.VISIBLE);
		// INVISIBLE, unlike GONE, keeps the button's space in the title bar layout.
		rightButton.setVisibility(View.INVISIBLE);
		backButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_left:
			finish();
			break;

		default:
			break;
		}
	}
	@Override
	public void onResume() {
		super.onResume();
        com.umeng.analytics.MobclickAgent.onPageStart("专题-" + title);
        if (listHelper != null) {
			// Banners play only while the activity is in the foreground.
			listHelper.setBannerPlaying(true);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		com.umeng.analytics.MobclickAgent.onPageEnd("专题-" + title);
		if (listHelper != null) {
			listHelper.setBannerPlaying(false);
		}
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		if (listHelper != null) {
			// Detaches the controller from this activity once it is destroyed.
			listHelper.detachContext();
		}
	}
	
}
