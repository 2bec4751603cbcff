/*
 * Simulates the app's process on a Robolectric phone for the city-screen tests. The constructor
 * resets the device through Host and records itself as current, so endProcess can later destroy
 * the services it started. launch and launchWith seed cities, start the main activity and wait for
 * its start-up update. The screen helpers move activities through pause, stop, restart, resume and
 * destroy in the order Android uses when one screen opens over another. runUntil alternates real
 * sleeping with main-looper time, so the app's threads and any services it starts can make
 * progress.
 */
package com.mivaro.screen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.mivaro.weather.R;
import com.mivaro.weather.SN_PhoneWeatherActivity;
import com.mivaro.weather.database.CityTable;
import com.mivaro.weather.database.WeatherDao;
import com.mivaro.weather.host.Host;
import com.mivaro.weather.listeners.ForecastService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The app on a phone, for the city screens: launched from the launcher, with the services it starts
 * created as Android would, and the screens it opens run through their lifecycle in turn.
 */
final class CityScreens {
    /**
     * The application context, the same one the app under test uses.
     */
    final Context context = RuntimeEnvironment.getApplication();
    ActivityController<SN_PhoneWeatherActivity> main;
    ActivityController<CityManagerActivity> manager;
    ActivityController<CityAddActivity> add;
    /**
     * The intent the manager passed to startActivityForResult, kept so that returnFromAdd delivers
     * the result against the same request.
     */
    private Intent addRequest;
    /**
     * Service controllers keyed by class name, so a repeated start of a service reaches the
     * instance already created instead of building a new one.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * The phone of the running test, which endProcess uses to find the services to destroy.
     */
    private static CityScreens current;

    /** A fresh install on a phone on wifi, with the servers; no process of the app runs yet. */
    CityScreens() throws Exception {
        Host.freshInstall();
        Host.connectWifi();
        Host.startServer();
        Host.newProcess();
        current = this;
    }

    /**
     * The app's process ends: its services are destroyed, and what it left in the app's statics
     * is gone, as for a new process. For a test's @After.
     */
    static void endProcess() throws Exception {
        if (current != null) {
            // The services are destroyed before Host.newProcess, so their onDestroy runs against
            // the process's state.
            for (ServiceController<? extends Service> service : current.services.values()) {
                service.destroy();
            }
            // Cleared so that a further call skips the services and only resets the process.
            current = null;
        }
        Host.newProcess();
    }

    /** These cities stored and the intro seen, the launcher opens the app; returns once its start-up update has ended. */
    static CityScreens launch(String... cities) throws Exception {
        CityScreens phone = new CityScreens();
        phone.launchWith(cities);
        return phone;
    }

    void launchWith(String... cities) throws InterruptedException {
        context.getSharedPreferences("Weather_publishtime", Context.MODE_PRIVATE).edit()
                .putBoolean("mIsfirst_open", false).commit();
        for (String city : cities) {
            WeatherDao.insertCity(context, city);
        }
        startApp();
        // home() is null until the tab host shows the home tab, so it is checked first; the wait
        // lasts up to ten seconds.
        runUntil(() -> home() != null && ForecastService.isUpdateFinished(), 10000);
    }

    void startApp() {
        // setup() runs create, start, postCreate, resume and visible in turn.
        main = Robolectric.buildActivity(SN_PhoneWeatherActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
    }

    /** The home tab, once the tabs are up. */
    WeatherTabActivity home() {
        Activity tab = main.get().getLocalActivityManager().getCurrentActivity();
        return tab instanceof WeatherTabActivity ? (WeatherTabActivity) tab : null;
    }

    /** The city the home tab shows. */
    String homeCity() {
        return ((TextView) home().findViewById(R.id.weathermaincityname)).getText().toString();
    }

    /** Taps the home tab's city button: the city manager opens over the app. */
    CityManagerActivity openManager() {
        home().findViewById(R.id.get_in_city).performClick();
        // The click only records the start request, so the manager is built from that intent here.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Pause main, create and resume the manager, then stop main: the order Android follows
        // when one activity opens over another.
        main.pause();
        manager = Robolectric.buildActivity(CityManagerActivity.class, intent).setup();
        main.stop();
        idle();
        return manager.get();
    }

    /** The city manager has finished: the app comes back. */
    void leaveManager() {
        // Pause the manager, restart and resume main, then stop and destroy the manager, as for an
        // activity that has finished.
        manager.pause();
        main.restart().resume();
        manager.stop().destroy();
        idle();
    }

    /** Taps the grid's add tile: the add-city screen opens over the manager. */
    CityAddActivity openAdd() {
        GridView grid = grid();
        // The add tile is always the last item.
        shadowOf(grid).performItemClick(grid.getCount() - 1);
        addRequest = shadowOf(manager.get()).getNextStartedActivityForResult().intent;
        manager.pause();
        add = Robolectric.buildActivity(CityAddActivity.class, addRequest).setup();
        manager.stop();
        idle();
        return add.get();
    }

    /** The add-city screen has finished: its result goes back to the manager. */
    void returnFromAdd() {
        add.pause();
        // The result is delivered between restart and resume, since onActivityResult runs before
        // onResume.
        manager.restart();
        shadowOf(manager.get()).receiveResult(addRequest, shadowOf(add.get()).getResultCode(),
                shadowOf(add.get()).getResultIntent());
        manager.resume();
        add.stop().destroy();
        idle();
    }

    GridView grid() {
        return manager.get().findViewById(R.id.gridView_city);
    }

    /** The city names on the grid's cells, in order; the add tile has none. */
    List<String> cityCells() {
        List<String> names = new ArrayList<>();
        GridView grid = grid();
        for (int i = 0; i < grid.getChildCount(); i++) {
            String name = text(grid.getChildAt(i), R.id.city_name);
            // A cell with an empty name is the add tile, so it is skipped.
            if (!name.isEmpty()) {
                names.add(name);
            }
        }
        return names;
    }

    /** The grid cell of a city. */
    View cell(String city) {
        GridView grid = grid();
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (city.equals(text(grid.getChildAt(i), R.id.city_name))) {
                return grid.getChildAt(i);
            }
        }
        // The failure lists the cells that do exist, to show what was on screen instead.
        throw new AssertionError("no cell for " + city + " among " + cityCells());
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** A finger held on a view long enough for a long press, then lifted. */
    void longPress(View view) {
        touch(MotionEvent.ACTION_DOWN, view);
        // One second on the paused main-looper clock passes the long-press timeout while the
        // finger is still down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        touch(MotionEvent.ACTION_UP, view);
        idle();
    }

    /** A finger pressed on one cell, moved onto another and lifted after the cells have slid. */
    void drag(View from, View to) {
        touch(MotionEvent.ACTION_DOWN, from);
        touch(MotionEvent.ACTION_MOVE, to);
        // Half a second lets the cells' slide finish before the finger lifts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        touch(MotionEvent.ACTION_UP, to);
        idle();
    }

    private void touch(int action, View at) {
        GridView grid = grid();
        // The event point is the target's centre relative to the grid, because the event is sent
        // straight to the grid; for example, a 100×80 cell at window (200,300) in a grid at
        // (0,100) gives (250,240).
        int[] cell = new int[2];
        int[] origin = new int[2];
        at.getLocationInWindow(cell);
        grid.getLocationInWindow(origin);
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action,
                cell[0] - origin[0] + at.getWidth() / 2f, cell[1] - origin[1] + at.getHeight() / 2f, 0);
        grid.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A key pressed and released on a screen. */
    static void pressKey(Activity activity, int keyCode) {
        // A down followed by an up, as for a real key press.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    /** The cities stored, in the order they were stored, or by rank. */
    List<String> storedCities(boolean byRank) {
        List<String> names = new ArrayList<>();
        try (Cursor c = context.getContentResolver().query(CityTable.cityUri, new String[] {"CITYS"}, null, null,
                byRank ? "RANKID asc" : "_id asc")) {
            while (c.moveToNext()) {
                names.add(c.getString(0));
            }
        }
        return names;
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets the main looper run, with the app's own threads beside it, until the condition holds or
     * the time is up; services the app starts meanwhile are created as Android would.
     */
    void runUntil(BooleanSupplier condition, long maxMillis) throws InterruptedException {
        // Steps of 50 ms, so 10000 allows up to 200 rounds; the condition is checked before any
        // sleep, so one that already holds returns without moving the clock.
        for (long t = 0; t < maxMillis; t += 50) {
            startServices();
            if (condition.getAsBoolean()) {
                return;
            }
            // The real sleep gives the app's background threads time to work, and idleFor then
            // moves the looper clock by the same 50 ms.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    @SuppressWarnings("unchecked")
    void startServices() {
        Intent intent;
        // Drains every start request recorded since the last call, including those made by
        // commands run earlier in this loop.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> service = services.get(name);
            if (service == null) {
                try {
                    // The class comes from the intent's component name, and each class is created
                    // only once.
                    service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
                services.put(name, service);
            }
            // Flags are 0, and the start id passed is the number of services created so far.
            service.withIntent(intent).startCommand(0, services.size());
        }
    }
}
