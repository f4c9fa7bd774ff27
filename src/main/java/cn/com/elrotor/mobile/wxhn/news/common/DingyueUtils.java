/*
 * Classifies a subscription entry: a type starting with "市州" or an isArea of 1 makes it a city,
 * and a city whose type contains "区县" is level 2, any other city level 1, and anything else,
 * including null, level 0.
 */
package cn.com.elrotor.mobile.wxhn.news.common;

import android.text.TextUtils;

import cn.com.elrotor.mobile.wxhn.news.db.dingyue.Dingyue_list;

public class DingyueUtils {
    public static boolean isCityType(Dingyue_list city) {
        return (city != null) && ((!TextUtils.isEmpty(city.getType()) && city.getType().startsWith("市州"))
                || (city.getIsArea() == 1)) ? true : false;
    }

    public static int getCityLevel(Dingyue_list city) {
        if (isCityType(city)) {
            return !TextUtils.isEmpty(city.getType()) && city.getType().contains("区县") ? 2 : 1;
        }
        return 0;
    }
}
