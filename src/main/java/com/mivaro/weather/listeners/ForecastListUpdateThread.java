/*
 * Thread that passes a city list to the service's weatherFetcher.updateCities. When
 * ForecastService reports a user click, it first broadcasts the click-updating action and clears
 * userClick, so a later run does not broadcast it again.
 */
package com.mivaro.weather.listeners;

import android.content.Intent;

import com.mivaro.util.SystemUtil;

import java.util.List;

// 天气更新线程
class ForecastListUpdateThread extends Thread {

	private final List cityList;

	final ForecastService service;

	ForecastListUpdateThread(ForecastService foreCastService, List synchronizedList) {
		super();
		service = foreCastService;
		this.cityList = synchronizedList;
	}

	@Override
	public void run() {

		SystemUtil.logEvent("ForecastService", "the ForecastService Thread Run!");

		//判断是否为用户点击
		if (ForecastService.isUserClick()) {
			Intent updateBroadcastIntent = new Intent(
					"com.mivaro.weather.ACTION_UPDATING_CLICK");
			service.sendBroadcast(updateBroadcastIntent);
			ForecastService.userClick = false;
		}

		service.weatherFetcher.updateCities(cityList);
	}
}
