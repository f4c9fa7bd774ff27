/*
 * Receives calls from page JavaScript on the methods marked @JavascriptInterface and hands each
 * one to a single optional listener field, which the host code installs through the matching
 * setter. Every bridge method checks its listener for null, so a page event that arrives before a
 * setter runs, or after null is set, is dropped without notice. Each forward sits in a try/catch
 * that only prints the stack trace, so an exception thrown by a listener never reaches the page's
 * script. Android runs @JavascriptInterface methods on a WebView thread rather than the main
 * thread, so listeners that touch views must switch threads themselves.
 */
package cn.com.elrotor.mobile.wxhn.js;

import android.webkit.JavascriptInterface;

public class JsEventBridge {
	/**
	 * Listener fields start as null, and a null field means the matching page event is ignored.
	 */
	ImageClickCallback mCallback;
	XiangguanCallback xgCallback;
	ShareCallback shareCallback;
	PinglunCallback plCallback;
	DingyueCallback dyCallback;
	ZanCallback zanCallback;
	ToClassCallback tcCallback;
	ImageUrlCallback imgUrlCallback;
	TuiJianCallback tjCallback;

	public interface ImageClickCallback {
		void callback(int position);
	}

	public interface XiangguanCallback {
		void xgCallback(String posStr);
	}

	public interface ShareCallback {
		void shareCallback(int position);
	}

	public interface PinglunCallback {
		void plCallback();
	}

	public interface DingyueCallback {
		void onClickDingyue();
	}

    public interface ZanCallback {
        void onClickZan();
    }

	public interface ToClassCallback {
		void onClickToClass();
	}

	public interface ImageUrlCallback {
		void onClickImage(String url);
	}

	public interface TuiJianCallback {
		void onClickTuiJian(String str);
	}

	/**
	 * The page passes the position as text, and Integer.valueOf parses it, so "3" reaches the
	 * listener as 3.
	 */
	@JavascriptInterface
	public void onclick(String str) {
		try {
			// A non-numeric, empty or null string throws NumberFormatException here. The catch
			// absorbs it, and no callback fires.
			int position = Integer.valueOf(str);
			if (mCallback != null)
				mCallback.callback(position);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unlike onclick, the position arrives as an int and is handed on as its decimal string. For
	 * example, 5 becomes "5".
	 */
	@JavascriptInterface
	public void onclickxiangguan(int position) {
		try {
			if (xgCallback != null)
				xgCallback.xgCallback(String.valueOf(position));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@JavascriptInterface
	public void onClickShare(int position) {
		try {
			if (shareCallback != null)
				shareCallback.shareCallback(position);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@JavascriptInterface
	public void onclicktopinglun() {
		try {
			if (plCallback != null)
				plCallback.plCallback();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@JavascriptInterface
	public void onClickDingyue() {
		try {
			if (dyCallback != null)
				dyCallback.onClickDingyue();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    @JavascriptInterface
    public void onClickZan() {
        try {
            if (zanCallback != null)
                zanCallback.onClickZan();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	@JavascriptInterface
	public void onClickToClass() {
		try {
			if (tcCallback != null)
				tcCallback.onClickToClass();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@JavascriptInterface
	public void onClickImage(String url) {
		try {
			if (imgUrlCallback != null)
				imgUrlCallback.onClickImage(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The page's string goes to the listener unchanged, whether it is null or empty.
	 */
	@JavascriptInterface
	public void onclicktuijian(String obj) {
		try {
			if (tjCallback != null)
				tjCallback.onClickTuiJian(obj);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each setter replaces any earlier listener. Passing null stops forwarding for that event.
	 */
	public void setOnClickImageCallback(ImageClickCallback mCallback) {
		this.mCallback = mCallback;
	}

	public void setOnClickxiangguanCallback(XiangguanCallback xgCallback) {
		this.xgCallback = xgCallback;
	}

	public void setOnClickShareCallback(ShareCallback shareCallback) {
		this.shareCallback = shareCallback;
	}

	public void setOnClickToPinglunCallback(PinglunCallback plCallback) {
		this.plCallback = plCallback;
	}

	public void setOnClickDingyueCallback(DingyueCallback dyCallback) {
		this.dyCallback = dyCallback;
	}

	public void setOnClickXWzanCallback(ZanCallback zanCallback) {
		this.zanCallback = zanCallback;
	}

	public void setOnClickToClassCallback(ToClassCallback tcCallback) {
		this.tcCallback = tcCallback;
	}

	public void setOnClickImageUrlCallback(ImageUrlCallback imgUrlCallback) {
		this.imgUrlCallback = imgUrlCallback;
	}

	public void setOnClickTuiJianCallback(TuiJianCallback tjCallback) {
		this.tjCallback = tjCallback;
	}

}
