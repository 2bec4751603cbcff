/*
 * Robolectric tests that send system and app broadcasts and check what follows: services started,
 * ForecastService's network flag, widget views and the running app's city list. Each test begins
 * from a fresh install with Wi-Fi up and the server Host starts running. send delivers a broadcast
 * and idles the main looper so receivers finish before the assertions; run also gives the app's
 * background threads real time. The network flag is static in ForecastService, so it is set true
 * both before and after each test.
 */
package com.mivaro.weather.listeners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import com.mivaro.weather.R;
import com.mivaro.weather.SN_PhoneWeatherActivity;
import com.mivaro.weather.database.WeatherDao;
import com.mivaro.weather.forecast.DataManager;
import com.mivaro.weather.host.Host;
import com.mivaro.weather.widget.ForecastWidget;
import com.mivaro.weather.widget.WeatherWidgetOne;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;

/** The app's manifest receiver for boot, network, time and settings broadcasts, sent as the system sends them. */
@RunWith(RobolectricTestRunner.class)
public class WEAServiceBroadcastReceiverTest {
    private Context context;
    private ShadowApplication app;
    private ActivityController<SN_PhoneWeatherActivity> main;

    @Before
    public void setUp() {
        Host.freshInstall();
        Host.connectWifi();
        Host.startServer();
        context = RuntimeEnvironment.getApplication();
        app = shadowOf(RuntimeEnvironment.getApplication());
        // Static, and an earlier test may have left it false.
        ForecastService.setNetworkAvailable(true);
    }

    @After
    public void tearDown() {
        if (main != null) {
            main.pause().stop().destroy();
        }
        // Restored so a test that ends disconnected leaves no false flag behind.
        ForecastService.setNetworkAvailable(true);
    }

    /** After boot, and whenever it ends, the clock service starts again while a widget is on screen. */
    @Test
    public void clockServiceRunsAgainWhileAWidgetIsOn() {
        send(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // No widget on screen yet, so boot starts nothing.
        assertNull(app.getNextStartedService());

        WeatherDao.insertCity(context, "南京");
        shadowOf(AppWidgetManager.getInstance(context)).createWidget(ForecastWidget.class, R.layout.weather);
        // Drops any starts caused by adding the widget, so only the boot's start is read.
        app.clearStartedServices();
        send(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(ForecastTimeService.class.getName(), app.getNextStartedService().getComponent().getClassName());

        // Ending the clock service makes it start again while a widget is shown.
        Robolectric.buildService(ForecastTimeService.class).create().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ForecastTimeService.class.getName(), app.getNextStartedService().getComponent().getClassName());
    }

    /** Saved auto-update settings start the update service only when auto update is on. */
    @Test
    public void savedSettingsStartTheUpdateService() {
        context.getSharedPreferences("Settings", Context.MODE_PRIVATE).edit().putBoolean("mtimeonoff", false).commit();
        send(new Intent("com.mivaro.about.AUT0_UPDATE_SET"));
        // With auto update off, no service is started.
        assertNull(app.getNextStartedService());

        context.getSharedPreferences("Settings", Context.MODE_PRIVATE).edit().putBoolean("mtimeonoff", true).commit();
        send(new Intent("com.mivaro.about.AUT0_UPDATE_SET"));
        assertEquals(ForecastService.class.getName(), app.getNextStartedService().getComponent().getClassName());
    }

    /** Losing the network stops updates; getting it back updates every city and the widget shows the new weather. */
    @Test
    public void networkChangesReachTheUpdates() throws Exception {
        WeatherDao.insertCity(context, "南京");
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
        int w1 = widgets.createWidget(WeatherWidgetOne.class, R.layout.weather03);
        // The idle lets the widget's first update run.
        shadowOf(Looper.getMainLooper()).idle();
        // No weather stored yet, so the widget shows the nodata text.
        assertEquals(context.getString(R.string.nodata), ((TextView) widgets.getViewFor(w1).findViewById(R.id.m42_temp)).getText().toString());

        Host.disconnect();
        // The connectivity broadcast makes the service read the lost network and block updates.
        send(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertFalse(ForecastService.canUpdate());

        Host.connectWifi();
        send(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(ForecastService.canUpdate());
        // The update itself runs on the app's threads, so real time is needed.
        run(4000);
        assertTrue(context.getSharedPreferences("Settings", Context.MODE_PRIVATE).getLong("lastUpdateTime", 0) > 0);
        // The new temperature reaches w1 because HostAppWidgetManager passes provider-wide updates
        // to every widget id.
        assertEquals("12~21º", ((TextView) widgets.getViewFor(w1).findViewById(R.id.m42_temp)).getText().toString());
    }

    /** A change of the clock while the app runs reloads its cities from the database. */
    @Test
    public void timeSetReloadsTheRunningAppsCities() {
        // Marks the app as opened before, so the launch behaves as a later start.
        context.getSharedPreferences("Weather_publishtime", Context.MODE_PRIVATE).edit()
                .putBoolean("mIsfirst_open", false).commit();
        // A current lastUpdateTime keeps the launch from starting an update.
        context.getSharedPreferences("Settings", Context.MODE_PRIVATE).edit()
                .putLong("lastUpdateTime", System.currentTimeMillis()).commit();
        WeatherDao.insertCity(context, "南京");
        main = Robolectric.buildActivity(SN_PhoneWeatherActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        WeatherDao.insertCity(context, "上海");
        // Added after launch, so the loaded list does not have it yet.
        assertFalse(DataManager.getInstance().getCityNames().contains("上海"));

        send(new Intent(Intent.ACTION_TIME_CHANGED));
        // The time-change receiver reloaded the cities from the database.
        assertTrue(DataManager.getInstance().getCityNames().contains("上海"));
    }

    private void send(Intent intent) {
        context.sendBroadcast(intent);
        // Idling delivers the broadcast to registered receivers before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper run for the given time, with the app's own threads running beside it. */
    private static void run(long millis) throws InterruptedException {
        // Each step sleeps 100 ms of real time for background threads, then advances the looper
        // clock by the same amount; run(4000) is 40 steps.
        for (long t = 0; t < millis; t += 100) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
