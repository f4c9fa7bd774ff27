package cn.com.elrotor.mobile.wxhn.news.detail;

import android.app.Activity;

public class GalleryActivity extends Activity {
}
