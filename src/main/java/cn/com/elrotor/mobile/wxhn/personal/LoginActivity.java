package cn.com.elrotor.mobile.wxhn.personal;

import android.app.Activity;

public class LoginActivity extends Activity {
}
