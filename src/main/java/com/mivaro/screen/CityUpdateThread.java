/*
 * Updates each city of a snapshot list in turn on a background thread and stops early when
 * interrupted. Before each city it checks ForecastService.canUpdate. If updating is allowed, it
 * broadcasts ACTION_UPDATING and calls weatherLoader.updateCity. If not, it drops the city from
 * cityInfoMap and sends message 1 to uiHandler, and UpdateHandler then interrupts this thread.
 * Message 2 is sent at the last index, so UpdateHandler also ends the run then.
 */
package com.mivaro.screen;

import android.content.Intent;

import com.mivaro.weather.listeners.ForecastService;

import java.util.ArrayList;

class CityUpdateThread extends Thread {
    final ManagerClickListener owner;
    private final ArrayList cities;

    CityUpdateThread(ManagerClickListener owner, ArrayList cities) {
        this.owner = owner;
        this.cities = cities;
    }


    @Override
    public void run() {
		/* 获取天气信息，并有广播接收器更新界面温度反馈 */
        for (int i = 0; i < cities.size(); i++) {
            // On interrupt, the current city and every later one are removed from cityInfoMap,
            // taking back the -1 markers ManagerClickListener placed for them.
            if (this.isInterrupted()) {
                owner.activity.isUpdating = false;
                for (int j = i; j < cities.size(); j++)
                    owner.activity.cityInfoMap.remove(cities.get(j));
                return;
            }
            if (ForecastService.canUpdate()) {
                String city = (String) cities.get(i);
                Intent intent = new Intent("com.mivaro.weather.ACTION_UPDATING");
                owner.activity.sendBroadcast(intent);
                owner.activity.weatherLoader.updateCity(city, 1);
            } else {
                owner.activity.cityInfoMap.remove(cities.get(i));
                owner.activity.uiHandler.sendEmptyMessage(1);
            }
            // Sent even when the last city was refused, so a refusal on the final index sends both
            // 1 and 2.
            if (i == cities.size() - 1)
                owner.activity.uiHandler.sendEmptyMessage(2);
        }


    }


}
