/*
 * Reads today's saved forecast rows for one city from the forecast content provider and folds them
 * into a single DayWeather. Each row is handed to WeatherFetcher.readWeatherInfo together with the
 * object built so far.
 */
package com.mivaro.weather.widget;

import android.content.Context;
import android.database.Cursor;

import com.mivaro.weather.forecast.DayWeather;
import com.mivaro.util.ForecastUtil;
import com.mivaro.util.SystemUtil;
import com.mivaro.weather.database.ForecastTable;
import com.mivaro.weather.parser.WeatherFetcher;

/**
 * 加载某个城市的天气数据，并返回当前天气，最高温底，最低温度。
 *
 */
public class CityWeatherLoader {
	public DayWeather loadCityInfo(Context context, String city) {
		Cursor cursor = null;
		DayWeather weatherInfo = new DayWeather();
		int dateCode = ForecastUtil.getTodayDateCode();
		// A null city or the "nocity" sentinel returns null, while a failed or empty query still
		// returns a blank DayWeather.
		if (city == null || city.equals("nocity")) {
			return null;
		}
		try {
			// 尝试读出天气数据并解析显示
			cursor = context.getContentResolver().query(ForecastTable.forecastUri, null,
					"CITY = ? AND SAVE_DATE=" + dateCode, new String[] { city },
					null);
			if (cursor != null && cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					weatherInfo = WeatherFetcher.readWeatherInfo(cursor, weatherInfo);
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			SystemUtil.logEvent("WeathetUtil", "e=" + e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return weatherInfo;
	}
}
