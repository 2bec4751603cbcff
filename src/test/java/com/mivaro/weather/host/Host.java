package com.mivaro.weather.host;

import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.util.Locale;

import static org.robolectric.Shadows.shadowOf;

/** What a phone gives the app and Robolectric doesn't: its data folder, and a connected network. */
public final class Host {
    public static final File DATA_DIR = new File("/data/data/com.mivaro.weather");

    private Host() {
    }

    /** A fresh install: the app's data folder exists and is empty. */
    public static void freshInstall() {
        delete(DATA_DIR);
        DATA_DIR.mkdirs();
    }

    /** The device is connected through wifi. */
    public static void connectWifi() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
    }

    /** The stand-in servers (stubs/server), once for the whole test run. */
    public static void startServer() {
        if (System.getProperty("stub.server") != null) {
            return;
        }
        try {
            server.StubServer.main(new String[] {"80"});
        } catch (BindException e) {
            // already running, e.g. started by hand for the start command
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        System.setProperty("stub.server", "80");
    }

    /** The device has no network: no connection and wifi off. */
    public static void disconnect() {
        Context app = RuntimeEnvironment.getApplication();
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
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        Address address = new Address(Locale.CHINA);
        address.setLocality(city + "市");
        HostGeocoder.here = address;
    }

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
