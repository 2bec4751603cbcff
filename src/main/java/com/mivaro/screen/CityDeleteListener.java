/*
 * Deletes one city from the manager grid when its delete badge is tapped. cityItems, cityNames and
 * cityIds are parallel lists indexed by the same position, and the per-city maps are keyed by
 * name. All of them are pruned together, then the stored data is removed through WeatherDao and
 * the grid is redrawn.
 */
package com.mivaro.screen;

import android.view.View;

import com.mivaro.weather.forecast.CityWeather;
import com.mivaro.weather.database.WeatherDao;

class CityDeleteListener implements View.OnClickListener {
    final CityGridAdapter adapter;
    /**
     * Grid position captured when the cell's view was built; it must still match the city's index
     * when the badge is tapped.
     */
    private final int position;

    CityDeleteListener(CityGridAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        String currentCityName = ((CityWeather) adapter.activity.cityItems.get(position))
                .getCityName();
        adapter.activity.cityItems.remove(position);
        // Clearing currentCity removes the location icon from every cell, since the adapter
        // compares each name against it.
        if (currentCityName.equals(adapter.activity.currentCity)) {
            adapter.activity.currentCity = "";
        }

        if (adapter.activity.cityNames != null && adapter.activity.cityNames.size() > 0) {
            adapter.activity.cityNames.remove(position);
            adapter.activity.cityIds.remove(position);
            adapter.activity.cityForecastMap.remove(currentCityName);
            adapter.activity.cityPubFlagMap.remove(currentCityName + "PUBFLAG");
            adapter.activity.cityStateMap.remove(currentCityName);
            adapter.activity.cityExtraMap.remove(currentCityName);
            // Example: a stored refresh index of 3 with three cities left gives 3 % 3 = 0,
            // wrapping to the first city.
            adapter.activity.refreshIndex = adapter.activity.cityDataManager.getRefreshIndex();
            if (adapter.activity.cityNames.size() > 0) {
                adapter.activity.refreshIndex = adapter.activity.refreshIndex % adapter.activity.cityNames.size();
                adapter.activity.cityDataManager.setRefreshIndex(adapter.activity.refreshIndex);
            } else {
                // With no cities left, edit mode ends and the add button and default icon return,
                // the same state the back button restores.
                adapter.activity.editMode = false;
                adapter.activity.cityDataManager.setRefreshIndex(0);
                adapter.activity.addButton.setEnabled(true);
                adapter.activity.addButton.setVisibility(View.VISIBLE);
                adapter.activity.defaultCityIcon.setVisibility(View.VISIBLE);
            }
        }

        WeatherDao.removeSharesByArea(adapter.activity, currentCityName);
        WeatherDao.deleteCity(adapter.activity, currentCityName);
        adapter.notifyDataSetChanged();
    }
}
