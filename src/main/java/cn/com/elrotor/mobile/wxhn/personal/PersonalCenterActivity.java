package cn.com.elrotor.mobile.wxhn.personal;

import cn.com.elrotor.mobile.wxhn.base.BaseFragmentActivity;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class PersonalCenterActivity extends BaseFragmentActivity {
    public void thirdLogin(SHARE_MEDIA platform, String userName) {
    }
}
