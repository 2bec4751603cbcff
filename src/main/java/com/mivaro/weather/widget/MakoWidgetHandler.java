/*
 * Handles the end of a location request for the widgets, working through statics on MakoWidget. On
 * message 3 it stops locating and reads the city saved under "locationcity". It then registers
 * that city as auto-located, appends its name and CityTable row id to DataManager's lists, writes
 * the id as RANKID, and asks ForecastService to update it when a network is up. Messages 2 and 4
 * only stop locating, and every message clears MakoWidget.serviceStarted.
 */
package com.mivaro.weather.widget;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;

import com.mivaro.weather.forecast.DataManager;
import com.mivaro.util.NetworkState;
import com.mivaro.util.SystemUtil;
import com.mivaro.weather.database.CityTable;
import com.mivaro.weather.database.WeatherDao;
import com.mivaro.weather.listeners.ForecastService;

import java.util.List;

class MakoWidgetHandler extends Handler {

    public void handleMessage(Message message) {
        super.handleMessage(message);
        // Message 3 is the only case that reads the located city; the "error" default below means
        // none was saved.
        if (message.what == 3) {// 定位服务结束
            if (MakoWidget.locationController != null) {
                MakoWidget.locationController.stopLocation();
            }
            SharedPreferences locationPrefs = MakoWidget.appContext.getSharedPreferences("LocationCity",
                    Context.MODE_PRIVATE);
            String city = locationPrefs.getString("locationcity", "error");
            if (!city.equals("error")) {
                // 判断定位到的城市，提前创建
                WeatherDao.saveCityLocation(MakoWidget.appContext, city, "自动定位");
                DataManager.getInstance().getPublishFlagMap().put(city + "PUBFLAG", -1);
                List<String> cityNames = DataManager.getInstance().getCityNames();
                if (!cityNames.contains(city)) {
                    cityNames.add(city);
                }

                // Stays 0 when no CityTable row matches, and that 0 is then added to the rank list
                // and written as RANKID.
                int id = 0;
                Cursor cursor = null;
                try {
                    cursor = MakoWidget.appContext.getContentResolver().query(CityTable.cityUri, null,
                            "CITYS like ?", new String[] { city }, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        id = cursor.getInt(cursor.getColumnIndex("_id"));
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }

                List<Integer> rankList = DataManager.getInstance().getRankList();
                if (!rankList.contains(id)) {
                    rankList.add(id);
                }

                ContentValues cv = new ContentValues();
                cv.put("RANKID", id);
                MakoWidget.appContext.getContentResolver().update(CityTable.cityUri, cv, "CITYS = ?",
                        new String[] { city });

                NetworkState ns = new NetworkState(MakoWidget.appContext);
                // WIDGET_UPDATE is set even when no network is available.
                MakoWidget.appContext.getSharedPreferences("CityName", Context.MODE_PRIVATE).edit()
                        .putBoolean("WIDGET_UPDATE", true).commit();
                if (ns.isWifiEnabled() || ns.isNetworkAvailable()) {
                    ForecastService forecastService = ForecastService.instance;
                    if (forecastService == null) {
                        SystemUtil.trackEvent("MakoWidget", "mForecastService==null");
                    } else {
                        // The city's update state is set to -1 just before updateCity is called on
                        // the running service instance.
                        DataManager.getInstance().getCityUpdateStates().put(city, -1);
                        forecastService.updateCity(city);
                    }
                }
            }

        } else if (message.what == 2
                || message.what == 4) {
            if (MakoWidget.locationController != null) {
                MakoWidget.locationController.stopLocation();
            }
        }

        // Runs after every message, including what values other than 2, 3 and 4.
        MakoWidget.serviceStarted = false;
    }
}
