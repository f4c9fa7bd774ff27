/*
 * Holds status codes and Chinese user-facing messages shared between the request code and its
 * callers. HttpService puts CODE_NETWORK_FAIL in Message.arg1 and one of the failure messages in
 * Message.obj.
 */
package cn.com.elrotor.xhncommon.http;

public interface ResultCodes {

	public static final int CODE_OK = 0;
	public static final int CODE_STATE_UPDATED = 1;
	public static final int CODE_STATE_2 = 2;
	public static final int CODE_NO_CONTENT = 3;
	public static final int CODE_STATE_4 = 4;
	public static final int CODE_LIMIT = 1000;
	public static final int CODE_ERROR = -1;
	public static final int CODE_SERVER_MSG = 99;
	// 请求失败，附带提示信息
	public static final int CODE_NETWORK_FAIL = -99;

	/**
	 * HttpService chooses among six of these strings by exception type: BUSY for host-connect
	 * errors, UNSTABLE for JSON errors, NO_SERVER for timeouts, NETWORK_UNAVAILABLE for other I/O
	 * and execution errors, SORRY for interrupts, and PARSER_FAIL for everything else.
	 */
	public static final String BUSY_MSG = "网络繁忙，请稍后重试";
	public static final String UNSTABLE_MSG = "网络不稳定，请稍后重试";
	public static final String NO_SERVER_MSG = "无法连接到服务器，请稍后重试";
	public static final String NETWORK_UNAVAILABLE_MSG = "网络连接不可用，请检查手机网络信号";
	public static final String PARSER_FAIL_MSG = "接口解析器获取失败,请检查接口配置";
	public static final String LOAD_FAIL_MSG = "加载失败！";
	public static final String SORRY_MSG = "抱歉，出错了...";

	public static final String SUBSCRIBE_CHANGED_MSG = "订阅有变更";
	public static final String NEWS_UPDATED_MSG = "新闻有更新！";
	public static final String NO_INFO_MSG = "没有获取到信息！";

	public static final int CODE_1001 = 1001;
	public static final int CODE_1002 = 1002;
	public static final int CODE_30002 = 30002;
	public static final int CODE_30015 = 30015;
}
