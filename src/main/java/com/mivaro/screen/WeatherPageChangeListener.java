/*
 * Keeps DataManager's refresh index in step with the weather pager and reacts to each page
 * selection. The two end pages bounce the pager back to the nearest city page. A city page syncs
 * the update icon, shows its publish date, records its weather text and may start a background
 * update. Page i shows city i - 1, which is why the index is set to pageIndex - 1. UpdateThread
 * reads that same index when it is constructed, so it must be set before refreshIfStale runs.
 */
package com.mivaro.screen;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivaro.extras.ExPageChangeListener;
import com.mivaro.weather.forecast.DataManager;
import com.mivaro.util.ForecastUtil;
import com.mivaro.weather.R;

class WeatherPageChangeListener implements ExPageChangeListener {

	/**
	 * The WeatherTabActivity this Listener attached to.
	 */
	final WeatherTabActivity activity;

	WeatherPageChangeListener(WeatherTabActivity activity) {
		this.activity = activity;
	}

	/**
	 * Starts an UpdateThread when the current city's last update is dated before today and no
	 * update is marked running (-1), and only if wifi or a network connection is reported. A
	 * missing update time or an index outside activity.cities returns with no update.
	 */
	private void refreshIfStale() {
		final int refreshIndex = DataManager.getInstance().getRefreshIndex();

		// 当切换页面时，如果不是最近更新状态就更新数据，如果是最近更新过就不更新
		String lastUpdateTime = null;
		try {
			lastUpdateTime = DataManager.getInstance().getUpdateTimeMap()
					.get(activity.cities.get(refreshIndex));
			if (lastUpdateTime == null) {
				return;
			}
		} catch (final IndexOutOfBoundsException e) {
			return;
		}
		// The time string must begin with ten characters of a dash-separated date whose digits
		// join into a yyyyMMdd number, so it can be compared with getTodayDateCode(). A shorter
		// string throws from substring.
		final String dateParts[] = lastUpdateTime.substring(0, 10).split("-");
		final int len = dateParts.length;
		final StringBuffer dateDigits = new StringBuffer();
		for (int i = 0; i < len; i++) {
			dateDigits.append(dateParts[i]);
		}
		final String date = dateDigits.toString();
		final String curCity = activity.cities.get(DataManager.getInstance()
				.getRefreshIndex());
		// A cityUpdateStates value of -1 blocks a new update. That same value makes ACTION_UPDATING start
		// the rotating icon.
		if ((Integer.parseInt(date) < ForecastUtil.getTodayDateCode())
				&& (DataManager.getInstance().getCityUpdateStates().get(curCity) == null || DataManager
						.getInstance().getCityUpdateStates().get(curCity).intValue() != -1)) {
			final boolean isNetConnected = activity.networkState.isNetworkAvailable();
			if (activity.networkState.isWifiEnabled() || isNetConnected) {
				new UpdateThread(this).start();
			}
		}
	}

	@Override
	public void onPageScrolled(int position, final float positionOffset,
			final int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageSelected(int pageIndex) {

		// 更新对应的当前城市索引值
		DataManager.getInstance().setRefreshIndex(pageIndex - 1);
		if (pageIndex == 0) {
			// Page 0 jumps to page 1, the first city page.
			activity.viewPager.setCurrentItem(1);// 最后一页 切换到 第一页
		} else if (pageIndex == (activity.pages.size() - 1)) {
			// The last page jumps to the one before it, which is the last city page.
			activity.viewPager.setCurrentItem(activity.pages.size() - 2);
		} else {

			// A cityUpdateStates value that is null or 0 stops the update icon. Any other value asks
			// WeatherTabReceiver to show it.
			if (activity.dataManager.getCityUpdateStates().get(
					activity.cities.get(activity.dataManager.getRefreshIndex())) == null
					|| activity.dataManager.getCityUpdateStates().get(
							activity.cities.get(activity.dataManager
									.getRefreshIndex())).intValue() == 0) {
				final ImageView view = (ImageView) activity
						.findViewById(R.id.update);
				activity.rotateAnimation.cancel();
				view.clearAnimation();
				activity.updateText.setVisibility(View.INVISIBLE);
			} else {
				final Intent updating = new Intent(
						"com.mivaro.weather.ACTION_UPDATING");
				activity.sendBroadcast(updating);
			}
			// Any exception here, such as no child at this index or no pubDate view, is swallowed
			// so the rest of the selection still runs.
			try {
				final View view = activity.viewPager.getChildAt(pageIndex);
				final TextView textPub = (TextView) view
						.findViewById(R.id.pubDate);
				textPub.setVisibility(View.VISIBLE);
			} catch (final Exception s) {

			}

			if (activity.cities == null || activity.cities.size() == 0) {
				Log.v("WeatherTab", "arg0...." + pageIndex);
			} else {

				// This reads cityNames at pageIndex - 1, which the else branch above keeps between
				// 0 and pages.size() - 3.
				final String curCity = activity.dataManager.getCityNames().get(
						pageIndex - 1);
				refreshIfStale();

				// Flags are keyed by city name plus "PUBFLAG". A flag of -1 clears weatherText,
				// any other value copies the page's textWeather text, and a missing key leaves
				// weatherText unchanged.
				final Integer indexToday = activity.dataManager
						.getPublishFlagMap().get(curCity + "PUBFLAG");
				if (indexToday != null) {
					if (indexToday.intValue() == -1) {
						activity.weatherText = null;
					} else {
						activity.weatherText = ((TextView) activity.pages
								.get(pageIndex).findViewById(R.id.textWeather))
								.getText().toString();
					}
				}
			}
		}
	}

}
