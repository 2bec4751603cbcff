// Stand-in for the Baidu location SDK's location listener.
package com.baidu.location;

public interface BDLocationListener {
    /** A location result. */
    void onReceiveLocation(BDLocation location);

    /** A result with points of interest; this stand-in sends none. */
    void onReceivePoi(BDLocation location);
}
