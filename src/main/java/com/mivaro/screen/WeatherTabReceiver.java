/*
 * Refreshes the weather tab's pages and the rotating update icon from update broadcasts. Each
 * broadcast first reloads DataManager and the city list, then branches on the action. One city
 * finishing redraws that city's page and, if it is on screen, the weather background, while one
 * city failing shows a toast and its last update time. Whole-service success or failure resets the
 * updating flag and the publish labels. ACTION_UPDATING starts the icon for a city marked -1, and
 * ACTION_UPDATING_CLICK starts it on every city page. City i maps to page i + 1.
 */
package com.mivaro.screen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivaro.weather.forecast.DataManager;
import com.mivaro.weather.forecast.DayWeather;
import com.mivaro.util.SystemUtil;
import com.mivaro.weather.R;
import com.mivaro.weather.SN_PhoneWeatherActivity;

import java.util.List;

class WeatherTabReceiver extends BroadcastReceiver {
	/**
	 * The WeatherTabActivity this Listener attached to.
	 */
	final WeatherTabActivity activity;

	WeatherTabReceiver(WeatherTabActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Message msg;
		Bundle bun;
		String action = intent.getAction();
		// Reloaded on every broadcast so city indices match the current cityNames list.
		activity.dataManager = DataManager.getInstance();
		activity.cities = activity.dataManager.getCityNames();
		if (action
				.equals("com.mivaro.CityManager.UPDATE_ONE_FINISH")) {
			String city = intent.getStringExtra("CITY");
			int index = activity.cities.indexOf(city);

			// A city that is not in the list (-1) or whose page would be the last end page is
			// ignored.
			if (index != -1 && index + 1 < (activity.pages.size() - 1)) {

				// The icon stops according to the city on screen, not the city that finished; a
				// refresh index outside the list (as ACTION_UPDATING's guard) names none.
				if (activity.dataManager.getRefreshIndex() >= 0
						&& activity.dataManager.getRefreshIndex() < activity.cities.size()
						&& (activity.dataManager.getCityUpdateStates().get(
						activity.cities
								.get(activity.dataManager.getRefreshIndex())) == null
						|| activity.dataManager.getCityUpdateStates().get(
								activity.cities.get(activity.dataManager
										.getRefreshIndex())).intValue() == 0)) {

					activity.updateText.setVisibility(View.INVISIBLE);
					ImageView view = (ImageView) activity
							.findViewById(R.id.update);
					activity.rotateAnimation.cancel();
					view.clearAnimation();
				}

				RelativeLayout pageLayout = activity.pages.get(index + 1);
				if (pageLayout != null) {
					List<DayWeather> weatherList = activity.dataManager
							.getForecastMap().get(city);
					// A city with no forecast entries leaves its page as it was.
					if (weatherList == null || weatherList.size() == 0) {
						return;
					}
					activity.updatePageForCity(city);
					if (activity.updatePageForCity(city)) {
						int refreshIndex = DataManager.getInstance()
								.getRefreshIndex();

						// Only when the finished city is the one on screen is its weather text
						// read from the redrawn page and the background changed.
						if (refreshIndex == index) {
							activity.weatherText = ((TextView) activity.pages
									.get(index + 1).findViewById(
											R.id.textWeather)).getText()
									.toString();
							SystemUtil.trackEvent(
									"WeatherTab",
									"WeatherTabBroadcastReceiver:updateWeatherBg");
							WeatherTabActivity.weatherActivity
									.updateWeatherBg(activity.weatherText, true);

						}
					}
				}
			}
		} else if (action
				.equals("com.mivaro.CityManager.UPDATE_ONE_FAIL")) {
			// 更新某一个城市失败时的更新/则更新该城市的最近更新时间
			if (!CityManagerActivity.isInForeground()) {
				// This runs only while CityManagerActivity is not in the foreground, and the
				// failed city is kept in activity.cityName.
				activity.cityName = intent.getStringExtra("CITY");

				Toast
						.makeText(
								context,
								R.string.updatefail,
								Toast.LENGTH_SHORT)
						.show();

				int index = activity.cities.indexOf(activity.cityName);

				if (index != -1 && index + 1 < (activity.pages.size() - 1)) {

					if (activity.dataManager.getRefreshIndex() >= 0
							&& activity.dataManager.getRefreshIndex() < activity.cities.size()
							&& (activity.dataManager.getCityUpdateStates().get(
							activity.cities
									.get(activity.dataManager.getRefreshIndex())) == null
							|| activity.dataManager.getCityUpdateStates().get(
									activity.cities
											.get(activity.dataManager
													.getRefreshIndex()))
									.intValue() == 0)) {

						activity.updateText.setVisibility(View.INVISIBLE);
						ImageView view = (ImageView) activity
								.findViewById(R.id.update);
						activity.rotateAnimation.cancel();
						view.clearAnimation();
					}

					RelativeLayout pageLayout = activity.pages.get(index + 1);

					if (pageLayout != null) {
						try {
							TextView textPub = (TextView) pageLayout
									.findViewById(R.id.pubDate);
							textPub.setVisibility(View.VISIBLE);
							String lastUpdate = activity.dataManager
									.getUpdateTimeMap().get(activity.cityName);

							// The label shows the formatted last update time, or is blanked if
							// none is stored. Any exception while filling it is logged and
							// skipped.
							if (lastUpdate != null) {
								textPub.setText(TendencyActivity
										.formatUpdateTime(lastUpdate));
							} else {
								textPub.setText("");
							}
						} catch (Exception s) {

							Log.e("1", "" + s.toString());
						}
					}
				}
			}
		} else if (action
				.equals("com.mivaro.weather.ACTION_SERVICE_UPDATE_SUCESS")) {
			// The handler's message carries its code in the Bundle as MSGUPDT = 2, not in what,
			// and setTarget plus sendToTarget posts it to that handler.
			activity.updateState = 1;
			msg = new Message();
			msg.setTarget(activity.handler);
			bun = new Bundle();
			bun.putInt("MSGUPDT", 2);
			msg.setData(bun);
			msg.sendToTarget();

			activity.updating = false;

			// Loops over pages 1 to size - 2, the city pages, skipping the two end pages.
			for (int i = 1; i < activity.pages.size() - 1; i++) {
				View view = activity.pages.get(i);
				TextView textpublish = (TextView) view
						.findViewById(R.id.pubDate);
				textpublish.setVisibility(View.VISIBLE);
			}

			if (SN_PhoneWeatherActivity.showUpdateTip) {
				activity.updateText.setText(R.string.updatefinish);
				activity.updateText.setVisibility(View.INVISIBLE);
			}
		} else if (action
				.equals("com.mivaro.weather.ACTION_SERVICE_UPDATE_FAIL")) {

			if (SN_PhoneWeatherActivity.showUpdateTip) {
				activity.updateText.setText(R.string.updatefail);
				activity.updateText.setVisibility(View.INVISIBLE);
			}
			activity.updating = false;

			// On failure the update icon is stopped here directly, whatever state each city holds.
			ImageView view = (ImageView) activity.findViewById(R.id.update);
			activity.rotateAnimation.cancel();
			view.clearAnimation();
			for (int i = 1; i < activity.pages.size() - 1; i++) {
				View pageview = activity.pages.get(i);
				TextView textpublish = (TextView) pageview
						.findViewById(R.id.pubDate);
				textpublish.setVisibility(View.VISIBLE);
				// Pages beyond the city list keep their old text. Page i otherwise shows city i -
				// 1's last update time, or "更新失败" when none is stored.
				if (i < (activity.cities.size() + 1)) {
					String lastUpdate = activity.dataManager
							.getUpdateTimeMap().get(activity.cities.get(i - 1));

					if (lastUpdate != null) {
						textpublish.setText(TendencyActivity
								.formatUpdateTime(lastUpdate));
					} else {
						textpublish.setText("更新失败");
					}
				}
			}
		} else if (action.equals("com.mivaro.weather.ACTION_UPDATING")) {
			// Guards cities.get against an index outside the list (-1 or past the end).
			if (activity.dataManager.getRefreshIndex() >= 0
					&& activity.dataManager.getRefreshIndex() < activity.cities.size()) {

				// Only a city marked -1 in cityUpdateStates starts the icon, and other states
				// leave it as it is.
				if (activity.dataManager.getCityUpdateStates().get(
						activity.cities
								.get(activity.dataManager.getRefreshIndex())) != null
						&& activity.dataManager.getCityUpdateStates().get(
								activity.cities.get(activity.dataManager
										.getRefreshIndex())).intValue() == -1) {
					ImageView view = (ImageView) activity
							.findViewById(R.id.update);

					activity.rotateAnimation.reset();
					view.startAnimation(activity.rotateAnimation);

					if (SN_PhoneWeatherActivity.showUpdateTip) {
						TextView t;
						try {
							// The current pager item's publish date is hidden while the updating
							// tip shows. A current item outside pages is logged and skipped.
							t = (TextView) activity.pages.get(
									activity.viewPager.getCurrentItem())
									.findViewById(R.id.pubDate);
							t.setVisibility(View.INVISIBLE);
						} catch (IndexOutOfBoundsException e) {
							Log.e("2", "" + e.toString());
						}
						activity.updateText.setText(R.string.updating);
						activity.updateText.setVisibility(View.VISIBLE);
					}
				}
			}
		} else if (action.equals("com.mivaro.weather.ACTION_UPDATING_CLICK")) {
			// The icon restart and the updating flag sit inside the per-page loop. With only the
			// two end pages (size 2) the loop never runs, so neither happens.
			for (int i = 1; i < activity.pages.size() - 1; i++) {
				ImageView view = (ImageView) activity
						.findViewById(R.id.update);
				TextView textView = (TextView) activity.pages.get(i)
						.findViewById(R.id.pubDate);
				textView.setText(activity
						.getString(R.string.updating));
				textView.setVisibility(View.VISIBLE);
				activity.rotateAnimation.reset();
				view.startAnimation(activity.rotateAnimation);
				activity.updating = true;
			}
		}
	}

}
