/*
 * Mutable holder for the values shown for one city: background and icon resource ids, plus text
 * for the day condition, temperature, air quality and city name.
 */
package com.mivaro.weather.forecast;

public class CityWeather {
    //背景图
    private Integer backgroundRes;
    /**
     * 天气图标
     */
    private Integer iconRes;
    /**
     * 白天天气
     */
    private String dayCondition;

    /**
     * TemperatureText	温度
     * AirQuality	空气质量
     * CityName		城市名
     * */

    private String temperatureText;
    /**
     * Air quality and the city name are kept as free text and are not parsed.
     */
    private String airQuality;
    private String cityName;

    /**
     * Returns a boxed Integer that stays null until it is set, so unboxing it into an int before
     * setBackgroundRes is called throws NullPointerException.
     */
    public Integer getBackgroundRes() {
        return backgroundRes;
    }

    public void setBackgroundRes(Integer backgroundRes) {
        this.backgroundRes = backgroundRes;
    }

    /**
     * dayCondition and airQuality have setters but no getters here, so values stored through them
     * cannot be read back via this class.
     */
    public void setDayCondition(String dayCondition) {
        this.dayCondition = dayCondition;
    }

    public Integer getIconRes() {
        return iconRes;
    }

    public void setIconRes(Integer iconRes) {
        this.iconRes = iconRes;
    }

    public void setTemperatureText(String temperatureText) {
        this.temperatureText = temperatureText;
    }

    public String getTemperatureText() {
        return temperatureText;
    }

    public void setAirQuality(String airQuality) {
        this.airQuality = airQuality;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }
}
