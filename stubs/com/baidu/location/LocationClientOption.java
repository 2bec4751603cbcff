// Stand-in for the Baidu location SDK's client options.
package com.baidu.location;

public class LocationClientOption {
    boolean openGps;
    int scanSpan;

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    /** Coordinate type; this stand-in always gives the device's own (WGS84) coordinates. */
    public void setCoorType(String coorType) {
    }

    /** Address type; this stand-in always looks the address up. */
    public void setAddrType(String addrType) {
    }

    /** Milliseconds between requests; under 1000 means a single request per start. */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }
}
