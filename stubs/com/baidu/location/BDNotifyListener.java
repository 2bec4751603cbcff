// Stand-in for the Baidu location SDK's proximity notice listener: this stand-in sends no notices.
package com.baidu.location;

public abstract class BDNotifyListener {
    /** Sets the point and radius to be told about. */
    public void SetNotifyLocation(double latitude, double longitude, float radius, String coorType) {
    }

    public abstract void onNotify(BDLocation location, float distance);
}
