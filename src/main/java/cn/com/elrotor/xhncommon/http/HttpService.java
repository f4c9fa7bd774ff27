/*
 * Runs network work off the main thread. Each start Intent names an IntentHandler class in its
 * parser extra; the service creates that class through its no-argument constructor and passes the
 * Intent to it. IntentService queues start requests and handles them one at a time on a single
 * worker thread. An exception escaping the handler is turned into a user-facing message from
 * ResultCodes and sent, with arg1 set to CODE_NETWORK_FAIL, to the Messenger the caller put in the
 * msg extra. sendMessage is public and handle receives this service, so a handler can report its
 * own results the same way.
 */
package cn.com.elrotor.xhncommon.http;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

import cn.com.elrotor.xhncommon.intent.IntentHandler;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.json.JSONException;

public class HttpService extends IntentService {

	@SuppressLint("SimpleDateFormat")
	public HttpService() {
		// IntentService uses this name for its worker thread.
		super("cn.com.elrotor.mobile.wxhn.service.HttpService");
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onHandleIntent(Intent intent) {
		// The value is null when the extra is absent, which sends control to the else branch.
		Class handleClass = (Class<IntentHandler>) intent
				.getSerializableExtra("parser");
		if (handleClass != null) {
			try {
				// newInstance needs an accessible no-argument constructor; without one it throws
				// IllegalAccessException or InstantiationException, and both report
				// PARSER_FAIL_MSG.
				IntentHandler intentHandler = (IntentHandler) handleClass
						.newInstance();
				intentHandler.handle(this, intent);
			} catch (HttpHostConnectException e) {
				sendMessage(intent, ResultCodes.CODE_NETWORK_FAIL, ResultCodes.BUSY_MSG, null);
				e.printStackTrace();
			} catch (JSONException e) {
				sendMessage(intent, ResultCodes.CODE_NETWORK_FAIL, ResultCodes.UNSTABLE_MSG, null);
				e.printStackTrace();
			} catch (ConnectTimeoutException e) {
				sendMessage(intent, ResultCodes.CODE_NETWORK_FAIL, ResultCodes.NO_SERVER_MSG, null);
				e.printStackTrace();
			} catch (SocketTimeoutException e) {
				sendMessage(intent, ResultCodes.CODE_NETWORK_FAIL, ResultCodes.NO_SERVER_MSG, null);
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				sendMessage(intent, ResultCodes.CODE_NETWORK_FAIL, ResultCodes.NETWORK_UNAVAILABLE_MSG,
						null);
				e.printStackTrace();
			} catch (IOException e) {
				sendMessage(intent, ResultCodes.CODE_NETWORK_FAIL, ResultCodes.NETWORK_UNAVAILABLE_MSG,
						null);
				e.printStackTrace();
			} catch (InterruptedException e) {
				sendMessage(intent, ResultCodes.CODE_NETWORK_FAIL, ResultCodes.SORRY_MSG, null);
				e.printStackTrace();
			} catch (ExecutionException e) {
				sendMessage(intent, ResultCodes.CODE_NETWORK_FAIL, ResultCodes.NETWORK_UNAVAILABLE_MSG,
						null);
				e.printStackTrace();
			} catch (TimeoutException e) {
				sendMessage(intent, ResultCodes.CODE_NETWORK_FAIL, ResultCodes.NO_SERVER_MSG, null);
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				sendMessage(intent, ResultCodes.CODE_NETWORK_FAIL, ResultCodes.PARSER_FAIL_MSG, null);
				e.printStackTrace();
			} catch (InstantiationException e) {
				sendMessage(intent, ResultCodes.CODE_NETWORK_FAIL, ResultCodes.PARSER_FAIL_MSG, null);
				e.printStackTrace();
			} catch (Exception e) {
				sendMessage(intent, ResultCodes.CODE_NETWORK_FAIL, ResultCodes.PARSER_FAIL_MSG, null);
				e.printStackTrace();
			}
		} else {
			try {
				sendMessage(intent, ResultCodes.CODE_NETWORK_FAIL, ResultCodes.PARSER_FAIL_MSG, null);
			} catch (Exception e) {
				sendMessage(intent, ResultCodes.CODE_NETWORK_FAIL, ResultCodes.PARSER_FAIL_MSG, null);
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Does nothing when the Intent has no extras or no Messenger under msg. A non-null list is
	 * wrapped as the single element of another ArrayList under the key list, so a receiver reads
	 * element 0.
	 */
	public void sendMessage(Intent intent, int status, String message, List list) {
		Bundle extras = intent.getExtras();
		if (extras != null) {
			// 取出所需要响应Message的回调
			Messenger messenger = (Messenger) extras.get("msg");
			if (messenger != null) {
				Message msg = Message.obtain();
				msg.arg1 = status;
				msg.obj = message;
				if (list != null) {
					Bundle data = new Bundle();
					ArrayList alist = new ArrayList();
					alist.add(list);
					data.putParcelableArrayList("list", alist);
					msg.setData(data);
				}
				try {
					// A send failure, such as the receiving side no longer existing, is logged as
					// a warning and does not reach the caller.
					messenger.send(msg);
				} catch (Exception e) {
					Log.w(getClass().getName(),
							"Exception Message: " + e.toString());
				}
			}
		}
	}
}
