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
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.Function;

import com.sun.net.httpserver.HttpServer;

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

    /**
     * Until closed, every HttpURLConnection request is answered with reply.apply(request URI) and
     * status 200, or status 500 where it gives null, in place of the stand-in: a server that sends
     * what the stand-in never does.
     */
    public static AutoCloseable answer(Function<String, String> reply) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String body = reply.apply(ex.getRequestURI().toString());
            byte[] bytes = (body == null ? "server error" : body).getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(body == null ? 500 : 200, bytes.length);
            ex.getResponseBody().write(bytes);
            ex.close();
        });
        server.start();
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        return () -> {
            System.setProperty("http.proxyPort", "80");
            server.stop(0);
        };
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
