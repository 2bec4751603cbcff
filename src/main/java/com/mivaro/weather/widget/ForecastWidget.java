/*
 * Draws a home-screen widget with a digital clock and the current weather for one saved city, and
 * handles the widget's own click and update broadcasts. buildViews attaches the click intents,
 * then bindAll fills in the content: bindClock turns the current time into four digit images, and
 * bindCity reads the ranked city list from the content provider and binds that city's weather via
 * bindWeather. The selected city, the ISCHANGE rotate flag and the per-widget closed flags live in
 * the "CityName" SharedPreferences file. A citychange broadcast only sets ISCHANGE; the
 * refreshWidget call at the end of that same onReceive runs bindCity, which advances to the next
 * city, pushes it to three other widget providers and clears the flag.
 */
package com.mivaro.weather.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.mivaro.weather.forecast.DataManager;
import com.mivaro.weather.forecast.DayWeather;
import com.mivaro.screen.WeatherTabActivity;
import com.mivaro.util.ForecastUtil;
import com.mivaro.util.NetworkState;
import com.mivaro.util.SystemUtil;
import com.mivaro.weather.R;
import com.mivaro.weather.SN_PhoneWeatherActivity;
import com.mivaro.weather.database.CityTable;
import com.mivaro.weather.database.WeatherDao;
import com.mivaro.weather.listeners.ForecastTimeService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ForecastWidget extends AppWidgetProvider {
	
	/**
	 * Decimal digits of the displayed hour and minute, recomputed by bindClock; being static, they
	 * are shared by every instance and keep their last values between calls.
	 */
	private static int hourTens;
	private static int hourOnes;
	private static int minuteTens;
	private static int minuteOnes;
	/**
	 * Base used to split a two-digit number into digits: 17 / 10 = 1 and 17 % 10 = 7.
	 */
	private static int radix =10;
	/**
	 * Last city bound by bindCity; "nocity" is the marker for no city chosen, matching the default
	 * read from prefs.
	 */
	private static String cityName = "nocity";
	/**
	 * Name of the SharedPreferences file that holds "city", "ISCHANGE", "ISAPKFROMWIDGET",
	 * "WIDGET_UPDATING" and the per-widget closed flags.
	 */
	private static String prefsName = "CityName";
	private SharedPreferences prefs;
	private static int weatherIcon = 0;
	private Context context ;
	private NetworkState networkHelper ;
	/**
	 * Tap gate for ENTER_APK: cleared on a tap, and a ForecastResetTask for this instance is
	 * posted to run 3000 ms later.
	 */
	boolean canEnterApk = true;
	/**
	 * Bound to the looper of the thread that constructs the receiver; used only to post the
	 * delayed reset task.
	 */
	private Handler handler;
	public ForecastWidget() {
		super();
		handler = new Handler();
	}

	/**
	 * Creates the layout, wires three click targets (clock to the desk clock activity, the
	 * forecast area to the citychange broadcast, the icon and add-city view to ENTER_APK), then
	 * fills the content through bindAll; all PendingIntents use request code 0, and their
	 * differing intents keep them distinct.
	 */
	public static RemoteViews buildViews(Context context, int appWidgetId) {
		RemoteViews views = new RemoteViews(context.getPackageName(),
				R.layout.weather);

		// 点击时钟打开拉起闹钟
		Intent clockIntent = new Intent();
		clockIntent.setComponent(new ComponentName(
				"com.android.deskclock", "com.android.deskclock.DeskClock"));
		// Needed because the activity is launched from outside any activity context.
		clockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pendingIntentClock = PendingIntent.getActivity(context,
				0, clockIntent, 0);
		views.setOnClickPendingIntent(R.id.clock, pendingIntentClock);

		// 点击城市切换城市
		Intent cityChangeIntent = new Intent(
				"com.mivaro.weather.citychange");
		// Its action is the one onReceive handles by setting ISCHANGE, which the following rebind
		// turns into a switch to the next city.
		PendingIntent pendingIntentCityChange = PendingIntent.getBroadcast(
				context, 0, cityChangeIntent, 0);
		views.setOnClickPendingIntent(R.id.weatherforcast,
				pendingIntentCityChange);
		
		
		//点击图标跳转
		Intent weatherIntent = new Intent("com.mivaro.weatherwidget.ENTER_APK");
		PendingIntent pendingIntentWeather = PendingIntent.getBroadcast(
				context, 0, weatherIntent, 0);
		views.setOnClickPendingIntent(R.id.wertherimg, pendingIntentWeather);
		// The add-city prompt shown when no cities exist sends the same ENTER_APK broadcast as the
		// weather icon.
		views.setOnClickPendingIntent(R.id.cityadd, pendingIntentWeather);
		

		bindAll(views, context);
		return views;
	}

	/**
	 * Builds one RemoteViews and applies it to every instance of this provider through its
	 * ComponentName, not to individual ids.
	 */
	public static void refreshWidget(Context context) {
		RemoteViews views = ForecastWidget.buildViews(context, -1);

		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		ComponentName thisWidget = new ComponentName(context,
				ForecastWidget.class);
		manager.updateAppWidget(thisWidget, views);
	}

	/**
	 * Names longer than five characters keep only four plus "...": a seven-character name becomes
	 * its first four characters followed by "...". Data counts as present only when the day
	 * condition is non-null.
	 */
	public static void bindWeather(Context context, RemoteViews views,
			String city, DayWeather currentDayWeather) {

		if (city.length() > 5) {
			city = city.substring(0, 4) + "..."; // 超过5个字时截断
		}
		if (currentDayWeather != null && currentDayWeather.getDayCondition() != null) {
			// By day the getDayCondition value picks the icon, by night the getNightCondition value.
			String type = ForecastUtil.isDaytime() ? currentDayWeather
					.getDayCondition() : currentDayWeather.getNightCondition();
			weatherIcon = ForecastUtil.getWeatherIcon180(type);

			// Current temperature is rounded through roundToInt and given a °C suffix; the range
			// text is min and max joined as "min/max" without rounding.
			views.setTextViewText(
					R.id.tgd,
					WeatherTabActivity
							.roundToInt(currentDayWeather.getCurrentTemp())
							+ "\u00b0C");
			views.setTextViewText(R.id.wencha, currentDayWeather.getMinTemp()
					+ "/" + currentDayWeather.getMaxTemp());

			views.setTextViewText(R.id.city, city);
			views.setImageViewResource(R.id.wertherimg, weatherIcon);
			views.setViewVisibility(R.id.wd_danwei, View.VISIBLE);

		} else {// 数据空，自动设置为空的图标
			// Without data the N/A icon and the nodata string are shown, the temperature is
			// blanked and the unit view is hidden.
			weatherIcon = R.drawable.m180x130_na;
			views.setTextViewText(R.id.city, city);
			views.setTextViewText(R.id.wencha, context.getResources()
					.getString(R.string.nodata));
			views.setTextViewText(R.id.tgd, "");
			views.setImageViewResource(R.id.wertherimg, weatherIcon);
			views.setViewVisibility(R.id.wd_danwei, View.INVISIBLE);
		}
	}

	/**
	 * Loads the saved cities in rank order and chooses which one to show: with ISCHANGE set it
	 * rotates to the next city, otherwise it keeps the stored city or falls back to the first;
	 * with no cities it shows the add-city prompt.
	 */
	public static void bindCity(RemoteViews views, Context context) {

		CityWeatherLoader currentLoader = new CityWeatherLoader();
		Cursor cursor = null;
		boolean hasCity = false;
		List<String> cityNameList = new ArrayList<String>();
		SharedPreferences prefs = context.getSharedPreferences(
				prefsName, Context.MODE_PRIVATE);
		
		// Set true by the citychange broadcast; every path below that reads it writes it back to
		// false, so each tap rotates at most once.
		boolean isChange = prefs.getBoolean("ISCHANGE",false);

		try {
			// Ordering by RANKID ascending makes list position equal rank, which both the rotation
			// and the "nocity" fallback rely on.
			cursor = context.getContentResolver().query(CityTable.cityUri,
					WeatherDao.cityColumns, null, null, "RANKID asc ");
			// hasCity becomes true only if at least one row is read. A failed query counts as
			// having no cities.
			if (cursor != null && cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					// 获取已存储的城市
					cityNameList.add(cursor.getString(cursor
							.getColumnIndex("CITYS")));
					hasCity = true;
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			hasCity = false;
		} finally {
			if (cursor != null)
				cursor.close();
		}
		cityName = prefs.getString("city", "nocity");
		
		if (hasCity) {
			views.setViewVisibility(R.id.weatherforcast, View.VISIBLE);
			views.setViewVisibility(R.id.cityadd, View.INVISIBLE);
			
			if (isChange) {
				// Advances to the next city with wrap-around: for [A, B, C] and current C at index
				// 2, (2 + 1) % 3 = 0 gives A. If the stored city is not in the list, nothing
				// matches and cityName stays as it was, unsaved.
				if (cityNameList.size() > 1) {
					for (int i = 0; i < cityNameList.size(); i++) {
						if (cityName.equals(cityNameList.get(i))) {
							cityName = cityNameList.get((i + 1)
									% cityNameList.size());
							Editor editor = prefs.edit();
							editor.putString("city", cityName);
							editor.commit();
							break;
						}
					}

					// The new city's weather is bound here and also pushed directly to the Mako,
					// Two and One widget providers so they switch city together.
					DayWeather dayWeather = currentLoader
							.loadCityInfo(context, cityName);
					ForecastWidget.bindWeather(context, views, cityName,
							dayWeather);

					RemoteViews weatherOneViews = new RemoteViews(
							context.getPackageName(), R.layout.weather03);
					RemoteViews weatherTwoViews = new RemoteViews(
							context.getPackageName(), R.layout.weather02);
					RemoteViews makoViews = new RemoteViews(
							context.getPackageName(), R.layout.weathermako);
					AppWidgetManager manager = AppWidgetManager
							.getInstance(context);
					if (makoViews != null) {
						MakoWidget.bindCityWeather(context, makoViews, cityName,
								dayWeather);
						manager.updateAppWidget(new ComponentName(context,
								MakoWidget.class), makoViews);
					}
					if (weatherTwoViews != null) {
						WeatherWidgetTwo.bindWeather(context, weatherTwoViews,
								cityName, dayWeather);
						manager.updateAppWidget(new ComponentName(context,
								WeatherWidgetTwo.class), weatherTwoViews);
					}
					if (weatherOneViews != null) {
						WeatherWidgetOne.setWeatherViews(context, weatherOneViews,
								cityName, dayWeather);
						manager.updateAppWidget(new ComponentName(context,
								WeatherWidgetOne.class), weatherOneViews);
					}
				} else {
					// With a single city there is nothing to rotate to, so the same city is
					// rebound and the changecity toast is shown.
					ForecastWidget.bindWeather(context, views, cityName,
							currentLoader.loadCityInfo(context, cityName));
					Toast.makeText(
							context,
							context.getResources().getString(
									R.string.changecity), Toast.LENGTH_SHORT)
							.show();
				}
				// Clears the flag so later refreshes, such as clock ticks, do not rotate again.
				Editor editor = prefs.edit();
				editor.putBoolean("ISCHANGE", false);
				editor.commit();

			} else
			{
				// With no stored choice, the top-ranked city is taken and saved so later runs and
				// the update action see it.
				if (cityName.equals("nocity")) {
					cityName = cityNameList.get(0);
				}
				SharedPreferences prefs2 = context.getSharedPreferences(
						prefsName, Context.MODE_PRIVATE);
				Editor editor = prefs2.edit();
				editor.putString("city", cityName);
				editor.commit();
				DayWeather dayWeather = currentLoader.loadCityInfo(
						context, cityName);
				ForecastWidget.bindWeather(context, views, cityName,
						dayWeather);

			}
			// indexOf yields -1 when the stored city is not among the loaded rows.
			DataManager.getInstance().setRefreshIndex(cityNameList.indexOf(cityName));
		} else {
			if (isChange) {
				// Clears a pending rotate request even though there is nothing to rotate.
				Editor editor = prefs.edit();
				editor.putBoolean("ISCHANGE", false);
				editor.commit();
			}
			views.setTextViewText(R.id.city, context.getResources().getString(
					R.string.nodata));
			views.setTextViewText(R.id.wencha, "");
			views.setTextViewText(R.id.tgd, "");
			views.setImageViewResource(R.id.wertherimg, R.drawable.m180x130_na);
			views.setViewVisibility(R.id.weatherforcast, View.INVISIBLE);
			views.setViewVisibility(R.id.cityadd, View.VISIBLE);
			views.setViewVisibility(R.id.wd_danwei, View.GONE);
		}

	}

	/**
	 * Reads the system TIME_12_24 setting; "24" or a null setting gives 24-hour digits, and "12"
	 * gives 12-hour digits with midnight shown as 12 (00:05 gives 1, 2, 0, 5) and afternoon hours
	 * taken mod 12 (15:07 gives 0, 3, 0, 7; 12:30 keeps 12). Any other value leaves the digit
	 * fields as the last call set them and the ampm view as it was.
	 */
	public static void bindClock(RemoteViews views, Context context) {
		// Stays "error" outside the 12-hour branch, where the ampm view has been made invisible.
		String ampm = "error";
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		String format = Settings.System.getString(
				context.getContentResolver(), Settings.System.TIME_12_24);
		if (format != null) {
			if (format.equals("24")) {
				hourTens = hour / radix;
				hourOnes = hour % radix;
				minuteTens = minute / radix;
				minuteOnes = minute % radix;
				views.setViewVisibility(R.id.ampm, View.INVISIBLE);
			} else if (format.equals("12")) {
				int am_pm = calendar.get(Calendar.AM_PM);
				if (am_pm == Calendar.AM) {
					ampm = "AM";
					hourTens = (hour == 0 ? 12 : hour) / radix;
					hourOnes = (hour == 0 ? 12 : hour) % radix;
					minuteTens = minute / radix;
					minuteOnes = minute % radix;
				} else {
					ampm = "PM";
					if (hour == 12) {
						hourTens = hour / radix;
						hourOnes = hour % radix;
					} else {
						hourTens = (hour % 12) / radix;
						hourOnes = (hour % 12) % radix;
					}
					minuteTens = minute / radix;
					minuteOnes = minute % radix;
				}
				views.setViewVisibility(R.id.ampm, View.VISIBLE);
			}

		} else {
			hourTens = hour / radix;
			hourOnes = hour % radix;
			minuteTens = minute / radix;
			minuteOnes = minute % radix;
			views.setViewVisibility(R.id.ampm, View.INVISIBLE);
		}
		SystemUtil.logEvent("ForecastWidget", "hour,minute" + hourTens + hourOnes + minuteTens + minuteOnes );
		views.setTextViewText(R.id.ampm, ampm);
		// 数字图片资源从 clock_forecast_0 开始按 0-9 连续排列
		views.setImageViewResource(R.id.hour01Image, hourTens + R.drawable.clock_forecast_0);
		views.setImageViewResource(R.id.hour02Image, hourOnes + R.drawable.clock_forecast_0);
		views.setImageViewResource(R.id.minute01Image, minuteTens + R.drawable.clock_forecast_0);
		views.setImageViewResource(R.id.minute02Image, minuteOnes + R.drawable.clock_forecast_0);
	}

	/**
	 * Binds the clock before the city; bindCity may also write prefs and update other providers'
	 * widgets as a side effect.
	 */
	private static void bindAll(RemoteViews views, Context context) {
		bindClock(views, context);
		bindCity(views, context);
	}
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
	}

	/**
	 * Marks this widget closed, then stops ForecastTimeService only if all four closed flags are
	 * true; a flag never written defaults to true and so counts as closed.
	 */
	@Override
	public void onDisabled(Context context) {
		
		StatService.onEvent(context, "widget_build_delete", "2x2widget完全删除");
		
		// Stored in the instance field, which this method, onEnabled and onReceive all overwrite
		// before use.
		prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		
		editor.putBoolean("isForecastWidgetClose", true);
		editor.commit();
		
		//判断若其他桌面部件被删除
		if(prefs.getBoolean("isForecastWidgetClose", true)
			&&prefs.getBoolean("isWeatherWidgetOneClosed", true)
			&&prefs.getBoolean("isWeatherWidgetTwoClosed", true)
			&&prefs.getBoolean("isMakoWidgetClosed", true)	){
			//则停止service
			context.stopService(new Intent(context,ForecastTimeService.class));
		}
		
		super.onDisabled(context);
		
	}

	/**
	 * Marks this widget open, starts ForecastTimeService and logs whether the start returned a
	 * component, then checks whether any city row exists; when none does, it starts the forecast
	 * service through MakoWidget.
	 */
	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		
		StatService.onEvent(context, "widget_build_delete", "2x2widget第一次创建");
		
		prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putBoolean("isForecastWidgetClose", false);
		editor.commit();

		// start service
		ComponentName cn = context.startService(new Intent(context, ForecastTimeService.class));
		if(cn==null)		
			SystemUtil.trackEvent("ForecastWidget", "Error: Cannot start TIME service");
		else
			SystemUtil.trackEvent("ForecastWidget", " start TIME service");
		
		Cursor cursor = context.getContentResolver().query(CityTable.cityUri,
				WeatherDao.cityColumns, null, null, "RANKID asc ");
		boolean hasCity = false;
		if (cursor != null && cursor.moveToFirst()) {
			hasCity = true;
		}
		if(cursor != null)
			cursor.close();
		 
		// Set before startForecastService is called, and to the application context rather than
		// the short-lived receiver context.
		MakoWidget.appContext = context.getApplicationContext();
		if (!hasCity) {
			MakoWidget.startForecastService();
		}
		
	}

	/**
	 * Calls super first so the standard widget actions still reach onUpdate, onEnabled and the
	 * like, then handles the custom actions, and then rebuilds every instance through
	 * refreshWidget.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);

		SystemUtil.trackEvent("11", "onReceive..........");
		
		// Kept in a field so the toasts in the branches below can reach the application context.
		this.context = context ;
		String action = intent.getAction();
		SystemUtil.logEvent("ForecastWidget", "onReceive................action="+action);

		// Only records the request; the rotation happens in the refreshWidget call at the end of
		// this method.
		if (action.equals("com.mivaro.weather.citychange")) {
			prefs = context.getSharedPreferences(prefsName,
					Context.MODE_PRIVATE);
			Editor editor = prefs.edit();
			editor.putBoolean("ISCHANGE", true);
			editor.commit();

		} else if (action.equals("com.mivaro.weatherwidget.update")) {
			// cityName is the city stored by the last bindCity run, in this process or an earlier one.
			// "nocity" means no city has been bound yet.
			cityName = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString("city", "nocity");
			// Without a stored city an add_city toast is shown and no update is requested.
			if(cityName==null || cityName.equals("nocity")){
				Toast.makeText(this.context.getApplicationContext(), context.getResources().getString(
						R.string.add_city), Toast.LENGTH_SHORT).show();
			} else {
				networkHelper = new NetworkState(context);
				boolean hasWifi = networkHelper.isWifiEnabled();
				boolean hasNetwork = networkHelper.isNetworkAvailable();
				// The no_network toast appears only when both the Wi-Fi check and the general
				// network check fail.
				if (!hasWifi && !hasNetwork) {
					Toast.makeText(this.context.getApplicationContext(), context.getResources().getString(
							R.string.no_network), Toast.LENGTH_SHORT).show();
				}else{
					ForecastTimeService.updateCityWeather(this.context, cityName);
					Toast.makeText(context, context.getResources().getString(
							R.string.waitupdate), Toast.LENGTH_SHORT).show();	
				}
			}
			

		} else if (action.equals("com.mivaro.weatherwidget.ENTER_APK")) {
			// A tap while the gate is closed is ignored; an accepted tap records ISAPKFROMWIDGET
			// and launches the main activity with the ENTER_APK action kept on the intent.
			if(canEnterApk){
				canEnterApk =false;
			handler.postDelayed(new ForecastResetTask(this), 3000L);
			prefs = context.getSharedPreferences(prefsName,
					Context.MODE_PRIVATE);
			Editor editor = prefs.edit();
			editor.putBoolean("ISAPKFROMWIDGET", true);
			editor.commit();
			Intent mIntent = new Intent(action);
			mIntent.setClass(context, SN_PhoneWeatherActivity.class);
			mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(mIntent);
			}

		} else if (action.equals("com.mivaro.weatherwidget.ENTER_ALARM")) {
			// Opens the platform desk clock as the clock click intent does, but through a
			// broadcast to this receiver.
			Intent clockIntent = new Intent(action);
			clockIntent.setComponent(new ComponentName("com.android.deskclock", "com.android.deskclock.DeskClock"));
			clockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(clockIntent);
		}else if(action.equals("com.mivaro.weatherwidget.UPDATE_WIDGET_FAIL")){
			// The failure action shows the updatefail toast; like the finish action below, it then
			// writes WIDGET_UPDATING as true.
			Toast.makeText(context.getApplicationContext(), R.string.updatefail, Toast.LENGTH_SHORT).show();
			prefs = context.getSharedPreferences(prefsName,	Context.MODE_PRIVATE);
			Editor editor = prefs.edit();
			editor.putBoolean("WIDGET_UPDATING", true);
			editor.commit();
		}else if (action.equals("com.mivaro.weatherwidget.UPDATE_WIDGET_FINISH")) {
			prefs = context.getSharedPreferences(prefsName,	Context.MODE_PRIVATE);
			Editor editor = prefs.edit();
			editor.putBoolean("WIDGET_UPDATING", true);
			editor.commit();
		}

		// Runs after every action, including ones none of the branches matched.
		refreshWidget(context);

	}

	/**
	 * Builds a single RemoteViews and applies it to each id the system passes in; buildViews is
	 * given -1 as its widget id.
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		
		SystemUtil.trackEvent("11", "onUpdate..........");
		
		RemoteViews views = buildViews(context, -1);
		for (int i = 0; i < appWidgetIds.length; ++i) {
			appWidgetManager.updateAppWidget(appWidgetIds[i], views);
		}
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}

}
