// Stand-in for the Baidu location SDK's location result, built from an Android fix and its address.
package com.baidu.location;

import android.location.Address;
import android.location.Location;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class a {
    private final String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    private final Location fix;
    private final Address address;

    a(Location fix, Address address) {
        this.fix = fix;
        this.address = address;
    }

    public String a() {
        return time;
    }

    public double b() {
        return fix == null ? 0 : fix.getLatitude();
    }

    public double c() {
        return fix == null ? 0 : fix.getLongitude();
    }

    public float d() {
        return fix == null ? 0 : fix.getSpeed();
    }

    public float e() {
        return fix == null ? 0 : fix.getAccuracy();
    }

    /** 161: position and city found; 62: no position or no city. */
    public int f() {
        return TextUtils.isEmpty(k()) ? 62 : 161;
    }

    /** Satellite count; not known here. */
    public int g() {
        return 0;
    }

    public boolean h() {
        return false;
    }

    public String i() {
        return null;
    }

    public String j() {
        return address == null ? null : address.getAddressLine(0);
    }

    /** The city. */
    public String k() {
        return address == null ? null : address.getLocality();
    }
}
