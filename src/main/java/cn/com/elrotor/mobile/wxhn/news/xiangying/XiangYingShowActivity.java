package cn.com.elrotor.mobile.wxhn.news.xiangying;

import android.app.Activity;

public class XiangYingShowActivity extends Activity {
}
