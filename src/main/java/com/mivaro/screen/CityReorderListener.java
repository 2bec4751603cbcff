/*
 * Applies a grid swap by moving one city from index from to index to in both cityItems and
 * cityNames, then redrawing the grid.
 */
package com.mivaro.screen;

import com.mivaro.weather.forecast.CityWeather;
import com.mivaro.weather.function.OnItemSwapListener;

class CityReorderListener implements OnItemSwapListener {
    final CityManagerActivity activity;

    CityReorderListener(CityManagerActivity activity) {
        this.activity = activity;
    }

    public void onSwap(int from, int to) {
        // Cleared before the -1 check, so the hidden cell reappears even when the swap is
        // abandoned.
        activity.selectedPosition = -1;
        if (-1 == from || -1 == to) {
            return;
        }
        // Example: [A, B, C] with from 0 and to 2 becomes [B, C] and then [B, C, A].
        CityWeather movedItem = (CityWeather) activity.cityItems.remove(from);
        activity.cityItems.add(to, movedItem);

        String cname = (String) activity.cityNames.remove(from);
        activity.cityNames.add(to, cname);
        activity.gridAdapter.notifyDataSetChanged();
    }


}
