// Stand-in for the Baidu location SDK client: reports the device's position from Android's own
// LocationManager (last known fix) and Geocoder (its locality as the city).
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class e {
    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private c listener;
    private k option;
    private boolean started;
    // Runs on the main looper: looks up off it, delivers on it, and repeats every scan span.
    private final Runnable request = new Runnable() {
        public void run() {
            new Thread(() -> {
                a location = locate();
                main.post(() -> {
                    if (started) {
                        listener.a(location);
                    }
                });
            }).start();
            if (option.scanSpan >= 1000) {
                main.postDelayed(this, option.scanSpan);
            }
        }
    };

    public e(Context context) {
        this.context = context;
    }

    public void b(c listener) {
        this.listener = listener;
    }

    public void a(d notifyListener) {
    }

    public void a(k option) {
        this.option = option;
    }

    /** Start. */
    public void b() {
        started = true;
        main.removeCallbacks(request);
        main.post(request);
    }

    /** Stop. */
    public void c() {
        started = false;
        main.removeCallbacks(request);
    }

    private a locate() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location fix = null;
        for (String provider : manager.getProviders(true)) {
            Location last = option.openGps || !LocationManager.GPS_PROVIDER.equals(provider)
                    ? manager.getLastKnownLocation(provider) : null;
            if (last != null && (fix == null || last.getTime() > fix.getTime())) {
                fix = last;
            }
        }
        if (fix == null) {
            return new a(null, null);
        }
        try {
            List<Address> addresses = new Geocoder(context, Locale.CHINA).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
            return new a(fix, addresses == null || addresses.isEmpty() ? null : addresses.get(0));
        } catch (IOException ex) {
            return new a(fix, null);
        }
    }
}
