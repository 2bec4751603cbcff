/*
 * Plain mutable record for one forecast day of one place: dates, conditions, wind, temperatures,
 * pollution and ultraviolet text, aqi and pm25 values, and location names, mostly kept as strings.
 * Every setter stores its value unchanged except setCurrentTemp, which reads maxTemp and minTemp.
 * Those two must therefore be set before it for the clamp to apply.
 */
package com.mivaro.weather.forecast;

/**
 * Record for one forecast day; several fields are public and read directly. buildNoticeText
 * compares dateCode with today's date code and prints weekday as the day label.
 */
public class DayWeather {
	private String date;
	private String week;
	private String pollution;
	private String pollutionLevel;
	private String pollutionNote;
	/**
	 * Public, so it can be written directly as well as through setDayWindPower; both paths change
	 * the same field.
	 */
	public String dayWindPower;
	public String nightWindPower;
	public String  status;
	public String dayCondition;
	public  String nightCondition;
	/**
	 * The only int field; the others are strings.
	 */
	public int     dateCode;
	public String  weekday;
	private String cityName;
	private String cityId;
	private String dayWindDirection;
	private String nightWindDirection;
	/**
	 * Kept as text, but setCurrentTemp parses it with Integer.parseInt, so a decimal such as
	 * "30.5" makes the clamp fail and the raw current value is kept.
	 */
	private String maxTemp;
	private String minTemp;
	private String temperature  ;
	/**
	 * 当前温度
	 */
	private String currentTemp;
	private String feelsLike    ;
	private String ultraviolet     ;
	private String ultravioletLevel         ;
	private String ultravioletNote  ;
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
	public void setPollution(String pollution) {
		this.pollution = pollution;
	}
	public String getPollution() {
		return pollution;
	}
	public void setPollutionLevel(String pollutionLevel) {
		this.pollutionLevel = pollutionLevel;
	}
	public String getPollutionLevel() {
		return pollutionLevel;
	}
	public void setPollutionNote(String pollutionNote) {
		this.pollutionNote = pollutionNote;
	}
	public String getPollutionNote() {
		return pollutionNote;
	}
	public String getDayWindPower() {
		return dayWindPower;
	}
	public void setDayWindPower(String dayWindPower) {
		this.dayWindPower = dayWindPower;
	}
	/**
	 * When buildNoticeText finds no exact match for today, it compares today only with the first
	 * entry's dateCode, so the order of a list by this value decides which days appear.
	 */
	public void setDateCode(int dateCode) {
		this.dateCode = dateCode;
	}
	public String getNightWindPower() {
		return nightWindPower;
	}
	public void setNightWindPower(String nightWindPower) {
		this.nightWindPower = nightWindPower;
	}
	public String getCityName() {
		return cityName;
	}
	public void setCityName(String cityName) {
		this.cityName = cityName;
	}
	public String getCityId() {
		return cityId;
	}
	public void setCityId(String cityId) {
		this.cityId = cityId;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getDayCondition() {
		return dayCondition;
	}
	public void setDayCondition(String dayCondition) {
		this.dayCondition = dayCondition;
	}
	public String getNightCondition() {
		return nightCondition;
	}
	public void setNightCondition(String nightCondition) {
		this.nightCondition = nightCondition;
	}
	public int getDateCode() {
		return dateCode;
	}
	public void setWeekday(String weekday) {
		this.weekday = weekday;
	}
	public String getWeekday() {
		return weekday;
	}
	public void setDayWindDirection(String dayWindDirection) {
		this.dayWindDirection = dayWindDirection;
	}
	public String getDayWindDirection() {
		return dayWindDirection;
	}
	public void setNightWindDirection(String nightWindDirection) {
		this.nightWindDirection = nightWindDirection;
	}
	public String getNightWindDirection() {
		return nightWindDirection;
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
		try {
			// The raw value is stored first so that it remains whenever nothing below replaces it.
			this.currentTemp = currentTemp;
			// Parsing as a float accepts "25.5"; a null or non-numeric input throws and goes to
			// the catch, which keeps the raw text.
			float now = Float.parseFloat(currentTemp);
			// Example: with maxTemp "30" and minTemp "20", input "33.5" stores "30", "18" stores
			// "20" and "25" stays "25". If maxTemp is still null, parseInt throws and the raw
			// input is kept without any clamp.
			if (now > Integer.parseInt(maxTemp)) {
				this.currentTemp = maxTemp;
			} else if (now < Integer.parseInt(minTemp)) {
				this.currentTemp = minTemp;
			}
		} catch(Exception e) {
			// Reached on any parse failure, including an unset minTemp when the value is not above
			// maxTemp, and restores the raw input.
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
	public void setUltraviolet(String ultraviolet) {
		this.ultraviolet = ultraviolet;
	}
	public String getUltraviolet() {
		return ultraviolet;
	}
	public void setUltravioletLevel(String ultravioletLevel) {
		this.ultravioletLevel = ultravioletLevel;
	}
	public String getUltravioletLevel() {
		return ultravioletLevel;
	}
	public void setUltravioletNote(String ultravioletNote) {
		this.ultravioletNote = ultravioletNote;
	}
	public String getUltravioletNote() {
		return ultravioletNote;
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
