/*
 * Drives a 4x1 home-screen widget showing a four-digit image clock and the weather of one chosen
 * city. buildViews wires three taps (desk clock, an enter-app broadcast, a change-city broadcast)
 * and fills the views through bindClock and bindCities. onReceive turns the enter broadcast into a
 * throttled launch of SN_PhoneWeatherActivity and the change broadcast into an ISCHANGE flag in
 * the "CityName" preferences, then redraws every instance. bindCities consumes that flag by moving
 * to the next city in RANKID order and redrawing the other three widget kinds too. onEnabled and
 * onDisabled keep a per-widget closed flag that decides when ForecastTimeService stops.
 */
package com.mivaro.weather.widget;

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
import com.mivaro.screen.WeatherTabActivity;
import com.mivaro.util.ForecastUtil;
import com.mivaro.util.SystemUtil;
import com.mivaro.weather.R;
import com.mivaro.weather.SN_PhoneWeatherActivity;
import com.mivaro.weather.database.CityTable;
import com.mivaro.weather.database.WeatherDao;
import com.mivaro.weather.listeners.ForecastTimeService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 4x1 天气桌面插件
 *
 */
public class WeatherWidgetTwo extends AppWidgetProvider {
    /**
     * Clock digits written by bindClock; because they are static, a time-format value other than
     * "12" or "24" leaves the previous digits in place.
     */
    private static int hourTens;
    private static int hourOnes;
    private static int minuteTens;
    private static int minuteOnes;
    /**
     * City shown by the widget, reloaded from the "city" preference on every bindCities; "nocity"
     * means none has been chosen yet.
     */
    private static String cityName = "nocity";
    /**
     * Drawable set by the most recent bindWeather call.
     */
    private static int iconRes = 0;
    private SharedPreferences prefs;
    // 时钟的十位 和个数 R.drawable.clock_small_0

    private static int radix = 10;
    /**
     * Cleared when the app is launched from the widget and set back by WeatherWidgetTwoResetTask
     * 3000 ms later, so taps in between are ignored.
     */
    boolean launchAllowed = true;
    private Handler handler = new Handler();

    /**
     * Builds a fresh RemoteViews each call. Both broadcasts use request code 0 and flags 0 but
     * differ in action, so PendingIntent keeps them as separate intents; the clock one is an
     * activity intent.
     */
    public static RemoteViews buildViews(Context context, int appWidgetId) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.weather02);

        // 时钟部分
        Intent clockIntent = new Intent();
        // Opens the desk clock app by explicit component; the new-task flag is needed to start an
        // activity from a non-activity context.
        clockIntent.setComponent(new ComponentName("com.android.deskclock", "com.android.deskclock.DeskClock"));
        clockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingContentIntentClock = PendingIntent.getActivity(context, 0, clockIntent, 0);
        views.setOnClickPendingIntent(R.id.clockImage, pendingContentIntentClock);

        // 天气部分
        Intent enterApkIntent = new Intent("com.mivaro.weatherwidget.ENTER_APK_PROG");
        // The weather icon and the no-city prompt share this intent, so tapping either one enters
        // the app.
        PendingIntent pendingContentIntentWeather = PendingIntent.getBroadcast(context, 0, enterApkIntent, 0);
        views.setOnClickPendingIntent(R.id.wertherimg, pendingContentIntentWeather);
        views.setOnClickPendingIntent(R.id.nocity, pendingContentIntentWeather);

        // 点击换城市
        Intent cityButtonIntent = new Intent("com.mivaro.weatherwidget.CTIY_TWO");
        PendingIntent pendingContentIntentCity = PendingIntent.getBroadcast(context, 0, cityButtonIntent, 0);
        views.setOnClickPendingIntent(R.id.widget4x2changecity, pendingContentIntentCity);

        // Filled only after the click handlers are set: clock first, then city and weather.
        refreshViews(views, context);
        return views;
    }

    /**
     * Replaces the views of every instance of this provider at once, unlike onUpdate, which
     * targets the given ids.
     */
    public static void pushUpdate(Context context) {
        RemoteViews views = buildViews(context, -1);
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        ComponentName cn = new ComponentName(context, WeatherWidgetTwo.class);
        manager.updateAppWidget(cn, views);
    }

    public static void bindWeather(Context context, RemoteViews views, String city, DayWeather weatherInfo) {
        // A null day condition counts as missing data, the same as a null DayWeather.
        if (weatherInfo == null || weatherInfo.getDayCondition() == null) { // 天气数据为空
            // No-data layout: the N/A icon, the city name and the text "无数据", with the degree mark
            // hidden.
            views.setViewVisibility(R.id.wertherimg, View.VISIBLE);
            views.setViewVisibility(R.id.nocity, View.INVISIBLE);
            iconRes = R.drawable.m180x130_na;
            views.setTextViewText(R.id.nocity, "");
            views.setTextViewText(R.id.city, city);
            views.setTextViewText(R.id.tianqi, "");
            views.setViewVisibility(R.id.du, View.INVISIBLE);
            views.setTextViewText(R.id.wencha, "无数据");
            views.setImageViewResource(R.id.wertherimg, iconRes);
        } else {
            // The icon code comes from getDayCondition during the day and from getNightCondition at night.
            iconRes = ForecastUtil.getWeatherIcon180(ForecastUtil.isDaytime() ? weatherInfo.getDayCondition()
                    : weatherInfo.getNightCondition());
            // With data, the degree mark is shown and tianqi gets the current temperature as
            // returned by WeatherTabActivity.roundToInt.
            views.setViewVisibility(R.id.du, View.VISIBLE);
            views.setViewVisibility(R.id.wertherimg, View.VISIBLE);
            views.setViewVisibility(R.id.nocity, View.INVISIBLE);
            views.setTextViewText(R.id.nocity, "");
            views.setTextViewText(R.id.tianqi,
                    WeatherTabActivity.roundToInt(weatherInfo.getCurrentTemp()) + "");
            // The range puts the minimum first, so a minimum of 12 and a maximum of 20 read
            // "12~20°C".
            views.setTextViewText(R.id.wencha, weatherInfo.getMinTemp() + "~" + weatherInfo.getMaxTemp()
                    + "°C");
            views.setTextViewText(R.id.city, city);
            views.setImageViewResource(R.id.wertherimg, iconRes);
        }
    }

    /**
     * bind weather and cities info.
     */
    public static void bindCities(RemoteViews views, Context context) {
        CityWeatherLoader weatherLoader = new CityWeatherLoader();
        List<String> cityList = new ArrayList<String>();
        // ISCHANGE is read once here; onReceive sets it when the change-city button is tapped.
        SharedPreferences sharedPreferences = context.getSharedPreferences("CityName", Context.MODE_PRIVATE);
        boolean isChanged = sharedPreferences.getBoolean("ISCHANGE", false);

        Cursor cursor = null;
        boolean hasCity = false;
        try {
            // Names are collected in ascending RANKID, which sets the order in which the change
            // button cycles through cities.
            cursor = context.getContentResolver().query(CityTable.cityUri, WeatherDao.cityColumns, null, null, "RANKID asc ");
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    cityList.add(cursor.getString(cursor.getColumnIndex("CITYS")));
                    cursor.moveToNext();
                }
                // Set only after the whole read succeeds, so a failing query or read falls back to
                // the no-city layout.
                hasCity = true;
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        cityName = sharedPreferences.getString("city", "nocity");
        if (hasCity) {
            views.setViewVisibility(R.id.wertherimg, View.VISIBLE);
            views.setViewVisibility(R.id.weather_two_detail, View.VISIBLE);
            views.setViewVisibility(R.id.widget4x2changecity, View.VISIBLE);
            if (isChanged) {
                // With only one city there is nothing to switch to. Its weather is bound and a toast
                // is shown instead, and ISCHANGE is still cleared below.
                if (cityList.size() > 1) {
                    // Finds the current city and advances one step with wraparound. With A, B, C
                    // and C current, i becomes 3, 3 % 3 is 0, and A is chosen and saved. If the
                    // saved city is not in the list, nothing changes.
                    for (int i = 0; i < cityList.size(); i++) {
                        if (cityName.equals(cityList.get(i))) {
                            i++;
                            cityName = cityList.get(i % cityList.size());
                            sharedPreferences.edit().putString("city", cityName).commit();
                            break;
                        }
                    }
                    // The weather is loaded once and reused for this widget and the other three
                    // kinds, so all of them show the same city.
                    DayWeather weatherInfo = weatherLoader.loadCityInfo(context, cityName);
                    bindWeather(context, views, cityName, weatherInfo); // 更新
                    // 4x2 4x1
                    RemoteViews weatherViews = new RemoteViews(context.getPackageName(), R.layout.weather);
                    // Each other kind gets a new RemoteViews of its own layout, filled by that
                    // widget's bind method and pushed to all its instances.
                    RemoteViews weatherOneViews = new RemoteViews(context.getPackageName(), R.layout.weather03);
                    RemoteViews makoViews = new RemoteViews(context.getPackageName(), R.layout.weathermako);
                    AppWidgetManager manager = AppWidgetManager.getInstance(context);
                    if (makoViews != null) {
                        MakoWidget.bindCityWeather(context, makoViews, cityName, weatherInfo);
                        manager.updateAppWidget(new ComponentName(context, MakoWidget.class), makoViews);
                    }
                    if (weatherOneViews != null) {
                        WeatherWidgetOne.setWeatherViews(context, weatherOneViews, cityName, weatherInfo);
                        manager.updateAppWidget(new ComponentName(context, WeatherWidgetOne.class), weatherOneViews);
                    }
                    if (weatherViews != null) {
                        ForecastWidget.bindWeather(context, weatherViews, cityName, weatherInfo);
                        manager.updateAppWidget(new ComponentName(context, ForecastWidget.class), weatherViews);
                    }
                } else {
                    bindWeather(context, views, cityName, weatherLoader.loadCityInfo(context, cityName));
                    Toast.makeText(context, context.getResources().getString(R.string.changecity), Toast.LENGTH_SHORT).show();
                }
                // Cleared after handling so the next redraw does not advance again.
                sharedPreferences.edit().putBoolean("ISCHANGE", false).commit();
            } else {
                if (cityName.equals("nocity")) {
                    // The first ranked city is the fallback when none is chosen; hasCity
                    // guarantees the list is not empty.
                    cityName = cityList.get(0);
                }
                // Saving here keeps the "city" preference on the city actually displayed.
                SharedPreferences.Editor editor = context.getSharedPreferences("CityName", Context.MODE_PRIVATE).edit();
                editor.putString("city", cityName);
                editor.commit();
                DayWeather weatherInfo = weatherLoader.loadCityInfo(context, cityName);
                bindWeather(context, views, cityName, weatherInfo);
            }

            // indexOf gives -1 when the saved city is not among the listed ones.
            DataManager.getInstance().setRefreshIndex(cityList.indexOf(cityName));
        } else {
            if (isChanged) {
                // Cleared even with no cities, so a tap made while the list was empty does not
                // switch cities after one is added.
                sharedPreferences.edit().putBoolean("ISCHANGE", false).commit();
            }
            // No-city layout: the "请添加城市" prompt replaces the icon, and the detail block and
            // change-city button are hidden.
            views.setViewVisibility(R.id.nocity, View.VISIBLE);
            views.setViewVisibility(R.id.wertherimg, View.INVISIBLE);
            views.setTextViewText(R.id.nocity, "请添加城市");
            views.setTextViewText(R.id.city, "");
            views.setViewVisibility(R.id.weather_two_detail, View.INVISIBLE);
            views.setViewVisibility(R.id.widget4x2changecity, View.INVISIBLE);
            views.setTextViewText(R.id.tianqi, "");
            views.setTextViewText(R.id.wencha, "");

        }
    }

    /**
     * bind clock info.
     */
    public static void bindClock(RemoteViews views, Context context) {
        // Splits the hour and minute into four digits by dividing by radix and taking the
        // remainder.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        String timeFormat = Settings.System.getString(context.getContentResolver(), Settings.System.TIME_12_24);
        // A null TIME_12_24 setting is treated as 24-hour.
        if (timeFormat != null) {
            if (timeFormat.equals("24")) {
                hourTens = hour / radix;
                hourOnes = hour % radix;
                minuteTens = minute / radix;
                minuteOnes = minute % radix;
            } else if (timeFormat.equals("12")) {
                int type = c.get(Calendar.AM_PM);
                // AM hours are shown unchanged, except that midnight displays as 12.
                if (type == Calendar.AM) {
                    hourTens = (hour == 0 ? 12 : hour) / radix;
                    hourOnes = (hour == 0 ? 12 : hour) % radix;
                    minuteTens = minute / radix;
                    minuteOnes = minute % radix;
                } else {
                    // Noon stays 12; later PM hours are reduced mod 12, so 15 becomes 3, shown as
                    // tens 0 and ones 3.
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

            }
        } else {
            hourTens = hour / radix;
            hourOnes = hour % radix;
            minuteTens = minute / radix;
            minuteOnes = minute % radix;
        }
        SystemUtil.logEvent("WeatherWidgetTwo", "hour,minute" + hourTens + hourOnes + minuteTens + minuteOnes);
        // Each digit picks its drawable by offset from clock_small_0, which requires clock_small_0
        // to clock_small_9 to have consecutive resource ids; digit 3 maps to clock_small_0 + 3.
        views.setImageViewResource(R.id.smallhour01Image, hourTens + R.drawable.clock_small_0);
        views.setImageViewResource(R.id.smallhour02Image, hourOnes + R.drawable.clock_small_0);
        views.setImageViewResource(R.id.smallminute01Image, minuteTens + R.drawable.clock_small_0);
        views.setImageViewResource(R.id.smallminute02Image, minuteOnes + R.drawable.clock_small_0);
    }

    /**
     * update widget weather
     *
     * @param context
     * @param views
     */
    private static void refreshViews(RemoteViews views, Context context) {
        bindClock(views, context);
        bindCities(views, context);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onDisabled(Context context) {
        // Runs when the last instance of this widget kind is removed. It sets this kind's closed
        // flag, then stops ForecastTimeService only when all four kinds report closed. A flag
        // never written defaults to true, so a kind never enabled counts as closed.
        StatService.onEvent(context, "widget_build_delete", "4x1widget完全删除");
        prefs = context.getSharedPreferences("CityName", Context.MODE_PRIVATE);
        prefs.edit().putBoolean("isWeatherWidgetTwoClosed", true).commit();
        if (prefs.getBoolean("isWeatherWidgetTwoClosed", true)
                && prefs.getBoolean("isForecastWidgetClose", true)
                && prefs.getBoolean("isWeatherWidgetOneClosed", true)
                && prefs.getBoolean("isMakoWidgetClosed", true)) {
            context.stopService(new Intent(context, ForecastTimeService.class));
        }
        super.onDisabled(context);
    }

    @Override
    public void onEnabled(Context context) {
        // Runs when the first instance is added: it clears the closed flag and starts
        // ForecastTimeService. startService returns null when the service cannot be found, and
        // that case is only logged.
        super.onEnabled(context);
        StatService.onEvent(context, "widget_build_delete", "4x1widget第一次创建");
        prefs = context.getSharedPreferences("CityName", Context.MODE_PRIVATE);
        prefs.edit().putBoolean("isWeatherWidgetTwoClosed", false).commit();
        ComponentName name = context.startService(new Intent(context, ForecastTimeService.class));
        if (name == null) {
            SystemUtil.trackEvent("WeatherWidgetTwo", "Error: Cannot start TIME service");
        } else {
            SystemUtil.trackEvent("WeatherWidgetTwo", " start TIME service");
        }

        // 如果无城市上预报服务
        Cursor cursor = null;
        // The query only probes whether any city row exists.
        boolean hasCity = false;
        try {
            cursor = context.getContentResolver().query(CityTable.cityUri,
                    WeatherDao.cityColumns, null, null, "RANKID asc ");
            if (cursor != null && cursor.moveToFirst()) {
                hasCity = true;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // MakoWidget.appContext is the shared static that MakoWidgetHandler also reads; it is set
        // before startForecastService is called.
        MakoWidget.appContext = context.getApplicationContext();
        if (!hasCity) {
            MakoWidget.startForecastService();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        String action = intent.getAction();
        SystemUtil.logEvent("WeatherWidgetTwo", "onReceive................action=" + action);
        if (action.equals("com.mivaro.weatherwidget.ENTER_APK_PROG")) {
            // Launches at most once per 3000 ms window; the reset task is posted on this
            // instance's handler.
            if (launchAllowed) {
                launchAllowed = false;
                handler.postDelayed(new WeatherWidgetTwoResetTask(this),
                        3000);
                prefs = context.getSharedPreferences("CityName", Context.MODE_PRIVATE);
                // ISAPKFROMWIDGET is committed before the activity starts.
                prefs.edit().putBoolean("ISAPKFROMWIDGET", true).commit();
                // The copy keeps the broadcast's action and extras. Only the target class and
                // the new-task flag are changed.
                Intent newIntent = new Intent(intent);
                newIntent.setClass(context, SN_PhoneWeatherActivity.class);
                newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(newIntent);
            }
        } else if (action.equals("com.mivaro.weatherwidget.CTIY_TWO")) {
            prefs = context.getSharedPreferences("CityName", Context.MODE_PRIVATE);
            prefs.edit().putBoolean("ISCHANGE", true).commit();
        }
        // Every received broadcast, including ones matching neither action, ends in a redraw of
        // all instances.
        pushUpdate(context);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // One RemoteViews built once is applied to every id passed in.
        RemoteViews views = buildViews(context, -1);
        for (int i = 0; i < appWidgetIds.length; i++) {
            appWidgetManager.updateAppWidget(appWidgetIds[i], views);
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }
}
