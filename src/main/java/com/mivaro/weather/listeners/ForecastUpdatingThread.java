/*
 * Thread that broadcasts the updating action and then passes the given list to the service's
 * weatherFetcher.updateCities. Unlike ForecastListUpdateThread, it broadcasts every time and
 * checks no user-click flag.
 */
package com.mivaro.weather.listeners;

import android.content.Intent;

import com.mivaro.util.SystemUtil;

import java.util.List;

// 天气更新线程
class ForecastUpdatingThread extends Thread {

	private final List cityList;

	final ForecastService service;

	ForecastUpdatingThread(ForecastService foreCastService,List synchronizedList) {
		super();
		service = foreCastService;
		this.cityList = synchronizedList;
	}

	@Override
	public void run() {
		Intent updateBroadcastIntent = new Intent("com.mivaro.weather.ACTION_UPDATING");
		service.sendBroadcast(updateBroadcastIntent);
		SystemUtil.logEvent("ForecastService", ">>> mForcastThread run()");

		service.weatherFetcher.updateCities(cityList);
	}
}
