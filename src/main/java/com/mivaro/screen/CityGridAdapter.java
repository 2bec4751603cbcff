/*
 * Feeds the city manager grid from activity.cityItems, whose last element stands for the add-city
 * cell. In normal mode every element is shown and the last one is drawn with addBgRes. In edit
 * mode the count drops by one, so only city cells appear, each with a visible delete badge wired
 * to CityDeleteListener. The hidden cell at selectedPosition and the location icon for currentCity
 * are decided on each call from activity state, so other classes call notifyDataSetChanged to
 * refresh the grid.
 */
package com.mivaro.screen;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivaro.weather.forecast.CityWeather;
import com.mivaro.weather.R;

class CityGridAdapter extends BaseAdapter {
    final CityManagerActivity activity;

    CityGridAdapter(CityManagerActivity activity) {
        this.activity = activity;
    }


    /**
     * Edit mode leaves out the trailing add-cell element; for example, four elements (three cities
     * and the add cell) give three cells while editing and four otherwise.
     */
    public int getCount() {
        if (activity.editMode) {
            return (activity.cityItems.size() - 1);
        } else {
            return (activity.cityItems.size());
        }
    }

    public Object getItem(int position) {
        return activity.cityItems.get(position);
    }

    /**
     * Positions double as ids, so ids shift whenever cities are removed or reordered.
     */
    public long getItemId(int position) {

        return position;
    }

    /**
     * A new view and holder are inflated on every call and the passed-in view is overwritten, so
     * each visibility change below starts from the layout's defaults rather than from an earlier
     * cell.
     */
    public View getView(int position, View view, ViewGroup par) {
        // 自定义convertView
        CityGridHolder gh = new CityGridHolder(this);
        LayoutInflater li = LayoutInflater.from(activity);
        view = li.inflate(R.layout.layout_city_gridview, null);
        gh.container = (FrameLayout) view.findViewById(R.id.framlayut_grid);
        gh.deleteButton = (ImageView) view.findViewById(R.id.delete);
        gh.locationIcon = (ImageView) view.findViewById(R.id.auto_location_img);
        gh.cityImage = (ImageView) view.findViewById(R.id.gridimage);
        gh.nameView = (TextView) view.findViewById(R.id.city_name);
        gh.tempView = (TextView) view.findViewById(R.id.gridtemp);
        view.setTag(gh);
        if (activity.editMode) {
            CityWeather cityWeather = (CityWeather) activity.cityItems.get(position);

            // A null element leaves the cell at the layout's defaults.
            if (cityWeather != null) {
                gh.container.setVisibility(View.VISIBLE);
                gh.deleteButton.setVisibility(View.VISIBLE);
                // getBackgroundRes is used as the cell background, getIconRes as the weather image,
                // getTemperatureText as the temperature text and getCityName as the city name.
                if (cityWeather.getBackgroundRes() != null) {
                    gh.container.setBackgroundResource(cityWeather.getBackgroundRes());
                }

                if (cityWeather.getIconRes() != null) {
                    gh.cityImage.setImageResource(cityWeather.getIconRes());
                }

                if (cityWeather.getTemperatureText() != null) {
                    gh.tempView.setText(cityWeather.getTemperatureText());
                }

                if (cityWeather.getCityName() != null) {
                    gh.nameView.setText(cityWeather.getCityName());
                    // The location icon appears only on the cell whose name equals
                    // activity.currentCity.
                    if (activity.currentCity.equals(cityWeather.getCityName())) {
                        gh.locationIcon.setVisibility(View.VISIBLE);
                    }
                }

                // While editing, the cell at selectedPosition is made invisible, leaving a gap at
                // that slot; CityReorderListener resets selectedPosition to -1 on each swap.
                if (activity.selectedPosition == position) {
                    view.setVisibility(View.INVISIBLE);
                }

            }
        } else if (position == activity.cityItems.size() - 1) {
            gh.container.setBackgroundResource(activity.addBgRes);
            // Ten elements mean nine cities plus the add cell, so the add cell is hidden, matching
            // ManagerItemClickListener's refusal to add from position 9 or beyond.
            if (activity.cityItems.size() == 10) {
                gh.container.setVisibility(View.INVISIBLE);
            } else {
                gh.container.setVisibility(View.VISIBLE);
            }
            gh.deleteButton.setVisibility(View.INVISIBLE);
        } else {
            CityWeather cityWeather = (CityWeather) activity.cityItems.get(position);
            if (cityWeather != null) {
                gh.deleteButton.setVisibility(View.INVISIBLE);
                if (cityWeather.getBackgroundRes() != null) {
                    gh.container.setBackgroundResource(cityWeather.getBackgroundRes());
                }

                if (cityWeather.getIconRes() != null) {
                    gh.cityImage.setImageResource(cityWeather.getIconRes());
                }

                if (cityWeather.getTemperatureText() != null) {
                    gh.tempView.setText(cityWeather.getTemperatureText());
                }

                if (cityWeather.getCityName() != null) {
                    gh.nameView.setText(cityWeather.getCityName());
                    if (activity.currentCity.equals(cityWeather.getCityName())) {
                        gh.locationIcon.setVisibility(View.VISIBLE);
                    }
                }


            }
        }


        // Every cell gets a delete listener bound to its position, but the badge is visible only
        // in edit mode.
        gh.deleteButton.setOnClickListener(new CityDeleteListener(this, position));
        return view;
    }


}
