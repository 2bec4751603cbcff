package com.mivaro.screen;

import com.mivaro.weather.forecast.DataManager;

/**
 * Reads the refresh index when the thread runs, which can differ from the index checked on click.
 */
class CityRefreshThread extends Thread
{
	final WeatherTabClickListener owner;
	
	CityRefreshThread(WeatherTabClickListener obj)
	{
		this.owner = obj;
	}
    @Override
    public void run()
    {
    	this.owner.activity.weatherService.updateCity(this.owner.activity.cities.get(DataManager.getInstance().getRefreshHour()), 3);
    }
}
