/*
 * Applies a pick from the update-interval dialog. A different index is stored on the activity and
 * shown as hours plus "小时", reselecting the current index changes nothing, and the dialog closes
 * either way.
 */
package com.mivaro.screen;

import android.content.DialogInterface;

class IntervalClickListener implements DialogInterface.OnClickListener {
	/**
	 * The AutoUpdateActivity this listener attached to.
	 */
	final AutoUpdateActivity activity;

	IntervalClickListener(AutoUpdateActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (activity.intervalIndex == which) {
		} else {
			activity.intervalIndex = which;
			activity.timeIntervalView.setText(activity.getIntervalHours() + "小时");
		}
		activity.intervalDialog.dismiss();

	}

}
