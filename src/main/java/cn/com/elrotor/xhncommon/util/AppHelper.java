/*
 * One shared Otto event bus for the whole process, created when the class loads.
 */
package cn.com.elrotor.xhncommon.util;

public class AppHelper extends com.squareup.otto.Bus {
    public static final AppHelper INSTANCE = new AppHelper();
}
