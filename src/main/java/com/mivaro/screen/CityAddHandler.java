/*
 * Handles messages from the city-add search on the handler's thread. Codes 4 and 2 abandon the
 * search, and code 3 completes it with the city name saved in SharedPreferences. Both abandon
 * codes stop the search helper and dismiss the progress dialog. Code 3 does the same only while a
 * search is pending. The activity's searchPending, showHotCities and searching flags carry the
 * state between these messages and the activity.
 */
package com.mivaro.screen;

import android.app.Activity;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.mivaro.weather.R;
import com.mivaro.weather.database.CityTable;

class CityAddHandler extends Handler {

	/**
	 * The CityAddActivity this handler attached to.
	 */
	final CityAddActivity activity;

	CityAddHandler(CityAddActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);

		// Codes 4 and 2 run the same cleanup and differ only in which toast text is shown and for
		// how long. The toast appears only while searchPending is set, so a message that arrives
		// after the search ended shows nothing.
		if (msg.what == 4) {
			if (activity.searchHelper!=null) {
				activity.searchHelper.stopLocation();
				
			}
			activity.progressDialog.dismiss();
			activity.showHotCities = true;
			if (activity.searchPending) {
				activity.searchPending = false;
				Toast.makeText(activity, R.string.no_net_fail,
						Toast.LENGTH_SHORT).show();
			}
			
		}else if (msg.what == 2) { // 此时为网络状态异常，退出搜索功能
			if (activity.searchHelper!=null) {
				activity.searchHelper.stopLocation();
				
			}
			
			activity.progressDialog.dismiss();
			activity.showHotCities = true;
			if (activity.searchPending) {

				Toast.makeText(activity, R.string.net_not_nomal,
						Toast.LENGTH_LONG).show();
				activity.searchPending = false;
			}
		} else if (msg.what == 3) {
			// Code 3 is ignored unless a search is pending, so a location result that arrives
			// after the search was abandoned or finished does nothing.
			if (activity.searchPending) {
				if (activity.searchHelper!=null) {
					activity.searchHelper.stopLocation();
					
				}
				activity.progressDialog.dismiss();
				activity.showHotCities = true;
				activity.searchPending = false;
				final SharedPreferences pre = activity
						.getSharedPreferences("LocationCity",
								Activity.MODE_PRIVATE);

				// "error" is only the default returned when the key is absent, and the check below
				// treats it as no city found.
				final String locationCity = pre.getString("locationcity",
						"error");

				if (locationCity.equals("error")) {
					// 还没有定位到城市
					Log.v("CityAddActivity", "locationCity....=" + locationCity);
				} else {
					// Matches a stored row by city name and by LOCATION equal to
					// activity.locationCity. A match means the city is already stored, so only a
					// toast is shown and searching is not set here.
					final Cursor c = activity.getApplicationContext().getContentResolver()
							.query(CityTable.cityUri, null,
									"CITYS = ? AND LOCATION = ?",
									new String[] { locationCity,
											String.valueOf(activity.locationCity) },
									null);
					if (null != c && c.moveToFirst()) {
						Toast.makeText(activity.getApplicationContext(),
								activity.getString(R.string.locationcity), Toast.LENGTH_SHORT).show();
					}else {
						activity.searching = true;
					}
					
					if (null != c) {
						c.close();
					}
					
					// searching is cleared right after setResultCity, so the next location result
					// has to pass the table check again.
					if (activity.searching) {
						activity.setResultCity(locationCity, true);
						activity.searching = false;
					}
				}
			}
		}
	}
}
