/*
 * Click listener that ends the location wait: with location done it sends MSGID 8 to the main
 * handler and hides splash and pager, otherwise it shows the sunny background and the location
 * text.
 */
package com.mivaro.weather;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

class ToggleClickListener implements View.OnClickListener
{
	final SN_PhoneWeatherActivity activity;
	
	ToggleClickListener(SN_PhoneWeatherActivity activity) { this.activity = activity; }

	@Override
	public void onClick(View v)
	{
		if(activity.locationDone)
		{
			// Cleared so ActivityHandler's MSGID 8 branch, which is skipped while isLocating is
			// true, can run.
			activity.isLocating = false;
			Message m = new Message();
			m.setTarget(activity.mainHandler);
			Bundle b = new Bundle();
			b.putInt("MSGID", 8); //$NON-NLS-1$
			m.setData(b);
			m.sendToTarget();
			activity.splashScreen.setVisibility(View.GONE);
			activity.indicatorPager.setVisibility(View.GONE);
		}
		else
		{
			activity.indicatorPager.setVisibility(View.GONE);
			activity.isLocating = false;
			activity.backgroundImage.setImageResource(R.drawable.bg_sun_day);
			activity.locationAutoText.setVisibility(View.VISIBLE);
		}
	}
}
