package cn.com.elrotor.mobile.wxhn.news.dingyue;

import android.app.Activity;

public class DingyueActivity extends Activity {
}
