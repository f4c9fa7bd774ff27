/*
 * Holds a String map in a Serializable wrapper; serializing succeeds only if the stored map is
 * itself serializable.
 */
package cn.com.elrotor.xhncommon.util;

import java.io.Serializable;
import java.util.Map;

public class SerializableMap implements Serializable {
	private static final long serialVersionUID = -3056005018493312671L;
	private Map<String, String> params;

	public Map<String, String> getParams() {
		return params;
	}

	public void setParams(Map<String, String> params) {
		this.params = params;
	}

}
