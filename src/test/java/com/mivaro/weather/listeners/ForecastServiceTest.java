/*
 * Robolectric tests that run ForecastService against the server Host starts, with real threads,
 * and read its effects from the Settings preferences, the broadcast log and the service's static
 * state. Each test stores cities, sets preferences, starts the service or the main activity, then
 * lets time pass with run, which sleeps and advances the main looper in 100 ms steps so background
 * work and main-thread callbacks both proceed. sent() returns and clears the broadcast log, so
 * each call sees only actions since the previous one. checkNow replays the service's repeating
 * alarm by feeding its saved intent back to the service.
 */
package com.mivaro.weather.listeners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.mivaro.weather.SN_PhoneWeatherActivity;
import com.mivaro.weather.database.WeatherDao;
import com.mivaro.weather.forecast.DataManager;
import com.mivaro.weather.host.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimerTask;

/** ForecastService as the system runs it, with cities stored and the stand-in servers answering. */
@RunWith(RobolectricTestRunner.class)
public class ForecastServiceTest {
    /**
     * One hour in milliseconds, used to age lastUpdateTime past the update thresholds.
     */
    private static final long HOUR = 3600000L;
    private Context context;
    private ShadowApplication app;
    private SharedPreferences settings;
    private ServiceController<ForecastService> service;
    private ActivityController<SN_PhoneWeatherActivity> main;

    @Before
    public void setUp() {
        Host.freshInstall();
        Host.connectWifi();
        Host.startServer();
        context = RuntimeEnvironment.getApplication();
        app = shadowOf(RuntimeEnvironment.getApplication());
        // The preferences the service reads: mupdateonoff, mtimeonoff, the interval and hours, and
        // lastUpdateTime.
        settings = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        // the network state a connectivity broadcast of an earlier test left behind
        ForecastService.setNetworkAvailable(true);
    }

    /**
     * Ends the activity and service lifecycles before the next test's fresh install.
     */
    @After
    public void tearDown() {
        if (main != null) {
            main.pause().stop().destroy();
        }
        if (service != null) {
            service.destroy();
        }
    }

    /** With "update at start" on, opening the app updates every city. */
    @Test
    public void appStartUpdatesAllCities() throws Exception {
        WeatherDao.insertCity(context, "南京");
        // An hour-old lastUpdateTime lets the test prove an update happened by seeing it move
        // forward.
        long hourAgo = System.currentTimeMillis() - HOUR;
        settings.edit().putBoolean("mupdateonoff", true).putLong("lastUpdateTime", hourAgo).commit();
        launchApp();
        // run rather than a plain idle, since the update runs on the app's own threads and needs
        // real time.
        run(4000);
        assertTrue(settings.getLong("lastUpdateTime", 0) > hourAgo);
        assertTrue(sent().contains("com.mivaro.weather.ACTION_SERVICE_UPDATE_SUCESS"));
    }

    /** Off, the start leaves fresh data alone; with the service already running, it updates in the service and marks the pages updating. */
    @Test
    public void appStartUpdateRules() throws Exception {
        WeatherDao.insertCity(context, "南京");
        long hourAgo = System.currentTimeMillis() - HOUR;
        settings.edit().putBoolean("mupdateonoff", false).putLong("lastUpdateTime", hourAgo).commit();
        launchApp();
        run(3000);
        // Update at start off and data only an hour old: lastUpdateTime stays exactly as set.
        assertEquals(hourAgo, settings.getLong("lastUpdateTime", 0));
        main.pause().stop().destroy();
        main = null;

        settings.edit().putBoolean("mupdateonoff", true).commit();
        // Created but not started, so the app finds the service already running when it launches.
        service = Robolectric.buildService(ForecastService.class).create();
        // Discards the broadcasts from the first launch and the service's creation, so the checks
        // below see only the second launch.
        sent();
        launchApp();
        run(4000);
        assertTrue(settings.getLong("lastUpdateTime", 0) > hourAgo);
        List<String> sent = sent();
        assertTrue(sent.contains("com.mivaro.weather.ACTION_UPDATING_CLICK"));
        assertTrue(sent.contains("com.mivaro.weather.ACTION_SERVICE_UPDATE_SUCESS"));
    }

    /** Auto update on: every few hours, at the service's quarter-hourly check, all cities are updated. */
    @Test
    public void timedUpdateOfAllCities() throws Exception {
        WeatherDao.insertCity(context, "南京");
        WeatherDao.insertCity(context, "上海");
        // Every 2 hours, active from 0:00 to 23:59, so any time of day falls inside.
        autoUpdate(true, 2, 0, 2359);
        service = Robolectric.buildService(ForecastService.class).create().startCommand(0, 1);
        // Right after the start command an update is already in progress.
        assertFalse(ForecastService.isUpdateFinished());
        run(4000);
        assertTrue(ForecastService.isUpdateFinished());
        // The exact list shows one ACTION_UPDATING and one success for both cities together, with
        // no other broadcasts.
        assertEquals(List.of("com.mivaro.weather.ACTION_UPDATING", "com.mivaro.weather.ACTION_SERVICE_UPDATE_SUCESS"), sent());
        long updated = settings.getLong("lastUpdateTime", 0);
        assertTrue(updated > System.currentTimeMillis() - 10000);

        // Just updated, so a check inside the 2-hour interval sends nothing.
        checkNow();
        assertEquals(List.of(), sent());

        // 2 hours and 1 minute ago is past the interval, so the next check updates again.
        settings.edit().putLong("lastUpdateTime", System.currentTimeMillis() - 2 * HOUR - 60000).commit();
        checkNow();
        assertEquals(List.of("com.mivaro.weather.ACTION_UPDATING", "com.mivaro.weather.ACTION_SERVICE_UPDATE_SUCESS"), sent());
    }

    /** No timed update while auto update is off or outside its hours; the settings screen's broadcast brings new settings in. */
    @Test
    public void timedUpdateRules() throws Exception {
        WeatherDao.insertCity(context, "南京");
        // Auto update off: the start command sends nothing.
        autoUpdate(false, 1, 0, 2359);
        service = Robolectric.buildService(ForecastService.class).create().startCommand(0, 1);
        run(1000);
        assertEquals(List.of(), sent());

        Calendar now = Calendar.getInstance();
        // Current hour plus 12, wrapped at 24, times 100, plus the minute: at 14:30 this is (14 +
        // 12) % 24 * 100 + 30 = 230.
        int twelveHoursAway = (now.get(Calendar.HOUR_OF_DAY) + 12) % 24 * 100 + now.get(Calendar.MINUTE);
        // Start and end both twelve hours from now, so the check finds the present outside the
        // hours.
        autoUpdate(true, 1, twelveHoursAway, twelveHoursAway);
        send(new Intent("com.mivaro.about.AUT0_UPDATE_SET"));
        checkNow();
        // Only the test's own settings broadcast is in the log; the check sent nothing.
        assertEquals(List.of("com.mivaro.about.AUT0_UPDATE_SET"), sent());

        // A whole-day window again, which the settings broadcast hands to the running service.
        autoUpdate(true, 1, 0, 2359);
        send(new Intent("com.mivaro.about.AUT0_UPDATE_SET"));
        checkNow();
        assertTrue(sent().contains("com.mivaro.weather.ACTION_SERVICE_UPDATE_SUCESS"));
    }

    /** A failed update is announced and tried again half an hour later, three times at most. */
    @Test
    public void failedUpdateIsRetried() throws Exception {
        // Every attempt for 扬州 ends in ACTION_SERVICE_UPDATE_FAIL in this test.
        WeatherDao.insertCity(context, "扬州");
        autoUpdate(true, 6, 0, 2359);
        service = Robolectric.buildService(ForecastService.class).create().startCommand(0, 1);
        ForecastService forecast = service.get();
        TimerTask retry = null;
        // The first attempt plus three retries makes four attempts.
        for (int attempt = 1; attempt <= 4; attempt++) {
            run(3000);
            assertEquals(List.of("com.mivaro.weather.ACTION_UPDATING", "com.mivaro.weather.ACTION_SERVICE_UPDATE_FAIL"), sent());
            if (attempt < 4) {
                // Each failure before the fourth schedules a new retry task.
                assertNotSame(retry, forecast.retryTask);
                retry = forecast.retryTask;
                long wait = retry.scheduledExecutionTime() - System.currentTimeMillis();
                // About 30 minutes ahead; the lower bound of 29 leaves slack for the time spent
                // since scheduling.
                assertTrue(wait > 29 * 60000 && wait <= 30 * 60000);
                retry.run(); // as the timer would, half an hour on
            }
        }
        // The fourth failure schedules nothing new, so the third retry's task remains: retries
        // stop at three.
        assertSame(retry, forecast.retryTask);
    }

    /** Cities the city manager sends are updated one after another; the queue is busy meanwhile. */
    @Test
    public void queuedCitiesAreUpdatedInTurn() throws Exception {
        WeatherDao.insertCity(context, "南京");
        WeatherDao.insertCity(context, "上海");
        // Created without a start command; the city manager's broadcasts alone drive the work.
        service = Robolectric.buildService(ForecastService.class).create();
        sent();
        // Sent without idling, so both requests are delivered together by the idle in the next
        // send.
        context.sendBroadcast(new Intent("com.mivaro.CityManager.ACTION_UPDATE").putExtra("CITYNAME", "南京"));
        send(new Intent("com.mivaro.CityManager.ACTION_UPDATE").putExtra("CITYNAME", "上海"));
        // The queue reports busy as soon as requests are waiting.
        assertFalse(ForecastService.isIdle());
        run(4000);
        assertTrue(ForecastService.isIdle());
        List<String> finished = new ArrayList<>();
        for (Intent sent : app.getBroadcastIntents()) {
            if (sent.getAction().equals("com.mivaro.CityManager.UPDATE_ONE_FINISH")) {
                finished.add(sent.getStringExtra("CITY"));
            }
        }
        // Finish broadcasts arrive in the order the cities were sent.
        assertEquals(List.of("南京", "上海"), finished);
    }

    /** The city last shown, not yet updated today, is fetched by the running service when the app opens. */
    @Test
    public void updateCityFetchesOneCity() throws Exception {
        WeatherDao.insertCity(context, "南京");
        // The CityName preference's "city" entry names the city last shown.
        context.getSharedPreferences("CityName", Context.MODE_PRIVATE).edit().putString("city", "南京").commit();
        // A current lastUpdateTime keeps the launch from updating all cities, leaving only the
        // one-city fetch.
        settings.edit().putLong("lastUpdateTime", System.currentTimeMillis()).commit();
        service = Robolectric.buildService(ForecastService.class).create();
        launchApp();
        run(3000);
        Intent finished = null;
        for (Intent sent : app.getBroadcastIntents()) {
            if (sent.getAction().equals("com.mivaro.CityManager.UPDATE_ONE_FINISH")) {
                finished = sent;
            }
        }
        assertEquals("南京", finished.getStringExtra("CITY"));
        // Once finished, the city leaves the update-state map and has an update time recorded.
        assertFalse(DataManager.getInstance().getCityUpdateStates().containsKey("南京"));
        assertNotEquals(null, DataManager.getInstance().getUpdateTimeMap().get("南京"));
    }

    /**
     * from and to use the hour times 100 plus minute form the settings screen stores; hours is the
     * interval.
     */
    private void autoUpdate(boolean on, int hours, int from, int to) {
        settings.edit().putBoolean("mtimeonoff", on).putInt("mtimetouse", hours)
                .putInt("mtxontouse", from).putInt("mtxofftouse", to).commit();
    }

    /** The service's quarter-hourly alarm goes off: the system starts the service with its intent. */
    private void checkNow() throws Exception {
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // get(0) takes the first scheduled alarm as the service's repeating check.
        ShadowAlarmManager.ScheduledAlarm check = shadowOf(alarms).getScheduledAlarms().get(0);
        assertEquals(AlarmManager.INTERVAL_FIFTEEN_MINUTES, check.getIntervalMs());
        // Start id 2 marks this as a later start of the same service, with the intent the alarm's
        // PendingIntent would deliver.
        service.withIntent(shadowOf(check.operation).getSavedIntent()).startCommand(0, 2);
        run(4000);
    }

    private void launchApp() {
        // Marks the app as opened before, so the launch behaves as a later start.
        context.getSharedPreferences("Weather_publishtime", Context.MODE_PRIVATE).edit()
                .putBoolean("mIsfirst_open", false).commit();
        main = Robolectric.buildActivity(SN_PhoneWeatherActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
    }

    private void send(Intent intent) {
        context.sendBroadcast(intent);
        // Idling delivers the broadcast to registered receivers before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The actions broadcast since the last call. */
    private List<String> sent() {
        List<String> actions = new ArrayList<>();
        for (Intent sent : app.getBroadcastIntents()) {
            actions.add(sent.getAction());
        }
        // Clearing the log is what limits the next call to newer broadcasts.
        app.clearBroadcastIntents();
        return actions;
    }

    /** Lets the main looper run for the given time, with the app's own threads running beside it. */
    private static void run(long millis) throws InterruptedException {
        // Each step sleeps 100 ms of real time for background threads, then advances the looper
        // clock by the same amount so timers and delayed posts fire; run(4000) is 40 steps.
        for (long t = 0; t < millis; t += 100) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
