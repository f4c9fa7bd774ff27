package cn.com.elrotor.mobile.wxhn.personal;

import android.app.Activity;

public class BandlePhoneFirstStep extends Activity {
}
