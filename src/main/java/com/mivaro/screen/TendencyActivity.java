/*
 * Shows the trend forecast tab: a pager of per-city temperature pages under a header with the
 * shown city's name and update time, and buttons to manage cities, update a city and share by SMS.
 * All data comes from the DataManager singleton: city names, the forecast map of name to a List of
 * DayWeather, flags keyed by name plus "PUBFLAG", update times and states, and the refresh index
 * that picks the shown city. onResume re-reads these and rebuilds pageViews with a blank View at
 * each end, so city i sits on page i + 1.
 */
package com.mivaro.screen;

import android.app.ActivityGroup;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.mivaro.extras.ExViewPager;
import com.mivaro.weather.forecast.DataManager;
import com.mivaro.weather.forecast.DayWeather;
import com.mivaro.util.ForecastUtil;
import com.mivaro.util.NetworkState;
import com.mivaro.weather.R;
import com.mivaro.weather.SN_PhoneWeatherActivity;
import com.mivaro.weather.function.TemperatureView;
import com.mivaro.weather.parser.WeatherFetcher;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 趋势预报界面
 * 
 */
public class TendencyActivity extends ActivityGroup implements View.OnClickListener {
	private ImageButton cityButton;
	/**
	 * Update button; showCity (when no update is marked) and onResume (when there are no cities)
	 * cancel rotateAnimation and clear it from this view.
	 */
	ImageView updateImage;
	private ImageButton addCityButton;
	private ImageButton shareButton;

	TextView cityNameText;

	TextView updateTimeText;
	WeatherFetcher cityDataHelper;
	/**
	 * Forecast map from DataManager, city name to a raw List of DayWeather; it is fetched again in
	 * loadCityData, refreshCityPage, showCity and onResume.
	 */
	Map weatherData;

	Handler handler = null;
	Runnable refreshRunnable = new CityFlagUpdater(this);
	private TendencyUpdateReceiver updateReceiver = null;
	/**
	 * Host activity taken from SN_PhoneWeatherActivity.activityInstance in initViews and nulled in
	 * onDestroy; onResume and showCity call it directly, so it must be set before this tab starts.
	 */
	static SN_PhoneWeatherActivity weatherActivity;

	List<String> cityNames;
	/**
	 * Flag last read for some city; -1 blanks that city's page and update time.
	 */
	int publishFlag;
	/**
	 * Keyed by city name plus "PUBFLAG"; a missing key means no flag yet.
	 */
	Map<String, Integer> publishFlags;

	ExViewPager viewPager;
	/**
	 * Pager pages, handed to the adapter by loadCityData and refilled in place by onResume: a
	 * blank View, one page per city, then another blank View.
	 */
	List pageViews;
	private CityPagerAdapter pagerAdapter;
	private TendencyPageListener pageChangeListener;
	View placeholderView;

	/**
	 * Index of the shown city in cityNames, taken from the DataManager refresh index; its page is
	 * currentIndex + 1, and it may be -1.
	 */
	int currentIndex;
	private NetworkState networkChecker;

	Animation rotateAnimation;

	/**
	 * Condition text last passed to updateWeatherBg; it keeps its old value when no forecast entry
	 * is for today.
	 */
	String weatherInfo = null;

	/**
	 * Static link to the latest instance, set in initViews and again on every onResume.
	 */
	public static TendencyActivity current;

	String selectedCity;

	/**
	 * 初始化成员变量
	 */
	private void initViews() {
		setCurrent(this);
		weatherActivity = SN_PhoneWeatherActivity.activityInstance;
		pageChangeListener = new TendencyPageListener(this);
		cityDataHelper = new WeatherFetcher(this);
		networkChecker = new NetworkState(getApplicationContext());
		handler = new Handler();
		cityNameText = (TextView) findViewById(R.id.tab2CityName);
		cityButton = (ImageButton) findViewById(R.id.get_in_city_ten);
		cityButton.setOnClickListener(this);
		updateTimeText = (TextView) findViewById(R.id.trendtime);

		// Linear interpolation keeps the spin at a steady speed rather than easing in and out on
		// each turn.
		rotateAnimation = AnimationUtils.loadAnimation(this,
				R.anim.rotateupdateimage);
		LinearInterpolator lir = new LinearInterpolator();
		rotateAnimation.setInterpolator(lir);

		addCityButton = (ImageButton) findViewById(R.id.addcitybto);
		updateImage = (ImageView) findViewById(R.id.update);
		shareButton = (ImageButton) findViewById(R.id.SMSShare);
		shareButton.setOnClickListener(this);
		addCityButton.setOnClickListener(this);
		updateImage.setOnClickListener(this);
		// 获取刷新的城市
		currentIndex = DataManager.getInstance().getRefreshIndex();
	}

	/**
	 * 初始化城市列表
	 */
	private void initCityList() {
		// Must run before loadCityData, which hands this same list to the adapter; onResume then
		// fills it in place.
		pageViews = new ArrayList();
	}

	/**
	 * 加载城市数据
	 */
	private void loadCityData() {
		DataManager dm = DataManager.getInstance();
		weatherData = dm.getForecastMap();
		cityNames = dm.getCityNames();
		publishFlags = dm.getPublishFlagMap();
		viewPager = (ExViewPager) findViewById(R.id.wenduviewpager);
		viewPager.setOnPageChangeListener(pageChangeListener);
		pagerAdapter = new CityPagerAdapter(pageViews);
		viewPager.setAdapter(pagerAdapter);
		// 设置页签标题; a refresh index outside the list (-1 when a widget's city is no longer
		// listed) names no city either
		if (cityNames == null || cityNames.size() == 0 || currentIndex < 0
				|| currentIndex >= cityNames.size()) {
			cityNameText.setText("");
			updateTimeText.setText("");
		} else {
			String cityName = cityNames.get(currentIndex);
			// Names longer than 7 characters keep 6 and get "...", so a 10-character name shows as
			// 9 characters, and a 7-character name is shown whole.
			if (cityName.length() > 7) {
				cityName = cityName.substring(0, 6) + "...";
			}
			cityNameText.setText(cityName);
			// With no flag yet, the name set above is cleared again and both header fields end
			// empty.
			if (publishFlags
					.get(cityNames.get(currentIndex) + "PUBFLAG") == null) {
				cityNameText.setText("");
				updateTimeText.setText("");
			} else {
				publishFlag = publishFlags.get(cityNames.get(
						currentIndex)
						+ "PUBFLAG");
				if (publishFlag == -1) {
					updateTimeText.setText("");
				} else {
					String updateTime = dm.getUpdateTimeMap().get(
							cityNames.get(currentIndex));
					updateTime = formatUpdateTime(updateTime);
					updateTimeText.setText(updateTime);
				}
			}
		}
	}

	/**
	 * 格式化更新时间显示
	 */
	public static String formatUpdateTime(final String updateTime) {
		// Null passes through as null, which callers hand straight to setText.
		if (updateTime == null) {
			return null;
		}
		// Reads fixed character ranges: 0–10 as the date passed with the current time to
		// daysBetween, 5–10 as the month-day text for getDayLabel, 11–16 as the clock time, so a
		// string shorter than 16 characters throws. The result is the day label, a space, the
		// clock time and "更新".
		final String updateDate = updateTime.substring(0, 10);
		final String updateDateString = updateTime.substring(5, 10);
		final String updateTimeString = updateTime.substring(11, 16);
		final String daysAgo = ForecastUtil.getDayLabel(ForecastUtil
				.daysBetween(updateDate, ForecastUtil.formatCurrentTime(true),
						0), updateDateString);
		return daysAgo + " " + updateTimeString + "更新";
	}

	private void sendSms(String content) {
		// An smsto: URI with no number opens a messaging app with the body filled in and the
		// recipient left empty.
		Uri smsToUri = Uri.parse("smsto:");
		Intent smsIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
		smsIntent.putExtra("sms_body", content);
		try {
			startActivity(smsIntent);
		} catch (ActivityNotFoundException e) {
			// 没有可处理短信的应用时忽略
		}
	}

	private void updateCity(String cityName) {
		// The no-network toast appears only when wifi is off and no network is available;
		// otherwise the update goes ahead.
		boolean isNetWorkConnected = networkChecker.isNetworkAvailable();
		if (!networkChecker.isWifiEnabled() && !isNetWorkConnected) {
			Toast.makeText(getApplicationContext(), R.string.no_network,
					Toast.LENGTH_SHORT).show();
		} else {
			// State -1 marks a city as updating. It is set before the broadcast and the thread
			// start, so a second tap during the update gets is_updating instead of starting
			// another thread. This activity's own receiver also listens for ACTION_UPDATING.
			if (DataManager.getInstance().getCityUpdateStates().get(cityName) != null
					&& DataManager.getInstance().getCityUpdateStates()
							.get(cityName).intValue() == -1) {
				Toast.makeText(getApplicationContext(), R.string.is_updating,
						Toast.LENGTH_SHORT).show();
			} else {
				DataManager.getInstance().getCityUpdateStates().put(cityName,
						Integer.valueOf(-1));
				sendBroadcast(new Intent("com.mivaro.weather.ACTION_UPDATING"));
				new CityWeatherThread(this, cityName).start();
			}
		}
	}

	private void setCurrent(TendencyActivity current) {
		// current is static, so this instance method sets it for the whole class.
		this.current = current;
	}

	/**
	 * 刷新城市
	 */
	public void refreshCityPage(String cityName) {
		int index = cityNames.indexOf(cityName);
		DataManager dm = DataManager.getInstance();
		weatherData = dm.getForecastMap();
		// The test index < pageViews.size() - 2 keeps page index + 1 among the city pages. With 3
		// cities there are 5 pages and only indexes 0 to 2 pass; with no pages built, every index
		// fails.
		if (index != -1 && index < cityNames.size()
				&& index < pageViews.size() - 2) {
			TemperatureView city = new TemperatureView(this,
					(List) weatherData.get(cityName));
			// Offset by 1 for the leading blank page.
			pageViews.set(index + 1, city);
			// The same removeAllViews then notifyDataSetChanged pair ends onResume after pageViews
			// changes.
			viewPager.removeAllViews();
			viewPager.getAdapter().notifyDataSetChanged();

			// The header and background change only when the refreshed city is the one shown.
			if (currentIndex == index) {
				String displayName = cityName;
				if (displayName.length() > 7) {
					displayName = displayName.substring(0, 6) + "...";
				}
				cityNameText.setText(displayName);
				String updateTime = dm.getUpdateTimeMap().get(cityNames.get(currentIndex));
				updateTime = formatUpdateTime(updateTime);
				updateTimeText.setText(updateTime);
				// The last entry whose getDateCode() equals today's date code wins; if none
				// matches, weatherInfo keeps its previous value. Daytime uses getDayCondition(),
				// otherwise getNightCondition().
				for (int i = 0; i < ((List) weatherData.get(cityName)).size(); i++) {
					if (((DayWeather) ((List) weatherData.get(cityName)).get(i))
							.getDateCode() == ForecastUtil.getTodayDateCode()) {
						weatherInfo = (ForecastUtil.isDaytime() ? ((DayWeather) ((List) weatherData
								.get(cityName)).get(i)).getDayCondition()
								: ((DayWeather) ((List) weatherData
										.get(cityName)).get(i)).getNightCondition());
					}
				}
				weatherActivity.updateWeatherBg(weatherInfo, true);
			}
		}
	}

	/**
	 * 展示城市
	 */
	public void showCity(String cityName) {
		// Updates the header and background for cityName and reads the refresh index into
		// currentIndex again. weatherData must hold a list for cityName, since the loop below
		// reads it.
		DataManager dm = DataManager.getInstance();
		weatherData = dm.getForecastMap();
		currentIndex = dm.getRefreshIndex();
		String displayName = cityName;
		if (displayName.length() > 7) {
			displayName = displayName.substring(0, 6) + "...";
		}
		cityNameText.setText(displayName);
		// The updating test looks at the refresh-index city, not at cityName. While that city is
		// marked -1 the time shows the updating string and the spin is left running; otherwise the
		// update time is shown and the spin stopped.
		if (dm.getRefreshIndex() < cityNames.size()
				&& dm.getCityUpdateStates().get(cityNames.get(dm.getRefreshIndex())) != null
				&& dm.getCityUpdateStates().get(
						cityNames.get(dm.getRefreshIndex())).intValue() == -1) {
			updateTimeText.setText(R.string.updating);
		} else {
			String updateTime = dm.getUpdateTimeMap().get(cityName);
			updateTime = formatUpdateTime(updateTime);
			updateTimeText.setText(updateTime);
			rotateAnimation.cancel();
			updateImage.clearAnimation();
		}
		// Same today-entry scan as in refreshCityPage.
		for (int i = 0; i < ((List) weatherData.get(cityName)).size(); i++) {
			if (((DayWeather) ((List) weatherData.get(cityName)).get(i))
					.getDateCode() == ForecastUtil.getTodayDateCode()) {
				weatherInfo = (ForecastUtil.isDaytime() ? ((DayWeather) ((List) weatherData
						.get(cityName)).get(i)).getDayCondition() : ((DayWeather) ((List) weatherData
						.get(cityName)).get(i)).getNightCondition());
			}
		}
		weatherActivity.updateWeatherBg(weatherInfo, true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both the add button and the city button open CityManagerActivity after setting the
		// host's transitionType to 0; onResume sets it back to 2.
		case R.id.addcitybto:
			weatherActivity.transitionType = 0;
			Intent intent = new Intent();
			intent.setClass(this, CityManagerActivity.class);
			startActivity(intent);
			break;
		case R.id.get_in_city_ten:
			weatherActivity.transitionType = 0;
			Intent intentCity = new Intent();
			intentCity.setClass(this, CityManagerActivity.class);
			startActivity(intentCity);
			break;
		case R.id.update:
			// With no cities, a toast asks for one instead.
			if (cityNames != null && cityNames.size() != 0) {
				// An index outside the list names no city, so the tap is ignored, as on the home tab.
				if (currentIndex >= 0 && currentIndex < cityNames.size())
					updateCity(cityNames.get(currentIndex));
			} else {
				Toast.makeText(this, R.string.add_city, Toast.LENGTH_SHORT)
						.show();
			}
			break;
		case R.id.SMSShare:
			// 获取刷新的城市
			currentIndex = DataManager.getInstance().getRefreshIndex();
			// shareTime ends the message, and todayDateCode picks the first entry to send when the
			// list does not have 5 entries.
			String shareTime = ForecastUtil.formatCurrentTime(false);
			int todayDateCode = ForecastUtil.getTodayDateCode();
			// The share is refused when there are no cities, when the refresh index names none,
			// or when the current city's list is missing or empty, so the branches below can read
			// entry 0.
			if (cityNames == null || cityNames.size() == 0
					|| currentIndex < 0 || currentIndex >= cityNames.size()
					|| weatherData.get(cityNames.get(currentIndex)) == null
					|| ((List) weatherData.get(cityNames.get(currentIndex)))
							.size() == 0) {
				Toast.makeText(getApplicationContext(), R.string.no_message,
						Toast.LENGTH_SHORT).show();
			} else {
				int weatherwarnsize = ((List) weatherData.get(cityNames
						.get(currentIndex))).size();
				String cityName = cityNames.get(currentIndex);
				String belowMessge = getString(R.string.suningnotify);
				// messageSMS starts as the no-share text and is replaced only when a branch below
				// builds a message, so that text is sent when no entry qualifies.
				String messageSMS = getString(R.string.nosharemessge);
				if (weatherwarnsize > 0) {
					StringBuilder messageBelowOne = new StringBuilder("");
					int totaldays = ((List) weatherData.get(cityNames
							.get(currentIndex))).size();
					// With exactly 5 entries, entries 1, 2 and 3 are sent and entry 0 is skipped.
					// The first part also carries getCityName() and getWeekday(), and no city name
					// is added.
					if (totaldays == 5) {
						// belowMessge leads, and each entry gives weekday, min~max ℃, day
						// condition, wind direction plus "风" and power plus "级".
						messageBelowOne.append(belowMessge);
						messageBelowOne.append(((DayWeather) ((List) weatherData
								.get(cityNames.get(currentIndex))).get(1))
								.getCityName()
								+ "，"
								+ ((DayWeather) ((List) weatherData
										.get(cityNames.get(currentIndex)))
										.get(1)).getWeekday());
						messageBelowOne
								.append(((DayWeather) ((List) weatherData
										.get(cityNames.get(currentIndex))).get(1))
										.getMinTemp()
										+ "~"
										+ ((DayWeather) ((List) weatherData
												.get(cityNames
														.get(currentIndex))).get(1))
												.getMaxTemp()
										+ "℃，"
										+ ((DayWeather) ((List) weatherData
												.get(cityNames.get(currentIndex)))
												.get(1)).getDayCondition()
										+ "，"
										+ ((DayWeather) ((List) weatherData
												.get(cityNames.get(currentIndex)))
												.get(1)).getDayWindDirection()
										+ "风"
										+ ((DayWeather) ((List) weatherData
												.get(cityNames.get(currentIndex)))
												.get(1)).getDayWindPower() + "级；");
						messageBelowOne.append(((DayWeather) ((List) weatherData
								.get(cityNames.get(currentIndex))).get(2))
								.getWeekday()
								+ "")
								.append(((DayWeather) ((List) weatherData
										.get(cityNames.get(currentIndex))).get(2))
										.getMinTemp())
								.append("~")
								.append(((DayWeather) ((List) weatherData
										.get(cityNames.get(currentIndex))).get(2))
										.getMaxTemp())
								.append("℃")
								.append("，")
								.append(((DayWeather) ((List) weatherData
										.get(cityNames.get(currentIndex))).get(2))
										.getDayCondition())
								.append("，")
								.append(((DayWeather) ((List) weatherData
										.get(cityNames.get(currentIndex))).get(2))
										.getDayWindDirection())
								.append("风")
								.append(((DayWeather) ((List) weatherData
										.get(cityNames.get(currentIndex))).get(2))
										.getDayWindPower()).append("级").append("；");
						messageBelowOne.append(((DayWeather) ((List) weatherData
								.get(cityNames.get(currentIndex))).get(3))
								.getWeekday()
								+ "")
								.append(((DayWeather) ((List) weatherData
										.get(cityNames.get(currentIndex))).get(3))
										.getMinTemp())
								.append("~")
								.append(((DayWeather) ((List) weatherData
										.get(cityNames.get(currentIndex))).get(3))
										.getMaxTemp())
								.append("℃")
								.append("，")
								.append(((DayWeather) ((List) weatherData
										.get(cityNames.get(currentIndex))).get(3))
										.getDayCondition())
								.append("，")
								.append(((DayWeather) ((List) weatherData
										.get(cityNames.get(currentIndex))).get(3))
										.getDayWindDirection())
								.append("风")
								.append(((DayWeather) ((List) weatherData
										.get(cityNames.get(currentIndex))).get(3))
										.getDayWindPower()).append("级");
						// Entries are joined by "；" and the message closes with "。", two spaces
						// and shareTime.
						messageBelowOne.append("。  " + shareTime);
						messageSMS = messageBelowOne.toString();
						messageBelowOne.setLength(0);
					} else {
						// With other than 5 entries the city name leads, followed by at most 3
						// entries.
						messageBelowOne.append(belowMessge);
						messageBelowOne.append(cityName + "，");
						// When the first entry is today, entries 0 to 2 are sent.
						if (todayDateCode == ((DayWeather) ((List) weatherData
								.get(cityNames.get(currentIndex))).get(0))
								.getDateCode()) {
							int size = ((List) weatherData.get(cityNames
									.get(currentIndex))).size();
							if (size > 0) {
								for (int i = 0; i < size; i++) {
									if (i == 3) {
										// 3天之后(包括3天)数据不显示
										break;
									}
									messageBelowOne
											.append(((DayWeather) ((List) weatherData
													.get(cityNames
															.get(currentIndex)))
													.get(i)).getWeekday()
													+ "")
											.append(((DayWeather) ((List) weatherData
													.get(cityNames
															.get(currentIndex)))
													.get(i)).getMinTemp())
											.append("~")
											.append(((DayWeather) ((List) weatherData
													.get(cityNames
															.get(currentIndex)))
													.get(i)).getMaxTemp())
											.append("℃")
											.append("，")
											.append(((DayWeather) ((List) weatherData
													.get(cityNames
															.get(currentIndex)))
													.get(i)).getDayCondition())
											.append("，")
											.append(((DayWeather) ((List) weatherData
													.get(cityNames
															.get(currentIndex)))
													.get(i)).getDayWindDirection())
											.append("风")
											.append(((DayWeather) ((List) weatherData
													.get(cityNames
															.get(currentIndex)))
													.get(i)).getDayWindPower())
											.append("级");
									// The separator follows each entry except the third and the
									// last: with 2 entries the text is entry 0, "；", entry 1.
									if (i != 2 && i != size - 1) {
										messageBelowOne.append("；");
									}
								}
								messageBelowOne.append("。  " + shareTime);
								messageSMS = messageBelowOne.toString();
								messageBelowOne.setLength(0);
							}
						} else {
							// The first entry is not today. If today's code is higher, sending
							// starts at entry 1; if lower, at entry 0; either way at most 3
							// entries follow.
							int beginint = 1;
							if (todayDateCode < ((DayWeather) ((List) weatherData
									.get(cityNames.get(currentIndex))).get(0))
									.getDateCode()) {
								beginint = 0;
							}
							int size = ((List) weatherData.get(cityNames
									.get(currentIndex))).size();
							// With a single entry and beginint 1 this test fails, and the no-share
							// text is sent.
							if (size > beginint) {
								for (int i = beginint; i < size; i++) {
									if (i == beginint + 3) {
										// 3天之后(包括3天)数据不显示
										break;
									}
									messageBelowOne
											.append(((DayWeather) ((List) weatherData
													.get(cityNames
															.get(currentIndex)))
													.get(i)).getWeekday()
													+ "")
											.append(((DayWeather) ((List) weatherData
													.get(cityNames
															.get(currentIndex)))
													.get(i)).getMinTemp())
											.append("~")
											.append(((DayWeather) ((List) weatherData
													.get(cityNames
															.get(currentIndex)))
													.get(i)).getMaxTemp())
											.append("℃")
											.append("，")
											.append(((DayWeather) ((List) weatherData
													.get(cityNames
															.get(currentIndex)))
													.get(i)).getDayCondition())
											.append("，")
											.append(((DayWeather) ((List) weatherData
													.get(cityNames
															.get(currentIndex)))
													.get(i)).getDayWindDirection())
											.append("风")
											.append(((DayWeather) ((List) weatherData
													.get(cityNames
															.get(currentIndex)))
													.get(i)).getDayWindPower())
											.append("级");
									// Same separator rule, counted from beginint: with beginint 1,
									// entry 3 gets none.
									if (i != beginint + 2 && i != size - 1) {
										messageBelowOne.append("；");
									}
								}
								messageBelowOne.append("。  " + shareTime);
								messageSMS = messageBelowOne.toString();
								messageBelowOne.setLength(0);
							}
						}
					}
				}

				// Reached on every share that is not refused, so some text always goes to the
				// messaging app.
				sendSms(messageSMS);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_trend);
		// Order matters: initViews creates the listener and header views that loadCityData uses,
		// and initCityList creates the list that loadCityData gives to the adapter.
		initViews();
		initCityList();
		loadCityData();
		// The receiver hears the single-city and service finish and fail actions, plus the
		// updating signal that updateCity sends.
		IntentFilter filter = new IntentFilter();
		filter
				.addAction("com.mivaro.CityManager.UPDATE_ONE_FINISH");
		filter.addAction("com.mivaro.CityManager.UPDATE_ONE_FAIL");
		filter
				.addAction("com.mivaro.weather.ACTION_SERVICE_UPDATE_SUCESS");
		filter.addAction("com.mivaro.weather.ACTION_SERVICE_UPDATE_FAIL");
		filter.addAction("com.mivaro.weather.ACTION_UPDATING");
		updateReceiver = new TendencyUpdateReceiver(this);
		registerReceiver(updateReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null check and reset keep the receiver from being unregistered twice.
		if (updateReceiver != null) {
			unregisterReceiver(updateReceiver);
			updateReceiver = null;
		}
		if (pageViews != null) {
			pageViews.clear();
			pageViews = null;
		}
		// Clears the static host link set in initViews.
		weatherActivity = null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false for every key without calling the superclass, so this activity handles no
		// key itself.
		return false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 百度统计 页面暂停
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this); // 百度统计 设置页面已开始
		// The host's transitionType goes back to 2 here, after onClick set it to 0 for the city
		// manager.
		weatherActivity.transitionType = 2;
		CityManagerActivity.setInForeground(false);
		DataManager dm = DataManager.getInstance();
		// Every resume reads all DataManager data again, so changes made on other screens show
		// here.
		currentIndex = dm.getRefreshIndex();
		cityNames = dm.getCityNames();
		publishFlags = dm.getPublishFlagMap();
		weatherData = dm.getForecastMap();
		pageViews.clear();
		// With no cities no page is built, not even the blanks, and the header shows the nocity
		// text.
		if (cityNames == null || cityNames.size() == 0) {
			weatherInfo = null;
			weatherActivity.updateWeatherBg(weatherInfo, false);
			updateTimeText.setText("");
			cityNameText.setText(R.string.nocity);
			rotateAnimation.cancel();
			updateImage.clearAnimation();
		} else {
			View decoyPage1 = new View(this);
			pageViews.add(decoyPage1);
			for (int i = 0; i < cityNames.size(); i++) {
				// A city with no flag entry yet gets a blank View too, and the rebuild goes on.
				if (publishFlags.get(cityNames.get(i)
						+ "PUBFLAG") == null) {
					pageViews.add(new View(this));
					continue;
				}
				publishFlag = publishFlags.get(cityNames
						.get(i)
						+ "PUBFLAG");
				// A -1 flag gets a blank page; otherwise a TemperatureView is built over that
				// city's forecast list.
				if (publishFlag == -1) {
					View city = new View(this);
					pageViews.add(city);
				} else {
					TemperatureView city = new TemperatureView(this,
							(List) weatherData.get(cityNames
									.get(i).toString()));
					pageViews.add(city);
				}
			}
			View decoyPage2 = new View(this);
			pageViews.add(decoyPage2);
		}
		// A -1 index leaves the header as set above.
		if (currentIndex != -1 && cityNames != null && cityNames.size() != 0) {
			publishFlag = publishFlags.get(cityNames.get(currentIndex) + "PUBFLAG") == null ? -1
					: publishFlags.get(cityNames.get(currentIndex) + "PUBFLAG");
			// With a -1 flag (or none yet) only the truncated name is shown; the time and
			// background are cleared.
			if (publishFlag == -1) {
				String cityName = cityNames
						.get(currentIndex);
				if (cityName.length() > 7) {
					cityName = cityName.substring(0, 6) + "...";
				}
				cityNameText.setText(cityName);
				updateTimeText.setText("");
				weatherInfo = null;
				weatherActivity.updateWeatherBg(weatherInfo, false);
			} else {
				showCity(cityNames.get(currentIndex));
			}
		}
		// The page for currentIndex is currentIndex + 1, so an index of -1 lands on page 0, the
		// leading blank.
		viewPager.setCurrentItem(currentIndex + 1, false);
		viewPager.removeAllViews();
		viewPager.getAdapter().notifyDataSetChanged();
		// Set again so current names this instance after each resume.
		setCurrent(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

}
