/*
 * Holds only the content URI for forecast rows; callers write selections with raw column names
 * such as SAVE_DATE.
 */
package com.mivaro.weather.database;

import android.net.Uri;
import android.provider.BaseColumns;

public final class ForecastTable implements BaseColumns{
	public static final Uri forecastUri =
		Uri.parse("content://com.sina.weather.WeatherContentProvider/forecast");
}
