/*
 * Delayed task that sets the given ForecastWidget's canEnterApk flag back to true when it runs.
 */
package com.mivaro.weather.widget;

class ForecastResetTask implements Runnable {
    final ForecastWidget widget;

    ForecastResetTask(ForecastWidget widget) {
        this.widget = widget;
    }

    public void run() {
        widget.canEnterApk = true;
    }

}
