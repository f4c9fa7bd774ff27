/*
 * Gives pages shown in an X5WebView access to native features: sharing, user and device details,
 * location and screen data, opening pages, analytics events, APK download and dialing. Answers go
 * back to the page by posting a Runnable to the web view. That Runnable calls loadUrl with a
 * javascript: URL that invokes a page-side function such as setUserInfo, setLocationInfo or
 * setScreenInfo, so the page must define those functions. The posting is needed because bridge
 * calls arrive off the main thread, while view work must run on it. Most methods cast the
 * constructor's context to Activity, so the object must be built with an Activity.
 */
package cn.com.elrotor.mobile.wxhn.js;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.Button;
import android.widget.ProgressBar;

import cn.com.elrotor.mobile.wxhn.config.AppConfig;
import cn.com.elrotor.mobile.wxhn.browser.WebPageActivity;
import cn.com.elrotor.mobile.wxhn.personal.LoginActivity;
import cn.com.elrotor.xhncloud.xinfurong.R;
import cn.com.elrotor.xhncommon.X5WebView.X5WebView;
import cn.com.elrotor.xhncommon.net.PreferenceHelper;
import cn.com.elrotor.xhncommon.util.CommonUtils;
import cn.com.elrotor.xhncommon.util.Md5Utils;
import cn.com.elrotor.xhncommon.util.PhoneInfo;
import cn.com.elrotor.xhncommon.util.ToastUtils;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.karumi.dexter.listener.single.PermissionListener;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.torletor.sdk.share.SharePopup;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description js调用本地方法
 */
public class JsWebInterface {
	private Context context;
	private X5WebView mWebView;
	/**
	 * This is a field so the download callback can enable it once the file arrives. Each downApp
	 * call overwrites it with the button of the newest dialog.
	 */
	private Button btnOk;
	private PhoneInfo mTelephony;
	/**
	 * One AQuery instance serves every download started from this object.
	 */
	private AQuery aq;

	public JsWebInterface(Context context, X5WebView webView) {
		this.context = context;
		this.mWebView = webView;
		mTelephony = new PhoneInfo(context);
		aq = new AQuery(context);
	}

	/**
	 * js调用分享
	 */
	@JavascriptInterface
	public void beginShare(String getShareInfo) {
		// When the AppConfig flag is off, the page only gets a toast and no share popup.
		if (AppConfig.shareEnabled) {
			try {
				// All four keys are required. getString throws JSONException on a missing key, so
				// the popup is skipped and the error is only printed.
				JSONObject getShareJson = new JSONObject(getShareInfo);
				final String share_title = getShareJson
						.getString("share_title");
				final String share_des = getShareJson
						.getString("share_des");
				final String share_url = getShareJson
						.getString("share_url");
				final String share_img = getShareJson
						.getString("share_img");
				// SharePopup is shown on the UI thread, and the final locals let the Runnable
				// capture the parsed values.
				mWebView.post(new Runnable() {

					@Override
					public void run() {
						SharePopup
								.share((Activity) context, share_title, share_des, share_url, share_img);
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else {
			mWebView.post(new Runnable() {

				@Override
				public void run() {
					ToastUtils.showToast(context, "分享功能已禁用");
				}
			});
		}
	}

    @JavascriptInterface
    public void setShare(String shareData) {
        // Only a WebPageActivity host stores the share data. With any other context the call does
        // nothing.
        if (context instanceof WebPageActivity) {
            String shareUrl = "";
            String shareImg = "";
            String shareTitle = "";
            String shareDescription = "";
            try {
                JSONObject shareJson = new JSONObject(shareData);
                shareTitle = shareJson.getString("share_title");
                shareDescription = shareJson
                        .getString("share_des");
                shareUrl = shareJson.getString("share_url");
                shareImg = shareJson.getString("share_img");
            } catch (JSONException e) {
                e.printStackTrace();
                // The values are parsed into locals first. Returning on any parse failure leaves
                // the activity's earlier share fields and isJSSetShare untouched.
                return;
            }
            ((WebPageActivity) context).isJSSetShare=true;
            ((WebPageActivity) context).jsShareTitle=shareTitle;
            ((WebPageActivity) context).jsShareDes=shareDescription;
            ((WebPageActivity) context).jsShareUrl=shareUrl;
            ((WebPageActivity) context).jsShareImg=shareImg;
        }
    }

	@JavascriptInterface
	public void getUserInfoForVote() {
		mWebView.post(new Runnable() {

			@Override
			public void run() {
				// Below API 23 permissions are granted at install, so the reply is sent at once.
				// From API 23 on, READ_PHONE_STATE is requested at run time first, because the
				// payload includes mTelephony.getDeviceId().
				if (Build.VERSION.SDK_INT < 23) {// API level 低于 23(Android 6.0) 时
					mWebView.loadUrl("javascript:setUserInfoForVote("
							+ getUserInfoForWeb() + ")");
				} else {
					// If a Dexter request is already in progress, this call is dropped and the
					// page gets no reply.
					if (!Dexter.isRequestOngoing()) {
						Dexter.checkPermission(
								new com.karumi.dexter.listener.single.CompositePermissionListener(
										new PermissionListener() {

											@Override
											public void onPermissionGranted(
													com.karumi.dexter.listener.PermissionGrantedResponse response) {
												mWebView.loadUrl("javascript:setUserInfoForVote("
														+ getUserInfoForWeb()
														+ ")");
											}

											@Override
											public void onPermissionDenied(
													com.karumi.dexter.listener.PermissionDeniedResponse response) {
												// On denial the page receives nothing; only a toast
												// is shown.
												ToastUtils
														.showToast(
																context,
																"没有获得权限,授权后才能使用该功能");
											}

											@Override
											public void onPermissionRationaleShouldBeShown(
													com.karumi.dexter.listener.PermissionRequest permission, PermissionToken token) {
												// Continuing the token lets the system permission
												// dialog appear without showing a rationale first.
												token.continuePermissionRequest();
											}
										}), Manifest.permission.READ_PHONE_STATE);
					}
				}
			}
		});
	}

	/**
	 * Builds the JSON string sent to setUserInfo and setUserInfoForVote. The status is "0" when
	 * the stored uid equals the empty string and "1" otherwise.
	 */
	public String getUserInfoForWeb() {
		JSONObject getUserJson = new JSONObject();
		try {
			getUserJson.put("uid",
					PreferenceHelper.getUserInfo(context,"uid"));
			getUserJson.put("username",
					PreferenceHelper.getUserInfo(context, "username"));
			getUserJson.put("token",
                    PreferenceHelper.getUserInfo(context, "oauth_token"));
			getUserJson.put("photo",
                    PreferenceHelper.getUserInfo(context, "photo"));
			getUserJson
					.put("deviceid", mTelephony.getDeviceId());
			// The code field is an MD5 digest over the device id placed between a fixed prefix and
			// suffix. getDeviceId is called a second time for it.
			getUserJson.put("code",
					Md5Utils.md5("321" + mTelephony.getDeviceId() + "xhn"));
			getUserJson
					.put("status",
							("".equals(PreferenceHelper.getUserInfo(context, "uid")))?"0":"1");
		} catch (JSONException e) {
			// If a put fails, the remaining keys are never added, but the partial object is still
			// returned.
			e.printStackTrace();
		}
		return getUserJson.toString();
	}

	@JavascriptInterface
	public void getUserInfo() {
		// Both uid and username must be non-empty. Otherwise the login screen opens instead of the
		// page getting an answer.
		if (!"".equals(PreferenceHelper.getUserInfo(context,"uid")) && (!("".equals(PreferenceHelper.getUserInfo(context,"username"))))) {
			mWebView.post(new Runnable() {

				@Override
				public void run() {
					if (Build.VERSION.SDK_INT < 23) {// API level 低于 23(Android 6.0) 时
						mWebView.loadUrl("javascript:setUserInfo("
								+ getUserInfoForWeb() + ")");
					} else {
						if (!Dexter.isRequestOngoing()) {
							Dexter.checkPermission(
									new com.karumi.dexter.listener.single.CompositePermissionListener(
											new PermissionListener() {

												@Override
												public void onPermissionGranted(
														com.karumi.dexter.listener.PermissionGrantedResponse response) {
													mWebView.loadUrl("javascript:setUserInfo("
															+ getUserInfoForWeb()
															+ ")");
												}

												@Override
												public void onPermissionDenied(
														com.karumi.dexter.listener.PermissionDeniedResponse response) {
													ToastUtils
															.showToast(
																	context,
																	"没有获得权限,授权后才能使用该功能");
												}

												@Override
												public void onPermissionRationaleShouldBeShown(
														com.karumi.dexter.listener.PermissionRequest permission, PermissionToken token) {
													token.continuePermissionRequest();
												}
											}),
									Manifest.permission.READ_PHONE_STATE);
						}
					}
				}
			});
		} else {
			// The login screen is started for a result with request code 1001 and isCallBack=true.
			// Any follow-up happens in the host activity's result handling; nothing is sent to the
			// page here.
			Intent mIntent = new Intent(context, LoginActivity.class);
			mIntent.putExtra("isCallBack", true);
			((Activity) context).startActivityForResult(mIntent, 1001);
		}
	}

	@JavascriptInterface
	public void getLocationInfo() {
		// The city array must hold at least one entry, and the lat/lng array at least two, with
		// latitude first and longitude second.
		String[] result = PreferenceHelper.getCurrentCityInfo(context);
		String[] resultlatLng = PreferenceHelper.getCurrentLatLng(context);
		final JSONObject json = new JSONObject();
		try {
			json.put("cityname", result[0]);
			json.put("latitude", resultlatLng[0]);
			json.put("longitude", resultlatLng[1]);
			json.put("status", "1");
		} catch (JSONException e) {
			try {
				json.put("stauts", "0");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		}
		// Because json is final, the posted Runnable can read it after this method has returned.
		mWebView.post(new Runnable() {

			@Override
			public void run() {
				mWebView.loadUrl("javascript:setLocationInfo(" + json.toString()
						+ ")");
			}
		});
	}

	/**
	 * @Description web 获取手机屏幕 宽度 高度 尺寸大小
	 */
	@JavascriptInterface
	public void getScreenInfo() {
		// Width and height are ints sent as strings, so 1080 becomes "1080". The size in inches is
		// a double, so 5.5 is sent as "5.5".
		int width = CommonUtils.getScreenWidth((Activity) context);
		int hight = CommonUtils.getScreenHeight((Activity) context);
		double inch = CommonUtils.getScreenInches((Activity) context);
		final JSONObject json = new JSONObject();
		try {
			json.put("screenWidth", width + "");
			json.put("screenHeight", hight + "");
			json.put("screenSize", inch + "");
			json.put("status", "1");
		} catch (JSONException e) {
			try {
				json.put("stauts", "0");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		}
		mWebView.post(new Runnable() {

			@Override
			public void run() {
				mWebView.loadUrl("javascript:setScreenInfo(" + json.toString()
						+ ")");
			}
		});
	}

	/**
	 * 打开新的WebView
	 * 
	 */
	@JavascriptInterface
	public void openUrl(String title, String urlString) {
		try {
			// A null or empty URL opens nothing and records no event.
			if (!TextUtils.isEmpty(urlString)) {
				Intent intent = new Intent(context, WebPageActivity.class);
				intent.putExtra("url", urlString);
				intent.putExtra("title", title);
				context.startActivity(intent);

				// After the page is launched, URLs under a fixed e-paper prefix record one
				// analytics event. Otherwise the title is compared with a fixed weather title for
				// another event. A null title with any other URL throws NullPointerException after
				// the activity has already started, and the catch absorbs it.
				if (urlString.startsWith("http://cms.news.example/epaper/")) {
					com.umeng.analytics.MobclickAgent.onEvent(context, "ClickPaperPagePhoto");
				} else {
					if (title.equals("中国天气")){
						com.umeng.analytics.MobclickAgent.onEvent(context, "ClickWeatherIcon");
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 自定义点击事件
	 */
	@JavascriptInterface
	public void clickCount(String id){
		try {
			// The page's id is used directly as the analytics event id.
			com.umeng.analytics.MobclickAgent.onEvent(context,id);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * 下载app
	 * 
	 */
	@JavascriptInterface
	public void downApp(String title, String urlString) {
		try {
			if (!TextUtils.isEmpty(urlString)) {
				((Activity) context).runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// Each call creates a new temp file with an .apk suffix. The dialog is
						// built on the UI thread because bridge calls arrive on another thread.
						final File apkFile = CommonUtils.createTempFile(".apk");
						final Dialog myDialog = new Dialog(context,
								R.style.my_dialog);
						View dialogView = LayoutInflater.from(context).inflate(
								R.layout.download_alert, null);
						ProgressBar pb = (ProgressBar) dialogView
								.findViewById(R.id.progressBar2);
						btnOk = (Button) dialogView
								.findViewById(R.id.call_dialog_ok);
						Button btnCancel = (Button) dialogView
								.findViewById(R.id.call_dialog_cancel);
						// OK dismisses the dialog and opens the downloaded file in a new task with
						// the package-archive MIME type, which hands it to the installer.
						btnOk.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								myDialog.dismiss();
								Intent intent = new Intent(
										Intent.ACTION_VIEW);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.setDataAndType(Uri.fromFile(apkFile),
										"application/vnd.android.package-archive");
								context.startActivity(intent);
							}
						});
						btnCancel.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Cancel clears the shared AQuery instance and then dismisses the
								// dialog.
								aq.clear();
								myDialog.dismiss();
							}
						});
						myDialog.setContentView(dialogView);
						// The dialog is four fifths of the screen width and 150 dp tall. On a 1080
						// px wide screen that gives 864 px.
						myDialog.getWindow()
								.setLayout(
										CommonUtils
												.getScreenWidth((Activity) context) * 4 / 5,
										CommonUtils.dpToPx(context, 150));
						myDialog.show();
						aq.progress(pb).download(urlString, apkFile,
								new AjaxCallback<File>() {
									@Override
									public void callback(String url, File file,
											AjaxStatus status) {
										// A null file means the download failed, so only the toast
										// is shown. In that case btnOk is never enabled from here.
										if (file != null) {
											((Activity) context)
													.runOnUiThread(new Runnable() {
														@Override
														public void run() {
															btnOk.setEnabled(true);
														}
													});
										} else {
											ToastUtils.showToast(context,
													"下载失败！");
										}
										// Calling super keeps AQuery's default callback handling
										// after this custom step.
										super.callback(url, file, status);
									}
								});
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 拨打电话
	 * 
	 */
	@JavascriptInterface
	public void callPhone(String phoneNumber) {
		// ACTION_DIAL only opens the dialer with the number filled in and places no call. If no
		// app handles it, the ActivityNotFoundException is caught and nothing else happens.
		try {
			Uri uri = Uri.parse("tel:" + phoneNumber);
			Intent intent = new Intent(Intent.ACTION_DIAL, uri);
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}
}
