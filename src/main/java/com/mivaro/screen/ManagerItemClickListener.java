/*
 * Handles taps on manager-grid cells. The last cell opens CityAddActivity; any other cell stores
 * its index as the refresh index and closes the manager. Both actions are skipped in edit mode.
 */
package com.mivaro.screen;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;

import com.mivaro.weather.R;

public class ManagerItemClickListener implements AdapterView.OnItemClickListener {
    final CityManagerActivity activity;

    public ManagerItemClickListener(CityManagerActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        int count = parent.getCount();
        if (position == count - 1) {
            // position < 9 on the last cell means at most eight cities are listed, so one more can
            // be added; at ten cells the adapter hides the add cell anyway.
            if (!activity.editMode && position < 9) {
                SharedPreferences sp = activity.getSharedPreferences(
                        "CityName", Context.MODE_PRIVATE);
                boolean citiesParsed = sp.getBoolean("PARSECITY", false);
                // Until PARSECITY is true, the add screen opens after a one-second delay through
                // DelayedAddRunnable instead of at once.
                if (citiesParsed) {
                    Intent it = new Intent();
                    it.setClass(activity, CityAddActivity.class);
                    activity.startActivityForResult(it, 1);
                    activity.overridePendingTransition(R.anim.slide_top_to_bottom,
                            R.anim.hold);
                } else {
                    activity.uiHandler.postDelayed(new DelayedAddRunnable(this), 1000);
                }
            }
        } else {
            // count is decremented first; for example, five cells make count 4, so positions 0 to
            // 3 pass, which is every non-last cell.
            if (position < --count && !activity.editMode) {
                // The tapped index is stored through setRefreshIndex before the manager closes.
                activity.cityDataManager.setRefreshIndex(position);
                activity.finish();
                activity.overridePendingTransition(R.anim.hold, R.anim.slide_out_top);
            }
        }

    }
}
