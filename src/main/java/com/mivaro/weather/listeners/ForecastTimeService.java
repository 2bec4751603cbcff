/*
 * Keeps the home-screen widgets in step with the clock. While created, it listens for the minute
 * tick, for time and time-zone change broadcasts and for changes to the 12/24-hour system setting,
 * and each of these redraws all four widget kinds through refreshWidgets. onCreate registers both
 * listeners and publishes the instance; onDestroy undoes them and then announces its end by
 * broadcast. updateCityWeather is static, so widgets can call it with no running service: it uses
 * one shared, lazily made WeatherFetcher and hands the city to a background thread.
 */
package com.mivaro.weather.listeners;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;

import com.mivaro.weather.parser.WeatherFetcher;
import com.mivaro.weather.widget.ForecastWidget;
import com.mivaro.weather.widget.MakoWidget;
import com.mivaro.weather.widget.WeatherWidgetOne;
import com.mivaro.weather.widget.WeatherWidgetTwo;

/**
 * Runs while any home-screen widget is on screen: redraws the widgets every minute, on time or
 * time zone changes and on a change of the 12/24-hour setting, and refreshes one city for a
 * widget's refresh button.
 */
public class ForecastTimeService extends Service {

	/**
	 * Set in onCreate and cleared in onDestroy, so it is null whenever the service is not created.
	 */
	public static ForecastTimeService instance;

	/**
	 * Made on the first updateCityWeather call from the application context, then reused by every
	 * later call.
	 */
	static WeatherFetcher weatherFetcher;

	private TimeSettingObserver settingObserver;

	// 时间变化时刷新小部件的时钟
	private final BroadcastReceiver timeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Runs on every minute tick and on every clock or zone change, so the widget clocks
			// never lag by more than a minute.
			refreshWidgets(context);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// ACTION_TIME_TICK fires once a minute and reaches only receivers registered at run time,
		// so the clocks advance only while this service stays created.
		IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
		filter.addAction(Intent.ACTION_TIME_CHANGED);
		filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
		registerReceiver(timeReceiver, filter);
		// new Handler() binds to the calling thread's looper, and onCreate runs on the main
		// thread, so the observer's callbacks arrive there.
		settingObserver = new TimeSettingObserver(this, new Handler());
		getContentResolver().registerContentObserver(
				Settings.System.getUriFor(Settings.System.TIME_12_24), false, settingObserver);
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(timeReceiver);
		getContentResolver().unregisterContentObserver(settingObserver);
		// Cleared before the broadcast is sent, so anything reacting to it finds no running
		// instance.
		instance = null;
		// WEAServiceBroadcastReceiver starts the service again while any widget is open.
		sendBroadcast(new Intent("com.mivaro.timeservice.destroy"));
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// No binding is offered; the service runs only when started.
		return null;
	}

	// 刷新全部四种小部件
	void refreshWidgets(Context context) {
		WeatherWidgetOne.updateAll(context);
		WeatherWidgetTwo.pushUpdate(context);
		ForecastWidget.refreshWidget(context);
		MakoWidget.updateWidget(context);
	}

	/**
	 * Called by the widgets whether or not the service runs. WIDGET_UPDATE makes WeatherFetcher
	 * send UPDATE_WIDGET_FINISH or _FAIL when the update ends.
	 */
	public static void updateCityWeather(Context context, String cityName) {
		if (weatherFetcher == null) {
			weatherFetcher = new WeatherFetcher(context.getApplicationContext());
		}
		// commit writes synchronously, so the flag is already stored when the refresh thread is
		// started on the next line.
		context.getSharedPreferences("CityName", Context.MODE_PRIVATE).edit()
				.putBoolean("WIDGET_UPDATE", true).commit();
		new TimeServiceRefreshThread(cityName).start();
	}
}
