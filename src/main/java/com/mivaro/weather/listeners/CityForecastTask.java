/*
 * Runs one city's weather update for ForecastService off the main thread. doInBackground
 * broadcasts the updating action and passes the city to WeatherFetcher.updateCity with 2.
 * onPostExecute then runs on the main thread and either calls updateQueuedCities or marks the
 * service idle.
 */
package com.mivaro.weather.listeners;

import android.content.Intent;
import android.os.AsyncTask;

import com.mivaro.util.SystemUtil;
import com.mivaro.weather.parser.WeatherFetcher;

// 异步任务更新天气
class CityForecastTask extends AsyncTask<Void, Void, Void> {
	private final String cityName;
	private final WeatherFetcher weatherLoader;

	final ForecastService service;

	CityForecastTask(ForecastService forecastService, WeatherFetcher weatherFetcher,String weatherCityName) {
		service = forecastService;
		weatherLoader = weatherFetcher;
		cityName = weatherCityName;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {

			Intent updateBroadcastIntent = new Intent("com.mivaro.weather.ACTION_UPDATING");
			service.sendBroadcast(updateBroadcastIntent);

			weatherLoader.updateCity(cityName, 2);
		} catch (Exception e) {
			// The exception is only tracked and doInBackground still returns normally, so
			// onPostExecute runs and the queue check happens even after a failed fetch.
			SystemUtil.trackEvent("ForecastService", "e=" + e);
		}

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);

		// A null queue and an empty queue both lead to setIdle(true). Only a non-empty
		// pendingCities triggers another updateQueuedCities.
		if (ForecastService.pendingCities != null) {
			if (ForecastService.pendingCities.size() > 0) {
				// 更新天气列表
				service.updateQueuedCities();
			} else {
				// 不需要更新城市列表
				ForecastService.setIdle(true);
			}

		} else {
			// 不需要更新城市列表
			ForecastService.setIdle(true);

		}

	}

}
