package com.mivaro.weather.forecast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds the shared forecast maps and lists. The constructor creates every per-instance collection
 * empty, so these getters never return null. The static cityList stays null until setCityList is
 * called.
 */
public class DataManager {

    private HashMap<String, Integer> dayMap;

    private HashMap<String, List<DayWeather>> hourMap;

    private HashMap weekMap;

    private HashMap<String, String> alertMap;

    private HashMap<String, Integer> indexMap;

    private HashMap cityMap;

    private ArrayList dayList;

    private ArrayList sourceList;

    private ArrayList<String> hourList;

    private ArrayList weekList;
    private ArrayList alertList;
    private ArrayList indexList;
    private ArrayList tipList;
    /**
     * Static, so it is shared by every DataManager, not only the one held in instance.
     */
    private static ArrayList cityList;
    private String cityName;
    private int refreshHour;
    private boolean enabled = true;
    /**
     * Created when the class loads. getInstance returns whatever this field holds at call time,
     * and the public constructor can still make separate instances.
     */
    public static DataManager instance = new DataManager();
    /**
     * Starts at zero, and nothing in this class changes it.
     */
    public static int updateCount = 0;

    public DataManager() {
        this.dayMap = new HashMap<>();
        this.hourMap = new HashMap<>();
        this.weekMap = new HashMap();
        this.alertMap = new HashMap<>();
        this.indexMap = new HashMap<>();
        this.cityMap = new HashMap();
        this.dayList = new ArrayList();
        this.sourceList = new ArrayList();
        this.hourList = new ArrayList<>();
        this.weekList = new ArrayList();
        this.alertList = new ArrayList();
        this.indexList = new ArrayList();
        this.tipList = new ArrayList();
    }

    /**
     * @param modelDataList the modelDataList to set
     */
    public static void setCityList(ArrayList modelDataList) {
        // Stores the caller's list object itself, so later changes by the caller show through
        // getCityList.
        cityList = modelDataList;
    }

    public static DataManager getInstance() {
        return instance;
    }

    public static ArrayList getCityList() {
        return cityList;
    }

    /**
     * Returns the live map, not a copy, so changes made by callers change the shared state.
     */
    public HashMap getCityMap() {
        return cityMap;
    }

    /**
     * @param refreshHour the refreshHour to set
     */
    public synchronized void setRefreshHour(int refreshHour) {
        this.refreshHour = refreshHour;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    /**
     * @param enabled the enabled to set
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public HashMap<String, List<DayWeather>> getHourMap() {
        return hourMap;
    }

    public HashMap getWeekMap() {
        return weekMap;
    }

    public HashMap<String, String> getAlertMap() {
        return alertMap;
    }

    public HashMap<String, Integer> getIndexMap() {
        return indexMap;
    }

    public ArrayList getSourceList() {
        return sourceList;
    }

    /**
     * @return the dayMap
     */
    public HashMap<String, Integer> getDayMap() {
        return dayMap;
    }
    public ArrayList<String> getHourList() {
        return hourList;
    }

    /**
     * @return the weekList
     */
    public ArrayList getWeekList() {
        return weekList;
    }

    public ArrayList getAlertList() {
        return alertList;
    }
    public ArrayList getIndexList() {
        return indexList;
    }
    public ArrayList getTipList() {
        return tipList;
    }

    /**
     * @return the refreshHour
     */
    public synchronized int getRefreshHour() {
        return refreshHour;
    }
    /**
     * @return the dayList
     */
    public ArrayList getDayList() {
        return dayList;
    }
}
