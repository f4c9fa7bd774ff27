/*
 * Callback with two completion signals, one plain and one carrying a message string.
 */
package cn.com.elrotor.xhncommon.util;

public interface ResultCallback {
	public void onCompleted();

	public void onCompletedWithMessage(String message);
}
