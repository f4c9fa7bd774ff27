/*
 * Holds one on/off flag that starts as false and changes only through setEnabled.
 */
package cn.com.elrotor.mobile.wxhn.personal.state;

public class SwitchState {

	/**
	 * 当前状态
	 */
	private boolean enabled; // 状态是否开启

	public boolean getEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
