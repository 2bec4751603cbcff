/*
 * Dialog listener that finishes the activity whichever button was pressed, since which is never
 * read.
 */
package com.mivaro.weather;

import android.content.DialogInterface;

class ExitClickListener implements DialogInterface.OnClickListener
{
	final SN_PhoneWeatherActivity activity;
	
	ExitClickListener(SN_PhoneWeatherActivity activity) { this.activity = activity; }

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		activity.finish();
	}
}
