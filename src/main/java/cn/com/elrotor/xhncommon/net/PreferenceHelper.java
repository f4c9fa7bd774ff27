/*
 * Static helpers over Android SharedPreferences. Each call opens a private preference file by
 * name, then reads one key or writes keys through an editor. Every write ends with commit(), which
 * saves synchronously on the calling thread; its boolean result is ignored. Several methods share
 * a file. CONFIG holds text size, ZMT strings, launch flags and column settings, and CURRENTCITY
 * holds location data that one method writes together and several getters read piecemeal. The
 * class keeps no state of its own, and getters return fixed defaults when a key is absent.
 */
package cn.com.elrotor.xhncommon.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import cn.com.elrotor.xhncommon.http.HttpConstants;

/**
 * 配置帮助类
 *
 */
public class PreferenceHelper {

    // 配置文件常量
    public static final String USER_INFO_FILE = "USERINFO";
    /**
     * Constants ending in _FILE name preference files and those ending in _KEY name entries inside
     * them; CURRENT_CITY_KEY is also used as a file name by setCurrentCity and getCurrentCity.
     */
    private static final String CONFIG_FILE = "CONFIG";
    private static final String READ_CONFIG_FILE = "READ_CONFIG";
    private static final String GUIDE_FILE = "show_guide";
    private static final String HELP_FILE = "help";
    private static final String HELP_SHOWN_KEY = "showhelp_5_2";
    private static final String MAIN_GUIDE_KEY = "main_guide_3_7";
    private static final String NEWS_DETAIL_GUIDE_KEY = "news_detail_guide";
    private static final String CITY_SELECTOR_GUIDE_KEY = "city_selector_guide";
    private static final String PUSH_FILE = "push";
    private static final String COLUMN_FILE = "lanmu";
    private static final String CURRENT_CITY_FILE = "CURRENTCITY";
    private static final String CURRENT_CITY_KEY = "current_city";
    private static final String CITY_KEY = "city";
    private static final String UPDATE_FILE = "update";
    private static final String LATEST_VERSION_KEY = "the_latest_version";
    private static final String NEW_VERSION_KEY = "new_version";
    private static final String NEW_VERSION_CODE_KEY = "new_version_code";
    private static final String LAST_TIME_FILE = "lasttime";
    private static final String NEWS_REFRESH_TIME_FILE = "news_refresh_time";
    private static final String NEWS_AREAS_REFRESH_TIME_FILE = "news_areas_refresh_time";

    public static void saveTextSize(Context context, int size) {
        SharedPreferences.Editor editor = context.getSharedPreferences(CONFIG_FILE, Context.MODE_PRIVATE).edit();
        editor.putInt("textSize", size);
        editor.commit();
    }

    public static int getTextSize(Context context) {
        // Returns 50 until saveTextSize has stored a value.
        return context.getSharedPreferences(CONFIG_FILE, Context.MODE_PRIVATE).getInt("textSize", 50);
    }

    /**
     * Returns null rather than an empty map when the file has no entries. Each value is cast to
     * String, so a file holding a boolean, int or long entry throws ClassCastException.
     */
    public static Map<String, String> getAllPreferences(Context context, String fileName) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        Map<String, ?> all = sharedPreferences.getAll();
        Map<String, String> result = new HashMap<>();
        if (all == null || all.size() <= 0) {
            return null;
        }
        for (String key : all.keySet()) {
            result.put(key, (String) all.get(key));
        }
        return result;
    }

    public static String getUserInfo(Context context, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(USER_INFO_FILE, Context.MODE_PRIVATE);
        // Missing keys read as the empty string.
        return sharedPreferences.getString(key, "");
    }

    public static boolean isLoggedIn(Context context) {
        // Counts as logged in when oauth_token is non-empty; clearUserInfo wipes it and makes this
        // false.
        String token = getUserInfo(context, "oauth_token");
        return !TextUtils.isEmpty(token);
    }

    public static boolean isThirdPartyLogin(Context context) {
        String loginType = getUserInfo(context, "logintype");
        // True only for a non-empty login type other than "0" and "1". For example "2" gives true,
        // while "1" or an unset value gives false.
        return !TextUtils.isEmpty(loginType) && !loginType.equals("0") && !loginType.equals("1");
    }

    public static boolean getShowGuide(Context context, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(GUIDE_FILE, Context.MODE_PRIVATE);
        // Defaults to true, so a guide counts as pending until setShowGuide stores false for its
        // key.
        return sharedPreferences.getBoolean(key, true);
    }

    public static void setShowGuide(Context context, String key, boolean showGuide) {
        SharedPreferences.Editor editor = context.getSharedPreferences(GUIDE_FILE, Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, showGuide);
        editor.commit();
    }

    public static void setRegistrationId(Context context, String registrationId) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PUSH_FILE, Context.MODE_PRIVATE).edit();
        editor.putString("RegistrationID", registrationId);
        editor.commit();
    }

    public static String getRegistrationId(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PUSH_FILE, Context.MODE_PRIVATE);
        return sharedPreferences.getString("RegistrationID", "");
    }

    /**
     * Reads any string key from the same push file that stores RegistrationID.
     */
    public static String getPushString(Context context, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PUSH_FILE, Context.MODE_PRIVATE);
        return sharedPreferences.getString(key, "");
    }

    public static boolean isPushEnabled(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PUSH_FILE, Context.MODE_PRIVATE);
        // Push counts as enabled while "isPush" has never been written.
        return sharedPreferences.getBoolean("isPush", true);
    }

    public static void clearUserInfo(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(USER_INFO_FILE, Context.MODE_PRIVATE).edit();
        // Removes every entry in USERINFO, including oauth_token, logintype and the username from
        // saveUserName. The separate LAST_LOGIN file is untouched.
        editor.clear();
        editor.commit();
    }

    public static boolean isLanmuSet(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(COLUMN_FILE, Context.MODE_PRIVATE);
        // Defaults to false until markLanmuSet has run.
        return sharedPreferences.getBoolean("if_seted", false);
    }

    public static void markLanmuSet(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(COLUMN_FILE, Context.MODE_PRIVATE).edit();
        editor.putBoolean("if_seted", true);
        editor.commit();
    }

    /**
     * Writes all seven values in one commit under fixed keys, which the getters below must use
     * with the same spelling, including "PROVICE". Per the SharedPreferences contract, a null
     * value removes its key, so that getter then returns its default.
     */
    public static void saveCurrentCityInfo(Context context, String lat, String lon, String province, String rcity, String city, String district, String addr) {
        SharedPreferences.Editor editor = context.getSharedPreferences(CURRENT_CITY_FILE, Context.MODE_PRIVATE).edit();
        editor.putString("LATITUDE", lat);
        editor.putString("LONGITUDE", lon);
        editor.putString("PROVICE", province);
        editor.putString("CITY", city);
        editor.putString("RCITY", rcity);
        editor.putString("ADDR", addr);
        editor.putString("district", district);
        editor.commit();
    }

    public static String[] getCurrentCityInfo(Context context) {
        // Fills the slots as 0 CITY, 1 ADDR, 2 PROVICE, 3 RCITY and 4 district. This order differs
        // from the save parameters, and latitude and longitude are left out; a missing entry reads
        // as "".
        String[] cityInfo = new String[5];
        SharedPreferences sharedPreferences = context.getSharedPreferences(CURRENT_CITY_FILE, Context.MODE_PRIVATE);
        cityInfo[0] = sharedPreferences.getString("CITY", "");
        cityInfo[1] = sharedPreferences.getString("ADDR", "");
        cityInfo[2] = sharedPreferences.getString("PROVICE", "");
        cityInfo[3] = sharedPreferences.getString("RCITY", "");
        cityInfo[4] = sharedPreferences.getString("district", "");
        return cityInfo;
    }

    public static String getCityAndDistrict(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(CURRENT_CITY_FILE, Context.MODE_PRIVATE);
        String rCity = sharedPreferences.getString("RCITY", "");
        String district = sharedPreferences.getString("district", "");
        // Joins the two values with no separator. For example, RCITY "A市" and district "B区" give
        // "A市B区", and nothing saved gives "".
        return rCity + district;
    }

    public static String getRegionCity(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(CURRENT_CITY_FILE, Context.MODE_PRIVATE);
        return sharedPreferences.getString("RCITY", "");
    }

    public static String getIgnoredCity(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(CURRENT_CITY_FILE, Context.MODE_PRIVATE);
        // The "ignore" entry lives in the same CURRENTCITY file as the location data.
        return sharedPreferences.getString("ignore", "");
    }

    public static void setIgnoredCity(Context context, String city) {
        SharedPreferences.Editor editor = context.getSharedPreferences(CURRENT_CITY_FILE, Context.MODE_PRIVATE).edit();
        editor.putString("ignore", city);
        editor.commit();
    }

    public static String[] getCurrentLatLng(Context context) {
        // Slot 0 is latitude and slot 1 is longitude, each stored as a string and read as "0" when
        // absent; callers parse them.
        String[] latLng = new String[2];
        SharedPreferences sharedPreferences = context.getSharedPreferences(CURRENT_CITY_FILE, Context.MODE_PRIVATE);
        latLng[0] = sharedPreferences.getString("LATITUDE", "0");
        latLng[1] = sharedPreferences.getString("LONGITUDE", "0");
        return latLng;
    }

    /**
     * LAST_LOGIN is its own file, so this name survives clearUserInfo. Any exception is printed
     * and swallowed.
     */
    public static void saveLastLoginName(Context context, String userName) {
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences("LAST_LOGIN", Context.MODE_PRIVATE).edit();
            editor.putString("username", userName);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns "" both when no name is stored and when reading throws.
     */
    public static String getLastLoginName(Context context) {
        String result = "";
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences("LAST_LOGIN", Context.MODE_PRIVATE);
            result = sharedPreferences.getString("username", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Stored in USERINFO, so clearUserInfo erases it, unlike the LAST_LOGIN copy.
     */
    public static void saveUserName(Context context, String loginName) {
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences(USER_INFO_FILE, Context.MODE_PRIVATE).edit();
            editor.putString("username", loginName);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void markHelpShown(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(HELP_FILE, Context.MODE_PRIVATE).edit();
        editor.putBoolean(HELP_SHOWN_KEY, true);
        editor.commit();
    }

    public static boolean isHelpShown(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(HELP_FILE, Context.MODE_PRIVATE);
        // Defaults to true, so this reads true even before markHelpShown runs.
        return sharedPreferences.getBoolean(HELP_SHOWN_KEY, true);
    }

    public static void markMainGuideShown(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(HELP_FILE, Context.MODE_PRIVATE).edit();
        editor.putBoolean(MAIN_GUIDE_KEY, true);
        editor.commit();
    }

    public static boolean isMainGuideShown(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(HELP_FILE, Context.MODE_PRIVATE);
        // Returns true regardless of stored data; the fetched preferences object is not read.
        return true;
    }

    public static void disableNewsDetailGuide(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(HELP_FILE, Context.MODE_PRIVATE).edit();
        editor.putBoolean(NEWS_DETAIL_GUIDE_KEY, false);
        editor.commit();
    }

    public static boolean isNewsDetailGuideShown(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(HELP_FILE, Context.MODE_PRIVATE);
        // Returns false regardless of stored data; the fetched preferences object is not read.
        return false;
    }

    public static void disableCitySelectorGuide(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(HELP_FILE, Context.MODE_PRIVATE).edit();
        editor.putBoolean(CITY_SELECTOR_GUIDE_KEY, false);
        editor.commit();
    }

    public static boolean isCitySelectorGuideShown(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(HELP_FILE, Context.MODE_PRIVATE);
        // Reads true until disableCitySelectorGuide stores false.
        return sharedPreferences.getBoolean(CITY_SELECTOR_GUIDE_KEY, true);
    }

    public static void setLatestVersion(Context context, boolean isLatest) {
        SharedPreferences.Editor editor = context.getSharedPreferences(UPDATE_FILE, Context.MODE_PRIVATE).edit();
        editor.putBoolean(LATEST_VERSION_KEY, isLatest);
        editor.commit();
    }

    public static boolean isLatestVersion(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(UPDATE_FILE, Context.MODE_PRIVATE);
        // Reads false until setLatestVersion stores a value.
        return sharedPreferences.getBoolean(LATEST_VERSION_KEY, false);
    }

    public static void saveNewVersion(Context context, String version, String versionCode) {
        SharedPreferences.Editor editor = context.getSharedPreferences(UPDATE_FILE, Context.MODE_PRIVATE).edit();
        editor.putString(NEW_VERSION_KEY, version);
        editor.putString(NEW_VERSION_CODE_KEY, versionCode);
        editor.commit();
    }

    /**
     * Slot 0 is the version name and slot 1 the version code. With nothing saved they fall back to
     * HttpConstants.APP_VERSION and DEVICE_CODE converted to a string.
     */
    public static String[] getNewVersion(Context context) {
        String[] versionInfo = new String[2];
        SharedPreferences sharedPreferences = context.getSharedPreferences(UPDATE_FILE, Context.MODE_PRIVATE);
        versionInfo[0] = sharedPreferences.getString(NEW_VERSION_KEY, HttpConstants.APP_VERSION);
        versionInfo[1] = sharedPreferences.getString(NEW_VERSION_CODE_KEY, String.valueOf(HttpConstants.DEVICE_CODE));
        return versionInfo;
    }

    /**
     * Uses the file "current_city" rather than CURRENTCITY, so this value is independent of the
     * city stored by saveCurrentCityInfo.
     */
    public static void setCurrentCity(Context context, String city) {
        SharedPreferences.Editor editor = context.getSharedPreferences(CURRENT_CITY_KEY, Context.MODE_PRIVATE).edit();
        editor.putString(CITY_KEY, city);
        editor.commit();
    }

    public static String getCurrentCity(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(CURRENT_CITY_KEY, Context.MODE_PRIVATE);
        return sharedPreferences.getString(CITY_KEY, "");
    }

    public static void saveLastTime(Context context, String key, long lastTime, int tabId) {
        SharedPreferences.Editor editor = context.getSharedPreferences(LAST_TIME_FILE, Context.MODE_PRIVATE).edit();
        // The key combines tab and name. For example, tabId 1 and key "list" store under "1-list",
        // so the same name in different tabs stays separate.
        editor.putLong(tabId + "-" + key, lastTime);
        editor.commit();
    }

    public static long getLastTime(Context context, String key, int tabId) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(LAST_TIME_FILE, Context.MODE_PRIVATE);
        // Returns 0 for a tab/key pair that was never saved.
        return sharedPreferences.getLong(tabId + "-" + key, 0);
    }

    public static void setAreasRefreshTime(Context context, long refreshTime) {
        SharedPreferences.Editor editor = context.getSharedPreferences(NEWS_AREAS_REFRESH_TIME_FILE, Context.MODE_PRIVATE).edit();
        editor.putLong("area_refresh", refreshTime);
        editor.commit();
    }

    public static long getAreasRefreshTime(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(NEWS_AREAS_REFRESH_TIME_FILE, Context.MODE_PRIVATE);
        // Returns 0 until setAreasRefreshTime stores a time.
        return sharedPreferences.getLong("area_refresh", 0);
    }

    public static void setZmtCopyUrl(Context context, String zmtCopyUrl) {
        SharedPreferences.Editor editor = context.getSharedPreferences(CONFIG_FILE, Context.MODE_PRIVATE).edit();
        editor.putString("zmt_copy_url", zmtCopyUrl);
        editor.commit();
    }

    public static String getZmtCopyUrl(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(CONFIG_FILE, Context.MODE_PRIVATE);
        return sharedPreferences.getString("zmt_copy_url", "");
    }

    public static void setZmtTuijianName(Context context, String zmtTuijianName) {
        SharedPreferences.Editor editor = context.getSharedPreferences(CONFIG_FILE, Context.MODE_PRIVATE).edit();
        editor.putString("zmt_tuijian_name", zmtTuijianName);
        editor.commit();
    }

    public static String getZmtTuijianName(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(CONFIG_FILE, Context.MODE_PRIVATE);
        return sharedPreferences.getString("zmt_tuijian_name", "");
    }

    public static boolean isFirstLaunch(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(CONFIG_FILE, Context.MODE_PRIVATE);
        // Reads true until markNotFirstLaunch stores false; this flag is separate from
        // isFirstOpen.
        return sharedPreferences.getBoolean("isFirst", true);
    }

    public static void markNotFirstLaunch(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(CONFIG_FILE, Context.MODE_PRIVATE).edit();
        editor.putBoolean("isFirst", false);
        editor.commit();
    }

    public static void setNewsRefreshTime(Context context, String key, long time) {
        SharedPreferences.Editor editor = context.getSharedPreferences(NEWS_REFRESH_TIME_FILE, Context.MODE_PRIVATE).edit();
        // The key is the same string later passed as classId to getNewsRefreshTime.
        editor.putLong(key, time);
        editor.commit();
    }

    public static long getNewsRefreshTime(Context context, String classId) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(NEWS_REFRESH_TIME_FILE, Context.MODE_PRIVATE);
        // The default is the current time, so an elapsed-time check on a key that was never saved
        // comes out near zero rather than very large.
        return sharedPreferences.getLong(classId, System.currentTimeMillis());
    }

    public static void markNewsRead(Context context, String newsId) {
        SharedPreferences.Editor editor = context.getSharedPreferences(READ_CONFIG_FILE, Context.MODE_PRIVATE).edit();
        // The value stored is the id itself, so getNewsReadId returns the id for read news.
        editor.putString("newsId_" + newsId, newsId);
        editor.commit();
    }

    public static void markNewsReadWithLocation(Context context, String newsId, String location) {
        SharedPreferences.Editor editor = context.getSharedPreferences(READ_CONFIG_FILE, Context.MODE_PRIVATE).edit();
        editor.putString("newsId_" + newsId, newsId);
        // Writes the read marker and the location in one commit.
        editor.putString("newsLocation_" + newsId, location);
        editor.commit();
    }

    public static String getNewsReadId(Context context, String newsId) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(READ_CONFIG_FILE, Context.MODE_PRIVATE);
        // Returns "-1" when the item was never marked read. For example, after markNewsRead for
        // "123", it returns "123".
        return sharedPreferences.getString("newsId_" + newsId, "-1");
    }

    public static String getNewsLocation(Context context, String newsId) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(READ_CONFIG_FILE, Context.MODE_PRIVATE);
        // Returns "-1" when no location was recorded, which includes items marked only through
        // markNewsRead.
        return sharedPreferences.getString("newsLocation_" + newsId, "-1");
    }

    public static void setColumnVersion(Context context, int version) {
        SharedPreferences.Editor editor = context.getSharedPreferences(CONFIG_FILE, Context.MODE_PRIVATE).edit();
        editor.putInt("columnVersion", version);
        editor.commit();
    }

    public static int getColumnVersion(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(CONFIG_FILE, Context.MODE_PRIVATE);
        // Defaults to 1 until setColumnVersion stores a value.
        return sharedPreferences.getInt("columnVersion", 1);
    }

    public static void setColumnType(Context context, String columnType) {
        SharedPreferences.Editor editor = context.getSharedPreferences(CONFIG_FILE, Context.MODE_PRIVATE).edit();
        // Expected as a comma-separated list, which getColumnTypes splits back into entries.
        editor.putString("columnType", columnType);
        editor.commit();
    }

    public static String[] getColumnTypes(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(CONFIG_FILE, Context.MODE_PRIVATE);
        // When nothing is stored, the default gives four entries. A stored empty string (an empty
        // menu) gives none. split drops trailing empty parts, so "a,b," yields ["a", "b"].
        String columnType = sharedPreferences.getString("columnType", "推荐,新湖南·推荐,新湖南·地方,新湖南·区县");
        if (TextUtils.isEmpty(columnType)) {
            return new String[0];
        }
        return columnType.split(",");
    }

    public static void markNotFirstOpen(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(CONFIG_FILE, Context.MODE_PRIVATE).edit();
        editor.putBoolean("isFirstOpen", false);
        editor.commit();
    }

    public static boolean isFirstOpen(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(CONFIG_FILE, Context.MODE_PRIVATE);
        // Reads true until markNotFirstOpen stores false, independently of the isFirst flag.
        return sharedPreferences.getBoolean("isFirstOpen", true);
    }
}
