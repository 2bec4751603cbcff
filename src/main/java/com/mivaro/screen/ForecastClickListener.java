/*
 * Handles clicks on a weather page's forecast controls. The three day buttons flip the page to one
 * day's detail, the one-day view flips it back, and the SMS button builds a text summary of up to
 * three days and hands it to the activity to send. Each click first resolves the current city from
 * DataManager's refresh index and then fetches that city's DayWeather list from the forecast map.
 * It also finds the child views of page refreshIndex + 1 before branching on the clicked view's
 * id. A day's detail comes from activity.getWeatherFieldsForDay as a string array, and the last
 * share text and day code stay in fields between clicks.
 */
package com.mivaro.screen;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivaro.weather.forecast.DataManager;
import com.mivaro.weather.forecast.DayWeather;
import com.mivaro.util.ForecastUtil;
import com.mivaro.weather.R;

import java.util.List;

class ForecastClickListener implements View.OnClickListener {

	/**
	 * Date code of the day button clicked last, taken from ForecastUtil.getDateCode with an offset
	 * of 1, 2 or 3.
	 */
	int dayCode;
	/**
	 * Set only in the constructor, so onClick compares forecast dates with the day this listener
	 * was created, even after the date changes.
	 */
	int today;
	String[] dayForecast;
	String shareText;
	String shareTime;
	/**
	 * Size of the current city's forecast list, written on every click before the switch. The
	 * early return below keeps it at 1 or more.
	 */
	int itemCount;
	
	/**
	 * The WeatherTabActivity this Listener attached to.
	 */
	final WeatherTabActivity activity;

	ForecastClickListener(WeatherTabActivity activity) {
		this.activity = activity;

		// 获取当前日期,格式为：yyyyMMdd
		this.today = ForecastUtil.getTodayDateCode();

		// Formatted once at construction, so every shared message carries that time rather than
		// the moment of sharing.
		this.shareTime = ForecastUtil.formatCurrentTime(false);

		this.dayForecast = null;

	}
	@Override
	public void onClick(final View view) {
		
		// City index kept in DataManager and set by WeatherPageChangeListener as page index minus
		// one. An index outside the list (a widget's update can store -1) names no city.
		final int refreshIndex = DataManager.getInstance().getRefreshIndex();
		
	
		if(activity.cities.size() == 0 || refreshIndex < 0 || refreshIndex >= activity.cities.size())
		 {
			Toast.makeText(activity.getApplicationContext(), R.string.no_message, Toast.LENGTH_SHORT).show();
	
		 }
		else {

			// Reads the cityNames list from dataManager rather than activity.cities, so both lists must
			// hold the same cities in the same order.
			final String curCity = activity.dataManager.getCityNames()
					.get(refreshIndex);
			final List<DayWeather> weatherList = activity.dataManager
					.getForecastMap().get(curCity);
			// A city with no forecast entries stops here, so the branches below can read
			// weatherList.get(0) safely.
			if (weatherList == null || weatherList.size() == 0) {
				Toast.makeText(activity.getApplicationContext(),
						R.string.no_message, Toast.LENGTH_SHORT).show();
				return;
			}

			// 获取当前分享图片的个数
			this.itemCount = weatherList.size();

			// Page 0 and the last page are end pages that WeatherPageChangeListener bounces away
			// from, so city i is shown on page i + 1.
			final RelativeLayout curPageLayout = activity.pages.get(refreshIndex + 1);

			FrameLayout curDetail = (FrameLayout) curPageLayout
					.findViewById(R.id.linear_detail);
			LinearLayout curDays = (LinearLayout) curPageLayout
					.findViewById(R.id.days_weather);
			LinearLayout curOnedays = (LinearLayout) curPageLayout
					.findViewById(R.id.oneday_weather);

			TextView detailText0 = (TextView) curPageLayout
					.findViewById(R.id.text_wd);
			TextView detailText1 = (TextView) curPageLayout
					.findViewById(R.id.text_zwx);

			TextView day = (TextView) curPageLayout
					.findViewById(R.id.week);
			ImageView forecast_img = (ImageView) curPageLayout
					.findViewById(R.id.Forecastimg);
			
			
			// Every view lookup above runs before the switch for every id, so these layouts must
			// contain all of those ids.
			switch (view.getId()) {

			case R.id.oneday_weather:

				// The back flip passes -1 to animateFlip, while the day buttons pass their day
				// offset of 1, 2 or 3.
				activity.animateFlip(-1, curDetail, curDays, curOnedays);
				break;
			case R.id.firstday:
				dayCode = ForecastUtil.getDateCode(1);
				dayForecast = activity.getWeatherFieldsForDay(
						weatherList, dayCode);
				if (dayForecast != null) {
					// 选择的天气作为当天的天气
					day.setText("明天");
					// Field 5 chooses the large icon and leads the first detail line, followed by
					// fields 1 and 2, joined with a full-width comma.
					forecast_img.setImageResource(ForecastUtil.getSimpleWeatherIcon180(dayForecast[5]));
					detailText0.setText(dayForecast[5] + "，"
							+ dayForecast[1] + "，" + dayForecast[2]);
					
					// DataManager.weatherSourceId picks the second detail line. A value of 0 shows
					// fields 4 and 3, 1 or 2 shows field 3 alone, and any other value leaves the
					// text from the previous display.
					final int UpdateCount = DataManager.weatherSourceId;
					
					if (UpdateCount == 0) {
						detailText1.setText(dayForecast[4]+"，"+dayForecast[3]);
					}else if (UpdateCount == 1) {
					    detailText1.setText(dayForecast[3]);
					} else if (UpdateCount == 2) {
						detailText1.setText(dayForecast[3]);
					}
					activity.animateFlip(1, curDetail, curDays,curOnedays);
				} else {
					Toast.makeText(activity.getApplicationContext(),
							activity.getString(R.string.nomessage),
							Toast.LENGTH_SHORT).show();
				}

				break;
			case R.id.sencondday:

				dayCode = ForecastUtil.getDateCode(2);
				dayForecast = activity.getWeatherFieldsForDay(
						weatherList, dayCode);
				if (dayForecast != null) {
					// 选择的天气作为当天的天气
					forecast_img.setImageResource(ForecastUtil.getSimpleWeatherIcon180(dayForecast[5]));
					detailText0.setText(dayForecast[5] + "，"
							+ dayForecast[1] + "，" + dayForecast[2]);

					final int UpdateCount = DataManager.weatherSourceId;
					
					if (UpdateCount == 0) {
						detailText1.setText(dayForecast[4]+"，"+dayForecast[3]);
					} else if (UpdateCount == 1) {
					    detailText1.setText(dayForecast[3]);
					} else if (UpdateCount == 2) {
						detailText1.setText(dayForecast[3]);
					}
					
					// The weekday label is "周" plus the third character of field 0, so field 0
					// must be at least three characters long. For example, a field 0 of "xyz"
					// gives "周z".
					day.setText("周"+dayForecast[0].substring(2, 3));
					activity.animateFlip(2, curDetail, curDays, curOnedays);
				} else {
					Toast.makeText(activity.getApplicationContext(),
							activity.getString(R.string.nomessage),
							Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.thirdday:
				dayCode = ForecastUtil.getDateCode(3);
				dayForecast = activity.getWeatherFieldsForDay(
						weatherList, dayCode);
				if (dayForecast != null) {
					// 选择的天气作为当天的天气
					forecast_img.setImageResource(ForecastUtil.getSimpleWeatherIcon180(dayForecast[5]));
					detailText0.setText(dayForecast[5] + "，"
							+ dayForecast[1] + "，" + dayForecast[2]);
					
					final int UpdateCount = DataManager.weatherSourceId;
					
					if (UpdateCount == 0) {
						detailText1.setText(dayForecast[4]+"，"+dayForecast[3]);
					} else if (UpdateCount == 1) {
					    detailText1.setText(dayForecast[3]);
					} else if (UpdateCount == 2) {
						detailText1.setText(dayForecast[3]);
					}
					day.setText("周"+dayForecast[0].substring(2, 3));
					// The third day uses the same field layout as the second and differs only in
					// its day offset and flip index.
					activity.animateFlip(3, curDetail, curDays, curOnedays);
				} else {
					Toast.makeText(activity.getApplicationContext(),
							activity.getString(R.string.nomessage),
							Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.SMSShare:

				final String notify = activity
						.getString(R.string.suningnotify);
				final String nomessage = activity
						.getString(R.string.nosharemessge);
				// Each path below ends by assigning shareText before shareBySms, so an earlier
				// click's text is never sent again.
				if (itemCount > 0) {
					final StringBuilder shareBuilder = new StringBuilder("");

					// Recomputed from the same list, so this equals the value set before the
					// switch.
					this.itemCount = weatherList.size();
					// A five-entry list shares entries 1, 2 and 3 and never looks at today. This
					// path takes the city name from entry 1 itself, while the other path uses
					// curCity.
					if (itemCount == 5) {

						shareBuilder.append(notify);

						// Only the first shared day puts the city and the weekday, separated by "，", in
						// front of its temperature range.
						shareBuilder
								.append(new StringBuilder()
										.append(weatherList.get(1).getCityName())
										.append("，")
										.append(weatherList.get(1).getWeekday())
										.toString());
						shareBuilder.append(new StringBuilder().append(
								weatherList.get(1).getMinTemp()).append("~")
								.append(weatherList.get(1).getMaxTemp())
								.append("℃").append("，")
								.append(weatherList.get(1).getDayCondition())
								.append("，")
								.append(weatherList.get(1).getDayWindDirection())
								.append("风")
								.append(weatherList.get(1).getDayWindPower())
								.append("级").append("；").toString());

						// Later days begin with the weekday directly. Every day but the last ends
						// with "；".
						shareBuilder
								.append(new StringBuilder()
										.append(weatherList.get(2).getWeekday())
										.append(weatherList.get(2).getMinTemp())
										.append("~")
										.append(weatherList.get(2).getMaxTemp())
										.append("℃").append("，")
										.append(weatherList.get(2).getDayCondition())
										.append("，")
										.append(weatherList.get(2).getDayWindDirection())
										.append("风")
										.append(weatherList.get(2).getDayWindPower())
										.append("级").append("；").toString());

						shareBuilder
								.append(new StringBuilder()
										.append(weatherList.get(3).getWeekday())
										.append(weatherList.get(3).getMinTemp())
										.append("~")
										.append(weatherList.get(3).getMaxTemp())
										.append("℃").append("，")
										.append(weatherList.get(3).getDayCondition())
										.append("，")
										.append(weatherList.get(3).getDayWindDirection())
										.append("风")
										.append(weatherList.get(3).getDayWindPower())
										.append("级").toString());

						// Closes with "。", two spaces and shareTime.
						shareBuilder.append("。" + "  " + shareTime);
						// toString() copies the builder's contents, so clearing the builder
						// afterwards leaves shareText intact.
						this.shareText = shareBuilder.toString();
						shareBuilder.setLength(0);

					} else {

						shareBuilder.append(notify);
						shareBuilder.append(new StringBuilder().append(curCity)
								.append("，").toString());
						// When entry 0's getDateCode() equals today's yyyyMMdd code, sharing
						// starts at index 0.
						if (today == weatherList.get(0).getDateCode()) {// 今天

							final int size = weatherList.size();
							if (size > 0) {
								// At most three entries, indices 0 to 2, are shared. "；" goes
								// between entries but not after index 2 or after the list's last
								// entry. For example, size 2 gives "A；B" and size 4 gives "A；B；C".
								for (int i = 0; i < size; i++) {
									if (i == 3) {
										break;
									}
									shareBuilder
											.append(new StringBuilder(
													String.valueOf(weatherList.get(i)
															.getWeekday()))
													.append(weatherList.get(i)
															.getMinTemp())
													.append("~")
													.append(weatherList.get(i)
															.getMaxTemp())
													.append("℃")
													.append("，")
													.append(weatherList.get(i)
															.getDayCondition())
													.append("，")
													.append(weatherList.get(i)
															.getDayWindDirection())
													.append("风")
													.append(weatherList.get(i)
															.getDayWindPower())
													.append("级").toString());

									if (i == size - 1 || i == 2) {
										continue;
									}
									shareBuilder.append("；");
								}
								shareBuilder.append("。" + "  " + shareTime);
								this.shareText = shareBuilder.toString();
								shareBuilder.setLength(0);
							} else {
								this.shareText = nomessage;
							}

						} else {
							// 列表从今天之前开始时跳过第一项
							int start = 1;
							// Entry 0 is kept only when its date is after today. An earlier date
							// skips it.
							if (today < weatherList.get(0).getDateCode()) {
								start = 0;
							}
							final int size = weatherList.size();
							// With a single entry that is skipped (size 1, start 1), nothing is
							// left to share and the nomessage text is sent instead. A four-entry
							// list starting before today shares entries 1, 2 and 3.
							if (size > start) {
								for (int i = start; i < size; i++) {
									if (i == start + 3) {
										break;
									}
									shareBuilder
											.append(new StringBuilder(
													String.valueOf(weatherList.get(i)
															.getWeekday()))
													.append(weatherList.get(i)
															.getMinTemp())
													.append("~")
													.append(weatherList.get(i)
															.getMaxTemp())
													.append("℃")
													.append("，")
													.append(weatherList.get(i)
															.getDayCondition())
													.append("，")
													.append(weatherList.get(i)
															.getDayWindDirection())
													.append("风")
													.append(weatherList.get(i)
															.getDayWindPower())
													.append("级").toString());

									// This uses the same separator rule shifted by start, so no
									// "；" follows the third shared entry (start + 2) or the final
									// list entry.
									if (i == start + 2 || i == size - 1) {
										continue;
									}
									shareBuilder.append("；");
								}
								shareBuilder.append("。" + "  " + shareTime);
								this.shareText = shareBuilder.toString();
								shareBuilder.setLength(0);
							} else {
								this.shareText = nomessage;
							}

						}

					}
				} else {
					this.shareText = nomessage;
				}

				// The text goes to the activity, which performs the actual SMS sharing.
				activity.shareBySms(shareText);
				break;
			}

		}
	
	}

}
