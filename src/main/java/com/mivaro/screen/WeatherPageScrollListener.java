/*
 * When a page scroll ends in WeatherTabActivity, records a tracking event, reads the textWeather
 * text of the page at refresh index plus one (past the leading padding page) and redraws the
 * weather background from it.
 */
package com.mivaro.screen;

import android.widget.TextView;

import com.mivaro.extras.PageScrollEndListener;
import com.mivaro.weather.forecast.DataManager;
import com.mivaro.util.SystemUtil;
import com.mivaro.weather.R;

class WeatherPageScrollListener implements PageScrollEndListener 
{
	final WeatherTabActivity activity;
	WeatherPageScrollListener(WeatherTabActivity fromActivity)
	{
		this.activity = fromActivity;
	}
	
	@Override
	public void onPageScrollEnd() 
	{
		SystemUtil.trackEvent("WeatherTab", "onPageScrollEnd");
		int currentIndex = DataManager.getInstance().getRefreshIndex() + 1;
		if (currentIndex < this.activity.pages.size() - 1)
	    {
			TextView  weatherTextView = (TextView) this.activity.pages.get(currentIndex).findViewById(R.id.textWeather);
		
			// A missing or empty text, or landing on the trailing page, keeps the previous
			// weatherText, so the background uses the last known text.
			if (weatherTextView != null && weatherTextView.getText() != null && !weatherTextView.getText().equals(""))
			{
				this.activity.weatherText = weatherTextView.getText().toString();
			}
	    }
		WeatherTabActivity.weatherActivity.updateWeatherBg(this.activity.weatherText, true);
	}

}
