package cn.com.elrotor.mobile.wxhn.browser;

import android.app.Activity;

public class WebPageActivity extends Activity {
    public boolean isJSSetShare = false;
    public String jsShareTitle, jsShareDes, jsShareUrl, jsShareImg;
}
