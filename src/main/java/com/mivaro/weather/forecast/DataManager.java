/*
 * Shared in-memory store for city name lists, per-city forecast lists, update and publish times,
 * flags and ranking data. One instance is created when the class loads and handed out by
 * getInstance. Each getter returns the live collection rather than a copy, so callers fill and
 * read the same maps and lists directly. Only the refreshIndex accessors are synchronized; every
 * other field is read and written without locking.
 */
package com.mivaro.weather.forecast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataManager {

    private HashMap<String, Integer> cityUpdateStates;

    private HashMap<String, List<DayWeather>> forecastMap;

    /**
     * Raw-typed, as are pmMap and several of the lists, so element types are not checked at
     * compile time and reads need casts.
     */
    private HashMap publishTimeMap;

    private HashMap<String, String> updateTimeMap;

    private HashMap<String, Integer> publishFlagMap;

    private HashMap pmMap;

    private ArrayList rankList;

    private ArrayList loadedDays;

    private ArrayList<String> cityNames;

    private ArrayList allCityNames;
    private ArrayList pinyinInitials;
    private ArrayList pinyinSpellings;
    private ArrayList hotCities;
    /**
     * Static and separate from the instance fields: it is null until setCityList is called, and
     * every DataManager shares it.
     */
    private static ArrayList cityList;
    private String loadDate;
    private int refreshIndex;
    /**
     * Starts as true for every new instance, so update checking stays on until
     * setUpdateChecking(false) is called.
     */
    private boolean updateChecking = true;
    public static DataManager instance = new DataManager();
    public static int weatherSourceId = 0;

    public DataManager() {
        this.cityUpdateStates = new HashMap<>();
        this.forecastMap = new HashMap<>();
        this.publishTimeMap = new HashMap();
        this.updateTimeMap = new HashMap<>();
        this.publishFlagMap = new HashMap<>();
        this.pmMap = new HashMap();
        this.rankList = new ArrayList();
        this.loadedDays = new ArrayList();
        this.cityNames = new ArrayList<>();
        this.allCityNames = new ArrayList();
        this.pinyinInitials = new ArrayList();
        this.pinyinSpellings = new ArrayList();
        this.hotCities = new ArrayList();
    }

    /**
     * @param cities the cities to set
     */
    public static void setCityList(ArrayList cities) {
        // Keeps the caller's list object itself, so later changes to that list are seen through
        // getCityList.
        cityList = cities;
    }

    public static DataManager getInstance() {
        return instance;
    }

    public static ArrayList getCityList() {
        return cityList;
    }

    public HashMap getPmMap() {
        return pmMap;
    }

    /**
     * @param refreshIndex the refreshIndex to set
     */
    public synchronized void setRefreshIndex(int refreshIndex) {
        // Shares this object's monitor with getRefreshIndex, so a value written on one thread is
        // visible to the next getter call on another.
        this.refreshIndex = refreshIndex;
    }

    public void setLoadDate(String loadDate) {
        this.loadDate = loadDate;
    }

    /**
     * @param updateChecking the updateChecking to set
     */
    public void setUpdateChecking(boolean updateChecking) {
        this.updateChecking = updateChecking;
    }

    public boolean isUpdateChecking() {
        return updateChecking;
    }

    /**
     * The values are DayWeather lists, and puts or removes made by callers change this store
     * directly.
     */
    public HashMap<String, List<DayWeather>> getForecastMap() {
        return forecastMap;
    }

    public HashMap getPublishTimeMap() {
        return publishTimeMap;
    }

    public HashMap<String, String> getUpdateTimeMap() {
        return updateTimeMap;
    }

    public HashMap<String, Integer> getPublishFlagMap() {
        return publishFlagMap;
    }

    public ArrayList getLoadedDays() {
        return loadedDays;
    }

    /**
     * @return the cityUpdateStates
     */
    public HashMap<String, Integer> getCityUpdateStates() {
        return cityUpdateStates;
    }
    public ArrayList<String> getCityNames() {
        return cityNames;
    }

    /**
     * @return the allCityNames
     */
    public ArrayList getAllCityNames() {
        return allCityNames;
    }

    public ArrayList getPinyinInitials() {
        return pinyinInitials;
    }
    public ArrayList getPinyinSpellings() {
        return pinyinSpellings;
    }
    public ArrayList getHotCities() {
        return hotCities;
    }

    /**
     * @return the refreshIndex
     */
    public synchronized int getRefreshIndex() {
        return refreshIndex;
    }
    /**
     * @return the rankList
     */
    public ArrayList getRankList() {
        return rankList;
    }
}
