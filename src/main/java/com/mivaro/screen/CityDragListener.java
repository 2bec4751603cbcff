/*
 * Reorders the activity's city list during a drag: the city and its name move together, so
 * cityItems and cityNames keep the same order, and the grid adapter then redraws.
 */
package com.mivaro.screen;

import com.mivaro.weather.forecast.CityWeather;
import com.mivaro.weather.function.OnItemMoveListener;

/**
 * Same move as the reorder listener, but the moved city stays selected at its new slot. An index
 * of -1 ignores the call.
 */
class CityDragListener implements OnItemMoveListener {
    final CityManagerActivity activity;

    CityDragListener(CityManagerActivity activity) {
        this.activity = activity;
    }

    public void onSwap(int from, int to) {
        if (-1 == from || -1 == to) {
            return;
        }
        // Remove then add at to: moving 0 to 2 in [A,B,C,D] gives [B,C,A,D].
        CityWeather movedItem = (CityWeather) activity.cityItems.remove(from);
        activity.cityItems.add(to, movedItem);

        String cname = (String) activity.cityNames.remove(from);
        activity.cityNames.add(to, cname);
        // In edit mode the adapter leaves the cell at selectedPosition invisible.
        activity.selectedPosition = to;
        activity.gridAdapter.notifyDataSetChanged();
    }


}
