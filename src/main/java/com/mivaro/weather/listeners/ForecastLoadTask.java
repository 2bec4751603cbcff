/*
 * AsyncTask that passes the given city list to WeatherFetcher.updateCities on a background thread.
 * Any exception is caught and sent to SystemUtil.trackEvent. There is no onPostExecute override,
 * so this task signals no completion of its own.
 */
package com.mivaro.weather.listeners;

import android.os.AsyncTask;

import com.mivaro.util.SystemUtil;
import com.mivaro.weather.parser.WeatherFetcher;

import java.util.List;

// 异步任务更新天气列表
class ForecastLoadTask extends AsyncTask<Void, Void, Void> {

	private final List cityList;
	private final WeatherFetcher weatherLoader;

	ForecastLoadTask(WeatherFetcher weatherFetcher, List synchronizedList) {
		super();
		this.weatherLoader = weatherFetcher;
		this.cityList = synchronizedList;

	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {

			SystemUtil.logEvent("ForecastService", "doInBackground....");
			weatherLoader.updateCities(cityList);

		} catch (Exception e) {
			SystemUtil.trackEvent("ForecastService", "e=" + e);
		}

		return null;
	}
}
