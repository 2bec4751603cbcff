package com.mivaro.weather.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Host shadow: lets TabHost run its own code, so its intent tabs start as on a phone. */
@Implements(TabHost.class)
public class HostTabHost extends ShadowViewGroup {
}
