/*
 * Runs a settings screen whose list rows come from the static TITLE array and whose footer holds
 * switches for push and automatic updates. onCreate sets TITLE[1] to the version text, then builds
 * the views, reads both switch states from SharedPreferences and registers as an observer of an
 * UpdateManager. Row taps briefly disable the list, then clear the cache, start a version check,
 * or open a WebPageActivity with a URL and title. Cache clearing runs on a worker thread and
 * reports back through handler, while update status strings arrive in update(), which rewrites
 * TITLE[1] and redraws the list.
 */
package cn.com.elrotor.mobile.wxhn.personal.setting;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.elrotor.mobile.update.UpdateInfo;
import cn.com.elrotor.mobile.update.UpdateManager;
import cn.com.elrotor.mobile.wxhn.base.BaseSwipeBackActivity;
import cn.com.elrotor.mobile.wxhn.browser.WebPageActivity;
import cn.com.elrotor.mobile.wxhn.config.AppConfig;
import cn.com.elrotor.xhncloud.xinfurong.R;
import cn.com.elrotor.xhncommon.SweetAlert.SweetAlertDialog;
import cn.com.elrotor.xhncommon.http.HttpConstants;
import cn.com.elrotor.xhncommon.net.PreferenceHelper;
import cn.com.elrotor.xhncommon.util.CacheUtils;
import cn.com.elrotor.xhncommon.util.FontTextView;
import cn.com.elrotor.xhncommon.util.StatusBarUtils;
import cn.com.elrotor.xhncommon.util.ToastUtils;

import cn.jpush.android.api.JPushInterface;

import com.kyleduo.switchbutton.SwitchButton;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Acts as its own click listener for the top bar and as an Observer of UpdateManager, so update()
 * receives the status strings the manager publishes.
 */
public class SettingActivity extends BaseSwipeBackActivity implements View.OnClickListener,Observer {

	/**
	 * 左右关闭按钮
	 */
	private ImageView leftImage;
	private ImageButton rightButton;
	/**
	 * 文字标题
	 */
	private FontTextView titleView;

	/**
	 * 设置列表
	 */
	private ListView settingList;
	private SettingAdapter settingAdapter;

	/**
	 * 缓存大小文本
	 */
	private String cacheSize = "";

	/**
	 * push偏好设置
	 */
	private SharedPreferences pushPrefs;
	/**
	 * update偏好设置
	 */
	private SharedPreferences updatePrefs;

	/**
	 * 编辑器
	 */
	private SharedPreferences.Editor prefsEditor;
	/**
	 * 推送开关是否打开，初始化为开启状态
	 */
	private boolean pushEnabled = true;

	/**
	 * 等待提示框
	 */
	private SweetAlertDialog waitDialog = null;

	/**
	 * Refreshed from PreferenceHelper at the end of each update() call; when true, TITLE[1] goes
	 * back to the plain version text.
	 */
	private boolean isLatest=false;
	private Dialog confirmDialog;

	/**
	 * Static, so changes to TITLE[1] made by initVersionInfo and update() last for the whole
	 * process and are seen by any later instance of this screen; index order must match the switch
	 * in itemClickListener and the position checks in getView.
	 */
	public static String[] TITLE = { "清空缓存", "当前版本", "应用推荐","版权声明" };
	/**
	 * Set only when the user taps the version row; update() shows toasts and prompts only while it
	 * is true, so checks started elsewhere stay silent.
	 */
	private boolean checkingUpdate=false;
	private String versionText;
	/**
	 * Holds the stored name at index 0 and the stored version code at index 1, as read back in
	 * update().
	 */
	private String[] latestVersionInfo;
	private SwitchButton autoUpdateSwitch;
	private UpdateManager updateManager;


	public List<String> ListTitle = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_activity);
		StatusBarUtils.applyStatusBarOffset(this,findViewById(R.id.top_bar),getResources().getDimensionPixelOffset(R.dimen.action_bar_height));
		// Must run before initViews so the adapter's first draw already shows the version text,
		// e.g. an APP_VERSION of "2.1" gives "当前版本号 V2.1".
		initVersionInfo();

		initViews();
	}

	private void initVersionInfo(){
		versionText = "当前版本号 V" + HttpConstants.APP_VERSION  ;
		TITLE[1] = versionText;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(null != settingAdapter){
			// Re-enables rows in case a tap that opened another screen left them disabled.
			settingAdapter.setItemsEnabled(true);
		}

	}

	@Override
	public void showCustomDialog(int resId) {

		// The dialog and its title are built only when none exists; dismissCustomDialog clears the
		// field, so the next call builds a new dialog with the new resId, while a dialog still
		// held keeps its first title.
		if (waitDialog == null) {
			waitDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
			waitDialog.setTitleText(getString(resId));
			waitDialog.setCancelable(true);
		}
		waitDialog.show();

	}

	@Override
	public void dismissCustomDialog() {
		// Does nothing when the dialog is already hidden, e.g. cancelled by the user; the field
		// then keeps that dialog and showCustomDialog reuses it.
		if(waitDialog != null && waitDialog.isShowing()){
			waitDialog.dismiss();
			waitDialog = null;
		}
	}


	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {

			if(null != settingAdapter){
				// Disables every row for 1000 ms so quick repeated taps don't open two dialogs or
				// start two checks; onResume, dismissConfirmDialog and update() can re-enable
				// sooner.
				settingAdapter.setItemsEnabled(false);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						settingAdapter.setItemsEnabled(true);
					}
				},1000);
			}

			// Positions follow TITLE indexes; any other position, such as the footer row, falls to
			// default and does nothing.
			switch (position) {
				case 0: {
					// 清空缓存
					showClearCacheDialog();
					MobclickAgent.onEvent(SettingActivity.this,"activity_setting_cleancache");
					break;
				}
				case 1: {
					// Marks the check as user-started before checkUpdate runs, so the status
					// strings it triggers produce visible feedback in update(); updateManager is
					// already set because initViews creates it before the list can be tapped.
					checkingUpdate=true;
					updateManager.checkUpdate();
					MobclickAgent.onEvent(SettingActivity.this,"activity_personal_center_update");

					break;
				}
				case 2: {
					// 应用推荐
					Intent intent = new Intent(SettingActivity.this,WebPageActivity.class);
					intent.putExtra("url", "http://app.newsportal.example/3g/api/?action=recommend&source=wxhn");
					intent.putExtra("title", "应用推荐");
					startActivity(intent);
					MobclickAgent.onEvent(SettingActivity.this,"activity_setting_yytj");
					break;
				}
				case 3: {
					// 版权声明
					Intent intent = new Intent(SettingActivity.this,WebPageActivity.class);
					intent.putExtra("url",
							"http://m.newsportal.example/wxhn/copyright.html");
					intent.putExtra("title", "版权声明");
					startActivity(intent);
					break;
				}
				default:
					break;
			}
		}
	};

	private void initViews() {
		leftImage = (ImageView) findViewById(R.id.common_left);
		rightButton = (ImageButton) findViewById(R.id.common_right);
		titleView = (FontTextView) findViewById(R.id.common_center);
		titleView.setText("设置");
		leftImage.setVisibility(View.VISIBLE);
		rightButton.setVisibility(View.INVISIBLE);
		leftImage.setImageResource(R.mipmap.icon_back);
		leftImage.setOnClickListener(this);

		pushPrefs = getSharedPreferences("push", MODE_PRIVATE);
		// Push defaults to on when nothing was saved; the footer switch below writes back to the
		// same "isPush" key.
		pushEnabled = pushPrefs.getBoolean("isPush", true);
		settingList = (ListView) findViewById(R.id.setting_list);

		settingAdapter = new SettingAdapter();

		//添加推送开关、自动更新视图
		View footView=View.inflate(mContext,R.layout.auto_update_footview,null);
		SwitchButton pushSwitch=(SwitchButton)footView.findViewById(R.id.push_enable_btn);
		pushSwitch.setChecked(pushEnabled);
		pushSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				// Saves the new state synchronously with commit, then resumes or stops the push
				// service to match the switch.
				pushEnabled = isChecked;
				prefsEditor = pushPrefs.edit();
				prefsEditor.putBoolean("isPush", isChecked);
				prefsEditor.commit();
				if (isChecked) {
					JPushInterface.resumePush(getApplicationContext());
				} else {
					JPushInterface.stopPush(getApplicationContext());
				}
			}
		});
		autoUpdateSwitch=(SwitchButton)footView.findViewById(R.id.push_switch_btn);

		updatePrefs = getSharedPreferences("update", MODE_PRIVATE);
		// Auto update defaults to off; turning it on shows a hint that new versions are downloaded
		// and installed over WIFI.
		boolean auto_update= updatePrefs.getBoolean("auto_update", false);
		autoUpdateSwitch.setChecked(auto_update);
		autoUpdateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				if(isChecked){
					Toast.makeText(mContext,"开启后WIFI网络下将自动下载并安装新版本",Toast.LENGTH_SHORT).show();
				}
				SharedPreferences.Editor editor=updatePrefs.edit();
				editor.putBoolean("auto_update",isChecked);
				editor.commit();
			}
		});
		// The footer is added before setAdapter, which ListView requires on older platform
		// versions for a footer to show.
		settingList.addFooterView(footView);
		settingList.setAdapter(settingAdapter);
		settingList.setOnItemClickListener(itemClickListener);

		// The cache size is read once here; afterwards it is refreshed only when handler receives
		// message 1 after a clear.
		refreshCacheSize();
		initUpdateManager();
	}

	private void refreshCacheSize() {
		cacheSize = CacheUtils.getCacheSize(this);
	}

	private void showClearCacheDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("确定删除？");
		builder.setMessage("您确定删除所有的缓存吗?");
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Shows the wait dialog, clears all caches off the main thread, and posts
						// message 1 so handler refreshes the size on the main thread.
						showCustomDialog(R.string.please_wait);
						new Thread(new Runnable() {
							@Override
							public void run() {
								CacheUtils.clearAll(SettingActivity.this, new String[0]);
								handler.sendEmptyMessage(1);
							}
						}).start();

						// Runs right after the thread starts, not when it finishes; the wait
						// dialog stays up until handler dismisses it.
						dismissConfirmDialog();
					}
				});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dismissConfirmDialog();
			}
		});
		builder.create();
		confirmDialog = builder.show();
		// Back closes the dialog through dismissConfirmDialog so rows get re-enabled; returning
		// false lets the key still reach the dialog's default handling.
		confirmDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
								 KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dismissConfirmDialog();
				}
				return false;
			}
		});
	}

	private void dismissConfirmDialog() {
		// Re-enables rows only when a dialog was actually showing; clearing confirmDialog turns
		// later calls into no-ops.
		if (null != confirmDialog && confirmDialog.isShowing()) {
			confirmDialog.dismiss();
			confirmDialog = null;
			if(null != settingAdapter){
				settingAdapter.setItemsEnabled(true);
			}
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dismissCustomDialog();
			switch (msg.what) {
				case 1: {
					refreshCacheSize();
					if(null != settingAdapter){
						settingAdapter.notifyDataSetChanged();
					}
					break;
				}
				case -1:
				case -99:{
					ToastUtils.showToast(SettingActivity.this,"清除缓存失败！");
					break;
				}
				default:
					break;
			}

		};
	};


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.common_left: {
				finish();
				break;
			}

			case R.id.common_right: {
				finish();
				break;
			}
			default:
				break;
		}
	}

	private class SettingAdapter extends BaseAdapter {

		/**
		 * One flag for all rows: isEnabled returns it for every position, so false makes the whole
		 * list ignore taps until it is set back.
		 */
		private boolean isEnabled = true;
		private LayoutInflater inflater;

		public SettingAdapter() {
			this.inflater = LayoutInflater.from(SettingActivity.this);
		}
		public void setItemsEnabled(boolean isEnabled){
			this.isEnabled = isEnabled;
		}
		@Override
		public boolean isEnabled(int position) {
			return isEnabled;
		}

		@Override
		public int getCount() {
			// The count follows TITLE, so the footer row is not part of it.
			return TITLE.length;
		}

		@Override
		public Object getItem(int position) {
			return TITLE[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row is inflated and its child views cached in the tag; recycled rows reuse the
			// cached views instead of looking them up again.
			if (null == convertView) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.setting_item, null);
				holder.itemLayout = (LinearLayout) convertView
						.findViewById(R.id.setting_item);
				holder.titleView = (TextView) convertView
						.findViewById(R.id.setting_item_title);
				holder.cacheView = (TextView) convertView
						.findViewById(R.id.setting_item_cache);
				holder.arrowView = (ImageView) convertView
						.findViewById(R.id.im_right_arrow);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// 设置item背景
			if (position == 0) {
				holder.itemLayout.setBackgroundResource(0);
			} else {
				holder.itemLayout.setBackgroundResource(R.drawable.list_item_color_selector);
			}
			holder.titleView.setText(TITLE[position]);
			// 缓存项显示额外TextView
			if (position == 0) {
				holder.cacheView.setVisibility(View.VISIBLE);
				holder.cacheView.setText(cacheSize);
				holder.arrowView.setVisibility(View.GONE);
			} else if (position == 1) {
				holder.cacheView.setVisibility(View.GONE);
				holder.arrowView.setVisibility(View.VISIBLE);
			} else if(position == 3){
				holder.cacheView.setVisibility(View.GONE);
				holder.arrowView.setVisibility(View.VISIBLE);
			}else {
				holder.cacheView.setVisibility(View.GONE);
				holder.arrowView.setVisibility(View.VISIBLE);
			}

			return convertView;
		}

		private class ViewHolder {
			private LinearLayout itemLayout;
			private TextView titleView;
			private TextView cacheView;
			private ImageView arrowView;
		}
	}

	/**
	 * 初始化升级检查
	 */
	private void initUpdateManager() {
		// 用于检查升级
		updateManager = new UpdateManager(this,AppConfig.channel);
		// Registers this activity so UpdateManager status changes reach update().
		updateManager.addObserver(this);
	}
	@Override
	public void update(Observable observable, Object data) {
		// The cast expects data to be a String status; equalsIgnoreCase lets each check match
		// regardless of letter case.
		if ("autoupdate_got_update".equalsIgnoreCase((String) data)) {
			UpdateInfo mUpdateInfo = ((UpdateManager) observable).getUpdateInfo();
			// With update details, the new version is stored and marked as not latest before the
			// dialog opens; without them, only a user-started check reports failure.
			if (mUpdateInfo != null) {
				PreferenceHelper.setLatestVersion(this,false);
				PreferenceHelper.saveNewVersion(this,mUpdateInfo.getVersionName(),mUpdateInfo.getVersionCode());
				showUpdateDialog(mUpdateInfo);
			} else if (checkingUpdate) {
				ToastUtils.showToast(this, "对不起，更新失败！");
			}
			checkingUpdate = false;
		} else if ("autoupdate_no_update".equalsIgnoreCase((String) data)) {
			if (checkingUpdate) {
				ToastUtils.showToast(this, "已是最新版本");
				checkingUpdate = false;
			}
			// Marks the version as latest on every no-update result, whether the user started the
			// check or not.
			PreferenceHelper.setLatestVersion(this, true);
		} else if ("autoupdate_checking".equalsIgnoreCase((String) data)) {
			if (checkingUpdate) {
				ToastUtils.showToast(this, "正在检测新版本,请稍候...");
			}
		} else if ("autoupdate_checked_error".equalsIgnoreCase((String) data)) {
			if (checkingUpdate) {
                // A failed check started by the user is answered with the manager's no-WIFI
                // prompt.
                showNoWifiDialog();
				checkingUpdate = false;
			}
		} else if ("autoupdate_no_wifi".equalsIgnoreCase((String) data)) {
			if (checkingUpdate){
				ToastUtils.showToast(this, "请先连接wifi，再检查更新！");
				checkingUpdate = false;
			}
		}
		// After every status the row title is recomputed from stored preferences, first from the
		// latest flag and then from the stored version, before the list redraws.
		isLatest = PreferenceHelper.isLatestVersion(this);
		latestVersionInfo = PreferenceHelper.getNewVersion(this);

		if(isLatest){
			TITLE[1] = versionText;
		}
		// The stored code must parse as an integer, or parseInt throws. This check runs after the
		// isLatest one, so a newer stored version always wins the title. For example, a stored
		// code "12" against DEVICE_CODE 11 gives "发现新版本：V" plus the stored name.
		if(Integer.parseInt(latestVersionInfo[1]) > HttpConstants.DEVICE_CODE){
			TITLE[1] = "发现新版本："+ "V" + latestVersionInfo[0];
		}
		settingAdapter.notifyDataSetChanged();
		if(null != settingAdapter){
			settingAdapter.setItemsEnabled(true);
		}

	}

    public void showNoWifiDialog(){
        // Does nothing until initUpdateManager has created the manager.
        if(updateManager != null ){
            updateManager.promptNoWifi(this);
        }

    }

	private void showUpdateDialog(UpdateInfo latestVersionInfo){
		// Skips the dialog when the screen is closing or no manager exists, so no dialog is
		// attached to a finishing activity.
		if (isFinishing() || updateManager==null) {
			return;
		}
		updateManager.showUpdate(this);
	}
}
