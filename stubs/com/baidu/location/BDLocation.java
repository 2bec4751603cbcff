// Stand-in for the Baidu location SDK's location result, built from an Android fix and its address.
package com.baidu.location;

import android.location.Address;
import android.location.Location;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BDLocation {
    private final String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    private final Location fix;
    private final Address address;

    BDLocation(Location fix, Address address) {
        this.fix = fix;
        this.address = address;
    }

    public String getTime() {
        return time;
    }

    public double getLatitude() {
        return fix == null ? 0 : fix.getLatitude();
    }

    public double getLongitude() {
        return fix == null ? 0 : fix.getLongitude();
    }

    public float getSpeed() {
        return fix == null ? 0 : fix.getSpeed();
    }

    public float getRadius() {
        return fix == null ? 0 : fix.getAccuracy();
    }

    /** 161: position and city found; 62: no position or no city. */
    public int getLocType() {
        // Never 61, the Baidu SDK's code for a GPS fix: here any fix with a city counts as 161,
        // whichever provider gave it.
        return TextUtils.isEmpty(getCity()) ? 62 : 161;
    }

    /** Satellite count; not known here. */
    public int getSatelliteNumber() {
        return 0;
    }

    public boolean hasPoi() {
        return false;
    }

    public String getPoi() {
        return null;
    }

    public String getAddrStr() {
        return address == null ? null : address.getAddressLine(0);
    }

    /** The city. */
    public String getCity() {
        return address == null ? null : address.getLocality();
    }
}
