/*
 * Runnable that starts city adding on the activity when it runs.
 */
package com.mivaro.weather;

class LoadRunnable implements Runnable
{
	final SN_PhoneWeatherActivity activity;
	
	LoadRunnable(SN_PhoneWeatherActivity activity) { this.activity = activity; }

	@Override
	public void run()
	{
		activity.startCityAdd();
	}
}
