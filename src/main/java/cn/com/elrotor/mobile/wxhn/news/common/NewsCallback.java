/*
 * Declares a pair of hooks for the start and the end of a request.
 */
package cn.com.elrotor.mobile.wxhn.news.common;

public interface NewsCallback {
    void onStart();   //请求开始
    void onFinish();//请求结束
}
