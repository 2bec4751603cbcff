/*
 * Content URIs and column names for share rows: shareListUri addresses the whole set, shareUri is
 * the single-row form that callers append a row id to.
 */
package com.mivaro.weather.database;

import android.net.Uri;
import android.provider.BaseColumns;

public final class ShareListTable implements BaseColumns {
	public static final Uri shareListUri =
		Uri.parse("content://com.sina.weather.WeatherContentProvider/sharelists");
	public static final Uri shareUri = 
		Uri.parse("content://com.sina.weather.WeatherContentProvider/sharelist/#");
	public static final String _NAME="_NAME";
	public static final String _PHONENUM="_PHONENUM";
	public static final String _SHAREHOUR="_SHAREHOUR";
	public static final String _SHAREMINUTE="_SHAREMINUTE";
	public static final String _AREA="_AREA";
	/**
	 * WeatherDao writes 1 here for an enabled share and 0 for a disabled one.
	 */
	public static final String _TOGGLE="_TOGGLE";
}
