/*
 * Callback that receives a single int through onValueChanged.
 */
package cn.com.elrotor.xhncommon.util;

public interface OnValueChangeListener {
	public void onValueChanged(int value);
}
