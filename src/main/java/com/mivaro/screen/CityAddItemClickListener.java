/*
 * Adds a city chosen from the hot-city grid. The clicked entry is turned into a city name and
 * looked up in the city table. If no row matches, the name goes to activity.setResultCity;
 * otherwise a toast is shown. activity.searching is set and cleared within one call and only
 * carries the add-or-not decision.
 */
package com.mivaro.screen;

import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.mivaro.weather.R;
import com.mivaro.weather.database.CityTable;
import com.mivaro.weather.database.WeatherDao;

class CityAddItemClickListener implements AdapterView.OnItemClickListener {
    final CityAddActivity activity;

    CityAddItemClickListener(CityAddActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
        String strEntry = av.getItemAtPosition(pos).toString();


        // An entry that starts with a digit is replaced by activity.getCityName's result before
        // the lookup.
        if ((strEntry != null) && Character.isDigit(strEntry.charAt(0))) {
            strEntry = activity.getCityName(strEntry);
        }
        Cursor cursorEntity = activity.getApplicationContext()
                .getContentResolver().query(CityTable.cityUri,
                        WeatherDao.cityColumns, "CITYS like ?", new String[]{String.valueOf(strEntry)}, null);

        if (cursorEntity != null && cursorEntity.moveToFirst()) {
            Toast.makeText(activity.getApplicationContext(),
                    activity.getString(R.string.notneedad), Toast.LENGTH_SHORT).show();
        } else {
            activity.searching = true;
        }

        // The cursor is closed on both branches before setResultCity runs.
        if (cursorEntity != null) {
            cursorEntity.close();
        }

        if (activity.searching) {
            activity.setResultCity(strEntry, false);
            activity.searching = false;

        }

    }


}
