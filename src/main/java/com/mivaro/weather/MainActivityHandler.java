/*
 * Handles the main activity's location and network messages. A what of 3 reads the located city
 * from the LocationCity preferences and, if one is present, saves it and requests its forecast; 2
 * and 4 count as location failure and show a toast. Both of these paths act only while
 * SN_PhoneWeatherActivity.isActive is true: they stop location, set locationOk and locationDone,
 * and post a MSGID 8 bundle to activity.mainHandler. A what of 11 shows a network-failure dialog,
 * refreshes the city list and also posts MSGID 8, while a bundle MSGID of 5 reloads all data and
 * broadcasts success.
 */
package com.mivaro.weather;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.mivaro.util.SystemUtil;
import com.mivaro.weather.database.WeatherDao;

class MainActivityHandler extends Handler
{
	final SN_PhoneWeatherActivity activity;

	MainActivityHandler(SN_PhoneWeatherActivity activity)
	{
		super();
		this.activity=activity;
	
	}

	@Override
	public void handleMessage(Message msg)
	{
		super.handleMessage(msg);
		if (msg.what == 3){	
			if (SN_PhoneWeatherActivity.isActive)
			{
				if (activity.locationHelper != null)
				{
					activity.locationHelper.stopLocation();
				}
				SharedPreferences activitySharedPreferences = activity.getSharedPreferences("LocationCity", Context.MODE_PRIVATE);
				// The default error marks a missing city: an unset key leaves locationOk false and
				// requests no forecast.
				activity.locationCity = activitySharedPreferences.getString("locationcity", "error");
				if (activity.locationCity.equals("error"))
				{
					activity.locationOk = false;
				}
				else
				{
					activity.locationOk = true;
					WeatherDao.saveCityLocation(activity.getApplicationContext(), activity.locationCity, activity.autoLocationLabel);
					SN_PhoneWeatherActivity.requestForecast(activity.locationCity);
				}
				// locationDone is set on success and failure alike, before MSGID 8 is posted.
				activity.locationDone = true;
				Message activityMessage = new Message();
				activityMessage.setTarget(activity.mainHandler);
				Bundle activityBundle = new Bundle();
				activityBundle.putInt("MSGID", 8);
				activityMessage.setData(activityBundle);
				activityMessage.sendToTarget();
			}
		}
		else
		{
			if ((msg.what == 2)||(msg.what == 4)){	
				SystemUtil.logError("zhangsan auto location failure");
				if (SN_PhoneWeatherActivity.isActive)
				{
					if (activity.locationHelper != null)
					{
						activity.locationHelper.stopLocation();
					}
					Toast.makeText(activity, R.string.no_net_fail, Toast.LENGTH_SHORT).show();
					activity.locationOk = false;
					activity.locationDone = true;
					Message locationMessage = new Message();
					locationMessage.setTarget(activity.mainHandler);
					Bundle locationBundle = new Bundle();
					locationBundle.putInt("MSGID", 8);
					locationMessage.setData(locationBundle);
					locationMessage.sendToTarget();
				}
			}
		}
		if (msg.what == 11){
			android.app.AlertDialog.Builder builder = new AlertDialog.Builder(activity).
					setTitle("Skyline weather Warning").setIcon(R.drawable.ic_launcher).setMessage(activity.getString(R.string.networkfail)).
					setPositiveButton(R.string.confirm, new DismissDialogListener(this));
			// Kept on the activity so that onPause can dismiss it and DismissDialogListener can
			// clear it.
			activity.warningDialog = builder.create();
			activity.warningDialog.show();
			activity.updateManager.refreshCityList();
			Message message = new Message();
			message.setTarget(activity.mainHandler);
			Bundle bundle = new Bundle();
			bundle.putInt("MSGID", 8);
			message.setData(bundle);
			message.sendToTarget();
		}else if (msg.getData().getInt("MSGID")!= 10){
			if(msg.getData().getInt("MSGID")== 5){
				if (SN_PhoneWeatherActivity.isActive) {
					activity.updateManager.reloadAll();	
					Intent broadcastIntent = new Intent("com.mivaro.weather.ACTION_SERVICE_UPDATE_SUCESS");
					activity.sendBroadcast(broadcastIntent);
					
				}
			}
		}
	}
}
