/*
 * Runs the same duplicate check as the hot-city listener for a row picked from the search result
 * list: the row's text is queried against the city table and passed to activity.setResultCity only
 * when no row matches. Unlike that listener, it casts the item straight to String, skips the digit
 * conversion and queries with a null projection.
 */
package com.mivaro.screen;

import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.mivaro.weather.R;
import com.mivaro.weather.database.CityTable;

class CityAddSearchItemListener implements AdapterView.OnItemClickListener {
    final CityAddActivity activity;

    CityAddSearchItemListener(CityAddActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String strEntityText = (String) parent.getItemAtPosition(position);
        // A null item skips the whole check, so nothing is added and no toast appears.
        if (strEntityText != null) {
            Cursor cursorEntity = activity.getApplicationContext()
                    .getContentResolver()
                    .query(CityTable.cityUri, null,
                            "CITYS like ?", new String[]{strEntityText}, null);

            if (cursorEntity != null && cursorEntity.moveToFirst()) {
                Toast.makeText(activity.getApplicationContext(),
                        activity.getString(R.string.notneedad), Toast.LENGTH_SHORT).show();
            } else {
                activity.searching = true;
            }

            if (cursorEntity != null) {
                cursorEntity.close();
            }

            if (activity.searching) {
                activity.setResultCity(strEntityText, false);
                activity.searching = false;

            }
        }
    }


}
