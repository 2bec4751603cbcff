/*
 * ContentObserver that, on each change notification, logs and calls
 * ForecastTimeService.refreshWidgets with the service's application context. The Handler passed to
 * the constructor decides which thread onChange runs on.
 */
package com.mivaro.weather.listeners;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;

import com.mivaro.util.SystemUtil;

class TimeSettingObserver extends ContentObserver {

	final ForecastTimeService service;
	
	TimeSettingObserver(ForecastTimeService forecastTimeService, Handler handler) {
		super(handler);
		service = forecastTimeService;
	}

	@Override
	public void onChange(boolean selfChange) {
		SystemUtil.logEvent("ForecastTimeService", "------mObserver----- onChange() -----------");
		Context applicationContext = service.getApplicationContext();
		service.refreshWidgets(applicationContext);
	}
}
