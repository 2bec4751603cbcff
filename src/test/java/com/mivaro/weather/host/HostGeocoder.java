/*
 * Robolectric shadow of Geocoder that ignores the coordinates and answers every reverse lookup
 * from one static Address, so a test picks the place by setting that field. The resetter clears it
 * between tests.
 */
package com.mivaro.weather.host;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.List;

/** Host shadow: the geocoder names the place the device is at (Host.placeDevice), or none. */
@Implements(Geocoder.class)
public class HostGeocoder {
    /**
     * Shared by every Geocoder instance and package-private so Host can set it; null means lookups
     * return an empty list.
     */
    static Address here;

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        List<Address> list = new ArrayList<>();
        if (here != null) {
            list.add(here);
        }
        return list;
    }

    @Resetter
    public static void reset() {
        here = null;
    }
}
