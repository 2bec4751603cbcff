package com.mivaro.weather.forecast;

/**
 * Holds one city's current readings. Every field stays null until its setter runs, and the getters
 * return that null as is.
 */
public class CityWeather {
    //温度
    private Integer temperature;
    /**
     * 相对湿度
     */
    private Integer humidity;
    /**
     * 风向
     */
    private String wind;

    /**
     * WeatherText	天气现象
     * AirQuality	空气质量
     * Tips		温馨提示
     * */

    private String weatherText;
    /**
     * Air quality and tips are kept as free text and are not parsed.
     */
    private String airQuality;
    private String tips;

    public Integer getTemperature() {
        return temperature;
    }

    public void setTemperature(Integer temperature) {
        this.temperature = temperature;
    }

    public void setWind(String wind) {
        this.wind = wind;
    }

    public Integer getHumidity() {
        return humidity;
    }

    public void setHumidity(Integer humidity) {
        this.humidity = humidity;
    }

    public void setWeatherText(String weatherText) {
        this.weatherText = weatherText;
    }

    public String getWeatherText() {
        return weatherText;
    }

    public void setAirQuality(String airQuality) {
        this.airQuality = airQuality;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }
}
