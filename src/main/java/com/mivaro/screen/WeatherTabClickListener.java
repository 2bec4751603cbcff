/*
 * Dispatches clicks on WeatherTabActivity. The update button starts a refresh of the city at
 * DataManager's refresh index, and the get_in_city and cityadd1 buttons both reset fromCityAdd to
 * 0 and open CityManagerActivity. The update path stops, with a toast or silently, at the first
 * failed check: city list, city name, network, then update state.
 */
package com.mivaro.screen;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.mivaro.weather.forecast.DataManager;
import com.mivaro.weather.R;

public class WeatherTabClickListener implements View.OnClickListener
{
	final WeatherTabActivity activity;

	public WeatherTabClickListener(WeatherTabActivity fromActivity)
	{
		this.activity = fromActivity;
	}

	@Override
	public void onClick(View v)
	{
		Intent intent;
		switch (v.getId())
		{
			case R.id.update:

				int index = DataManager.getInstance().getRefreshIndex();

				try
				{
					// An IndexOutOfBoundsException while loading the names is logged and the click
					// is dropped.
					this.activity.cities = this.activity.dataManager.getCityNames();
				}
				catch (IndexOutOfBoundsException e)
				{
					Log.i("WeatherTab", "" + e);
					break;
				}

				if (null == this.activity.cities || 0 >= this.activity.cities.size())
				{
					Toast.makeText(this.activity, R.string.add_city, Toast.LENGTH_SHORT).show();
					break;
				}

				// An index outside the list (a widget's update can store -1) names no city, so the
				// click is ignored as for an empty name.
				String name = 0 <= index && index < this.activity.cities.size() ? this.activity.cities.get(index) : null;

				if (null == name || name.equals(""))
				{
					break;
				}

				boolean wifiEnabled = this.activity.networkState.isWifiEnabled();

				// The update goes on when either the network is available or Wi-Fi is enabled.
				if (!this.activity.networkState.isNetworkAvailable() && !wifiEnabled)
				{
					Toast.makeText(this.activity.getApplicationContext(), R.string.no_network, Toast.LENGTH_SHORT).show();
					break;
				}

				// -1 marks a city whose update is already running
				if (null != DataManager.getInstance().getCityUpdateStates().get(name) && -1 == (DataManager.getInstance().getCityUpdateStates().get(name)).intValue())
				{
					Toast.makeText(this.activity.getApplicationContext(), R.string.is_updating, Toast.LENGTH_SHORT).show();
					break;
				}

				// Setting -1 before the ACTION_UPDATING broadcast matters because
				// TendencyUpdateReceiver handles that action only for a -1 state; the same -1
				// stops a repeated click at the check above.
				DataManager.getInstance().getCityUpdateStates().put(name, -1);
				Intent broadcastIntent = new Intent("com.mivaro.weather.ACTION_UPDATING");
				this.activity.sendBroadcast(broadcastIntent);
				Thread thread = new CityRefreshThread(this, name);
				thread.start();

				break;
			case R.id.get_in_city:
				WeatherTabActivity.weatherActivity.fromCityAdd = 0;
				intent = new Intent();
				intent.setClass(this.activity, CityManagerActivity.class);
				this.activity.startActivity(intent);
				break;
			case R.id.cityadd1:
				WeatherTabActivity.weatherActivity.fromCityAdd = 0;
				intent = new Intent();
				intent.setClass(this.activity, CityManagerActivity.class);
				this.activity.startActivity(intent);
				break;
		}
	}
}
