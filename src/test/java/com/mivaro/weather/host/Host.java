package com.mivaro.weather.host;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.BindException;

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
