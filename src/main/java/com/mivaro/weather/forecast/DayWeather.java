package com.mivaro.weather.forecast;

/**
 * Record for one forecast day; several fields are public and read directly. buildNoticeText
 * compares highTemp with today's date code and prints pressure as the day label.
 */
public class DayWeather {
	private String date;
	private String week;
	private String dayOfWeek;
	private String windDirection;
	private String windSpeed;
	public String weather;
	public String nightWeather;
	public String  windPower;
	public String humidity;
	public  String uvIndex;
	/**
	 * The only int among the temperature-like fields; the others are strings.
	 */
	public int     highTemp;
	public String  pressure;
	private String sunrise;
	private String sunset;
	private String moonPhase;
	private String visibility;
	private String maxTemp;
	private String minTemp;
	private String temperature  ;
	/**
	 * 当前温度
	 */
	private String currentTemp;
	private String feelsLike    ;
	private String dayNight     ;
	private String icon         ;
	private String description  ;
	private String updateTime   ;
	private String aqi;
	private String pm25;
	private String city;
	private String district;
	private String province;
	private String country;
	public String getDate() {
		return date;
	}
	public void setWeek(String week) {
		this.week = week;
	}
	public String getWeek() {
		return week;
	}
	public void setDayOfWeek(String dayOfWeek) {
		this.dayOfWeek = dayOfWeek;
	}
	public String getDayOfWeek() {
		return dayOfWeek;
	}
	public void setWindDirection(String windDirection) {
		this.windDirection = windDirection;
	}
	public String getWindDirection() {
		return windDirection;
	}
	public void setWindSpeed(String windSpeed) {
		this.windSpeed = windSpeed;
	}
	public String getWindSpeed() {
		return windSpeed;
	}
	public String getWeather() {
		return weather;
	}
	public void setWeather(String weather) {
		this.weather = weather;
	}
	public void setHighTemp(int highTemp) {
		this.highTemp = highTemp;
	}
	public String getNightWeather() {
		return nightWeather;
	}
	public void setNightWeather(String nightWeather) {
		this.nightWeather = nightWeather;
	}
	public String getSunrise() {
		return sunrise;
	}
	public void setSunrise(String sunrise) {
		this.sunrise = sunrise;
	}
	public String getSunset() {
		return sunset;
	}
	public void setSunset(String sunset) {
		this.sunset = sunset;
	}
	public String getWindPower() {
		return windPower;
	}
	public void setWindPower(String windPower) {
		this.windPower = windPower;
	}
	public String getHumidity() {
		return humidity;
	}
	public void setHumidity(String humidity) {
		this.humidity = humidity;
	}
	public String getUvIndex() {
		return uvIndex;
	}
	public void setUvIndex(String uvIndex) {
		this.uvIndex = uvIndex;
	}
	public int getHighTemp() {
		return highTemp;
	}
	public void setPressure(String pressure) {
		this.pressure = pressure;
	}
	public String getPressure() {
		return pressure;
	}
	public void setMoonPhase(String moonPhase) {
		this.moonPhase = moonPhase;
	}
	public String getMoonPhase() {
		return moonPhase;
	}
	public void setVisibility(String visibility) {
		this.visibility = visibility;
	}
	public String getVisibility() {
		return visibility;
	}
	public void setMaxTemp(String maxTemp) {
		this.maxTemp = maxTemp;
	}
	public String getMaxTemp() {
		return maxTemp;
	}
	public void setMinTemp(String minTemp) {
		this.minTemp = minTemp;
	}
	public String getMinTemp() {
		return minTemp;
	}
	public void setTemperature(String temperature) {
		this.temperature = temperature;
	}
	public String getTemperature() {
		return temperature;
	}

	// 当前温度限制在最低温与最高温之间，无法解析时按原值保存
	public void setCurrentTemp(String currentTemp) {
		// Call setMaxTemp and setMinTemp first. If either is null or not an integer, parseInt
		// throws and the raw value is kept. A null currentTemp also throws and is stored as null.
		try {
			// Assigned before parsing, so an in-range or unparsable value stays exactly as given.
			this.currentTemp = currentTemp;
			float now = Float.parseFloat(currentTemp);
			// A float is compared with int bounds. With max "30" and min "20", "31.5" becomes
			// "30", "19" becomes "20", and "25.5" stays "25.5". The minimum is checked only when
			// the value is not above the maximum.
			if (now > Integer.parseInt(maxTemp)) {
				this.currentTemp = maxTemp;
			} else if (now < Integer.parseInt(minTemp)) {
				this.currentTemp = minTemp;
			}
		} catch(Exception e) {
			this.currentTemp = currentTemp;
		}
	}
	public String getCurrentTemp() {
		return currentTemp;
	}
	public void setFeelsLike(String feelsLike) {
		this.feelsLike = feelsLike;
	}
	public String getFeelsLike() {
		return feelsLike;
	}
	public void setDayNight(String dayNight) {
		this.dayNight = dayNight;
	}
	public String getDayNight() {
		return dayNight;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public String getIcon() {
		return icon;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getDescription() {
		return description;
	}
	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}
	public String getUpdateTime() {
		return updateTime;
	}
	public void setAqi(String aqi) {
		this.aqi = aqi;
	}
	public String getAqi() {
		return aqi;
	}
	public void setPm25(String pm25) {
		this.pm25 = pm25;
	}
	public String getPm25() {
		return pm25;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getCity() {
		return city;
	}
	public void setDistrict(String district) {
		this.district = district;
	}
	public String getDistrict() {
		return district;
	}
	public void setProvince(String province) {
		this.province = province;
	}
	public String getProvince() {
		return province;
	}
	public void setCountry(String country) {
		this.country = country;
	}
	public String getCountry() {
		return country;
	}
	public void setDate(String date) {this.date=date;}
}
