/*
 * Callback taking start and end positions through onSwap.
 */
package com.mivaro.weather.function;

public interface OnItemSwapListener {
	public void onSwap(int start, int end);
}
