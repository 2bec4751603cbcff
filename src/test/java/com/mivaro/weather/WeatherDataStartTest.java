/*
 * Checks what the app does with weather data while it starts. WeatherSourceChecker's probe stores
 * WEATHER_SOURCE_ID in Settings. A launch with stored cities fills DataManager's singleton from
 * the content providers, in rank order, and has ForecastService update the chosen city's row.
 * setUp resets the install, network and server and replaces DataManager's static instance and
 * source id, so nothing carries over between tests. Instead of waiting a fixed time, the tests
 * poll preferences or the city table in 100 ms steps, at most 100 times.
 */
package com.mivaro.weather;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.mivaro.util.ForecastUtil;
import com.mivaro.weather.database.CityTable;
import com.mivaro.weather.database.ForecastTable;
import com.mivaro.weather.database.PmTable;
import com.mivaro.weather.database.WeatherDao;
import com.mivaro.weather.forecast.DataManager;
import com.mivaro.weather.forecast.TextItem;
import com.mivaro.weather.host.Host;
import com.mivaro.weather.listeners.ForecastService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.Arrays;

/** The weather data at the app's start, against the stand-in servers (stubs/server). */
@RunWith(RobolectricTestRunner.class)
public class WeatherDataStartTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Today's date as formatCurrentTime(true) writes it; the city row's PUBLISHDATE and the start
     * of its UPDATETIME are compared against it.
     */
    private final String today = ForecastUtil.formatCurrentTime(true);

    @Before
    public void setUp() {
        Host.freshInstall();
        Host.connectWifi();
        Host.startServer();
        // a fresh process: the service's fetcher, created before the launch here, reads the source
        DataManager.instance = new DataManager();
        DataManager.weatherSourceId = 0;
    }

    /** WeatherSourceChecker's probe at the start stores the source that answers: 0, or else 2. */
    @Test
    public void sourceProbeStoresTheSourceThatAnswers() throws Exception {
        SN_PhoneWeatherActivity main = launch();
        SharedPreferences settings = app.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        // Polls for about 10 seconds at most until the probe started with the app has stored a
        // source.
        for (int i = 0; i < 100 && !settings.contains("WEATHER_SOURCE_ID"); i++) {
            Host.runUntil(() -> false, 100);
        }
        assertEquals(0, settings.getInt("WEATHER_SOURCE_ID", -1));
        // A reply that carries today's date in an XML comment and in savedate_weather, plus a city
        // and two temperatures.
        String source2 = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<!-- published at " + today
                + " 05:00:00 -->\n<Profiles><Weather><city>南京</city><status1>晴</status1>"
                + "<temperature1>20</temperature1><temperature2>10</temperature2>"
                + "<savedate_weather>" + today + "</savedate_weather></Weather></Profiles>";
        // Only xml.php requests get that reply and all others get an empty body, so only source 2
        // answers; run is called directly and has finished before the block ends.
        try (AutoCloseable server = Host.answer(uri -> uri.contains("/xml.php?") ? source2 : "")) {
            new WeatherSourceChecker(main).run();
        }
        assertEquals(2, settings.getInt("WEATHER_SOURCE_ID", -1));
    }

    /**
     * The launch with stored cities loads them in the user's order with their stored forecast
     * and PM2.5, opens on the chosen city, and has the service refresh it when not updated today.
     */
    @Test
    public void startLoadsStoredCitiesAndRefreshesTheChosenOne() throws Exception {
        app.getSharedPreferences("Weather_publishtime", Context.MODE_PRIVATE).edit().putBoolean("mIsfirst_open", false).commit();
        app.getSharedPreferences("Settings", Context.MODE_PRIVATE).edit().putBoolean("mtimeonoff", false).commit();
        // The chosen city is stored under CityName, so the launch opens on 南京.
        app.getSharedPreferences("CityName", Context.MODE_PRIVATE).edit().putString("city", "南京").commit();
        WeatherDao.insertCity(app, "南京");
        WeatherDao.insertCity(app, "北京");
        // The ranks put 北京 first and 南京 second, so DataManager must load the cities in rank order,
        // not insertion order.
        WeatherDao.updateCityRanks(app, Arrays.asList("北京", "南京"), new ArrayList<>(Arrays.asList(1, 2)));
        // A single forecast row under today's date code for 北京; it is read back as that city's
        // first forecast, with its day condition.
        ContentValues day = new ContentValues();
        day.put("CITY", "北京");
        day.put("SAVE_DATE", ForecastUtil.getTodayDateCode());
        day.put("WEEK", "星期一");
        day.put("FORECAST_DAY", "晴");
        app.getContentResolver().insert(ForecastTable.forecastUri, day);
        ContentValues pm = new ContentValues();
        pm.put("city_name", "北京");
        pm.put("pm2_5", "35");
        pm.put("update_time", today);
        app.getContentResolver().insert(PmTable.pmUri, pm);
        // Created before the launch so the service already runs when the start asks it to refresh;
        // it is destroyed in finally so it cannot outlive the test.
        ServiceController<ForecastService> service = Robolectric.buildService(ForecastService.class).create();
        try {
            launch();
            // Waits while 南京's UPDATETIME is null. column returns "no row" for a missing row,
            // which also ends the wait and then fails the later comparison.
            for (int i = 0; i < 100 && column(CityTable.cityUri, "UPDATETIME", "CITYS='南京'") == null; i++) {
                Host.runUntil(() -> false, 100);
            }
        } finally {
            service.destroy();
        }
        DataManager data = DataManager.getInstance();
        assertEquals(Arrays.asList("北京", "南京"), data.getCityNames());
        assertEquals(Arrays.asList(1, 2), data.getRankList());
        // The refresh index is the chosen city's position in the ranked list: [北京, 南京] puts 南京 at
        // 1.
        assertEquals(1, data.getRefreshIndex());
        assertEquals("晴", data.getForecastMap().get("北京").get(0).getDayCondition());
        assertEquals("35", ((TextItem) data.getPmMap().get("北京")).subtitle);
        // Only the first ten characters of UPDATETIME, the date part, are compared with today.
        assertEquals(today, column(CityTable.cityUri, "UPDATETIME", "CITYS='南京'").substring(0, 10));
        assertEquals(today, column(CityTable.cityUri, "PUBLISHDATE", "CITYS='南京'"));
    }

    private SN_PhoneWeatherActivity launch() {
        return Robolectric.buildActivity(SN_PhoneWeatherActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
    }

    /**
     * Reads the single requested column of the first matching row, returning "no row" when nothing
     * matches, so a missing row can be told apart from a null value.
     */
    private String column(android.net.Uri uri, String column, String where) {
        try (Cursor c = app.getContentResolver().query(uri, new String[] {column}, where, null, null)) {
            return c.moveToFirst() ? c.getString(0) : "no row";
        }
    }
}
