/*
 * Enters edit mode on a long press of any city cell, but only when ForecastService is idle and no
 * manager refresh is running; otherwise it shows the wait-for-update toast. Entering edit mode
 * disables and hides the add button and default icon, then redraws the grid, which then shows
 * delete badges.
 */
package com.mivaro.screen;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.mivaro.weather.R;
import com.mivaro.weather.listeners.ForecastService;

public class ManagerItemLongClickListener implements
        AdapterView.OnItemLongClickListener {
    final CityManagerActivity activity;

    public ManagerItemLongClickListener(CityManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                                   long id) {
        if (ForecastService.isIdle() && !activity.isUpdating) {
            if (!activity.editMode) {
                // 最后一项为添加城市，不进入编辑
                if (position != parent.getCount() - 1) {
                    activity.editMode = true;
                    activity.addButton.setEnabled(false);
                    activity.addButton.setVisibility(View.INVISIBLE);
                    activity.defaultCityIcon.setVisibility(View.INVISIBLE);
                    activity.gridAdapter.notifyDataSetChanged();
                }
            } else {
                if (!activity.editMode) {
                    Toast.makeText(activity, R.string.waitupdate, Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            Toast.makeText(activity, R.string.waitupdate, android.widget.Toast.LENGTH_SHORT)
                    .show();
        }
        // Returning true consumes the long press, so no item click follows it.
        return true;
    }

}
