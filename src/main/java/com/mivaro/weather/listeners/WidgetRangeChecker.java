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
	
}
