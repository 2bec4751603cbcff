/*
 * Thread that fetches one city through the service's shared weatherFetcher, passing 3 to
 * updateCity. Nothing is caught here.
 */
package com.mivaro.weather.listeners;

// 用户选择城市后从网络获取数据的线程
class CityUpdateThread extends Thread {

	private final String cityName;

	final ForecastService service;

	CityUpdateThread(ForecastService forecastService, String cityName) {
		super();
		service = forecastService;
		this.cityName = cityName;
	}

	@Override
	public void run() {

		// 获取数据信息
		service.weatherFetcher.updateCity(cityName, 3);

	}
}
