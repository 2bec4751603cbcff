package com.mivaro.screen;

import com.mivaro.weather.forecast.DataManager;

/**
 * Fetches weather on its own thread for the city at DataManager's refresh index.
 */
class CityWeatherThread extends Thread
{
	final TendencyActivity activity;

	CityWeatherThread(TendencyActivity fromActivity)
	{
		this.activity = fromActivity;
	}

	@Override
	public void run()
	{
		this.activity.cityDataHelper.updateCity(this.activity.cityNames.get(DataManager.getInstance().getRefreshHour()), 3);
	}
}
