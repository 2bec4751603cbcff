/*
 * Callback with one boolean query, canScroll, for implementers to answer.
 */
package com.mivaro.weather.function;

public interface ScrollCallback {
	public abstract boolean canScroll();
}
