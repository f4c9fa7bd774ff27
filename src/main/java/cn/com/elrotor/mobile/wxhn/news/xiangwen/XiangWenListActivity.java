package cn.com.elrotor.mobile.wxhn.news.xiangwen;

import android.app.Activity;

public class XiangWenListActivity extends Activity {
}
