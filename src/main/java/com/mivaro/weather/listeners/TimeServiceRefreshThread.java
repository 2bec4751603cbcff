/*
 * Thread that updates one city through ForecastTimeService's static weatherFetcher, passing 4 to
 * updateCity.
 */
package com.mivaro.weather.listeners;

class TimeServiceRefreshThread extends Thread {

	private final String cityName;

	TimeServiceRefreshThread(String cityName) {
		super();
		this.cityName = cityName;
	}

	@Override
	public void run() {
		ForecastTimeService.weatherFetcher.updateCity(cityName, 4);
	}
}
