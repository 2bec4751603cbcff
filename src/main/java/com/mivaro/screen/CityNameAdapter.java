/*
 * Backs the hot-city grid with activity.hotCities, showing one text cell per name and reusing
 * inflated views through a CityNameHolder stored as the view tag. A cell's background is the icon
 * from activity.getCityIconRes whenever that call returns something other than -1.
 */
package com.mivaro.screen;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivaro.weather.R;

public class CityNameAdapter extends BaseAdapter {
    final CityAddActivity activity;

    public CityNameAdapter(CityAddActivity activity) {
        this.activity = activity;
    }


    public int getCount() {
        return activity.hotCities.length;
    }

    public Object getItem(int position) {
        return activity.hotCities[position];
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int pos, View view, ViewGroup par) {
        CityNameHolder cnh;
        if (view == null) {
            cnh = new CityNameHolder(this);
            LayoutInflater li = LayoutInflater.from(activity);
            view = li.inflate(R.layout.layout_grid_one, null);
            cnh.nameView = (TextView) view.findViewById(R.id.name_space);
            view.setTag(cnh);
        } else {
            cnh = (CityNameHolder) view.getTag();
        }
        cnh.nameView.setText(activity.hotCities[pos]);
        // Cleared first because a recycled view may still carry the previous name's icon.
        cnh.nameView.setBackgroundResource(0);
        int res = activity.getCityIconRes(activity.hotCities[pos]);
        if (res != -1)
            cnh.nameView.setBackgroundResource(res);
        return view;
    }


}
