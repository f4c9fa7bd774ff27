/*
 * Hashes a string with MD5 and returns the middle 16 characters of its lowercase hex digest.
 */
package cn.com.elrotor.xhncommon.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5获取操作工具类
 */
public class Md5Utils {

    public static String md5(String s) {
        String resultString = "";
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            StringBuffer buffer = new StringBuffer();
            for (byte b : digest.digest()) {
                // Masking gives the unsigned value, e.g. byte -1 becomes 255 ("ff"); values below
                // 16 get a leading zero so each byte yields two digits.
                int ib = b & 0xFF;
                if (ib < 0) {
                    ib += 256;
                }
                if (ib < 16) {
                    buffer.append("0");
                }
                buffer.append(Integer.toHexString(ib));
            }
            resultString = buffer.toString();
            // The 32-character hex string is cut to indices 8 through 23; if MD5 is unavailable
            // the result stays empty.
            resultString = resultString.substring(8, 24);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return resultString;
    }
}
