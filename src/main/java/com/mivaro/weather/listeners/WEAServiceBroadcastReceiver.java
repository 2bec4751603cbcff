/*
 * Receiver that routes app and system broadcasts to the two weather services and to
 * WeatherWidgetOne. An auto-update settings change starts ForecastService when the switch is on.
 * Time-service, destroy and boot actions start ForecastTimeService unless all four widgets are
 * recorded as closed. A connectivity change records availability and, when online, hands a new
 * WeatherFetcher to ForecastService. The sale action restores two flags and redraws the widget,
 * and a time change refreshes the city list while the main activity runs.
 */
package com.mivaro.weather.listeners;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.RemoteViews;

import com.mivaro.util.SystemUtil;
import com.mivaro.weather.SN_PhoneWeatherActivity;
import com.mivaro.weather.parser.WeatherFetcher;
import com.mivaro.weather.widget.WeatherWidgetOne;

public class WEAServiceBroadcastReceiver extends BroadcastReceiver {

	// 自动更新参数
	private SharedPreferences settingsPrefs;
	// 自动更新的开关
	private boolean autoUpdateEnabled;

	private SharedPreferences cityPrefs;

	private ConnectivityManager connectivityManager;

	private NetworkInfo activeNetworkInfo;

	/**
	 * Each branch assigns these fields before reading them, so no branch depends on values left
	 * from an earlier broadcast.
	 */
	private boolean forecastWidgetClosed = false, weatherWidgetOneClosed = false, weatherWidgetTwoClosed = false, makoWidgetClosed = false;

	@Override
	public void onReceive(Context context, Intent intent) {
		SystemUtil.logEvent("WEAServiceBroadcastReceiver", ">>> WEAServiceBroadcastReceiver.onReceive");

		String action = intent.getAction();
		SystemUtil.logEvent("WEAServiceBroadcastReceiver", "Action: " + action);

		cityPrefs = context.getSharedPreferences("CityName", context.MODE_PRIVATE);

		if (action.equals("com.mivaro.about.AUT0_UPDATE_SET")) {
			SystemUtil.logEvent("WEAServiceBroadcastReceiver", "AutoUpdateActivity.AUT0_UPDATE_SET ");

			// Here the switch defaults to false, while ForecastServiceReceiver defaults the same
			// key to true. With no saved value, this branch therefore starts nothing.
			settingsPrefs = context.getSharedPreferences("Settings", context.MODE_PRIVATE);

			// 自动更新的开关
			autoUpdateEnabled = settingsPrefs.getBoolean("mtimeonoff", false);

			// 如果自动更新开关是开,则启动服务service
			if (autoUpdateEnabled) {
				// 重启(包括启动)ForecastService
				Intent serviceIntent = new Intent();
				serviceIntent.setClass(context, ForecastService.class);
				context.startService(serviceIntent);
			}

		} else if (action.equals("com.mivaro.timeservice.broadcast") || action.equals("com.mivaro.timeservice.destroy") || action.equals("android.intent.action.BOOT_COMPLETED")) {

			SystemUtil.logEvent("11", "Action: " + action);

			// 读取各天气小部件是否已关闭
			forecastWidgetClosed = cityPrefs.getBoolean("isForecastWidgetClose", true);
			// Every flag defaults to true, so a widget whose flag was never saved counts as
			// closed. When all four read closed, ForecastTimeService is not started.
			weatherWidgetOneClosed = cityPrefs.getBoolean("isWeatherWidgetOneClosed", true);
			weatherWidgetTwoClosed = cityPrefs.getBoolean("isWeatherWidgetTwoClosed", true);
			makoWidgetClosed = cityPrefs.getBoolean("isMakoWidgetClosed", true);

			if (forecastWidgetClosed && weatherWidgetOneClosed && weatherWidgetTwoClosed && makoWidgetClosed) {
				// 所有天气小部件都关闭时，此服务不需要

			} else {
				// 此服务必须开启
				Intent serviceIntent = new Intent();
				serviceIntent.setClass(context, ForecastTimeService.class);
				context.startService(serviceIntent);

				SystemUtil.logEvent("WEAServiceBroadcastReceiver", " service start ");
			}

		} else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {

			connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			// getActiveNetworkInfo returns null when no network is active, and the check below
			// treats that the same as an unavailable network.
			activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

			if (activeNetworkInfo != null && activeNetworkInfo.isAvailable()) {

				SystemUtil.logEvent("WEAServiceBroadcastReceiver", "当前网络名称：info" + activeNetworkInfo);

				// The widget is redrawn here only while CONNECT_NETWORK is true, its default.
				// updateAppWidget with a ComponentName pushes the views to every WeatherWidgetOne
				// instance.
				if (cityPrefs.getBoolean("CONNECT_NETWORK", true)) {
					RemoteViews weatherRemoteViews = WeatherWidgetOne.buildViews(context, -1);
					WeatherWidgetOne.updateSaleButton(weatherRemoteViews, context);
					if (weatherRemoteViews != null) {
						ComponentName thisWidget = new ComponentName(context, WeatherWidgetOne.class);
						AppWidgetManager manager = AppWidgetManager.getInstance(context);
						manager.updateAppWidget(thisWidget, weatherRemoteViews);
					}
				}

				// 网络可用
				ForecastService.setNetworkAvailable(true);

				// A fresh fetcher is built for each online broadcast. The static updating flag is
				// set before setUpdateService receives the fetcher with false and 6.
				final WeatherFetcher weatherFetcher = new WeatherFetcher(context);

				WeatherFetcher.setUpdating(true);
				ForecastService.setUpdateService(context, weatherFetcher, false, 6);

			} else {
				// 无可用网络
				ForecastService.setNetworkAvailable(false);
				SystemUtil.logEvent("WEAServiceBroadcastReceiver", "没有可用网络");

			}
		} else if (action.equals("com.mivaro.listeners.sale")) {

			// 恢复促销图片后刷新小部件
			if (!cityPrefs.getBoolean("SALE_IMG", true)) {

				// This branch runs only while SALE_IMG is false. Writing both flags back to true
				// makes repeated sale broadcasts do nothing and lets later connectivity changes
				// redraw the widget again.
				cityPrefs.edit().putBoolean("SALE_IMG", true).commit();
				cityPrefs.edit().putBoolean("CONNECT_NETWORK", true).commit();

				RemoteViews weatherRemoteViews = WeatherWidgetOne.buildViews(context, -1);
				WeatherWidgetOne.updateSaleButton(weatherRemoteViews, context);
				if (weatherRemoteViews != null) {
					ComponentName thisWidget = new ComponentName(context, WeatherWidgetOne.class);
					AppWidgetManager manager = AppWidgetManager.getInstance(context);
					manager.updateAppWidget(thisWidget, weatherRemoteViews);
				}
			}
		} else if (action.equals("android.intent.action.TIME_SET")) {
			// Exceptions from building the fetcher or refreshing are caught and dropped. The
			// refresh runs only while SN_PhoneWeatherActivity.isRunning is true.
			try{
				final WeatherFetcher weatherFetcher = new WeatherFetcher(context);
				if(SN_PhoneWeatherActivity.isRunning)
				{
					weatherFetcher.refreshCityList();
				}
			}
			catch (Exception e) {
				
			}

		}
	}
}
