/*
 * Looks up the share row named by the alarm and, for a valid share, makes sure the city's forecast
 * is loaded, builds the notice text for the share's hour and sends it by SMS.
 */
package com.mivaro.weather.listeners;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mivaro.util.SystemUtil;
import com.mivaro.weather.SN_PhoneWeatherActivity;
import com.mivaro.weather.database.ShareListTable;
import com.mivaro.weather.database.WeatherDao;
import com.mivaro.weather.forecast.DataManager;
import com.mivaro.weather.forecast.ForecastNotice;
import com.mivaro.weather.parser.WeatherFetcher;

/**
 * Daily alarm of one SMS share (extra requestId = share_list row id, set by
 * SystemUtil.scheduleDailyShareSms): sends the forecast of the share's city to its phone number.
 */
public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// The id is passed as a selection argument string; a missing extra is sent as -1.
		ForecastNotice notice = WeatherDao.queryShare(context, ShareListTable._ID + " = ?",
				new String[] { String.valueOf(intent.getLongExtra("requestId", -1)) });
		// A share that is missing or not marked valid is skipped without sending anything.
		if (notice != null && notice.valid) {
			// 应用未运行时天气数据不在内存中，从数据库读取
			if (!SN_PhoneWeatherActivity.isRunning) {
				new WeatherFetcher(context).loadCityWeather(notice.area);
			}
			// hour holds the share's hour, phoneNumber its phone number, area its city.
			String text = ForecastNotice.buildNoticeText(context, notice.area,
					DataManager.getInstance().getForecastMap().get(notice.area), notice.hour);
			SystemUtil.sendSms(context, notice.phoneNumber, text);
		}
	}
}
