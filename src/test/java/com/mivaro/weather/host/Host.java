/*
 * Prepares the Robolectric environment the app expects: an empty data folder, a wifi connection or
 * none at all, a device location, HTTP servers to answer requests, and the app's statics reset
 * between tests. Requests are steered through the http.proxyPort system property. startServer's
 * server listens on port 80, and answer() points the property at a temporary local server until
 * that server is closed. runUntil alternates real sleeps with main-looper time, so the app's
 * background threads and its posted work both make progress.
 */
package com.mivaro.weather.host;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiManager;

import com.mivaro.weather.SN_PhoneWeatherActivity;
import com.mivaro.weather.database.WeatherDao;
import com.mivaro.weather.forecast.DataManager;
import com.mivaro.weather.function.BaiduLocationManager;
import com.mivaro.weather.listeners.ForecastService;
import com.mivaro.weather.listeners.ForecastTimeService;
import com.mivaro.weather.widget.MakoWidget;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.Function;

import com.sun.net.httpserver.HttpServer;
import java.util.Locale;

import static org.robolectric.Shadows.shadowOf;

/** What a phone gives the app and Robolectric doesn't: its data folder, and a connected network. */
public final class Host {
    /**
     * The package's data folder path on a device, which freshInstall empties.
     */
    public static final File DATA_DIR = new File("/data/data/com.mivaro.weather");

    private Host() {
    }

    /** A fresh install: the app's data folder exists and is empty. */
    public static void freshInstall() {
        // The folder is deleted recursively and then recreated, so it exists but is empty.
        delete(DATA_DIR);
        DATA_DIR.mkdirs();
    }

    /** The device is connected through wifi. */
    public static void connectWifi() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A wifi network that is both available and connected, with subtype 0.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // The network is set both as the active one and for the wifi type, so code that asks
        // either way sees wifi.
        shadowOf(cm).setActiveNetworkInfo(wifi);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
    }

    /** The stand-in servers (stubs/server), once for the whole test run. */
    public static void startServer() {
        // The system property lives for the whole JVM, so it marks the server as started across
        // tests; it is set only after a start attempt, and every later call returns at once.
        if (System.getProperty("stub.server") != null) {
            return;
        }
        try {
            server.StubServer.main(new String[] {"80"});
        } catch (BindException e) {
            // already running, e.g. started by hand for the start command
        } catch (IOException e) {
            // Any other I/O failure stops the test.
            throw new UncheckedIOException(e);
        }
        System.setProperty("stub.server", "80");
    }

    /** The launcher opens the app with the intro already seen and the given cities stored. */
    public static ActivityController<SN_PhoneWeatherActivity> startWithCity(String... cities) {
        Context context = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the activity reads false when it is created.
        context.getSharedPreferences("Weather_publishtime", Context.MODE_PRIVATE).edit()
                .putBoolean("mIsfirst_open", false).commit();
        for (String city : cities) {
            // The cities are stored before the activity is built, so it finds them as it starts.
            WeatherDao.insertCity(context, city);
        }
        return Robolectric.buildActivity(SN_PhoneWeatherActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
    }

    /**
     * Lets the main looper run, with the app's own threads beside it, until done holds or
     * maxMillis have passed; returns done's last answer.
     */
    public static boolean runUntil(BooleanSupplier done, long maxMillis) throws InterruptedException {
        // The condition is checked before each round, so one that already holds returns without
        // sleeping. Each round gives other threads 100 ms of real time, then advances the main
        // looper 100 ms.
        for (long t = 0; t < maxMillis && !done.getAsBoolean(); t += 100) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // A final check means a condition met during the last round still counts.
        return done.getAsBoolean();
    }

    /**
     * Until closed, every HttpURLConnection request is answered with reply.apply(request URI) and
     * status 200, or status 500 where it gives null, in place of the stand-in: a server that sends
     * what the stand-in never does.
     */
    public static AutoCloseable answer(Function<String, String> reply) throws IOException {
        // Port 0 lets the system pick a free port on the loopback address.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String body = reply.apply(ex.getRequestURI().toString());
            // A null reply becomes status 500 with the body "server error".
            byte[] bytes = (body == null ? "server error" : body).getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(body == null ? 500 : 200, bytes.length);
            ex.getResponseBody().write(bytes);
            ex.close();
        });
        server.start();
        // Requests now go to this server's port instead of 80.
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        return () -> {
            // Closing restores port 80, the one startServer passes to its server.
            System.setProperty("http.proxyPort", "80");
            server.stop(0);
        };
    }

    /** The device has no network: no connection and wifi off. */
    public static void disconnect() {
        Context app = RuntimeEnvironment.getApplication();
        // A null active network means the app sees no connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
    }

    /** The device is in the given city: a network fix there, which the geocoder names. */
    public static void placeDevice(String city) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(32.06);
        fix.setLongitude(118.80);
        // The fix is stamped with the current time so it counts as recent.
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        Address address = new Address(Locale.CHINA);
        // The locality is the city name followed by 市, so 南京 gives 南京市.
        address.setLocality(city + "市");
        // The address is kept in HostGeocoder.here, where geocoder lookups read it.
        HostGeocoder.here = address;
    }

    /** The app's statics as in a new process: Robolectric keeps them from one test to the next. */
    public static void newProcess() throws ReflectiveOperationException {
        // A new DataManager and source id 0, as on a first start.
        DataManager.instance = new DataManager();
        DataManager.weatherSourceId = 0;
        ForecastService.instance = null;
        // These fields are set by reflection because they cannot be reached directly.
        setStatic(ForecastService.class, "idle", true);
        setStatic(ForecastService.class, "networkAvailable", true);
        setStatic(ForecastService.class, "pendingCities", Collections.synchronizedList(new ArrayList<String>()));
        setStatic(BaiduLocationManager.class, "instance", null);
        setStatic(MakoWidget.class, "serviceStarted", false);
        setStatic(ForecastTimeService.class, "weatherFetcher", null);
        MakoWidget.locationController = null;
    }

    /**
     * getDeclaredField finds only fields declared on owner itself, setAccessible allows private
     * fields to be written, and the null target works because the fields are static.
     */
    private static void setStatic(Class<?> owner, String name, Object value) throws ReflectiveOperationException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Deletes depth-first, because File.delete fails on a folder that still has entries. listFiles
     * returns null for a plain file or a missing path, so those are deleted directly or skipped.
     */
    private static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c);
            }
        }
        f.delete();
    }
}
