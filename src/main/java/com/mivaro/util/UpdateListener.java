/*
 * Callback run through onFinish whenever an update run ends, for any reason.
 */
package com.mivaro.util;

public interface UpdateListener {
	public void onFinish();
}
