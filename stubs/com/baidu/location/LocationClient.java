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

public class LocationClient {
    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private BDLocationListener listener;
    private LocationClientOption option;
    private boolean started;
    // Runs on the main looper: looks up off it, delivers on it, and repeats every scan span.
    private final Runnable request = new Runnable() {
        public void run() {
            new Thread(() -> {
                BDLocation location = locate();
                main.post(() -> {
                    if (started) {
                        listener.onReceiveLocation(location);
                    }
                });
            }).start();
            if (option.scanSpan >= 1000) {
                main.postDelayed(this, option.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        this.listener = listener;
    }

    /**
     * Drops the listener, so onNotify is never called. The Baidu SDK calls it when the device
     * comes within the radius set on the listener.
     */
    public void registerNotify(BDNotifyListener notifyListener) {
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    /** Start. */
    public void start() {
        started = true;
        main.removeCallbacks(request);
        main.post(request);
    }

    /** Stop. */
    public void stop() {
        started = false;
        main.removeCallbacks(request);
    }

    private BDLocation locate() {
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
            return new BDLocation(null, null);
        }
        try {
            List<Address> addresses = new Geocoder(context, Locale.CHINA).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
            return new BDLocation(fix, addresses == null || addresses.isEmpty() ? null : addresses.get(0));
        } catch (IOException ex) {
            return new BDLocation(fix, null);
        }
    }
}
