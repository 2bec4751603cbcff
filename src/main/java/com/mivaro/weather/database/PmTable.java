/*
 * Content URI for pm rows; BaseColumns supplies the _ID column name.
 */
package com.mivaro.weather.database;

import android.net.Uri;
import android.provider.BaseColumns;

public final class PmTable implements BaseColumns {
	public static final Uri pmUri =
		Uri.parse("content://com.sina.weather.WeatherContentProvider/pm");
}
