/*
 * Handles messages whose MSGUPDT value is 2 by refreshing WeatherTabActivity's page for each
 * non-null city in DataManager's list, redrawing the weather background from the current city's
 * page and stopping the update spinner. Other codes, and a null or empty city list, do nothing.
 */
package com.mivaro.screen;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivaro.weather.forecast.DataManager;
import com.mivaro.util.SystemUtil;
import com.mivaro.weather.R;

import java.util.List;

class WeatherUpdateHandler extends Handler
{
	final WeatherTabActivity activity;

	WeatherUpdateHandler(WeatherTabActivity fromActivity)
	{
		this.activity = fromActivity;
	}

	@Override
	public void handleMessage(Message msg)
	{
		super.handleMessage(msg);

		Bundle bundle = msg.getData();

		// A bundle without MSGUPDT yields 0, which is ignored.
		int updateCode = bundle.getInt("MSGUPDT");

		if (2 == updateCode)
		{
			List<String> thisCityList = DataManager.getCityList();

			if (null != thisCityList && 0 < thisCityList.size())
			{
				int citySize = thisCityList.size();
				for (int i = 0; citySize > i; i = i + 1)
				{
					String cityString = thisCityList.get(i);
					if (null != cityString)
					{
						this.activity.updatePageForCity(cityString);
					}
				}

				int refreshIndex = DataManager.getInstance().getRefreshIndex();
				// The index must fall in 0 to pages.size()-3; with five pages, indices 0, 1 and 2
				// read pages 1 to 3, while -1 or 3 skip the background update.
				if (refreshIndex < this.activity.pages.size() - 2 && refreshIndex > -1)
				{
					// Pages are offset by one because of the leading padding page
					this.activity.weatherText = ((TextView) this.activity.pages.get(refreshIndex + 1).findViewById(R.id.textWeather)).getText().toString();
					SystemUtil.trackEvent("WeatherTab", "handleMessage:updateWeatherBg");
					WeatherTabActivity.weatherActivity.updateWeatherBg(this.activity.weatherText, true);
				}

				ImageView updateImage = (ImageView) this.activity.findViewById(R.id.update);
				this.activity.rotateAnimation.cancel();
				updateImage.clearAnimation();
			}
		}
	}
}
