/*
 * Runnable that makes the activity's indicator pager visible again after listeners have hidden it.
 */
package com.mivaro.weather;

import android.view.View;

class ShowViewRunnable implements Runnable
{
	final SN_PhoneWeatherActivity activity;
	
	ShowViewRunnable(SN_PhoneWeatherActivity activity) { this.activity = activity; }

	@Override
	public void run()
	{
		activity.indicatorPager.setVisibility(View.VISIBLE);
	}
}
