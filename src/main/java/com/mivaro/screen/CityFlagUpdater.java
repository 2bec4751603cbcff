package com.mivaro.screen;

import com.mivaro.weather.forecast.DataManager;

import java.util.List;

/**
 * Refreshes the page of every listed city whose flag is 0. The flag is keyed as the city name plus
 * "PUBFLAG".
 */
class CityFlagUpdater implements Runnable
{
	final TendencyActivity activity;

	CityFlagUpdater(TendencyActivity fromActivity)
	{
		this.activity = fromActivity;
	}

	@Override
	public void run()
	{
		List<String> thisCityList = DataManager.getCityList();

		if (null != thisCityList && 0 < thisCityList.size())
		{
			int citySize = thisCityList.size();
			for (int i = 0; citySize > i; i = i + 1)
			{
				// A city with no flag entry yet has only a blank page (TendencyActivity.onResume), so it is skipped.
				Integer pubFlag = this.activity.publishFlags.get(thisCityList.get(i) + "PUBFLAG");
				if (null != pubFlag && 0 == pubFlag)
				{
					this.activity.refreshCityPage(thisCityList.get(i));
				}
			}
		}
	}
}
