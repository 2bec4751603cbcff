/*
 * Updates TendencyActivity from update broadcasts. Each broadcast first reloads city names,
 * publish flags, forecast data and the refresh index from DataManager into the activity, and then
 * its action chooses the work. A per-city finish or fail stops the spinner when the current city's
 * day value is null or 0. A service success rebuilds padding pages or queues refreshRunnable and
 * shows the update time, and a service failure stops the spinner and restores the time.
 * ACTION_UPDATING starts the spinner only when the current city's value is -1.
 */
package com.mivaro.screen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.mivaro.weather.forecast.DataManager;
import com.mivaro.weather.R;

class TendencyUpdateReceiver extends BroadcastReceiver
{
	final TendencyActivity activity;

	TendencyUpdateReceiver(TendencyActivity fromActivity)
	{
		this.activity = fromActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// An action not matched below still reloads the activity's fields and then does nothing
		// else.
		String action = intent.getAction();

		DataManager dataManager = DataManager.getInstance();
		activity.cityNames = dataManager.getCityNames();
		activity.publishFlags = dataManager.getPublishFlagMap();
		activity.weatherData = dataManager.getForecastMap();
		activity.currentIndex = dataManager.getRefreshIndex();

		if (action.equals("com.mivaro.CityManager.UPDATE_ONE_FINISH"))
		{
			// The index is bounds-checked (-1 and past the end) before the lookup. The spinner
			// stops only when the city's day value is null or 0.
			if (-1 < dataManager.getRefreshIndex() && dataManager.getRefreshIndex() < activity.cityNames.size() && ((null == dataManager.getCityUpdateStates().get(activity.cityNames.get(dataManager.getRefreshIndex())) || 0 == dataManager.getCityUpdateStates().get(
					activity.cityNames.get(dataManager.getRefreshIndex())).intValue())))
			{
				activity.rotateAnimation.cancel();
				activity.updateImage.clearAnimation();
			}

			// The city page is refreshed only while CityManagerActivity is not in front, and
			// refreshCityPage gets the intent's CITY extra.
			if (!CityManagerActivity.isInForeground())
			{
				activity.selectedCity = intent.getStringExtra("CITY");
				activity.refreshCityPage(activity.selectedCity);
			}
		}
		else if (action.equals("com.mivaro.CityManager.UPDATE_ONE_FAIL"))
		{
			if (-1 < dataManager.getRefreshIndex() && dataManager.getRefreshIndex() < activity.cityNames.size() && ((null == dataManager.getCityUpdateStates().get(activity.cityNames.get(dataManager.getRefreshIndex())) || 0 == dataManager.getCityUpdateStates().get(
					activity.cityNames.get(dataManager.getRefreshIndex())).intValue())))
			{
				activity.rotateAnimation.cancel();
				activity.updateImage.clearAnimation();
			}

			activity.selectedCity = intent.getStringExtra("CITY");

			if (!CityManagerActivity.isInForeground())
			{
				Toast.makeText(context, R.string.updatefail, Toast.LENGTH_SHORT).show();
				// Only a failure of the city at the refresh index changes the time text; otherwise
				// the toast is the only feedback. formatUpdateTime turns the stored update time
				// into the shown text, and a city with no stored time gets a fixed failure text.
				if (activity.cityNames.indexOf(activity.selectedCity) == DataManager.getInstance().getRefreshIndex())
				{
					String updateAlert = dataManager.getUpdateTimeMap().get(activity.selectedCity);
					if (updateAlert != null)
					{
						String hourStr = TendencyActivity.formatUpdateTime(updateAlert);
						activity.updateTimeText.setText(hourStr);
					}
					else
					{
						activity.updateTimeText.setText("\u66f4\u65b0\u5931\u8d25");
					}
				}
			}
		}
		else if (action.equals("com.mivaro.weather.ACTION_SERVICE_UPDATE_SUCESS"))
		{
			// With no cities, a non-empty page list is replaced by a padding view, the placeholder
			// and another padding view, keeping one padding page on each side.
			if (null == activity.cityNames || 0 == activity.cityNames.size())
			{
				if (0 != activity.pageViews.size())
				{
					activity.pageViews.clear();
					View tmpGuide = new View(activity);
					activity.pageViews.add(tmpGuide);
					activity.pageViews.add(activity.placeholderView);
					tmpGuide = new View(activity);
					activity.pageViews.add(tmpGuide);
				}
			}
			else
			{
				// The page refresh is not run here but queued on activity.handler through
				// UpdateRefreshThread.
				Thread refreshThread = new UpdateRefreshThread(this);
				refreshThread.start();

				// A refresh index outside the list names no city, so the time is left as it is.
				if (-1 < dataManager.getRefreshIndex() && dataManager.getRefreshIndex() < activity.cityNames.size())
				{
					String dateAlert = dataManager.getUpdateTimeMap().get(activity.cityNames.get(dataManager.getRefreshIndex()));

					if (null != dateAlert)
					{
						String hourStr = TendencyActivity.formatUpdateTime(dateAlert);
						activity.updateTimeText.setText(hourStr);
					}
					else
					{
						activity.updateTimeText.setText("\u66f4\u65b0\u5931\u8d25");
					}
				}
			}

			// The spinner stops on service success whether or not any cities exist.
			activity.rotateAnimation.cancel();
			activity.updateImage.clearAnimation();
		}
		else if (action.equals("com.mivaro.weather.ACTION_SERVICE_UPDATE_FAIL"))
		{
			activity.rotateAnimation.cancel();
			activity.updateImage.clearAnimation();

			int refreshIndex = dataManager.getRefreshIndex();

			// A refresh index of -1 clears the time text, while an index past the end of cityNames
			// leaves it as it is.
			if (-1 == refreshIndex)
			{
				activity.updateTimeText.setText("");
			}
			else if (null != activity.cityNames && activity.cityNames.size() > refreshIndex)
			{
				String updateAlert = dataManager.getUpdateTimeMap().get(activity.cityNames.get(refreshIndex));

				if (null != updateAlert)
				{
					String hourStr = TendencyActivity.formatUpdateTime(updateAlert);
					activity.updateTimeText.setText(hourStr);
				}
				else
				{
					activity.updateTimeText.setText("");
				}
			}
		}
		else if (action.equals("com.mivaro.weather.ACTION_UPDATING"))
		{
			// Unlike the finish and fail branches, this needs an exact -1 for the current city,
			// and it also switches the time text to the updating string.
			if (-1 < dataManager.getRefreshIndex() && dataManager.getRefreshIndex() < activity.cityNames.size() && (null != dataManager.getCityUpdateStates().get(activity.cityNames.get(dataManager.getRefreshIndex())) && -1 == (dataManager.getCityUpdateStates()
					.get(activity.cityNames.get(dataManager.getRefreshIndex()))).intValue()))
			{
				activity.rotateAnimation.reset();
				activity.updateImage.startAnimation(activity.rotateAnimation);
				activity.updateTimeText.setVisibility(View.VISIBLE);
				activity.updateTimeText.setText(activity.getString(R.string.updating));
			}
		}
	}
}
