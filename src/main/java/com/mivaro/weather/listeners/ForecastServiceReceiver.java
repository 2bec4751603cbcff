/*
 * Receiver holding a ForecastService that reacts to three actions. A settings change rereads
 * auto-update values into service fields. A list change runs checkUpdate only while updateThread
 * is null. A per-city update queues the city, sets its state to -1 and starts the queue if the
 * service was idle.
 */
package com.mivaro.weather.listeners;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mivaro.util.SystemUtil;

// 接受广播更新服务的进程
class ForecastServiceReceiver extends BroadcastReceiver {

	final ForecastService service;

	ForecastServiceReceiver(ForecastService forecastService) {
		super();
		service = forecastService;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();

		SystemUtil.logEvent("ForecastService", "Action: " + action);

		if (action.equals("com.mivaro.about.AUT0_UPDATE_SET")) {
			// 重新获取自动更新参数
			service.settingsPrefs = service.getSharedPreferences("Settings", service.MODE_PRIVATE);

			// When keys are missing the defaults are: switch on, interval 6, start 600, end 2200.
			service.autoUpdateEnabled = service.settingsPrefs.getBoolean("mtimeonoff", true);
			service.updateInterval = service.settingsPrefs.getInt("mtimetouse", 6);
			service.activeStartTime = service.settingsPrefs.getInt("mtxontouse", 600);
			service.activeEndTime = service.settingsPrefs.getInt("mtxofftouse", 2200);

		} else if (action.equals("com.mivaro.CityManager.ACTION_UPDATE_CHANGED")) {

			if (service.updateThread == null) {
				// 检测是否需要更新
				service.checkUpdate();
			}

			// 处理天气更新
		} else if (action.equals("com.mivaro.CityManager.ACTION_UPDATE")) {

			String cityName = intent.getStringExtra("CITYNAME");

			// 往队列里添加城市
			ForecastService.pendingCities.add(cityName);

			// 该城市更新状态初始化
			service.cityUpdateStates.put(cityName, -1);

			// 空闲时开始更新队列中的城市
			if (ForecastService.idle == true) {
				// Clearing idle before updateQueuedCities means a second UPDATE arriving meanwhile
				// only queues its city. CityForecastTask sets idle again once pendingCities is
				// empty.
				ForecastService.setIdle(false);
				service.updateQueuedCities();
			}

		}
	}
}
