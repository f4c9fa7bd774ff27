/*
 * Sends the app's HTTP requests by two routes. GET and form POST calls go through a shared Volley
 * RequestQueue and block the calling thread on a RequestFuture for up to TIMEOUT_SECONDS. Raw byte
 * uploads go through a lazily built Apache HttpClient. initVolley must run before the Volley
 * methods, or they return null without sending anything. initUserAgent should run before the first
 * getHttpClient, because the user agent is copied into the client's parameters only once. Every
 * URL first passes through serverUrl, so one system property can redirect all traffic to another
 * server.
 */
package cn.com.elrotor.xhncommon.http;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;

import cn.com.elrotor.xhncommon.util.LogUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class HttpClientUtil {

	/** 超时（秒） */
	private static final int TIMEOUT_SECONDS = 7;
	/**
	 * Built once by getHttpClient and then shared; its ThreadSafeClientConnManager lets concurrent
	 * postBytes calls draw from one connection pool.
	 */
	private static HttpClient httpClient = null;
	/**
	 * Stays null until initUserAgent runs.
	 */
	private static String userAgent = null;

	/**
	 * Set by initVolley; while it is null, getBlocking and requestWithParams send nothing and
	 * yield null.
	 */
	private static RequestQueue requestQueue = null;

	public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat(
			"yyyy年MM月dd日HH时mm分ss秒");

	/**
	 * Only the first call creates a WebView. Later calls keep the stored value, and an empty user
	 * agent from the WebView is replaced by the fixed fallback string.
	 */
	public static void initUserAgent(Context context) {
		if (userAgent == null) {
			userAgent = new WebView(context).getSettings().getUserAgentString();
			if (TextUtils.isEmpty(userAgent)) {
				// 默认UA
				userAgent = "Mozilla/5.0(Linux;U;Android 2.2.1;en-us;Nexus One Build.FRG83) AppleWebKit/553.1(KHTML,like Gecko) Version/4.0 Mobile Safari/533.1";
			}
		}
	}

	/**
	 * Repeated calls keep the first queue, so an Application passed on a later call is ignored.
	 */
	public static void initVolley(Application application) {
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(application);
		}
	}

	/**
	 * When the system property xhn.server is set (e.g. http://127.0.0.1:8765), the scheme and host
	 * of url are replaced with its value, path and query kept; unset, url is returned as it is.
	 */
	public static String serverUrl(String url) {
		String server = System.getProperty("xhn.server");
		return server == null || url == null ? url : server + url.replaceFirst("^[A-Za-z][A-Za-z0-9+.-]*://[^/?#]*", "");
	}

	/**
	 * 获取HttpClient对象并确保不被创建多次
	 */
	public synchronized static HttpClient getHttpClient() {
		// Because the method is synchronized, the null check and the construction run as one step,
		// and two threads cannot each build a client.
		if (httpClient == null) {
			HttpParams httpParameters = new BasicHttpParams();
			HttpProtocolParams.setVersion(httpParameters, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(httpParameters, "UTF-8");
			HttpProtocolParams.setUseExpectContinue(httpParameters, true);
			HttpProtocolParams.setUserAgent(httpParameters, userAgent);
			// 在从连接池中取连接时的超时时间．
			ConnManagerParams.setTimeout(httpParameters, 2000);
			// 设置连接超时
			HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
			// 设置读取数据超时
			HttpConnectionParams.setSoTimeout(httpParameters, 10000);

			// Only http on port 80 and https on port 443 get socket factories, so URLs with any
			// other scheme have none registered here.
			SchemeRegistry schemeRegistry = new SchemeRegistry();
			schemeRegistry.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			schemeRegistry.register(new Scheme("https", SSLSocketFactory
					.getSocketFactory(), 443));

			ClientConnectionManager cm = new ThreadSafeClientConnManager(
					httpParameters, schemeRegistry);
			httpClient = new DefaultHttpClient(cm, httpParameters);
		}
		return httpClient;
	}

	public static String getString(String uri) throws IOException,
			InterruptedException, TimeoutException, ExecutionException {
		return getBlocking(uri);
	}

	/**
	 * The future serves as both the success listener and the error listener, so a Volley error
	 * comes out of get as an ExecutionException.
	 */
	public static String getBlocking(String uri) throws InterruptedException,
			ExecutionException, TimeoutException {
		String result = null;
		if (requestQueue != null) {
			RequestFuture<String> future = RequestFuture.newFuture();
			StringRequest req = new StringRequest(
					StringRequest.Method.GET, serverUrl(uri), future, future);
			requestQueue.add(req);
			long start=System.currentTimeMillis();
			// state records which exception ended the wait, so the failure log can name it. Each
			// inner catch rethrows, so the caller still receives the original exception.
			String state="success";
			try {
				try {
					result = future.get(TIMEOUT_SECONDS, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					state="InterruptedException";
					throw e;
				} catch (ExecutionException e) {
					state="ExecutionException";
					throw e;
				} catch (TimeoutException e) {
					state="TimeoutException";
					throw e;
				}
			} catch (Throwable e) {
				logRequest(start, uri, null, state, null);
				throw e;
			}
			logRequest(start, uri, null, "success",result);
		}
		return result;
	}

	public static String requestWithParams(String url,
			final Map<String, String> params) throws InterruptedException,
			ExecutionException, TimeoutException {
		String result = null;
		if (requestQueue != null) {
			RequestFuture<String> future = RequestFuture.newFuture();
			// getParams is overridden to return the caller's map, which Volley encodes as the form
			// body of the POST.
			StringRequest req = new StringRequest(
					StringRequest.Method.POST, serverUrl(url), future,
					future) {
				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					return params;
				}
			};
			requestQueue.add(req);
			long start=System.currentTimeMillis();
			String state="success";
			try {
				try {
					result = future.get(TIMEOUT_SECONDS, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					state="InterruptedException";
					throw e;
				} catch (ExecutionException e) {
					state="ExecutionException";
					throw e;
				} catch (TimeoutException e) {
					state="TimeoutException";
					throw e;
				}
			} catch (Throwable e) {
				logRequest(start, url, params, state, null);
				throw e;
			}
			logRequest(start, url, params, "success",result);
		}
		// 日志中不输出登录令牌
		Map<String, String> loggedParams = new HashMap<String, String>(params);
		// The token is masked only in a copy, so the caller's map and the request that was sent
		// keep the real value.
		if (loggedParams.containsKey(HttpConstants.PARAM_OAUTH_TOKEN)) {
			loggedParams.put(HttpConstants.PARAM_OAUTH_TOKEN, "***");
		}
		// This debug block runs even when the queue was null, in which case it logs a null result.
		LogUtils.logDebug("-------------------HttpRequest-------------------");
		LogUtils.logDebug(url);
		LogUtils.logDebug(loggedParams.toString());
		LogUtils.logDebug(result);
		LogUtils.logDebug("-------------------end-------------------");
		return result;
	}

	/**
	 * 带参数请求
	 */
	public static String postWithParams(String url,
			final Map<String, String> params) throws IOException,
			InterruptedException, ExecutionException, TimeoutException {
		return requestWithParams(url, params);
	}

	/**
	 * Sends postData as an octet-stream body through the shared HttpClient instead of Volley, so
	 * the client's 10-second connect and read timeouts apply rather than TIMEOUT_SECONDS.
	 */
	public static String postBytes(String url, byte[] postData) throws ClientProtocolException, IOException {
		url = serverUrl(url);

		HttpPost httpPost;
		try {
			// new URI validates the url first. Only if that fails are spaces replaced with +
			// before the String constructor is tried.
			httpPost = new HttpPost(new URI(url));
		} catch (URISyntaxException e) {
			// url中可能存在空格
			url = url.replace(' ', '+');
			httpPost = new HttpPost(url);
			e.printStackTrace();
		}

		ByteArrayEntity entity = new ByteArrayEntity(postData);
		entity.setContentType("application/octet-stream");
		httpPost.setEntity(entity);

		// The status code is not checked, so the body of any response is read and returned the
		// same way.
		HttpResponse httpResponse = getHttpClient().execute(httpPost);
		HttpEntity responseEntity = httpResponse.getEntity();
		// Returns null when the response has no entity or when getting its content throws; in that
		// second case, abort releases the connection.
		if (responseEntity != null) {
			try {
				return readStream(responseEntity.getContent());
			} catch (Exception e) {
				httpPost.abort();
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 请求
	 */
	public static String requestWithPairs(String url,
			ArrayList<String> keyList, ArrayList<String> valueList)
			throws IOException, InterruptedException, ExecutionException,
			TimeoutException {
		// Pairs keyList[i] with valueList[i], so valueList must be at least as long as keyList. A
		// null value becomes "", and a repeated key keeps its last value: keys [a,a] with values
		// [1,null] give {a=""}. If either list is null, an empty form is posted.
		Map<String, String> map = new HashMap<String, String>();
		if (keyList != null && valueList != null) {
			for (int i = 0; i < keyList.size(); ++i) {
				map.put(keyList.get(i),
						valueList.get(i) == null ? "" : valueList.get(i));
			}
		}
		return requestWithParams(url, map);
	}

	/**
	 * Decodes with the platform default charset and puts a \n after each line, so "a\r\nb" comes
	 * back as "a\nb\n". A read error returns whatever was read so far, and the stream is closed in
	 * finally either way.
	 */
	private static String readStream(InputStream inputStream) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				inputStream));
		StringBuilder answer = new StringBuilder();
		String line;
		try {
			while ((line = reader.readLine()) != null) {
				answer.append(line + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return answer.toString();
	}

	// 请求记录，当前不做处理
	public static void logRequest(long start, String uri,
			Map<String, String> params, String state,String result) {
	}
	/**
	 * Formats epoch milliseconds with the shared DATE_FORMAT in the default time zone.
	 */
	public static String formatTime(long time){
		Date date=new Date(time);
		return DATE_FORMAT.format(date);
	}
}
