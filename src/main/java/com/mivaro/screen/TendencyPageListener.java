/*
 * Reacts to page changes in TendencyActivity's pager, whose first and last pages are padding
 * around one page per city. Scroll state changes toggle the update-time text. Selecting a page
 * stores position minus one as both DataManager's refresh index and the activity's currentIndex,
 * then either moves off a padding page or updates the spinner, publish flag and shown city. A city
 * with a blank page gets a shortened name, an empty time and a cleared background, while other
 * cities go through showCity.
 */
package com.mivaro.screen;

import android.content.Intent;
import android.view.View;

import com.mivaro.extras.PageChangeListener;
import com.mivaro.weather.forecast.DataManager;
import com.mivaro.weather.R;

class TendencyPageListener implements PageChangeListener
{
	final TendencyActivity activity;

	TendencyPageListener(TendencyActivity fromActivity)
	{
		this.activity = fromActivity;
	}

	@Override
	public void onPageScrollStateChanged(int state)
	{
		// State 1 hides the update time, states 2 and 0 show it, and any other value leaves it
		// unchanged.
		if (1 == state)
		{
			this.activity.updateTimeText.setVisibility(View.INVISIBLE);
			return;
		}

		if (2 == state)
		{
			this.activity.updateTimeText.setVisibility(View.VISIBLE);
			return;
		}

		if (0 == state)
		{
			this.activity.updateTimeText.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{}

	@Override
	public void onPageSelected(int position)
	{
		// The first and last pages are padding; jump back to the nearest real page
		if (position == 0)
		{
			// On the leading padding page the stored index becomes -1, which the bounds checks in
			// TendencyUpdateReceiver and WeatherTabClickListener treat as naming no city.
			DataManager.getInstance().setRefreshIndex(position - 1);
			this.activity.currentIndex = position - 1;
			this.activity.viewPager.setCurrentItem(1);
		}
		else if (position == this.activity.pageViews.size() - 1)
		{
			// On the trailing padding page with five pages (three cities), position 4 stores index
			// 3, one past the last city, before moving to page 3.
			DataManager.getInstance().setRefreshIndex(position - 1);
			this.activity.currentIndex = position - 1;
			this.activity.viewPager.setCurrentItem(this.activity.pageViews.size() - 2);
		}
		else
		{
			DataManager.getInstance().setRefreshIndex(position - 1);
			this.activity.currentIndex = position - 1;

			// No city, or a null or 0 day value, stops the spinner. Any other value broadcasts
			// ACTION_UPDATING, and the receiver restarts the spinner only for -1.
			if (null == this.activity.cityNames || 0 == this.activity.cityNames.size() || null == DataManager.getInstance().getCityUpdateStates().get(this.activity.cityNames.get(DataManager.getInstance().getRefreshIndex())) || 0 == (DataManager.getInstance().getCityUpdateStates()
					.get(this.activity.cityNames.get(DataManager.getInstance().getRefreshIndex()))).intValue())
			{
				this.activity.rotateAnimation.cancel();
				this.activity.updateImage.clearAnimation();
			}
			else
			{
				Intent updatingIntent = new Intent("com.mivaro.weather.ACTION_UPDATING");
				this.activity.sendBroadcast(updatingIntent);
			}

			DataManager dataManager = DataManager.getInstance();
			this.activity.publishFlags = dataManager.getPublishFlagMap();

			if (null != this.activity.cityNames && 0 != this.activity.cityNames.size())
			{
				// Page 1 maps to cityNames index 0. A city with no flag entry yet counts as -1, as
				// its blank page in TendencyActivity.onResume.
				Integer flag = this.activity.publishFlags.get(this.activity.cityNames.get(this.activity.currentIndex) + "PUBFLAG");
				this.activity.publishFlag = null == flag ? -1 : flag;
			}
			else
			{
				this.activity.cityNameText.setText(R.string.nocity);
				this.activity.publishFlag = 0;
				return;
			}

			if (-1 == this.activity.publishFlag)
			{
				String name = this.activity.cityNames.get(this.activity.currentIndex);
				// Names longer than seven characters keep their first six and gain an ellipsis, so
				// a ten-character name shows six characters plus three dots.
				if (name.length() > 7)
				{
					name = name.substring(0, 6) + "...";
				}
				this.activity.cityNameText.setText(name);
				this.activity.updateTimeText.setText("");
				this.activity.weatherInfo = null;
				TendencyActivity.weatherActivity.updateWeatherBg(this.activity.weatherInfo, true);
			}
			else
			{
				this.activity.showCity(this.activity.cityNames.get(this.activity.currentIndex));
			}
		}
	}
}
