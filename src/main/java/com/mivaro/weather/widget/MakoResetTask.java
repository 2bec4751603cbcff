/*
 * Delayed task that sets the given MakoWidget's apkEnterEnabled flag back to true when it runs.
 */
package com.mivaro.weather.widget;

class MakoResetTask implements Runnable {
    final MakoWidget widget;

    MakoResetTask(MakoWidget widget) {
        this.widget = widget;
    }

    public void run() {
        widget.apkEnterEnabled = true;
    }

}
