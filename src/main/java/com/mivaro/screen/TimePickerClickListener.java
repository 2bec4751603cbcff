/*
 * Records the end time from the activity's time picker when the dialog's positive button is
 * pressed. The time is stored both as "H:MM" display text and as an int made of the hour digits
 * followed by two minute digits. Other buttons leave all values as they were.
 */
package com.mivaro.screen;

import android.content.DialogInterface;

class TimePickerClickListener implements DialogInterface.OnClickListener {

	/**
	 * The AutoUpdateActivity this listener attached to.
	 */
	final AutoUpdateActivity activity;

	TimePickerClickListener(AutoUpdateActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Clearing focus before reading asks the picker to commit a value still being typed.
		activity.endPicker.clearFocus();
		if (which == DialogInterface.BUTTON_POSITIVE) {
			// Minutes below 10 get a leading zero in both forms. For example, 9:05 gives "9:05"
			// and 905, and 0:07 gives "0:07" and 7.
			if (activity.endPicker.getCurrentMinute() < 10) {
				activity.endTime = activity.endPicker.getCurrentHour() + ":0"
						+ activity.endPicker.getCurrentMinute();

				activity.endTimeValue = Integer.parseInt(activity.endPicker
						.getCurrentHour()
						+ "0" + activity.endPicker.getCurrentMinute());
				activity.endTimeView.setText(activity.endTime);

			} else {
				activity.endTime = activity.endPicker.getCurrentHour() + ":"
						+ activity.endPicker.getCurrentMinute();

				activity.endTimeValue = Integer.parseInt(""
						+ activity.endPicker.getCurrentHour()
						+ activity.endPicker.getCurrentMinute());
				activity.endTimeView.setText(activity.endTime);
			}
		}

	}

}
