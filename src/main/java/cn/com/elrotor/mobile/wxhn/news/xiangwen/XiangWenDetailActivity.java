package cn.com.elrotor.mobile.wxhn.news.xiangwen;

import android.app.Activity;

public class XiangWenDetailActivity extends Activity {
}
