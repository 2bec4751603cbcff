package com.mivaro.weather.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/** Host shadow: lets TabHost.TabSpec run its own code. */
@Implements(TabHost.TabSpec.class)
public class HostTabSpec {
}
