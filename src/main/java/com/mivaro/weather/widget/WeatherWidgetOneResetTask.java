/*
 * Delayed task that sets the given WeatherWidgetOne's canEnterApk flag back to true when it runs.
 */
package com.mivaro.weather.widget;

class WeatherWidgetOneResetTask implements Runnable {
    final WeatherWidgetOne widget;

    WeatherWidgetOneResetTask(WeatherWidgetOne widget) {
        this.widget = widget;
    }

    public void run() {
        widget.canEnterApk = true;
    }

}
