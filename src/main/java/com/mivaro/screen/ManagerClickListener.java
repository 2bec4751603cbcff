/*
 * Handles the manager screen's back and refresh buttons. Back leaves edit mode if it is active and
 * otherwise closes the screen. Refresh needs at least one city and a connection. It then sets
 * isUpdating, marks each city with -1 in cityInfoMap, starts the button's rotation and runs a
 * CityUpdateThread over a copy of cityNames. isUpdating blocks a second run until UpdateHandler or
 * the thread clears it.
 */
package com.mivaro.screen;

import android.view.View;
import android.widget.Toast;

import com.mivaro.weather.R;

import java.util.ArrayList;

public class ManagerClickListener implements View.OnClickListener {
    final CityManagerActivity activity;

    public ManagerClickListener(CityManagerActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.back:
                // Leaving edit mode restores the add button and default icon that
                // ManagerItemLongClickListener hid.
                if (activity.editMode) {
                    activity.editMode = false;
                    activity.gridAdapter.notifyDataSetChanged();
                    activity.addButton.setEnabled(true);
                    activity.addButton.setVisibility(View.VISIBLE);
                    activity.defaultCityIcon.setVisibility(View.VISIBLE);
                } else {
                    activity.finish();
                    activity.overridePendingTransition(R.anim.hold, R.anim.slide_out_top);
                }
                break;
            case R.id.manager_city_add:
                if (activity.cityNames == null || activity.cityNames.size() == 0) {
                    Toast.makeText(activity, "您没有可以更新的城市", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (!activity.isUpdating) {
                    boolean netCon = activity.networkHelper.isNetworkAvailable();
                    // The refresh is refused only when Wi-Fi is off and isNetworkAvailable also
                    // reports no connection.
                    if (!activity.networkHelper.isWifiEnabled() && !netCon) {
                        activity.isUpdating = false;
                        Toast.makeText(activity, R.string.net_not_nomal,
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    activity.isUpdating = true;
                    // A copy, so later changes to cityNames do not affect the thread's loop.
                    ArrayList<String> listName = new ArrayList<String>();
                    for (int i = 0; i < activity.cityNames.size(); i++) {
                        listName.add((String) activity.cityNames.get(i));
                        activity.cityInfoMap.put((String) activity.cityNames.get(i), -1);
                    }
                    // Reset first so the rotation starts from the beginning after an earlier
                    // cancel.
                    activity.rotateAnimation.reset();
                    // 实现添加按钮旋转
                    activity.addButton.startAnimation(activity.rotateAnimation);
                    activity.updateThread = new CityUpdateThread(this, listName);
                    activity.updateThread.start();
                } else {
                    Toast.makeText(activity, "正在更新中...", Toast.LENGTH_SHORT).show();
                }

                break;
            default:
                break;
        }
    }

}
