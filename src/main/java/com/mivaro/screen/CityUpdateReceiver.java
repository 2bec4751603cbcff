/*
 * Refreshes manager-grid cells from broadcasts about forecast updates. A single-city success
 * rebuilds that city's cell from today's entry in cityForecastMap. A single-city failure shows a
 * toast and clears a pending sync label. The all-done broadcast rebuilds every city from
 * DataManager.getCityList whose publish flag is present and not -1. Cells are found by the city's
 * index in cityNames, so cityNames and cityItems must stay aligned, and the last cityItems slot,
 * the add cell, is never written.
 */
package com.mivaro.screen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.mivaro.weather.forecast.CityWeather;
import com.mivaro.weather.forecast.DataManager;
import com.mivaro.weather.forecast.DayWeather;
import com.mivaro.util.ForecastUtil;
import com.mivaro.weather.R;

import java.util.List;

class CityUpdateReceiver extends BroadcastReceiver {
    final CityManagerActivity activity;

    CityUpdateReceiver(CityManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
		/* 单一城市更新完成,进行温度展示 */
        String action = intent.getAction();
        // The CITY extra is looked up in cityNames, so a name absent there is ignored.
        String city = intent.getStringExtra("CITY");
        if (action.equals("com.mivaro.CityManager.UPDATE_ONE_FINISH")) {
            int ind = activity.cityNames.indexOf(city);
            // The upper bound size() - 1 keeps the add cell out of reach; with three cities plus
            // the add cell, indexes 0 to 2 pass and 3 is rejected.
            if (ind != -1 && ind < activity.cityItems.size() - 1) {
                int currentDate = ForecastUtil.getTodayDateCode();
                // Scans the city's forecast list for the day whose getDateCode equals today's date
                // code, and that day fills the cell. cityForecastMap must hold a list for every
                // city in cityNames.
                for (int i = 0; i < ((List) activity.cityForecastMap.get(city)).size(); i++) {
                    if (((DayWeather) ((List) activity.cityForecastMap.get(city)).get(i)).getDateCode() == currentDate) {
                        // 判断当前时间是白天还是晚上
                        // By day the icon comes from getDayCondition, and by night from getNightCondition.
                        boolean isDay = ForecastUtil.isDaytime();
                        int iconRes = ForecastUtil.getWeatherIcon180(isDay ? ((DayWeather) ((List) activity.cityForecastMap.get(
                                city)).get(i)).getDayCondition() : ((DayWeather) ((List) activity.cityForecastMap.get(city))
                                .get(i)).getNightCondition());
                        // The generic not-available icon is swapped for the activity's own naRes.
                        if (iconRes == R.drawable.m180x130_na) {
                            iconRes = activity.naRes;
                        }
                        // The rounded current temperature gets a °C suffix; for example, 23
                        // becomes 23°C.
                        String temString = WeatherTabActivity.roundToInt(((DayWeather) ((List) activity.cityForecastMap.get(city)).get(i)).getCurrentTemp()) + "°C";
                        CityWeather cityWeather = new CityWeather();
                        // The new CityWeather uses the field layout the adapter reads: gridBgRes
                        // as the background, the icon through setIconRes, the temperature text,
                        // and the name through setCityName.
                        cityWeather.setBackgroundRes(activity.gridBgRes);
                        cityWeather.setIconRes(iconRes);
                        cityWeather.setDayCondition(((DayWeather) ((List) activity.cityForecastMap.get(city)).get(i)).getDayCondition());
                        cityWeather.setTemperatureText(temString);
                        cityWeather.setCityName(city);
                        // The old cell object is replaced rather than edited, and the grid is
                        // redrawn for each matching day.
                        activity.cityItems.set(ind, cityWeather);
                        activity.gridAdapter.notifyDataSetChanged();
                    }
                }
            }
        } else if (action.equals("com.mivaro.CityManager.UPDATE_ONE_FAIL")) {
            int ind = activity.cityNames.indexOf(city);
            if (ind != -1 && ind < activity.cityItems.size() - 1) {
                String failString = activity.getString(R.string.updatefail);
                // The toast text puts the city name in front of the update-fail string.
                Toast.makeText(context, city + "天气" + failString, 1000).show();
                CityWeather cityWeather = (CityWeather) activity.cityItems.get(ind);
                // Only a cell still showing the 同步中 placeholder is cleared; a cell with a real
                // temperature keeps it after a failed update.
                if (cityWeather.getTemperatureText() != null
                        && cityWeather.getTemperatureText().equals("同步中")) {
                    cityWeather.setTemperatureText("");
                    activity.cityItems.set(ind, cityWeather);
                    activity.gridAdapter.notifyDataSetChanged();
                }
            }
        }
		/* 后台所有更新完成 */
        else if (action.equals("com.mivaro.weather.ACTION_SERVICE_UPDATE_SUCESS")) {
            // The order of cities comes from DataManager, not from cityNames; indexOf maps each
            // name back to its grid slot.
            List<String> listName = DataManager.getCityList();
            if (listName != null && listName.size() > 0) {
                int count = listName.size();
                for (int i = 0; i < count; i++) {
                    String cityName = listName.get(i);
                    if (null != cityName) {
                        int ind = activity.cityNames.indexOf(cityName);
                        // A name not found in cityNames, or one that falls on the add-cell index,
                        // is skipped; the remaining cities and the final grid refresh still run.
                        if (ind >= 0 && ind < activity.cityItems.size() - 1) {
                            int currentDate = ForecastUtil.getTodayDateCode();
                            for (int j = 0; j < ((List) activity.cityForecastMap.get(cityName)).size(); j++) {
                                // A missing flag, or a flag of -1, under the name-plus-PUBFLAG key
                                // leaves that city's cell unchanged.
                                if (activity.cityPubFlagMap.get(cityName + "PUBFLAG") != null
                                        && ((Integer) activity.cityPubFlagMap.get(cityName + "PUBFLAG")).intValue() != -1
                                        && ((DayWeather) ((List) activity.cityForecastMap.get(cityName)).get(j))
                                        .getDateCode() == currentDate) {

                                    // 判断当前时间是白天还是晚上
                                    boolean isDay = ForecastUtil.isDaytime();
                                    int iconRes = ForecastUtil.getWeatherIcon180(isDay ? ((DayWeather) ((List) activity.cityForecastMap
                                            .get(cityName)).get(j)).getDayCondition() : ((DayWeather) ((List) activity.cityForecastMap
                                            .get(cityName)).get(j)).getNightCondition());
                                    if (iconRes == R.drawable.m180x130_na) {
                                        iconRes = activity.naRes;
                                    }
                                    String temString = WeatherTabActivity.roundToInt(((DayWeather) ((List) activity.cityForecastMap
                                            .get(cityName)).get(j)).getCurrentTemp())
                                            + "°C";
                                    CityWeather cityWeather = new CityWeather();
                                    cityWeather.setBackgroundRes(activity.gridBgRes);
                                    cityWeather.setIconRes(iconRes);
                                    cityWeather.setDayCondition(((DayWeather) ((List) activity.cityForecastMap.get(cityName))
                                            .get(j)).getDayCondition());
                                    cityWeather.setTemperatureText(temString);
                                    cityWeather.setCityName(cityName);
                                    // Cells are only replaced inside the loop; the single
                                    // notifyDataSetChanged after it redraws them all.
                                    activity.cityItems.set(ind, cityWeather);

                                }
                            }
                        } else {
                            continue;
                        }
                    }

                }
            }
            // Runs even when the list is null or empty.
            activity.gridAdapter.notifyDataSetChanged();
        }
    }


}
