package cn.com.elrotor.xhncommon.util;

public class AppHelper extends com.c.a.b_2 {
    public static final AppHelper INSTANCE = new AppHelper();
}
