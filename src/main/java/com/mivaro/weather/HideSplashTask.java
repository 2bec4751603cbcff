/*
 * Runnable that hides the activity's splash screen; startCityAdd posts it 1200 ms after opening
 * city adding.
 */
package com.mivaro.weather;

import android.view.View;

class HideSplashTask implements Runnable
{
	final SN_PhoneWeatherActivity activity;

	HideSplashTask(SN_PhoneWeatherActivity activity)
	{
		super();
		this.activity=activity;
	}

	public void run()
	{
		activity.splashScreen.setVisibility(View.GONE);
	}
}
