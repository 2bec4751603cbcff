/*
 * Handles the start-time dialog of AutoUpdateActivity: on the positive button it reads startPicker
 * and writes startTime, startTimeValue and the text of startTimeView back to the activity, while
 * any other button does nothing.
 */
package com.mivaro.screen;

import android.content.DialogInterface;

class AutoUpdateTimeListener implements DialogInterface.OnClickListener {
    final AutoUpdateActivity activity;

    AutoUpdateTimeListener(AutoUpdateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                // Clearing focus first makes the picker commit a value still being typed, so the
                // reads below see it.
                activity.startPicker.clearFocus();
                // Minutes below 10 get a 0 in both forms, e.g. 9:05 gives "9:05" and 905; the hour
                // is never padded.
                if (activity.startPicker.getCurrentMinute() < 10) {
                    activity.startTime = activity.startPicker.getCurrentHour() + ":0" + activity.startPicker.getCurrentMinute();
                    activity.startTimeValue = Integer.parseInt(activity.startPicker.getCurrentHour() + "0" + activity.startPicker.getCurrentMinute());
                    activity.startTimeView.setText(activity.startTime);
                } else {
                    activity.startTime = activity.startPicker.getCurrentHour() + ":" + activity.startPicker.getCurrentMinute();
                    // The leading "" forces string concatenation; without it the two Integers
                    // would be added, so 12:30 would give 42 instead of 1230.
                    activity.startTimeValue = Integer.parseInt("" + activity.startPicker.getCurrentHour() + activity.startPicker.getCurrentMinute());
                    activity.startTimeView.setText(activity.startTime);
                }
                break;
        }

    }
}
