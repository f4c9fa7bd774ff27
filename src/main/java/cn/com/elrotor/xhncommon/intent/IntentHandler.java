/*
 * Single callback contract: process an Intent with the given HttpService; implementations may
 * throw any exception.
 */
package cn.com.elrotor.xhncommon.intent;

import android.content.Intent;

import cn.com.elrotor.xhncommon.http.HttpService;

public interface IntentHandler {
    void handle(HttpService httpService, Intent intent) throws Exception;
}
