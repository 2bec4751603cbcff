/*
 * Callback taking a start and an end position for onSwap.
 */
package com.mivaro.weather.function;

public interface OnItemMoveListener {
	public void onSwap(int startPostion, int endPosition);
}
