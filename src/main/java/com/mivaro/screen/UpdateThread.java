package com.mivaro.screen;

import com.mivaro.weather.forecast.DataManager;

class UpdateThread extends Thread {
	final WeatherPageChangeListener owner;

	UpdateThread(WeatherPageChangeListener parent) {
		super();
		this.owner = parent;
	}

	@Override
	public void run() {
		// Reads the refresh index when run, not when built.
		owner.activity.weatherService.updateCity(
				owner.activity.cities.get(DataManager.getInstance()
						.getRefreshHour()), 3);
	}
}
