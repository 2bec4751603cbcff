package com.mivaro.screen;

import com.mivaro.weather.forecast.DataManager;

class UpdateThread extends Thread {
	final WeatherPageChangeListener owner;
	final String city;

	UpdateThread(WeatherPageChangeListener parent) {
		super();
		this.owner = parent;
		// Read when built, so a later page change does not move the update to another city.
		this.city = parent.activity.cities.get(DataManager.getInstance()
				.getRefreshIndex());
	}

	@Override
	public void run() {
		owner.activity.weatherService.updateCity(city, 3);
	}
}
