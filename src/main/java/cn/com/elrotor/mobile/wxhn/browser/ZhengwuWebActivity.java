package cn.com.elrotor.mobile.wxhn.browser;

import android.app.Activity;

public class ZhengwuWebActivity extends Activity {
}
