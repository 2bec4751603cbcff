package com.mivaro.screen;

/**
 * Updates the city checked on click, even if the refresh index changes before the thread runs.
 */
class CityRefreshThread extends Thread
{
	final WeatherTabClickListener owner;
	final String cityName;
	
	CityRefreshThread(WeatherTabClickListener owner, String cityName)
	{
		this.owner = owner;
		this.cityName = cityName;
	}
    @Override
    public void run()
    {
    	this.owner.activity.weatherService.updateCity(this.cityName, 3);
    }
}
