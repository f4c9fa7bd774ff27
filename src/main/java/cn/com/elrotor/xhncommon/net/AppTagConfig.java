/*
 * Builds page tags of the form "xhn-" + segment + "-" + page name + "-". The segment is
 * Base64-decoded once, when the class loads.
 */
package cn.com.elrotor.xhncommon.net;

import android.util.Base64;

public class AppTagConfig {

    public static String tagPrefix = "";

    public static String platformSegment = new String(Base64.decode("Y2xvdWQ".getBytes(), 0));

    public static boolean enabled = false;

    public static String buildTag(String pageName) {
        return "xhn-" + platformSegment + "-" + pageName + "-";
    }
}
