/*
 * Shows the city name on a pager title change in WeatherTabActivity: titles 1 to pages.size()-2
 * map to city index title-1, padding titles are ignored, and names longer than seven characters
 * are cut to six plus an ellipsis.
 */
package com.mivaro.screen;

import com.mivaro.extras.PageTitleListener;

class WeatherTitleListener implements PageTitleListener
{
	final WeatherTabActivity activity;

	WeatherTitleListener(WeatherTabActivity fromActivity)
	{
		this.activity = fromActivity;
	}

	@Override
	public void onTitleChange(int title)
	{
		if (title > 0 && title < this.activity.pages.size() - 1)
		{
			if (0 != this.activity.dataManager.getCityNames().size())
			{
				String cityName = this.activity.dataManager.getCityNames().get(title - 1);

				if (null != cityName && cityName.length() > 7)
				{
					cityName = cityName.substring(0, 6) + "...";
				}
				this.activity.cityNameView.setText(cityName);
			}
		}
	}
}
