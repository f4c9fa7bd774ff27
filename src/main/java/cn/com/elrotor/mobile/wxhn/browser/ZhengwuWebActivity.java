package cn.com.elrotor.mobile.wxhn.browser;

/**
 * 政务网页（NewsNavigator 类型 13）：与 WebPageActivity 相同的网页
 */
public class ZhengwuWebActivity extends WebPageActivity {
}
