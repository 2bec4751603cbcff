package com.mivaro.screen;

/**
 * Fetches weather on its own thread for the city given when built.
 */
class CityWeatherThread extends Thread
{
	final TendencyActivity activity;
	final String cityName;

	CityWeatherThread(TendencyActivity fromActivity, String cityName)
	{
		this.activity = fromActivity;
		this.cityName = cityName;
	}

	@Override
	public void run()
	{
		this.activity.cityDataHelper.updateCity(this.cityName, 3);
	}
}
