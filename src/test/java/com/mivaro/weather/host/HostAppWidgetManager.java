/*
 * Robolectric shadow of AppWidgetManager that turns an update sent to a provider into the id-based
 * update for every widget id that provider owns.
 */
package com.mivaro.weather.host;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** Host shadow: views sent to a provider reach all its widgets, as the launcher shows them. */
@Implements(AppWidgetManager.class)
public class HostAppWidgetManager extends ShadowAppWidgetManager {
    @Implementation
    protected void updateAppWidget(ComponentName provider, RemoteViews views) {
        // Tests can then read each widget's views through getViewFor after the app updates by
        // ComponentName.
        updateAppWidget(getAppWidgetIds(provider), views);
    }
}
