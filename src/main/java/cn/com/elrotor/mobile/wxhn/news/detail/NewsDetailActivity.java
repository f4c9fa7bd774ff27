package cn.com.elrotor.mobile.wxhn.news.detail;

import android.app.Activity;

public class NewsDetailActivity extends Activity {
}
