/*
 * Stores the time picked in the share settings dialog on the share info and shows it as
 * zero-padded 24-hour text.
 */
package com.mivaro.screen;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import java.util.Locale;

class SmsShareTimeSetListener implements TimePickerDialog.OnTimeSetListener {
    final SmsShareSettingActivity activity;

    SmsShareTimeSetListener(SmsShareSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // The hour goes to hour and the minute to minute.
        activity.shareInfo.hour = hourOfDay;
        activity.shareInfo.minute = minute;
        // Locale.US keeps the digits ASCII; e.g. 9 and 5 become "09:05".
        activity.timeView.setText(String.format(Locale.US,
                "%02d:%02d",
                hourOfDay, minute));
    }
}
