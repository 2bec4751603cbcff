/*
 * Runnable that settles the splash after a location attempt: hidden when locationDone, otherwise
 * the cloudy day background and the location text are shown.
 */
package com.mivaro.weather;

import android.view.View;

class UpdateIconRunnable implements Runnable
{
	final SN_PhoneWeatherActivity activity;
	
	UpdateIconRunnable(SN_PhoneWeatherActivity activity) { this.activity = activity; }

	@Override
	public void run()
	{
		if(activity.locationDone)
			activity.splashScreen.setVisibility(View.GONE);
		else
		{
			activity.backgroundImage.setImageResource(R.drawable.bg_cloud_day);
			activity.locationAutoText.setVisibility(View.VISIBLE);
		}
	}
}
