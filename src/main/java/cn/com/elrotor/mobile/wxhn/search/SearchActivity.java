package cn.com.elrotor.mobile.wxhn.search;

import android.app.Activity;

public class SearchActivity extends Activity {
}
