/*
 * Lets a screen's reply handler outlive its activity without keeping it alive: the base class
 * holds only a weak reference and calls the subclass's handleMessage(activity, msg) only while the
 * activity still exists. showLoadFailure turns a failed load's arg1 into the empty tip or the
 * failure tip.
 */
package cn.com.elrotor.mobile.wxhn.news.detail;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import cn.com.elrotor.xhncommon.tips.TipsView;

import java.lang.ref.WeakReference;

/**
 * A loader's reply to one of this package's screens. The handler holds its activity weakly and
 * drops the reply once the activity is gone.
 */
abstract class ActivityReplyHandler<A extends Activity> extends Handler {
	private final WeakReference<A> activityRef;

	ActivityReplyHandler(A activity) {
		activityRef = new WeakReference<A>(activity);
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		A activity = activityRef.get();
		if (activity == null) {
			return;
		}
		handleMessage(activity, msg);
	}

	abstract void handleMessage(A activity, Message msg);

	/**
	 * A load that failed while nothing is shown yet: -1 and 3 show the empty tip, -99 the failure tip.
	 */
	static void showLoadFailure(TipsView tipsView, Message msg) {
		// Any other arg1 leaves the tips as they are; for -99, msg.obj must be the failure text.
		switch (msg.arg1) {
		case -1:
		case 3:
			tipsView.showEmpty();
			break;
		case -99:
			tipsView.showLoadingFailed(true, (String) msg.obj);
			break;
		}
	}
}
