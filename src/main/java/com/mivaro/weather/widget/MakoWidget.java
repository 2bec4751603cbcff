/*
 * Renders a home-screen widget that shows a drawn clock, the date as digit images, the weekday, a
 * lunar date, one stored city's weather and a sale button. createRemoteViews builds the whole view
 * tree; onUpdate, updateWidget and onReceive push it to the widget. Clicks fire custom broadcasts
 * back into onReceive, which mostly writes flags into the "CityName" preferences and then
 * rebuilds, so updateCityViews acts on those flags (MAKOISCHANGE, MAKOISUPDATE) during the
 * rebuild. onEnabled starts ForecastTimeService and schedules a daily sale alarm, and starts
 * ForecastService with a location lookup when no city is stored; onDisabled cancels the alarm.
 */
package com.mivaro.weather.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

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
import com.mivaro.weather.function.ClockView;
import com.mivaro.weather.function.LocationController;
import com.mivaro.weather.listeners.ForecastService;
import com.mivaro.weather.listeners.ForecastTimeService;
import com.mivaro.weather.listeners.WEAServiceBroadcastReceiver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MakoWidget extends AppWidgetProvider {

    /**
     * Digits of the current month and day, written by updateDateViews and then used there to pick
     * digit drawables; being static, they are shared by every instance.
     */
    private static int monthTens;
    private static int monthOnes;
    private static int dayTens;
    private static int dayOnes;
    /**
     * Reassigned from the context in each handler before it is used, so no value is carried
     * between calls.
     */
    private SharedPreferences prefs;
    /**
     * Name of the preferences file that every method here reads and writes.
     */
    private static String prefsName = "CityName";
    /**
     * Set in onEnabled; startForecastService dereferences it, so it must be assigned before that
     * call.
     */
    public static Context appContext;
    /**
     * "nocity" is the sentinel for no selected city; the value mirrors the "city" preference and
     * is refreshed from it on each read.
     */
    private static String currentCity = "nocity";
    /**
     * Created lazily by startForecastService and reused on later calls.
     */
    public static LocationController locationController;
    /**
     * Cleared on an enter-app tap, with MakoResetTask posted 3000 ms later; while it is false,
     * further taps are ignored.
     */
    boolean apkEnterEnabled = true;
    /**
     * Bound to the looper of the thread that constructs the provider, which is where the delayed
     * MakoResetTask runs.
     */
    private Handler handler = new Handler();
    private NetworkState networkState;

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
            int[] appWidgetIds) {
        // One RemoteViews is built and sent to every id; createRemoteViews does not use its id
        // argument, so -1 has no effect.
        RemoteViews updateViews = createRemoteViews(context, -1);

        for (int i = 0; i < appWidgetIds.length; i++) {
            appWidgetManager.updateAppWidget(appWidgetIds[i], updateViews);
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    /**
     * Static latch that limits the start in startForecastService to once per process, even if
     * onEnabled runs again.
     */
    static boolean serviceStarted = false;

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onDisabled(Context context) {
        // Each flag is written with its own commit. SALE_IMG goes back to true, so the sale image
        // is highlighted again the next time the widget is enabled.
        prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        prefs.edit().putBoolean("ISFOURTIME", true).commit();
        prefs.edit().putBoolean("SALE_IMG", true).commit();
        prefs.edit().putBoolean("isMakoWidgetClosed", true).commit();
        // Because isMakoWidgetClosed was just set true, the result depends on the other three
        // widgets' flags; a missing key counts as closed through the true default.
        if (prefs.getBoolean("isMakoWidgetClosed", true)
                && prefs.getBoolean("isWeatherWidgetTwoClosed", true)
                && prefs.getBoolean("isForecastWidgetClose", true)
                && prefs.getBoolean("isWeatherWidgetOneClosed", true)) {
            context.getApplicationContext().stopService(
                    new Intent(context, ForecastTimeService.class));
        }
        
        // Matches the alarm from scheduleSaleAlarm because the receiver class, action and request
        // code 0 are the same.
        cancelSaleAlarm(context);
        super.onDisabled(context);
        
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // CONNECT_NETWORK true makes updateSaleImage show the plain image while offline until a
        // connected rebuild clears it.
        prefs.edit().putBoolean("isMakoWidgetClosed", false).commit();
        prefs.edit().putBoolean("CONNECT_NETWORK", true).commit();
        Intent intent = new Intent(context, ForecastTimeService.class);
        // startService returns null when no matching service is found; both outcomes are only
        // tracked.
        if (context.startService(intent) == null) {
            SystemUtil.trackEvent("MakoWidget", "Error: Cannot start TIME service");
        } else {
            SystemUtil.trackEvent("MakoWidget", " start TIME service");
        }
        scheduleSaleAlarm(context);
        ContentResolver cr = context.getContentResolver();
        boolean exist = false;
        // The query only tests whether at least one city row exists.
        Cursor cursor = cr.query(CityTable.cityUri, WeatherDao.cityColumns, null, null, "RANKID asc ");
        if (cursor != null && cursor.moveToFirst()) {
            exist = true;
        }
        if (cursor != null) {
            cursor.close();
        }
        // Must precede startForecastService, which reads appContext.
        appContext = context.getApplicationContext();
        if (!exist) {
            startForecastService();
        }

    }

    /**
     * Starts ForecastService and a location lookup, with the result sent to a MakoWidgetHandler.
     * The serviceStarted latch makes later calls do nothing, and GPS is used only if SystemUtil
     * reports it enabled.
     */
    public static void startForecastService() {
        if (!serviceStarted) {
            serviceStarted = true;
            appContext.startService(new Intent(appContext, ForecastService.class));
            if (locationController == null) {
                locationController = new LocationController(appContext);
            }
            locationController.startLocation(SystemUtil.isGpsEnabled(appContext),  new MakoWidgetHandler());
        }
    }

    /**
     * Sending by ComponentName updates every placed instance of this provider at once.
     */
    public static void updateWidget(Context context) {
        RemoteViews updateViews = createRemoteViews(context, -1);

        ComponentName thisWidget = new ComponentName(context, MakoWidget.class);
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        manager.updateAppWidget(thisWidget, updateViews);
    }

    public static RemoteViews createRemoteViews(Context context, int appWidgetId) {
        RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.weathermako);
        // The clock is drawn offscreen into a 224x226 ARGB bitmap because RemoteViews can only
        // carry the bitmap, not the custom view. measure and layout must run before draw to give
        // the view its size.
        ClockView cv = new ClockView(context);

        cv.measure(224, 226);
        cv.layout(0, 0, 224, 226);
        Bitmap cache = Bitmap.createBitmap(224, 226, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(cache);
        cv.draw(c);
        updateViews.setImageViewBitmap(R.id.clock_mako, cache);
        Intent clockintent = new Intent();
        // Explicit component for the system clock app; tapping the clock opens it.
        clockintent.setComponent(new ComponentName("com.android.deskclock",
                "com.android.deskclock.DeskClock"));
        clockintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Every PendingIntent here uses request code 0 and flags 0. They stay distinct because the
        // intents differ in component or action.
        PendingIntent mClickPendingIntent = PendingIntent.getActivity(context, 0, clockintent, 0);
        updateViews.setOnClickPendingIntent(R.id.clock_mako, mClickPendingIntent);

        Intent calendarintent = new Intent();
        calendarintent.setComponent(new ComponentName("com.android.calendar",
                "com.android.calendar.AllInOneActivity"));
        calendarintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent mClickCalPendingIntent = PendingIntent.getActivity(context, 0,
                calendarintent, 0);
        // The date row and its container both open the calendar app.
        updateViews.setOnClickPendingIntent(R.id.LinearLayout1, mClickCalPendingIntent);
        updateViews.setOnClickPendingIntent(R.id.mdate_layout_mako, mClickCalPendingIntent);

        // Each custom action below comes back to onReceive, which handles it by its action string.
        Intent intentCity = new Intent(
                "com.mivaro.weatherone.citychange_MAKO");
        PendingIntent mPendingIntentCity = PendingIntent.getBroadcast(context, 0, intentCity, 0);
        updateViews.setOnClickPendingIntent(R.id.mako_city, mPendingIntentCity);

        Intent intentUpdate = new Intent(
                "com.mivaro.weatherwidget.UPDATE_DATA_MAKO");
        PendingIntent mPendingIntentUpdate = PendingIntent.getBroadcast(
                context, 0, intentUpdate, 0);
        updateViews.setOnClickPendingIntent(R.id.layout_widget_update, mPendingIntentUpdate);

        Intent intentSale = new Intent(
                "com.mivaro.weatherone.SALE_BUY_MAKO");
        PendingIntent mPendingIntentSale = PendingIntent.getBroadcast(
                context, 0, intentSale, 0);
        updateViews.setOnClickPendingIntent(R.id.widget_sale_mako, mPendingIntentSale);

        // One enter-app broadcast is bound to five views. When there is no city, updateCityViews
        // later binds it to the city label too.
        Intent intentApkEnter = new Intent(
                "com.mivaro.weatherwidget.ENTER_APKONE_MAKO");
        PendingIntent mPendingIntentApkEnter = PendingIntent.getBroadcast(context, 0,
                intentApkEnter, 0);
        updateViews.setOnClickPendingIntent(R.id.enter_apk1, mPendingIntentApkEnter);
        updateViews.setOnClickPendingIntent(R.id.enter_apk2, mPendingIntentApkEnter);
        updateViews.setOnClickPendingIntent(R.id.mako_temp, mPendingIntentApkEnter);
        updateViews.setOnClickPendingIntent(R.id.mako_weather, mPendingIntentApkEnter);
        updateViews.setOnClickPendingIntent(R.id.mako_change_city, mPendingIntentApkEnter);

        // The city views run first; with no stored city they rebind the city label's click to the
        // enter-app broadcast.
        updateCityViews(updateViews, context);

        updateDateViews(updateViews, context);
        updateSaleImage(updateViews, context);

        return updateViews;
    }

    /**
     * Writes the city name, the condition text and the temperature range into the Mako layout; a
     * null weather shows the no-data string and an empty condition.
     */
    public static void bindCityWeather(Context context, RemoteViews updateViews, String city,
            DayWeather weather) {

        updateViews.setTextViewText(R.id.mako_city, city);
        // Only the day condition is checked for null. A non-null weather with a non-null day condition is
        // assumed to have the other fields used below.
        if (weather != null && weather.getDayCondition() != null) {
            // ForecastUtil.isDaytime chooses between the day and night condition; it is called
            // again below when the text is set.
            String dayTimeMsg = ForecastUtil.isDaytime() ? weather.getDayCondition() : weather
                    .getNightCondition();
            // Values shorter than four characters get a trailing space, by day and at night.
            if (dayTimeMsg.length() < 4) {
                updateViews.setTextViewText(R.id.mako_weather,
                        (ForecastUtil.isDaytime() ? weather.getDayCondition()
                                : weather.getNightCondition()) + " ");
            } else {
                updateViews.setTextViewText(R.id.mako_weather,
                        ForecastUtil.isDaytime() ? weather.getDayCondition() : weather.getNightCondition());
            }
            // Format "min~maxºC"; for example, min 12 and max 20 give "12~20ºC".
            updateViews.setTextViewText(R.id.mako_temp, weather.getMinTemp() + "~"
                    + weather.getMaxTemp() + "ºC");
        } else {
            updateViews.setTextViewText(R.id.mako_temp, context.getResources().getString(R.string.nodata));
            updateViews.setTextViewText(R.id.mako_weather, "");
        }
    }

    /**
     * Chooses the highlighted or plain sale image. SALE_IMG starts true. The first rebuild while
     * online shows the highlight and clears CONNECT_NETWORK; only while CONNECT_NETWORK is still
     * true does being offline downgrade to the plain image.
     */
    public static void updateSaleImage(RemoteViews updateViews, Context context) {

        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        NetworkState netWorkState = new NetworkState(context);
        boolean hasNetwork = netWorkState.isNetworkAvailable();
        boolean hasWifi = netWorkState.isWifiEnabled();
        boolean salePoint = prefs.getBoolean("SALE_IMG", true);
        // For example, with SALE_IMG and CONNECT_NETWORK both true and no network or Wi-Fi, the
        // plain image is shown and both flags are left as they are.
        if (salePoint && !hasNetwork && !hasWifi
                && prefs.getBoolean("CONNECT_NETWORK", true)) {
            salePoint = false;
        }
        if (salePoint) {
            updateViews.setImageViewResource(R.id.widget_sale_mako,
                    R.drawable.btn_widget_suning_new);
            // Once cleared here, later offline rebuilds keep the highlight, because the offline
            // test needs CONNECT_NETWORK to be true.
            prefs.edit().putBoolean("CONNECT_NETWORK", false).commit();
        } else {
            updateViews.setImageViewResource(R.id.widget_sale_mako,
                    R.drawable.btn_widget_suning_normal);
        }
    }

    /**
     * Maps 1 to Monday through 7 to Sunday, the numbering produced in updateDateViews; any other
     * value gives an empty string.
     */
    private static String weekdayName(Context context, int i) {
        String weekdayName = "";
        switch (i) {
        case 1:
            weekdayName = context.getString(R.string.monday);
            break;
        case 2:
            weekdayName = context.getString(R.string.tuesday);
            break;
        case 3:
            weekdayName = context.getString(R.string.wednesday);
            break;
        case 4:
            weekdayName = context.getString(R.string.thursday);
            break;
        case 5:
            weekdayName = context.getString(R.string.friday);
            break;
        case 6:
            weekdayName = context.getString(R.string.saturday);
            break;
        case 7:
            weekdayName = context.getString(R.string.sunday);
            break;
        }
        return weekdayName;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class routes the standard widget broadcasts to onUpdate, onEnabled, onDisabled
        // and onDeleted; the custom actions are handled below.
        super.onReceive(context, intent);
        final String action = intent.getAction();

        SystemUtil.logEvent("MakoWidget", "onReceive................action=" + action);

        // Created for each broadcast so that the connectivity checks are current.
        networkState = new NetworkState(context);
        // A city tap only sets the flag; the updateWidget call at the end runs updateCityViews,
        // which moves to the next city and clears the flag.
        if (action.equals("com.mivaro.weatherone.citychange_MAKO")) {
            prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            prefs.edit().putBoolean("MAKOISCHANGE", true).commit();
        } else if (action.equals("com.mivaro.weatherwidget.UPDATE_DATA_MAKO")) {
            // Without a chosen city the user is asked to add one; without network or Wi-Fi only a
            // toast is shown.
            currentCity = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString("city", "nocity");
            if (null != currentCity && !currentCity.equals("nocity")) {
                boolean hasNetwork = networkState.isNetworkAvailable();
                boolean hasWifi = networkState.isWifiEnabled();
                if (hasNetwork || hasWifi) {
                    prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
                    // MAKOISUPDATE makes updateCityViews show the progress bar until a FAIL or
                    // FINISH broadcast clears it.
                    prefs.edit().putBoolean("MAKOISUPDATE", true).commit();
                    ForecastTimeService.updateCityWeather(context, currentCity);
                } else {
                    Toast.makeText(context.getApplicationContext(), context.getResources()
                            .getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(context.getApplicationContext(), context.getResources().getString(R.string.add_city), Toast.LENGTH_SHORT).show();
            }
        } else if (action.equals("com.mivaro.weatherwidget.ENTER_APKONE_MAKO")) {
            // Taps within 3000 ms of an accepted tap are dropped.
            if (apkEnterEnabled) {
                apkEnterEnabled = false;
                handler.postDelayed(new MakoResetTask(this), 3000);
                prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
                // ISAPKFROMWIDGET records that the activity was opened from the widget.
                prefs.edit().putBoolean("ISAPKFROMWIDGET", true).commit();
                // Copies the incoming intent, including its action and extras, and redirects it to
                // the activity. FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a
                // non-activity context.
                Intent okintent = new Intent(intent);
                okintent.setClass(context,
                        SN_PhoneWeatherActivity.class);
                okintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(okintent);
            }
        } else if (action.equals("com.mivaro.weatherwidget.ENTER_ALARMONE_MAKO")) {
            // Copies the incoming intent and sends it to the system clock app by explicit
            // component.
            Intent okintent = new Intent(intent);

            okintent.setComponent(new ComponentName(
                    "com.android.deskclock", "com.android.deskclock.DeskClock"));
            okintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(okintent);
        } else if (action.equals("com.mivaro.weatherwidget.UPDATE_WIDGET_FAIL")) {
            // Both FAIL and FINISH clear MAKOISUPDATE, which brings the refresh button back and
            // hides the progress bar; they differ only in the failure toast.
            Toast.makeText(context.getApplicationContext(), R.string.updatefail, Toast.LENGTH_SHORT)
                    .show();
            prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            prefs.edit().putBoolean("WIDGET_UPDATING", true).commit();
            prefs.edit().putBoolean("MAKOISUPDATE", false).commit();
        }
         else if (action.equals("com.mivaro.weatherwidget.UPDATE_WIDGET_FINISH")) {
         prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
         prefs.edit().putBoolean("WIDGET_UPDATING", true).commit();
         prefs.edit().putBoolean("MAKOISUPDATE", false).commit();
         }
        
        else if (action.equals("com.mivaro.weatherone.SALE_BUY_MAKO")) {

            // The sale app is launched only when there is network or Wi-Fi; otherwise only a toast
            // is shown.
            boolean hasNetwork = networkState.isNetworkAvailable();
            boolean hasWifi = networkState.isWifiEnabled();
            if (!hasNetwork && !hasWifi) {
                Toast.makeText(context, context.getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            } else {
                SaleAppLauncher launcher = new SaleAppLauncher(context);
                launcher.launchSaleApp();
            }
        }
        // Every broadcast, standard or custom, ends with a full rebuild. This is what makes the
        // preference flags set above show up.
        updateWidget(context);
    }
    
    /**
     * Reads the city list ordered by RANKID, resolves the current city from the "city" preference
     * and the change flag, and binds its weather. On a change with more than one city, it also
     * pushes the same weather to the three other widget layouts.
     */
    public static void updateCityViews(RemoteViews updateViews, final Context context) {

        Cursor cursor = null;
        CityWeatherLoader weatherLoader = new CityWeatherLoader();
        List<String> cityList = new ArrayList<String>();
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        boolean isCityChange = prefs.getBoolean("MAKOISCHANGE", false);
        boolean isUpdate = prefs.getBoolean("MAKOISUPDATE", false);

        boolean existCityFlag = false;
        try {
            ContentResolver cr = context.getContentResolver();
            cursor = cr.query(CityTable.cityUri, WeatherDao.cityColumns, null, null,
                    "RANKID asc ");
            // cityList holds the CITYS column in ascending RANKID order; an empty result leaves
            // existCityFlag false.
            if (cursor != null && cursor.moveToFirst()) {
                for (; !cursor.isAfterLast(); cursor.moveToNext()) {
                    cityList.add(cursor.getString(cursor.getColumnIndex("CITYS")));
                }
                existCityFlag = true;
            }
        } catch (Exception e) {
            // A failed query is treated the same as having no cities.
            existCityFlag = false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        currentCity = prefs.getString("city", "nocity");
        if (existCityFlag) {
            updateViews.setViewVisibility(R.id.mako_change_city, View.VISIBLE);
            // While MAKOISUPDATE is set, the refresh button is hidden and the progress bar shown.
            if (isUpdate) {
                updateViews.setViewVisibility(R.id.mako_widget_update, View.INVISIBLE);
                updateViews.setViewVisibility(R.id.mako_progressBar_wid, View.VISIBLE);
            } else {
                updateViews.setViewVisibility(R.id.mako_widget_update, View.VISIBLE);
                updateViews.setViewVisibility(R.id.mako_progressBar_wid, View.INVISIBLE);
            }
            if (isCityChange) {
                // Moves to the next city and wraps around. For example, with [A, B, C] and current
                // C, i becomes 3, and 3 % 3 = 0 selects A. If the saved city is not in the list,
                // the loop changes nothing.
                if (cityList.size() > 1) {
                    for (int i = 0; i < cityList.size(); i++) {
                        if (currentCity.equals(cityList.get(i))) {
                            i++;
                            currentCity = cityList.get(i % cityList.size());
                            // save preference
                            prefs.edit().putString("city", currentCity).commit();
                            break;
                        }
                    }

                    // The weather is loaded once and bound into new layouts for WeatherWidgetOne,
                    // WeatherWidgetTwo and ForecastWidget, so all of them show the newly selected
                    // city.
                    DayWeather weather = weatherLoader.loadCityInfo(context, currentCity);
                    bindCityWeather(context, updateViews, currentCity, weather);
                    RemoteViews forecastViews = new RemoteViews(context.getPackageName(),
                            R.layout.weather);
                    RemoteViews weatherTwoViews = new RemoteViews(context.getPackageName(),
                            R.layout.weather02);
                    RemoteViews weatherOneViews = new RemoteViews(context.getPackageName(),
                            R.layout.weather03);
                    AppWidgetManager manager = AppWidgetManager.getInstance(context);
                    if (weatherOneViews != null) {
                        WeatherWidgetOne.setWeatherViews(context, weatherOneViews, currentCity, weather);
                        manager.updateAppWidget(new ComponentName(context, WeatherWidgetOne.class),
                                weatherOneViews);
                    }

                    if (weatherTwoViews != null) {
                        WeatherWidgetTwo.bindWeather(context, weatherTwoViews, currentCity, weather);
                        manager.updateAppWidget(new ComponentName(context, WeatherWidgetTwo.class),
                                weatherTwoViews);
                    }

                    if (forecastViews != null) {
                        ForecastWidget.bindWeather(context, forecastViews, currentCity, weather);
                        manager.updateAppWidget(new ComponentName(context, ForecastWidget.class),
                                forecastViews);
                    }
                } else {
                    bindCityWeather(context, updateViews, currentCity, weatherLoader.loadCityInfo(context, currentCity));
                    Toast.makeText(context, context.getResources().getString(R.string.changecity), Toast.LENGTH_SHORT).show();
                }
                // The change request is consumed whether or not a switch happened. With a single
                // city, its weather is bound and the toast is shown.
                prefs.edit().putBoolean("MAKOISCHANGE", false).commit();
            } else {
                // Without a saved city, the first city by RANKID is chosen, and the choice is
                // saved.
                if (currentCity.equals("nocity")) {
                    currentCity = cityList.get(0);
                }
                prefs = context.getSharedPreferences(prefsName,
                        Context.MODE_PRIVATE);
                prefs.edit().putString("city", currentCity).commit();
                DayWeather weather = weatherLoader.loadCityInfo(context, currentCity);
                bindCityWeather(context, updateViews, currentCity, weather);
            }
            // indexOf returns -1 when the current city is not in the list.
            DataManager.getInstance().setRefreshIndex(cityList.indexOf(currentCity));
        } else {
            // Clearing the flag here stops a stale change request from taking effect once a city
            // is added.
            if (isCityChange) {
                prefs.edit().putBoolean("MAKOISCHANGE", false).commit();
            }
            updateViews.setTextViewText(R.id.mako_city, context.getResources()
                    .getString(R.string.add_city));
            // With no cities, the city label opens the app instead of cycling cities.
            Intent intent = new Intent("com.mivaro.weatherwidget.ENTER_APKONE_MAKO");
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                    0, intent, 0);
            updateViews.setOnClickPendingIntent(R.id.mako_city, pendingIntent);
            updateViews.setTextViewText(R.id.mako_temp, "");
            updateViews.setTextViewText(R.id.mako_weather, "");
        }
    }

    public static void updateDateViews(RemoteViews updateViews, Context context) {
        String lunarDate;
        // "MM/dd" always gives five zero-padded characters, with the month at positions 0–1 and
        // the day at 3–4. For example, "07/25" gives the digits 0, 7, 2 and 5.
        SimpleDateFormat dateFormator = new SimpleDateFormat("MM/dd");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        Date date = new Date(System.currentTimeMillis());

        lunarDate = new LunarCalendar(calendar).toString();
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        String datetime = dateFormator.format(date);
        // Calendar numbers the days Sunday=1 to Saturday=7; this shifts them to Monday=1 to
        // Sunday=7 for weekdayName. For example, Wednesday goes from 4 to 3.
        if (dayOfWeek != Calendar.SUNDAY) {
            dayOfWeek--;
        } else {
            dayOfWeek = 7;
        }
        monthTens = Integer.parseInt(datetime.subSequence(0, 1)
                .toString());
        monthOnes = Integer.parseInt(datetime.subSequence(1, 2)
                .toString());
        dayTens = Integer.parseInt(datetime.subSequence(3, 4)
                .toString());
        dayOnes = Integer.parseInt(datetime.subSequence(4, 5)
                .toString());

        // digit drawables 0-9 have consecutive resource ids starting at date_mako_0
        updateViews.setImageViewResource(R.id.mdate_1, monthTens
                + R.drawable.date_mako_0);
        updateViews.setImageViewResource(R.id.mdate_2, monthOnes
                + R.drawable.date_mako_0);
        updateViews.setImageViewResource(R.id.mdate_3, dayTens
                + R.drawable.date_mako_0);
        updateViews.setImageViewResource(R.id.mdate_4, dayOnes
                + R.drawable.date_mako_0);
        updateViews.setTextViewText(R.id.mweek, weekdayName(context, dayOfWeek));
        // LunarCalendar is built from the same instant as the digits.
        updateViews.setTextViewText(R.id.mlunardate, lunarDate);
    }

    /**
     * 
     * schedule the daily sale alarm at 8:00, starting tomorrow
     * 
     * @param context
     */
    private void scheduleSaleAlarm(Context context) {
        // The explicit receiver class, the action and request code 0 identify this alarm;
        // cancelSaleAlarm rebuilds the same PendingIntent to cancel it.
        Intent intent = new Intent(context, WEAServiceBroadcastReceiver.class);
        intent.setAction("com.mivaro.listeners.sale");
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        
        if (prefs.getBoolean("SALE_IMG", true)) {
            prefs.edit().putBoolean("SALE_IMG", true).commit();
        }
        // Only the hour and minute are set, so the seconds and milliseconds of the current time
        // carry over. For example, enabling at 21:30:15 gives a first trigger the next day at
        // 08:00:15, then one every INTERVAL_DAY.
        calendar.setTimeInMillis(System.currentTimeMillis() + 24 * 60 * 60 * 1000);
        calendar.set(Calendar.HOUR_OF_DAY, 8);
        calendar.set(Calendar.MINUTE, 0);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY,
                pendingIntent);
    }

    /**
     * 
     * cancel the daily sale alarm
     * 
     * @param context
     */
    private void cancelSaleAlarm(Context context) {
        // A PendingIntent equal to the scheduled one is needed for cancel to match.
        Intent intent = new Intent(context, WEAServiceBroadcastReceiver.class);
        intent.setAction("com.mivaro.listeners.sale");
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent mPendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        am.cancel(mPendingIntent);
    }
}
