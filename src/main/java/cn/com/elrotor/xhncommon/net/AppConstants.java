/*
 * Shared constants: broadcast Intent action strings, user-facing message text, tab and sort
 * indices, a timeout, scroll keys and Activity request codes. They are static final primitives and
 * strings, so they are compile-time constants that the compiler inlines into each caller. Changing
 * a value therefore takes effect only in classes that are recompiled against the new value.
 */
package cn.com.elrotor.xhncommon.net;

/**
 * 应用常量
 *
 */
public class AppConstants {

    /**
     * Progress steps on a 0 to 100 scale, each step about a third of the range: 0, 33, 66, 100.
     */
    public static final int PROGRESS_MIN = 0;
    public static final int PROGRESS_LOW = 33;
    public static final int PROGRESS_MID = 66;
    public static final int PROGRESS_MAX = 100;

    // 广播 Action
    /** 城市选择 */
    public static final String CITY_SELECTOR_ACTION = "cn.com.elrotor.mobile.wxhn.cityselector";
    /** 报业刷新 */
    public static final String NEWSPAPER_REFRESH_ACTION = "cn.com.elrotor.mobile.wxhn.refresh.newspaper";
    /** 收藏列表刷新 */
    public static final String COLLECT_LIST_REFRESH_ACTION = "cn.com.elrotor.mobile.wxhn.refresh.shoucang.list";
    /** xw 收藏列表刷新 */
    public static final String XW_COLLECT_LIST_REFRESH_ACTION = "cn.com.elrotor.mobile.wxhn.refresh.xw.shoucang.list";
    /** 跳转到 xw */
    public static final String JUMP_TO_XW_ACTION = "cn.com.elrotor.mobile.wxhn.main.jump.to.xw";
    /**
     * As with the other action strings here, a broadcast is delivered only when this exact string
     * matches between the sender's Intent and the receiver's IntentFilter.
     */
    public static final String JUMP_TO_WHAT_ACTION = "cn.com.elrotor.mobile.wxhn.main.jump.to.what";
    /** 订阅更新 */
    public static final String SUBSCRIPTION_CHANGED_ACTION = "cn.com.elrotor.mobile.wxhn.dingyue.changed";
    public static final String ZMT_GET_COPY_URL_ACTION = "cn.com.elrotor.mobile.wxhn.zmt.get.copy.url";
    /** 订阅更新 */
    public static final String ZMT_SUBSCRIPTION_CHANGED_ACTION = "cn.com.elrotor.mobile.wxhn.zmt.dingyue.changed";
    /** 登录成功 */
    public static final String LOGIN_SUCCESS_ACTION = "cn.com.elrotor.mobile.wxhn.login.success";
    /** 注销成功 */
    public static final String LOGOUT_SUCCESS_ACTION = "cn.com.elrotor.mobile.wxhn.login.out.success";
    public static final String FIXED_ID = "2637";
    /** 屏幕改变 */
    public static final String SCREEN_CHANGE_ACTION = "cn.com.elrotor.mobile.wxhn.screen_change";
    /** 显示/隐藏 */
    public static final String SHOW_HIDE_ACTION = "cn.com.elrotor.mobile.wxhn.action.show.hide";
    /** 分类检查 */
    public static final String COLUMN_CHECK_ACTION = "cn.com.elrotor.mobile.wxhn.action.column.check";
    /** 新分类 */
    public static final String NEW_COLUMN_ACTION = "cn.com.elrotor.mobile.wxhn.column.new";
    /** 定位成功 */
    public static final String LOCATION_SUCCESS_ACTION = "cn.com.elrotor.mobile.wxhn.location.success";

    // 显示文本
    public static final String DEFAULT_CHANNEL_CANNOT_CANCEL_MSG = "该频道为默认频道,不能取消订阅";
    /**
     * Message text only; nothing in this class enforces the minimum.
     */
    public static final String MIN_SUBSCRIPTION_MSG = "至少保留五个订阅频道";
    public static final String CITY_LABEL = "市州";
    public static final String DISTRICT_LABEL = "区县";

    /**
     * 5000 milliseconds, that is five seconds.
     */
    public static final int TIMEOUT_MS = 5000;
    /**
     * Tab indices run consecutively from 0 to 5.
     */
    public static final int TAB_HOME = 0;
    public static final int TAB_NEWS = 1;
    public static final int TAB_SERVICE = 2;
    public static final int TAB_MINE = 3;
    public static final int TAB_OTHER = 4;
    public static final int TAB_EXTRA = 5;

    /**
     * Sort modes run consecutively from 0 to 4.
     */
    public static final int SORT_DEFAULT = 0;
    public static final int SORT_NEWEST = 1;
    public static final int SORT_HOT = 2;
    public static final int SORT_TOP = 3;
    public static final int SORT_OTHER = 4;

    public static final int VIEW_MODE_LIST = 1;

    public static final int MAX_COLUMNS = 6;

    public static final String SCROLL_TO_TOP_KEY = "to_top";
    public static final String SCROLL_TO_BACK_KEY = "to_back";

    /**
     * Request codes are all distinct, so a result handler can tell which request a returned result
     * belongs to.
     */
    public static final int REQUEST_CODE_LOGIN = 10001;
    public static final int REQUEST_CODE_CITY = 10002;
    public static final int REQUEST_CODE_PHOTO = 10003;

    public static final int REQUEST_CODE_COLUMN = 10010;
    public static final int REQUEST_CODE_SUBSCRIBE = 10011;
    public static final int REQUEST_CODE_COLLECT = 10020;
    public static final int REQUEST_CODE_SHARE = 20020;
    public static final int REQUEST_CODE_COMMENT = 10030;
    public static final int REQUEST_CODE_SEARCH = 10040;
    public static final int REQUEST_CODE_SETTING = 10050;
    public static final int REQUEST_CODE_ZMT = 1060;
}
