package com.mivaro.weather.listeners;

/**
 * 判断范围
 *
 */
public interface WidgetRangeChecker {

	/**
	 * The interface fixes only two-int arguments and a boolean result; implementations define each
	 * range.
	 */
	public boolean matchRange(int mtemp, int temp);
	
	public boolean matchRangeWithStep(int mtemp, int temp, int step);

	public boolean matchLow(int ftemp , int temp);

	public boolean matchHigh(int ftemp , int temp);
	
	public boolean matchEqual(int ftemp , int temp);
	
	public boolean matchOther(int ftemp , int temp);

	/**
	 * Gestures on SuperView, in whole pixels. Returning true consumes the gesture; false lets the
	 * view's default handling run.
	 * onDown: the touch point, also each point of a slow scroll that onScroll did not consume.
	 */
	public boolean onDown(int x, int y);

	/**
	 * Movement since the previous scroll event, sent only for slow scrolls.
	 */
	public boolean onScroll(int dx, int dy);

	/**
	 * Travel from the down point to the up point, and the velocity in steps of 500 px/s.
	 */
	public boolean onFling(int dx, int dy, int speedStep);

	public boolean onDoubleTap(int x, int y);
	
}
