/*
 * Drives a home-screen clock-and-weather widget: buildViews assembles one RemoteViews holding
 * click targets, a four-digit clock, the date and lunar date, the selected city's weather and a
 * sale button, and updateAll and onUpdate push it to the widget instances. Clicks come back as
 * broadcasts to onReceive, which writes flags such as ISCHANGE and ISUPDATE to the shared
 * "CityName" preferences and then always rebuilds through updateAll, so updateCityList acts on
 * those flags during the rebuild. Switching city also rebinds the three sibling widgets to the
 * same city and weather. onEnabled and onDisabled start and stop the forecast service and the
 * daily sale alarm, and keep per-widget closed flags so the service is stopped only when all four
 * flags read closed.
 */
package com.mivaro.weather.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.mivaro.weather.forecast.DataManager;
import com.mivaro.weather.forecast.DayWeather;
import com.mivaro.weather.forecast.SaleAppLauncher;
import com.mivaro.util.ForecastUtil;
import com.mivaro.util.LunarCalendar;
import com.mivaro.util.NetworkState;
import com.mivaro.util.SystemUtil;
import com.mivaro.weather.R;
import com.mivaro.weather.SN_PhoneWeatherActivity;
import com.mivaro.weather.database.CityTable;
import com.mivaro.weather.database.WeatherDao;
import com.mivaro.weather.listeners.ForecastTimeService;
import com.mivaro.weather.listeners.WEAServiceBroadcastReceiver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class WeatherWidgetOne extends AppWidgetProvider {

	private NetworkState networkState;
	private SharedPreferences preferences;
	/**
	 * Guards the ENTER_APKONE branch against repeated launches: it is cleared when the app is
	 * opened and stays false on this instance until something sets it back. The task posted 3000
	 * ms later receives this instance.
	 */
	boolean canEnterApk = true;
	/**
	 * Handler bound to the thread that creates this provider; it is used only to post the delayed
	 * task in the ENTER_APKONE branch.
	 */
	private Handler handler = new Handler();
	/**
	 * Name of the SharedPreferences file used by every method here; it holds the selected city,
	 * the ISCHANGE and ISUPDATE flags, the sale flags and the widget closed flags.
	 */
	private static String prefsName = "CityName";
	/**
	 * Divisor that splits an hour or minute into its tens and ones digits, e.g. 47 gives 4 and 7.
	 */
	private static int digitBase = 10;
	/**
	 * Scratch storage for the four clock digits written by updateClock; being static, they are
	 * shared by all calls and keep the last computed time.
	 */
	private static int hourTens;
	private static int hourOnes;
	private static int minuteTens;
	private static int minuteOnes;
	/**
	 * Selected city name, read from and written back to the "city" preference; "nocity" marks that
	 * none has been chosen yet.
	 */
	private static String currentCity = "nocity";
	/**
	 * Drawable ids last chosen by setWeatherViews; they stay 0 until the first bind.
	 */
	private static int weatherIconRes = 0;
	private static int backgroundRes = 0;

	/**
	 * 建造最初的<code>RemoteViews</code>，返回<code>AppWidget</code>组件，该组件第一次被加载时马上显示。
	 * 
	 * @param context
	 *            上下文
	 * @param appWidgetId
	 *            AppWidget组件ID
	 * @return 最初的RemoteViews
	 */
	public static RemoteViews buildViews(Context context, int appWidgetId) {
		// 初始化RemoteViews。
		RemoteViews views = new RemoteViews(context.getPackageName(),
				R.layout.weather03);

		// Opens the platform desk clock activity directly by component; NEW_TASK is needed because
		// the PendingIntent starts it from outside an activity.
		Intent clockIntent = new Intent();
		clockIntent.setComponent(new ComponentName("com.android.deskclock",
				"com.android.deskclock.DeskClock"));
		clockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		views.setOnClickPendingIntent(R.id.widget42_clock, PendingIntent
				.getActivity(context, 0, clockIntent, 0));
		// Every broadcast PendingIntent here uses request code 0; they stay distinct only because
		// their actions differ, which is part of what PendingIntent matching compares.
		views.setOnClickPendingIntent(R.id.m42_change_city, PendingIntent
				.getBroadcast(context, 0, new Intent(
						"com.mivaro.weatherone.citychange"), 0));

		views.setOnClickPendingIntent(R.id.layout_widget_update, PendingIntent
				.getBroadcast(context, 0, new Intent(
						"com.mivaro.weatherwidget.UPDATE_DATA"), 0));
		views.setOnClickPendingIntent(R.id.layout_widget_sale, PendingIntent
				.getBroadcast(context, 0, new Intent(
						"com.mivaro.weatherone.SALE_BUY"), 0));
		// One PendingIntent is shared by the weather icon and the add button, so both land in the
		// ENTER_APKONE branch of onReceive.
		PendingIntent enterIntent = PendingIntent.getBroadcast(context, 0,
				new Intent("com.mivaro.weatherwidget.ENTER_APKONE"), 0);
		views.setOnClickPendingIntent(R.id.widget_42_weathericon, enterIntent);
		views.setOnClickPendingIntent(R.id.widget_add, enterIntent);

		// 更新时间
		updateClock(views, context);

		// 更新城市列表 以及天气情况
		updateCityList(views, context);

		// 设置日期 月份 周天
		updateDate(views, context);
		// The sale button is set last; updateSaleButton may also write the CONNECT_NETWORK
		// preference.
		updateSaleButton(views, context);
		return views;
	}

	/**
	 * Replaces the layout of every instance of this provider at once through its ComponentName,
	 * unlike onUpdate, which targets the ids it is given. onReceive calls this after each action
	 * so the preference flags it set take effect in the rebuild.
	 */
	public static void updateAll(Context context) {
		RemoteViews views = buildViews(context, -1);
		ComponentName widget = new ComponentName(context,
				WeatherWidgetOne.class);
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		manager.updateAppWidget(widget, views);
	}

	/**
	 * Fills city name, condition text, temperature range, icon and background for one city; the
	 * chosen drawable ids are also kept in the static fields.
	 */
	public static void setWeatherViews(Context context, RemoteViews views,
			String cityName, DayWeather weather) {
		views.setTextViewText(R.id.m42_city, cityName);
		// By day the text from getDayCondition() picks the icon, background and label; otherwise the
		// text from getNightCondition() does. With no weather or no getDayCondition() value, the fallback
		// icon and background appear with a no-data label.
		if (weather != null && weather.getDayCondition() != null) {

			weatherIconRes = ForecastUtil.getWeatherIcon270(ForecastUtil
					.isDaytime() ? weather.getDayCondition() : weather
					.getNightCondition());
			backgroundRes = ForecastUtil.getWidgetIcon(ForecastUtil
					.isDaytime() ? weather.getDayCondition() : weather
					.getNightCondition());
			// Conditions shorter than four characters get a trailing space, so a two-character
			// condition is shown as three characters.
			if ((ForecastUtil.isDaytime() ? weather.getDayCondition() : weather
					.getNightCondition()).length() < 4) {
				views
						.setTextViewText(
								R.id.m42_weather,
								(ForecastUtil.isDaytime() ? weather
										.getDayCondition()
										: weather.getNightCondition()) + " ");
			} else {
				views.setTextViewText(R.id.m42_weather,
						ForecastUtil.isDaytime() ? weather.getDayCondition()
								: weather.getNightCondition());
			}
			// Shown as min~max followed by º, e.g. min 3 and max 12 give "3~12º".
			views.setTextViewText(R.id.m42_temp, weather.getMinTemp() + "~"
					+ weather.getMaxTemp() + "º");
			views.setImageViewResource(R.id.widget_42_weathericon,
					weatherIconRes);
			views.setImageViewResource(R.id.mwidget_layout, backgroundRes);

		} else {
			weatherIconRes = R.drawable.m270x250_na;
			backgroundRes = R.drawable.widget_42_grasslands;
			views.setTextViewText(R.id.m42_temp, context.getResources()
					.getString(R.string.nodata));
			views.setTextViewText(R.id.m42_weather, "");
			views.setImageViewResource(R.id.widget_42_weathericon,
					weatherIconRes);
			views.setImageViewResource(R.id.mwidget_layout, backgroundRes);
		}
	}

	/**
	 * Chooses between the red and the normal sale icon from SALE_IMG, the network state and
	 * CONNECT_NETWORK. CONNECT_NETWORK is true after onEnabled and turns false the first time the
	 * red icon is shown; from then on the network state no longer matters while SALE_IMG stays
	 * true. E.g. offline right after enabling gives the normal icon, while online once gives red,
	 * which then stays red even offline.
	 */
	public static void updateSaleButton(RemoteViews views, Context context) {
		SharedPreferences sp = context.getSharedPreferences(prefsName,
				Context.MODE_PRIVATE);
		NetworkState ns = new NetworkState(context);
		boolean isNetworkAvailable = ns.isNetworkAvailable();
		boolean isWifiEnabled = ns.isWifiEnabled();
		boolean showSaleImage = sp.getBoolean("SALE_IMG", true);
		// show the sale reminder unless it is offline on its first check
		if (showSaleImage && (isNetworkAvailable || isWifiEnabled
				|| !sp.getBoolean("CONNECT_NETWORK", true))) {
			views.setImageViewResource(R.id.widget_sale,
					R.drawable.widget_buy_red);
			sp.edit().putBoolean("CONNECT_NETWORK", false).commit();
		} else {
			views.setImageViewResource(R.id.widget_sale,
					R.drawable.widget_buy_normal);
		}

	}

	/**
	 * Maps a Monday-first day number 1 to 7 to its localized name; any other value gives an empty
	 * string. updateDate converts Calendar's Sunday-first numbering before calling.
	 */
	private static String weekdayName(Context context, int day) {
		String weekNames = "";
		switch (day) {

		case 1:
			weekNames = context.getString(R.string.monday);
			break;
		case 2:
			weekNames = context.getString(R.string.tuesday);
			break;
		case 3:
			weekNames = context.getString(R.string.wednesday);
			break;
		case 4:
			weekNames = context.getString(R.string.thursday);
			break;
		case 5:
			weekNames = context.getString(R.string.friday);
			break;
		case 6:
			weekNames = context.getString(R.string.saturday);
			break;
		case 7:
			weekNames = context.getString(R.string.sunday);
			break;
		default:
			weekNames = "";
			break;
		}
		return weekNames;
	}

	/**
	 * 促销提醒闹钟
	 * 
	 * @param context
	 */
	private void scheduleSaleAlarm(Context context) {
		// Targets the receiver with a fixed action; cancelSaleAlarm rebuilds the same component,
		// action and request code 0 so that its PendingIntent matches this one.
		Intent i = new Intent(context, WEAServiceBroadcastReceiver.class);
		i.setAction("com.mivaro.listeners.sale");
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		PendingIntent salePending = PendingIntent.getBroadcast(context, 0, i, 0);

		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		preferences = context.getSharedPreferences(prefsName,Context.MODE_PRIVATE);
		if (preferences.getBoolean("SALE_IMG", true)) {
			preferences.edit().putBoolean("SALE_IMG",true).commit();
		}
		// The first trigger is tomorrow at 08:00, but seconds and milliseconds carry over from
		// now: enabling at 14:37:20 first fires at 08:00:20 the next day, then every 24 hours.
		cal.setTimeInMillis(System.currentTimeMillis() + (1000 * 60 * 60 * 24));
		cal.set(Calendar.HOUR_OF_DAY, 8);
		cal.set(Calendar.MINUTE, 0);
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
				cal.getTimeInMillis(), 1000 * 60 * 60 * 24, salePending);
	}

	/**
	 * 更新widget上的日期信息
	 * 
	 * @param views
	 * @param context
	 */
	public static void updateDate(RemoteViews views, Context context) {
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd");
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		Date today = new Date(System.currentTimeMillis());
		// The lunar date text is whatever LunarCalendar's toString produces for the current
		// calendar.
		String lunarDate = new LunarCalendar(cal).toString();
		int weekDay = cal.get(Calendar.DAY_OF_WEEK);
		String dateString = sdf.format(today);
		// Calendar numbers Sunday 1 to Saturday 7; this shifts to Monday 1 to Sunday 7 for
		// weekdayName, e.g. Monday 2 becomes 1 and Sunday 1 becomes 7.
		if (weekDay == Calendar.SUNDAY) {
			weekDay = 7;
		} else {
			weekDay--;
		}
		String dayInWeek = weekdayName(context, weekDay);
		views.setTextViewText(R.id.mdate, dateString);
		views.setTextViewText(R.id.mweek, dayInWeek);
		views.setTextViewText(R.id.mlunardate, lunarDate);
	}

	private void cancelSaleAlarm(Context context) {
		Intent i = new Intent(context, WEAServiceBroadcastReceiver.class);
		i.setAction("com.mivaro.listeners.sale");
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		// Built the same way as in scheduleSaleAlarm, so AlarmManager.cancel matches and removes
		// the repeating alarm.
		PendingIntent pending = PendingIntent.getBroadcast(context, 0, i, 0);
		alarmManager.cancel(pending);
	}

	/**
	 * Splits the current hour and minute into four digits according to the system 12/24-hour
	 * setting and sets one digit image per slot. A missing setting is treated as 24-hour. A value
	 * other than "12" or "24" leaves the static digits from the previous call unchanged.
	 */
	public static void updateClock(RemoteViews views, Context context) {
		// 准备日历和日期格式
		Calendar myCalendar = Calendar.getInstance();
		myCalendar.setTimeInMillis(System.currentTimeMillis());
		int hour = myCalendar.get(Calendar.HOUR_OF_DAY);
		int minute = myCalendar.get(Calendar.MINUTE);
		String format = Settings.System.getString(context
				.getContentResolver(), Settings.System.TIME_12_24);
		if (format != null) {
			if (format.equals("24")) {
				hourTens = hour / digitBase;
				hourOnes = hour % digitBase;
				minuteTens = minute / digitBase;
				minuteOnes = minute % digitBase;
			} else if (format.equals("12")) {

				// In 12-hour mode AM hours are shown as they are, except that midnight reads 12.
				if (myCalendar.get(Calendar.AM_PM) == Calendar.AM) {
					// E.g. 00:05 gives digits 1,2,0,5 and 09:30 gives 0,9,3,0.
					hourTens = (hour == 0 ? 12 : hour) / digitBase;
					hourOnes = (hour == 0 ? 12 : hour) % digitBase;
					minuteTens = minute / digitBase;
					minuteOnes = minute % digitBase;
				} else {
					// Noon stays 12; other PM hours are reduced mod 12, e.g. 15:07 gives 0,3,0,7.
					if (hour == 12) {
						hourTens = hour / digitBase;
						hourOnes = hour % digitBase;
					} else {
						hourTens = (hour % 12) / digitBase;
						hourOnes = (hour % 12) % digitBase;
					}
					minuteTens = minute / digitBase;
					minuteOnes = minute % digitBase;

				}

			}
		} else {
			hourTens = hour / digitBase;
			hourOnes = hour % digitBase;
			minuteTens = minute / digitBase;
			minuteOnes = minute % digitBase;

		}
		
		SystemUtil.logEvent("WeatherWidgetOne", "hour,minute" + hourTens
				+ hourOnes + minuteTens + minuteOnes);
		// digit drawables follow each other, starting at the id of digit 0
		views.setImageViewResource(R.id.mclock_1, hourTens + R.drawable.clock_large_0);
		views.setImageViewResource(R.id.mclock_2, hourOnes + R.drawable.clock_large_0);
		views.setImageViewResource(R.id.mclock_3, minuteTens + R.drawable.clock_large_0);
		views.setImageViewResource(R.id.mclock_4, minuteOnes + R.drawable.clock_large_0);

	}

	/**
	 * 刷新城市列表
	 * 
	 * @param views
	 * @param context
	 */
	public static void updateCityList(RemoteViews views, Context context) {
		// Reads the city list and chooses the city to show. When ISCHANGE is set, it advances to
		// the next city and pushes that city's weather to the three sibling widgets. Otherwise it
		// keeps the stored city, or falls back to the first one. ISUPDATE decides whether the
		// refresh button or the progress bar is visible.
		CityWeatherLoader loader = new CityWeatherLoader();
		List<String> cities = new ArrayList<String>();
		SharedPreferences preferences = context.getSharedPreferences(prefsName,
				Context.MODE_PRIVATE);
		boolean needChanged = preferences.getBoolean("ISCHANGE", false);
		boolean isUpdate = preferences.getBoolean("ISUPDATE", false);

		Cursor cursor = null;
		boolean hasCity = false;
		try {
			// Rows come sorted by RANKID ascending, so the list order, and with it the switching
			// order, follows that column.
			cursor = context.getContentResolver().query(CityTable.cityUri,
					WeatherDao.cityColumns, null, null, "RANKID asc ");

			// 读取城市列表
			if (cursor != null && cursor.moveToFirst()) {
				for (; !cursor.isAfterLast(); cursor.moveToNext()) {
					cities.add(cursor.getString(cursor
							.getColumnIndex("CITYS")));
				}
				hasCity = true;
			}
		} catch (Exception e) {
			// a failed query counts as no cities
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		// The refresh branch of onReceive reads the chosen city back from the same preference.
		currentCity = preferences.getString("city", "nocity");
		if (hasCity) {
			views.setViewVisibility(R.id.m42_weatherdetail, View.VISIBLE);
			views.setViewVisibility(R.id.m42_change_city, View.VISIBLE);
			views.setViewVisibility(R.id.widget_add, View.INVISIBLE);
			// ISUPDATE is set by the refresh click and cleared by the FINISH or FAIL broadcasts,
			// so the progress bar shows only between them.
			if (isUpdate) {
				views.setViewVisibility(R.id.widget_update, View.INVISIBLE);
				views.setViewVisibility(R.id.progressBar_wid, View.VISIBLE);
			} else {
				views.setViewVisibility(R.id.widget_update, View.VISIBLE);
				views.setViewVisibility(R.id.progressBar_wid, View.INVISIBLE);
			}

			if (needChanged) {
				if (cities.size() > 1) {
					// 切换到下一个城市
					for (int i = 0; i < cities.size(); i++) {
						if (currentCity.equals(cities.get(i))) {
							int nextIndex = (i + 1) % cities.size();
							currentCity = cities.get(nextIndex);
							preferences.edit().putString("city", currentCity)
									.commit();
							break;
						}
					}

					// The weather loaded here is bound to this widget and to the three siblings
					// below, so all four show the same city.
					DayWeather weather = loader.loadCityInfo(context,
							currentCity);
					setWeatherViews(context, views, currentCity, weather);
					// 处理3个其他的窗体小部件
					final RemoteViews makoViews = new RemoteViews(context
							.getPackageName(), R.layout.weathermako);
					final RemoteViews forecastViews = new RemoteViews(context
							.getPackageName(), R.layout.weather);
					final RemoteViews weatherview = new RemoteViews(context
							.getPackageName(), R.layout.weather02);

					final AppWidgetManager manager = AppWidgetManager
							.getInstance(context);
					if (makoViews != null) {
						MakoWidget.bindCityWeather(context, makoViews,
								currentCity, weather);
						ComponentName componentName = new ComponentName(
								context, MakoWidget.class);
						manager.updateAppWidget(componentName, makoViews);
					}

					if (weatherview != null) {
						WeatherWidgetTwo.bindWeather(context, weatherview,
								currentCity, weather);
						ComponentName componentName = new ComponentName(
								context, WeatherWidgetTwo.class);
						manager.updateAppWidget(componentName, weatherview);
					}

					if (forecastViews != null) {
						ForecastWidget.bindWeather(context, forecastViews,
								currentCity, weather);
						ComponentName componentName = new ComponentName(
								context, ForecastWidget.class);
						manager.updateAppWidget(componentName, forecastViews);
					}

				} else {
					// With only one city there is nothing to switch to, so its weather is bound
					// and a hint is shown instead.
					setWeatherViews(context, views, currentCity,
							loader.loadCityInfo(context, currentCity));
					Toast.makeText(
							context,
							context.getResources().getString(
									R.string.changecity), Toast.LENGTH_SHORT)
							.show();
				}
				// Cleared after handling so that the next rebuild does not switch again.
				preferences.edit().putBoolean("ISCHANGE", false).commit();
			} else {

				if (currentCity.equals("nocity")) {
					// cities holds at least one entry on this path, because hasCity is set only
					// after moveToFirst succeeded.
					currentCity = cities.get(0);
				}

				// Writes the city back even when it is unchanged, so the fallback to the first
				// city becomes the stored choice that the refresh click reads later.
				SharedPreferences.Editor editor = context.getSharedPreferences(prefsName,
						Context.MODE_PRIVATE).edit();
				editor.putString("city", currentCity);
				editor.commit();
				DayWeather weather = loader.loadCityInfo(context, currentCity);
				setWeatherViews(context, views, currentCity, weather);
			}
			// 根据更换城市的结果调整操作设置
			DataManager.getInstance().setRefreshIndex(cities.indexOf(currentCity));

		} else {
			// With no cities, a pending switch request is dropped and the widget shows the no-data
			// state with the add button.
			if (needChanged) {
				preferences.edit().putBoolean("ISCHANGE", false).commit();

			}
			views.setTextViewText(R.id.m42_city, context.getResources()
					.getString(R.string.nodata));
			views.setTextViewText(R.id.m42_temp, "");
			views.setTextViewText(R.id.m42_weather, "");
			views.setImageViewResource(R.id.widget_42_weathericon,
					R.drawable.m270x250_na);
			views.setViewVisibility(R.id.m42_weatherdetail, View.INVISIBLE);
			views.setViewVisibility(R.id.m42_change_city, View.INVISIBLE);
			views.setViewVisibility(R.id.widget_add, View.VISIBLE);
			views.setImageViewResource(R.id.mwidget_layout,
					R.drawable.widget_42_grasslands);

		}
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		// 只要有一个Widget被删除（点击删除icon），执行该处的操作
		super.onDeleted(context, appWidgetIds);
	}

	@Override
	public void onDisabled(Context context) {
		// 把所有Widget全部删除，调用该处
		StatService.onEvent(context, "widget_build_delete", "4x2widget完全删除");
		// Marks this widget closed and resets ISTHIRDTIME and SALE_IMG before checking whether the
		// other widgets are closed too.
		preferences = context.getSharedPreferences(prefsName,Context.MODE_PRIVATE);
		preferences.edit().putBoolean("ISTHIRDTIME",true).commit();
		preferences.edit().putBoolean("SALE_IMG", true).commit();
		preferences.edit().putBoolean("isWeatherWidgetOneClosed", true).commit();
		// A closed flag that was never written counts as closed because of the true default.
		if (preferences.getBoolean("isWeatherWidgetOneClosed", true) && preferences.getBoolean("isWeatherWidgetTwoClosed", true) && preferences.getBoolean("isForecastWidgetClose", true)&& preferences.getBoolean("isMakoWidgetClosed", true)) {
			Context appContext = context.getApplicationContext();
			Intent intent = new Intent(context, ForecastTimeService.class);
			appContext.stopService(intent);
		}
		cancelSaleAlarm(context);
		super.onDisabled(context);
	}

	@Override
	public void onEnabled(Context context) {
		// 创建第一个Widget，调用该处。（到第二个创建时不调用）
		// 适于做一些Widget整体上的控制与设置。
		super.onEnabled(context);
		StatService.onEvent(context, "widget_build_delete", "4x2widget第一次创建");
		// Marks this widget open and resets CONNECT_NETWORK, so updateSaleButton treats its next
		// check as the first.
		preferences = context.getSharedPreferences(prefsName,Context.MODE_PRIVATE);
		preferences.edit().putBoolean("isWeatherWidgetOneClosed", false).commit();
		preferences.edit().putBoolean("CONNECT_NETWORK", true).commit();
		Intent intent = new Intent(context, ForecastTimeService.class);
		Context appContext = context.getApplicationContext();
		// startService returns null when the service cannot be found; the result is only logged.
		ComponentName componentName = context.startService(intent);
		if (componentName == null) {
			SystemUtil.trackEvent("WeatherWidgetOne",
					"Error: Cannot start TIME service");
		} else {
			SystemUtil.trackEvent("WeatherWidgetOne"," start TIME service");
		}
		
		scheduleSaleAlarm(context);
		// 检查当前是否已经在数据库中存在城市信息
		boolean hascity = false;
		// Only checks whether any city row exists; the cursor is closed right after.
		Cursor cursor = context.getContentResolver().query(CityTable.cityUri,
				WeatherDao.cityColumns, null, null, "RANKID asc ");

		if (cursor != null && cursor.moveToFirst()) {
			hascity = true;
		}

		if (cursor != null) {
			cursor.close();
		}
		// The application context is handed to MakoWidget on every enable, while the forecast
		// service is started there only when no city is stored yet.
		MakoWidget.appContext = appContext;
		if (!hascity) {
			MakoWidget.startForecastService();
		}

	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The base class dispatches the standard widget actions to onUpdate, onEnabled, onDisabled
		// and onDeleted; the custom actions below are handled here.
		super.onReceive(context, intent);
		String action = intent.getAction();
		SystemUtil.logEvent("WeatherWidgetOne", "onReceive................action=" + action);
		networkState = new NetworkState(context);
		// Only sets ISCHANGE; the switch itself happens in updateCityList during the updateAll
		// call at the end.
		if (action.equals("com.mivaro.weatherone.citychange")) {
			StatService.onEvent(context, "widget_click", "切换城市热区");
			preferences = context.getSharedPreferences(prefsName,Context.MODE_PRIVATE);
			preferences.edit().putBoolean("ISCHANGE", true).commit();
		}
		
		// 处理刷新事件
		else if (action.equals("com.mivaro.weatherwidget.UPDATE_DATA")) {
			StatService.onEvent(context, "widget_click", "更新天气热区");
			// Reads the stored city rather than trusting the static field, so the city last
			// written by updateCityList is the one refreshed.
			currentCity = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString("city", "nocity");
			if (currentCity == null || currentCity.equals("nocity")) {
				Toast.makeText(
						context.getApplicationContext(),
						context.getResources().getString(
								R.string.add_city), Toast.LENGTH_SHORT)
						.show();
			} else {
				boolean isNetworkAvailable = networkState
						.isNetworkAvailable();
				boolean isWifiEnabled = networkState.isWifiEnabled();
				if (!isNetworkAvailable && !isWifiEnabled) {// 无网络连接
					Toast.makeText(
							context.getApplicationContext(),
							context.getResources().getString(
									R.string.no_network),
							Toast.LENGTH_SHORT).show();
				} else {
					preferences = context.getSharedPreferences(
							prefsName, Context.MODE_PRIVATE);
					// ISUPDATE makes the rebuild show the progress bar until UPDATE_WIDGET_FINISH
					// or UPDATE_WIDGET_FAIL clears it.
					preferences.edit().putBoolean("ISUPDATE", true)
							.commit();
					ForecastTimeService.updateCityWeather(context, currentCity);
				}
			}
		} else if (action.equals("com.mivaro.weatherwidget.ENTER_APKONE")) {
			StatService.onEvent(context, "widget_click", "进入apk热区");
			if (canEnterApk) {
				canEnterApk = false;
				// Posts a task holding this instance to run after 3000 ms on the handler's thread.
				handler.postDelayed(new WeatherWidgetOneResetTask(this), 3000);
				preferences = context.getSharedPreferences(prefsName,Context.MODE_PRIVATE);
				preferences.edit().putBoolean("ISAPKFROMWIDGET", true).commit();
				// Copies the received intent, extras included, and redirects it to the main
				// activity; NEW_TASK is needed when starting from a receiver.
				Intent next = new Intent(intent);
				next.setClass(context, SN_PhoneWeatherActivity.class);
				next.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(next);
			}

		} else if (action.equals("com.mivaro.weatherwidget.ENTER_ALARMONE")) {
			StatService.onEvent(context, "widget_click", "进入时钟热区");
			Intent next = new Intent(intent);
			next.setComponent(new ComponentName("com.android.deskclock",
					"com.android.deskclock.DeskClock"));
			next.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(next);

		} else if (action.equals("com.mivaro.weatherwidget.UPDATE_WIDGET_FAIL")) {
			// The FAIL and FINISH branches write the same two flags and differ only in this toast.
			Toast.makeText(context.getApplicationContext(),
					R.string.updatefail, Toast.LENGTH_SHORT).show();
			preferences = context.getSharedPreferences(prefsName,Context.MODE_PRIVATE);
			preferences.edit().putBoolean("WIDGET_UPDATING", true).commit();
			preferences.edit().putBoolean("ISUPDATE", false).commit();
		} else if (action.equals("com.mivaro.weatherwidget.UPDATE_WIDGET_FINISH")) {
			preferences = context.getSharedPreferences(prefsName,Context.MODE_PRIVATE);
			preferences.edit().putBoolean("WIDGET_UPDATING", true).commit();
			preferences.edit().putBoolean("ISUPDATE", false).commit();
		} else if (action.equals("com.mivaro.weatherone.SALE_BUY")) {
			StatService.onEvent(context, "widget_click", "购物热区");
			// The sale app is launched only when a network or Wi-Fi is reported; otherwise a toast
			// is shown.
			boolean isNetworkAvailable = networkState.isNetworkAvailable();
			boolean isWifiEnabled = networkState.isWifiEnabled();
			if (!isNetworkAvailable && !isWifiEnabled) {// 无网络连接
				Toast.makeText(
						context,
						context.getResources().getString(R.string.no_network),
						Toast.LENGTH_SHORT).show();
			} else {
				new SaleAppLauncher(context).launchSaleApp();
			}
		}

		// Runs for every action, including those no branch matched, so each broadcast ends with a
		// full rebuild.
		updateAll(context);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		// One RemoteViews is built once and applied to every id passed in.
		RemoteViews updateViews = buildViews(context, -1);
		for (int i = 0; i < appWidgetIds.length; i++) {
			appWidgetManager.updateAppWidget(appWidgetIds[i], updateViews);
		}
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}

}
