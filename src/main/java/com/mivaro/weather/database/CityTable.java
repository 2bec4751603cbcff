/*
 * Column names and the content URI for the city table, keyed by the city name in CITYS;
 * BaseColumns adds the _ID name, and WeatherDao builds its city selections from these constants.
 */
package com.mivaro.weather.database;

import android.net.Uri;
import android.provider.BaseColumns;

public final class CityTable implements BaseColumns{
	public static final Uri cityUri =
        Uri.parse("content://com.sina.weather.WeatherContentProvider/city");
	public static final String F_CITYS="CITYS";
	public static final String F_RANKID="RANKID";
	public static final String F_LOCATION="LOCATION";
	public static final String F_PUBLISHDATE = "PUBLISHDATE";
	public static final String F_PUBLISHTIME = "PUBLISHTIME";
	public static final String F_NEXTPUBTIME = "NEXTPUBTIME";
	public static final String F_UPDATETIME = "UPDATETIME";
}
