/*
 * Ends a manager refresh on messages from CityUpdateThread. Message 1 means a city could not be
 * updated and shows a network-error toast; message 2 means the last city was reached. Both clear
 * isUpdating, interrupt updateThread and stop the add button's rotation. Any other what value is
 * ignored.
 */
package com.mivaro.screen;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

class UpdateHandler extends Handler {
    final CityManagerActivity activity;

    UpdateHandler(CityManagerActivity activity) {
        this.activity = activity;
    }


    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == 1) {
            activity.isUpdating = false;
            activity.updateThread.interrupt();
            activity.rotateAnimation.cancel();
            activity.addButton.clearAnimation();
            Toast.makeText(activity, "网络异常！", Toast.LENGTH_SHORT)
                    .show();
        } else if (msg.what == 2) {
            activity.isUpdating = false;
            activity.updateThread.interrupt();
            activity.rotateAnimation.cancel();
            activity.addButton.clearAnimation();
        }
    }
}
