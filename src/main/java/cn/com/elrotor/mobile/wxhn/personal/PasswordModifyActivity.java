package cn.com.elrotor.mobile.wxhn.personal;

import android.app.Activity;

public class PasswordModifyActivity extends Activity {
}
