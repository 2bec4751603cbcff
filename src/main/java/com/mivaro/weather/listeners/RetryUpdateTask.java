/*
 * TimerTask scheduled by UpdateResultHandler after a failure. When it fires, it calls
 * ForecastService.updateWeather again.
 */
package com.mivaro.weather.listeners;

import java.util.TimerTask;

// 更新失败后重试的定时器。
class RetryUpdateTask extends TimerTask {

	final ForecastService service;
	
	RetryUpdateTask(ForecastService forecastService){
		super();
		service = forecastService;
	}

	@Override
	public void run() {
		//更新不成功，再次更新
		service.updateWeather();
	}

}
