/*
 * Reacts to messages on the activity's main handler by their MSGID value, moving the activity from
 * splash screen to city adding or tabs; the delayed runnables it posts keep this handler and reach
 * the activity through it.
 */
package com.mivaro.weather;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;

class ActivityHandler extends Handler
{
	ActivityHandler(SN_PhoneWeatherActivity activity) { this.activity = activity; }
	final SN_PhoneWeatherActivity activity;
	
	@Override
	public void handleMessage(Message msg)
	{
		super.handleMessage(msg);
		// MSGID 7 refreshes the city list, then sets up tabs at once for a widget launch, or shows
		// the splash for 2000 ms until DelayedRefreshRunnable hides it and sets up tabs.
		if(msg.getData().getInt("MSGID") == 7) //$NON-NLS-1$
		{
			activity.updateManager.refreshCityList();
			if (activity.fromWidget)
			{
				activity.setupTabs();
				activity.cityPrefs = activity.getSharedPreferences("CityName", Context.MODE_PRIVATE); //$NON-NLS-1$
				// Writing false means the stored flag no longer reads as a widget launch.
				activity.cityPrefs.edit().putBoolean("ISAPKFROMWIDGET", false).commit(); //$NON-NLS-1$
			}
			else
			{
				activity.splashScreen.setVisibility(View.VISIBLE);
				activity.backgroundImage.setVisibility(View.VISIBLE);
				activity.mainHandler.postDelayed(new DelayedRefreshRunnable(this), 2000);
			}
		}
		else if((msg.getData().getInt("MSGID") == 8) && (!activity.isBackgroundLoaded) && (!activity.isLocating)) //$NON-NLS-1$
		{
			activity.updateManager.refreshCityList();
			activity.isBackgroundLoaded = true;
			if (!activity.locationOk)
			{
				// PARSECITY is true only after ParseCityTask finished, so city adding opens at
				// once; otherwise startCityAdd waits 500 ms behind the splash.
				if (activity.cityPrefs.getBoolean("PARSECITY", false)) //$NON-NLS-1$ 
				{
					activity.startCityAdd();
					activity.isChecked = true;
				}
				else
				{
					activity.splashScreen.setVisibility(View.VISIBLE);
					activity.backgroundImage.setImageResource(R.drawable.bg_sun_day);
					activity.backgroundImage.setVisibility(View.VISIBLE);
					
					activity.mainHandler.postDelayed(new DelayedParseRunnable(this), 500);
				}
			}
			else
				activity.splashScreen.setVisibility(View.GONE);
			// In the 500 ms case isChecked is set only later, so tabs are still set up here.
			if (!activity.isChecked)
				activity.setupTabs();
		}
	}
}
