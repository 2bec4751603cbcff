/*
 * Switches the city-add screen between the hot-city grid and the search result list as the search
 * text changes. Empty text restores the grid and clears inSearchMode. Any other text is lowercased
 * and sent to resultAdapter's filter, and the result list is shown on a popup background with
 * inSearchMode set.
 */
package com.mivaro.screen;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.mivaro.weather.R;

public class CitySearchWatcher implements TextWatcher {
    final CityAddActivity activity;

    public CitySearchWatcher(CityAddActivity activity) {
        this.activity = activity;
    }


    public void afterTextChanged(Editable editable) {
        String currText = editable.toString().toLowerCase();
        if (currText == null || currText.length() == 0) {
            activity.hotCityLabel.setVisibility(View.VISIBLE);
            activity.hotCityGrid.setVisibility(View.VISIBLE);
            activity.addCityLayout.setBackgroundResource(0);
            activity.resultList.setVisibility(View.INVISIBLE);
            activity.inSearchMode = false;
        } else {
            // Filter.filter runs asynchronously, so the list is made visible before its filtered
            // rows arrive.
            activity.resultAdapter.getFilter().filter(currText);
            activity.hotCityLabel.setVisibility(View.GONE);
            activity.hotCityGrid.setVisibility(View.INVISIBLE);
            activity.addCityLayout.setBackgroundResource(R.drawable.cityadd_list_popup_bg);
            activity.resultList.setVisibility(View.VISIBLE);
            activity.inSearchMode = true;
        }

    }

    /**
     * Only afterTextChanged reacts to edits; this callback and onTextChanged are empty.
     */
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {


    }

}
