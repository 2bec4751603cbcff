/*
 * Posted 3000 ms after a launch in WeatherWidgetTwo.onReceive; sets launchAllowed back to true.
 */
package com.mivaro.weather.widget;

class WeatherWidgetTwoResetTask implements Runnable {
    final WeatherWidgetTwo widget;

    WeatherWidgetTwoResetTask(WeatherWidgetTwo widget) {
        this.widget = widget;
    }

    public void run() {
        widget.launchAllowed = true;
    }

}
