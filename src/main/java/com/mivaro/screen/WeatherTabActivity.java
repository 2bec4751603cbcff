/*
 * Shows a swipeable pager of weather pages, one per saved city, with an empty page before and
 * after the city pages so that city i sits at page i + 1. On each resume the page list is rebuilt
 * from DataManager's city names. addPages inflates each city's page, setupPage sizes it for the
 * screen and wires its click listeners, and updatePageForCity fills it from the forecast, pm and
 * update-time maps. getForecastList trims stored forecasts to today onward, and getDateKey
 * supplies the yyyyMMdd keys that every day match relies on. A broadcast receiver registered in
 * onCreate and removed in onDestroy, along with the static activeInstance, exposes this screen
 * while it is alive.
 */
package com.mivaro.screen;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.mivaro.extras.ExViewPager;
import com.mivaro.weather.forecast.DataManager;
import com.mivaro.weather.forecast.DayWeather;
import com.mivaro.weather.forecast.TextItem;
import com.mivaro.util.ForecastUtil;
import com.mivaro.util.LunarCalendar;
import com.mivaro.util.NetworkState;
import com.mivaro.weather.R;
import com.mivaro.weather.SN_PhoneWeatherActivity;
import com.mivaro.weather.function.FlipAnimation;
import com.mivaro.weather.parser.WeatherFetcher;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Keeps one page per city in pages, indexed one past the city's position in cities; the listeners,
 * handler and receiver it creates each receive this activity as their constructor argument.
 */
public class WeatherTabActivity extends Activity {

	/**
	 * Set to this in initViews and again at the end of onResume, and cleared in onDestroy.
	 */
	public static WeatherTabActivity activeInstance=null;
	private WeatherPagerAdapter pagerAdapter;
	ExViewPager viewPager;
	DataManager dataManager;
	private WeatherPageChangeListener pageChangeListener;
	Animation rotateAnimation;
	String cityName;
	List<String> cities;
	/**
	 * Passed to WeatherPagerAdapter in onCreate; onResume clears and refills this list and then
	 * calls notifyDataSetChanged. Order is empty page, city pages in cities order, empty page.
	 */
	List<RelativeLayout> pages;
	/**
	 * Taken from SN_PhoneWeatherActivity.activityInstance in initViews; onResume sets its
	 * transitionType and has it redraw the background from weatherText.
	 */
	static SN_PhoneWeatherActivity weatherActivity;
	NetworkState networkState;
	private LayoutInflater inflater;
	TextView cityNameView;
	TextView updateText;
	private int screenWidth, screenHeight;// 屏幕尺寸
	/**
	 * Written by updatePageForCity (day or night condition, or 晴 when the first forecast is not
	 * today) and read back in onResume from the visible page's textWeather.
	 */
	String weatherText=null;//->判断背景，下雨下雪特殊处理
	private ImageButton cityAddButton;//城市管理
	private WeatherTabReceiver updateReceiver = null;
	/**
	 * updatePageForCity consults it only when no update time is stored for the city; onResume
	 * resets it to 0 before rebuilding pages.
	 */
	int updateState=0;//0~未更新，1~更新失败
	/**
	 * When true, updatePageForCity puts the updating string on pubDate in place of any stored
	 * time.
	 */
	boolean updating=false;// 是否正在更新
	/**
	 * Matched with find(), so any condition text containing one of these words counts as snow.
	 */
	private static final Pattern snowPattern = Pattern.compile(
			"(雨夹雪|雪|阵雪|小雪|大雪|中雪)", Pattern.CASE_INSENSITIVE);
	private static final Pattern cloudyPattern = Pattern.compile(
			"(多云)", Pattern.CASE_INSENSITIVE);//->判断“多云”


	/**
	 * Returns 明天 for offset 1; otherwise 周 plus the single character at index 2 of date, so a
	 * weekday string such as 星期三 becomes 周三. date needs at least three characters, or substring
	 * throws.
	 */
	private String weekdayLabel(String date, int offsetDay) {
		if (offsetDay == 1) {
			return "明天";
		} else {
			String day = date.substring(2, 3);
			return "周" + day;
		}
	}

	/**
	 * Turns a yyyyMMdd integer code into MM/dd by cutting characters 4 to 6 and 6 to 8; a code
	 * with fewer than eight digits makes substring throw, which updatePageForCity's catch turns
	 * into false.
	 */
	private String formatDate(int date) {
		String dateString = String.valueOf(date);
		if (dateString != null)
			return dateString.substring(4, 6) + "/" + dateString.substring(6, 8);
		else
			return "";
	}

	/* Math round */
	public static String roundToInt(String temp) {
		// Rounds to zero decimals with HALF_UP, which rounds ties away from zero: 23.5 gives 24,
		// -2.5 gives -3, -2.4 gives -2. Non-numeric text throws NumberFormatException, and null
		// also throws.
		BigDecimal tempDecimal = new BigDecimal(temp);
		tempDecimal = tempDecimal.setScale(0, BigDecimal.ROUND_HALF_UP);
		return tempDecimal.toString();
	}

	/**
	 * Must run after setContentView because every findViewById here targets that layout. It loads
	 * the city list, positions the update label and attaches listeners; pages starts empty and is
	 * filled by onResume.
	 */
	private void initViews() {
		weatherActivity=SN_PhoneWeatherActivity.activityInstance;
		setActiveInstance(this);
		networkState = new NetworkState(this.getApplicationContext());
		dataManager = DataManager.getInstance();
		cities = dataManager.getCityNames();
		inflater = getLayoutInflater();//填充器
		weatherService = new WeatherFetcher(this);
		viewPager = (ExViewPager) findViewById(R.id.tianqiPager);
		updateText=(TextView)findViewById(R.id.ind_update);
		pages = new ArrayList();
		// Loaded once and reused for the update spinner; the linear interpolator gives it constant
		// rotation speed.
		rotateAnimation =  AnimationUtils.loadAnimation(this,R.anim.rotateupdateimage);
		LinearInterpolator lin = new LinearInterpolator();   
		rotateAnimation.setInterpolator(lin); 
		screenWidth=ForecastUtil.getScreenWidth();
		screenHeight=ForecastUtil.getScreenHeight();
		FrameLayout.LayoutParams lParams_p = (FrameLayout.LayoutParams)updateText.getLayoutParams();
		// Lifts the update label by a ninth of the screen height plus 5 pixels; a 1920-pixel-high
		// screen gives 213 + 5 = 218.
		lParams_p.bottomMargin =screenHeight/9+5;
		updateText.setLayoutParams(lParams_p);
		android.view.View.OnClickListener forecastClickListener = new ForecastClickListener(
				this);
		ImageButton shareBtn = (ImageButton) findViewById(R.id.SMSShare);
		ImageButton sn_btn_add_city = (ImageButton) findViewById(R.id.cityadd1);
		ImageView updateImageButton=(ImageView) findViewById(R.id.update);
		shareBtn.setOnClickListener(forecastClickListener);
		// The add-city button, the update image and cityAddButton each get their own
		// WeatherTabClickListener, while the share button uses ForecastClickListener.
		sn_btn_add_city.setOnClickListener(new WeatherTabClickListener(this));
		updateImageButton.setOnClickListener(new WeatherTabClickListener(this));
		cityNameView = (TextView) findViewById(R.id.weathermaincityname);
		cityAddButton = (ImageButton) findViewById(R.id.get_in_city);
		cityAddButton.setOnClickListener(new WeatherTabClickListener(this));
	}

	/**
	 * Opens a messaging app with place as the prefilled body and no recipient; if no activity
	 * handles smsto:, the ActivityNotFoundException is caught and nothing happens.
	 */
	final void shareBySms(String place) {
		Uri smsToUri = Uri.parse("smsto:");
		Intent sendIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
		sendIntent.putExtra("sms_body", place);
		try {
			startActivity(sendIntent);
		} catch (ActivityNotFoundException ex) {
		}
	}

	/**
	 * Never returns null: a missing value shows as 无.
	 */
	private String nullToNone(String icon) {
		return icon == null ? "无" : icon;
	}

	private void setActiveInstance(WeatherTabActivity activity) {
		WeatherTabActivity.activeInstance=activity;
	}

	/**
	 * Get int date,use to detect weather after three days.
	 */
	public int getDateKey(int offsetDay) {
		// Offsets 1, 2, 3 and -1 shift today by that many days; every other value, 0 included,
		// leaves today. Formatting as yyyyMMdd in the default time zone and parsing to int makes
		// later days compare as larger numbers, which getForecastList and updatePageForCity rely
		// on.
		Calendar calendar = Calendar.getInstance();
		switch (offsetDay) {
		case 1:// next day
			calendar.add(Calendar.DAY_OF_YEAR, 1);
			break;
		case 2:// after two days
			calendar.add(Calendar.DAY_OF_YEAR, 2);
			break;
		case 3:// after three days
			calendar.add(Calendar.DAY_OF_YEAR, 3);
			break;
		case -1:// Yesterday
			calendar.add(Calendar.DAY_OF_YEAR, -1);
			break;
		}
		Date date = calendar.getTime();
		SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd");
		return Integer.parseInt(sf.format(date));
	}

	/**
	 * Does nothing for a null or empty city list. Otherwise it adds an empty page, one page per
	 * city through addPage, then another empty page, giving cities.size() + 2 pages with city i at
	 * index i + 1.
	 */
	public void addPages()//页面适配到两边
	{
		if (cities != null && cities.size() != 0) {
			RelativeLayout leadingPage=new RelativeLayout(this);
			pages.add(leadingPage);
			for (int i = 0; i < cities.size(); i++) {
				addPage(cities.get(i));
			}
			RelativeLayout trailingPage=new RelativeLayout(this);
			pages.add(trailingPage);
		} else {
			return;
		}

	}
	/** Animation in flip */
	public void animateFlip(int fromDegree, FrameLayout flipContainer,
			LinearLayout leftImg, LinearLayout rightImg) {
		// initialize gets the container's current width and height, and 0, 0 as the parent size,
		// before the animation starts; a container not yet laid out reports 0 by 0.
		FlipAnimation rotation = new FlipAnimation(fromDegree, leftImg, rightImg);
		rotation.initialize(flipContainer.getWidth(), flipContainer.getHeight(),
				0, 0);
		flipContainer.startAnimation(rotation);
	}
	/** Get ImageView which for weather display */
	public void setWeatherIcons(View page, DayWeather day) {
		// Draws the rounded current temperature in up to four image slots: an optional minus sign,
		// the tens digit when nonzero, the units digit, then the degree sign; unneeded slots are
		// set to GONE.
		ImageView weather_one = (ImageView) page
				.findViewById(R.id.imag_main_t1);
		ImageView weather_one_2 = (ImageView) page
				.findViewById(R.id.imag_main_t2);
		ImageView weather_one_3 = (ImageView) page
				.findViewById(R.id.imag_main_t3);
		ImageView weather_one_4 = (ImageView) page
				.findViewById(R.id.imag_main_t4);
		// With no current temperature, all four slots become INVISIBLE, so they keep their space
		// but show nothing.
		if (day.getCurrentTemp() == null) {
			weather_one.setVisibility(View.INVISIBLE);
			weather_one_2.setVisibility(View.INVISIBLE);
			weather_one_3.setVisibility(View.INVISIBLE);
			weather_one_4.setVisibility(View.INVISIBLE);
		} else {
			String temp = roundToInt(day.getCurrentTemp());

			// For example 23 gives d = 2 and h = 3, drawing 2, 3 and the degree sign; 7 gives d =
			// 0 and draws 7 and the degree sign.
			int temperInt = Integer.parseInt(temp);
			// digit drawables are consecutive ids starting at R.drawable.num_big_0
			if (temperInt >= 0) {
				int h = temperInt % 10;// 个位
				int d = temperInt / 10;// 十位
				if (d == 0) {
					weather_one.setImageResource(R.drawable.num_big_0 + h);
					weather_one.setVisibility(View.VISIBLE);
					// The symbol "du"
					weather_one_2.setImageResource(R.drawable.main_du);
					weather_one_2.setVisibility(View.VISIBLE);
					weather_one_3.setVisibility(View.GONE);
					weather_one_4.setVisibility(View.GONE);
				} else {
					weather_one.setImageResource(d + R.drawable.num_big_0);
					weather_one.setVisibility(View.VISIBLE);
					weather_one_2.setImageResource(R.drawable.num_big_0 + h);
					weather_one_2.setVisibility(View.VISIBLE);
					weather_one_3.setVisibility(View.VISIBLE);
					weather_one_3.setImageResource(R.drawable.main_du);
					weather_one_4.setVisibility(View.GONE);
				}
			} else {
				// Java's % and / keep the sign, so -12 yields -2 and -1 before abs makes them 2
				// and 1, drawing minus, 1, 2 and the degree sign; -5 gives d = 0 and draws minus,
				// 5 and the degree sign.
				int h = Math.abs(temperInt % 10);// 个位
				int d = Math.abs(temperInt / 10);// 十位
				if (d == 0) {
					weather_one.setImageResource(R.drawable.fuhao);
					weather_one.setVisibility(View.VISIBLE);
					weather_one_2.setVisibility(View.VISIBLE);
					weather_one_3.setVisibility(View.VISIBLE);
					weather_one_2.setImageResource(R.drawable.num_big_0 + h);
					weather_one_3.setImageResource(R.drawable.main_du);
					weather_one_4.setVisibility(View.GONE);
				} else {
					weather_one.setImageResource(R.drawable.fuhao);
					weather_one_2.setImageResource(d + R.drawable.num_big_0);
					weather_one_3.setImageResource(R.drawable.num_big_0 + h);
					weather_one_4.setImageResource(R.drawable.main_du);
					weather_one.setVisibility(View.VISIBLE);
					weather_one_2.setVisibility(View.VISIBLE);
					weather_one_3.setVisibility(View.VISIBLE);
					weather_one_4.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/** Setup the weather page layout */
	public void setupPage(RelativeLayout page, String city) {//设置首页面
		// detail 的布局参数和屏幕尺寸有关系
		FrameLayout tempFrame=(FrameLayout)page.findViewById(R.id.linear_detail);  
		// The detail frame takes the full screen width and 7/50 of the screen height, so a
		// 1920-pixel height gives 268.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tempFrame.getLayoutParams(); 
		params.width=screenWidth;
		params.height=screenHeight*7/50;
		tempFrame.setLayoutParams(params);
		TextView textviewWind = (TextView) page.findViewById(R.id.textWind);
		TextView textviewDate=(TextView) page.findViewById(R.id.textDate);
		TextView textviewWeather=(TextView) page.findViewById(R.id.textWeather);
		TextView textviewPm=(TextView) page.findViewById(R.id.textPM);
		TextView textviewWencha=(TextView) page.findViewById(R.id.textWencha);
		// Heights of 1080 or more, 960 to 1079, 791 to 959, and 480 or less each get fixed sp
		// sizes; heights from 481 to 790 keep the sizes from the layout.
		if(screenHeight>=1080){
			textviewWind.setTextSize(18);
			textviewDate.setTextSize(14);
			textviewWeather.setTextSize(32);
			textviewWencha.setTextSize(17);
			textviewPm.setTextSize(18);
		}else if(screenHeight<1080&&screenHeight>=960){
			textviewWind.setTextSize(20);
			textviewDate.setTextSize(16);
			textviewWeather.setTextSize(30);
			textviewWencha.setTextSize(20);
			textviewPm.setTextSize(20);
		}else if(screenHeight<960&&screenHeight>790){
			textviewWind.setTextSize(17);
			textviewDate.setTextSize(13);
			textviewWeather.setTextSize(30);
			textviewWencha.setTextSize(17);
			textviewPm.setTextSize(17);
		}else if(screenHeight<=480){
			textviewWind.setTextSize(15);
			textviewDate.setTextSize(12);
			textviewWeather.setTextSize(22);
			textviewWencha.setTextSize(16);
			textviewPm.setTextSize(15);
		}
		Paint paintWind=textviewWind.getPaint();
		Paint paintDate=textviewDate.getPaint();
		Paint paintWeather=textviewWeather.getPaint();
		Paint paintwencha=textviewWencha.getPaint();
		Paint paintPm=textviewPm.getPaint();
		paintWind.setStyle(Paint.Style.FILL);
		paintWind.setStrokeWidth((float) 1.0);//描边
		paintDate.setStyle(Paint.Style.FILL);
		paintDate.setStrokeWidth((float) 1.0);//描边
		paintWeather.setStyle(Paint.Style.FILL);
		paintWeather.setStrokeWidth((float) 1.0);//描边
		paintwencha.setStyle(Paint.Style.FILL);
		paintwencha.setStrokeWidth((float) 1.0);//描边
		paintPm.setStyle(Paint.Style.FILL);
		paintPm.setStrokeWidth((float) 1.0);//描边
		// One ForecastClickListener instance serves all five forecast areas on this page.
		android.view.View.OnClickListener forecastClickListener = new ForecastClickListener(
				this);
		LinearLayout days_weather = (LinearLayout) page
				.findViewById(R.id.days_weather);
		LinearLayout oneday_weather = (LinearLayout) page
				.findViewById(R.id.oneday_weather);
		LinearLayout forecast_day_1 = (LinearLayout) page
				.findViewById(R.id.firstday);
		LinearLayout forecast_day_2 = (LinearLayout) page
				.findViewById(R.id.sencondday);
		LinearLayout forecast_day_3 = (LinearLayout) page
				.findViewById(R.id.thirdday);
		forecast_day_1.setOnClickListener(forecastClickListener);
		forecast_day_2.setOnClickListener(forecastClickListener);
		forecast_day_3.setOnClickListener(forecastClickListener);
		days_weather.setOnClickListener(forecastClickListener);
		oneday_weather.setOnClickListener(forecastClickListener);
	}

	/** Add a page for city as status init */
	public void addPage(String city) {
		// Inflating without a parent drops the root element's layout_ attributes from the page.
		RelativeLayout page = (RelativeLayout) inflater.inflate(
				R.layout.layout_weather_page, null);
		setupPage(page, city);//设置首页面
		// The page must be appended before updatePageForCity, which finds it at
		// cities.indexOf(city) + 1; for a null city the page stays unfilled because
		// updatePageForCity returns false at once.
		pages.add(page);
		updatePageForCity(city);

	}

	/** Build some blocks weather information */
	public String[] getWeatherFields(DayWeather weather) {
		// Returns six slots: weekday, min~max℃, direction风level级, UV text, pollution text and day
		// condition. A null weather leaves all six null, and a null getter value shows as null
		// inside the built text, such as null~30℃. UV 最弱 is shortened to 弱 before the UV label is
		// prefixed.
		String[] fields = new String[6];
		if (weather != null) {
			String maxTemp = weather.getMaxTemp();
			String minTemp = weather.getMinTemp();
			String condition = weather.getDayCondition();
			String windLevel = weather.getDayWindPower();
			String windDirection = weather.getDayWindDirection();
			String uvText = weather.getUltravioletLevel();
			uvText = this.nullToNone(uvText);
			if(uvText!=null&&uvText.equals("最弱")){
				uvText="弱";
			}
			uvText = getString(R.string.zwx) + uvText;
			String pollutionText = this.nullToNone(weather.getPollutionLevel());
			pollutionText = getString(R.string.pollution_msg) + pollutionText;
			String date = weather.getWeekday();
			fields[0] = date;
			fields[1] = minTemp + "~" + maxTemp+"℃";
			fields[2] =windDirection+"风"+windLevel+"级";
			fields[3] = uvText;
			fields[4] = pollutionText;
			fields[5] = condition;
		}
		return fields;
	}

	/**
	 * Returns the fields of the first entry whose date code equals date, or null when none
	 * matches; days must not be null.
	 */
	public String[] getWeatherFieldsForDay(List<DayWeather> days, int date) {
		String[] fields = null;

		boolean has = false;
		int size = days.size();
		DayWeather day = null;
		for (int i = 0; i < size; i++) {
			if (days.get(i).getDateCode() == date) {
				day = days.get(i);
				has = true;
				break;
			}
		}
		if (has) {
			fields = this.getWeatherFields(day);
		}
		return fields;
	}

	/** Fill the page of a city with its weather */
	public boolean updatePageForCity(String city) {
		// Every step sits in one try, so any exception, such as a null condition or a bad date
		// code, returns false and may leave the page partly updated. It returns false when city is
		// null, is not in cities, has no page at index + 1, or has no forecast from today on, and
		// true otherwise.
		try {
			if (city == null)
				return false;
			RelativeLayout page = null;
			if (pages.size() == 0) {
				return false;
			}
			int index = cities.indexOf(city);
			// index + 1 must fall within pages. While addPages is still adding, pages holds only
			// the leading page and the city pages added so far, so the newest city passes with
			// index + 1 as the last position.
			if (index < 0 || index > pages.size() - 2) {
				return false;
			}
			page = pages.get(index + 1);
			if (page == null) {
				return false;
			}
			page.findViewById(R.id.pubDate).setVisibility(View.VISIBLE);
			// pubDate text priority is: the updating text while an update runs, then the formatted
			// update-time map time, then "更新失败" when updateState is 1, and a blank when it is 0.
			if (updating) {
				((TextView) page.findViewById(R.id.pubDate)).setText(getString(R.string.updating));
			} else {
				if (dataManager.getUpdateTimeMap().get(city) != null) {
					String time = TendencyActivity
							.formatUpdateTime(dataManager.getUpdateTimeMap()
									.get(city));
					((TextView) page.findViewById(R.id.pubDate)).setText(time);
				} else {
					if (updateState == 1) {
						((TextView) page.findViewById(R.id.pubDate))
								.setText("更新失败");
					} else if (updateState == 0) {
						((TextView) page.findViewById(R.id.pubDate)).setText(" ");
					}
				}
			}
			// getForecastList has already dropped days before today, so entry 0 is today or a
			// later day.
			List<DayWeather> dayWeathers = getForecastList(city);
			if (dayWeathers == null || dayWeathers.size() == 0) {
				return false;
			}
			DayWeather today = dayWeathers.get(0);
			if (today == null) {
				return false;
			}
			// The big temperature, date, lunar, air, range, wind and condition texts are written
			// only when entry 0 is today; otherwise those views keep their current contents and
			// weatherText becomes 晴.
			if(today.getDateCode() == ForecastUtil.getTodayDateCode())
			{// 当天日期保存在HighTemp里面
				this.setWeatherIcons(page, today);
				Calendar c = Calendar.getInstance();
				c.setTimeInMillis(System.currentTimeMillis());
				LunarCalendar tempCal = new LunarCalendar(c);
				// Replacing the // placeholder yields 农历 followed by the lunar calendar's
				// toString.
				String NongliShow = "农历//".replace("//", tempCal.toString());
				// By day the text comes from getDayCondition(), by night from getNightCondition(). If that
				// value is null, the matcher below throws and the catch returns false.
				if(ForecastUtil.isDaytime())
					weatherText=today.getDayCondition();
				else
					weatherText=today.getNightCondition();
				//白天多云或下雪时使用特殊颜色
				if((cloudyPattern.matcher(weatherText).find()||snowPattern.matcher(weatherText).find())&&ForecastUtil.isDaytime())
				{
					((TextView) page.findViewById(R.id.textDate))
					.setTextColor(this.getResources().getColor(
									R.color.main_weather_special_little));
					((TextView) page.findViewById(R.id.textPM))
					.setTextColor(this.getResources().getColor(
									R.color.main_weather_special_big));
					((TextView) page.findViewById(R.id.textWencha))
					.setTextColor(this.getResources().getColor(
									R.color.main_weather_special_big));
					((TextView) page.findViewById(R.id.textWind))
					.setTextColor(this.getResources().getColor(
									R.color.main_weather_special_big));
					((TextView) page.findViewById(R.id.textWeather))
					.setTextColor(this.getResources().getColor(
									R.color.main_weather_special_big));
				}else{
					((TextView) page.findViewById(R.id.textDate))
					.setTextColor(this.getResources().getColor(
									R.color.main_weather_nomal));
					((TextView) page.findViewById(R.id.textPM))
					.setTextColor(this.getResources().getColor(
									R.color.main_weather_nomal));
					((TextView) page.findViewById(R.id.textWencha))
					.setTextColor(this.getResources().getColor(
									R.color.main_weather_nomal));
					((TextView) page.findViewById(R.id.textWind))
					.setTextColor(this.getResources().getColor(
									R.color.main_weather_nomal));
					((TextView) page.findViewById(R.id.textWeather))
					.setTextColor(this.getResources().getColor(
									R.color.main_weather_nomal));
				}
				((TextView) page.findViewById(R.id.textDate))
						.setText(this
								.formatDate((today.getDateCode()))
								+ " "
								+ NongliShow);
				// weatherSourceId 0 shows the pollution level, 1 the UV level, and 2 the UV level
				// with 最弱 shortened to 弱; any other value leaves textPM unchanged unless a pm
				// entry follows.
				if(DataManager.weatherSourceId == 0)
				{
					((TextView) page.findViewById(R.id.textPM))
					.setText(getResources().getString(R.string.pollution_msg)
							+ nullToNone(today.getPollutionLevel()));
				} else if(DataManager.weatherSourceId == 1)
				{
					((TextView) page.findViewById(R.id.textPM))
					.setText(getResources().getString(R.string.zwx)
							+ nullToNone(today.getUltravioletLevel()));
				} else if(DataManager.weatherSourceId == 2)
				{
					String temp = nullToNone(today.getUltravioletLevel());
					if(temp!=null&&temp.equals("最弱")){
						temp="弱";
					}
					((TextView) page.findViewById(R.id.textPM))
					.setText(getResources().getString(R.string.zwx)
							+ temp);
				}
				// This runs after the weatherSourceId branch, so a pm map entry always overwrites
				// the textPM text chosen above.
				if (DataManager.getInstance().getPmMap().get(city) != null) {
					((TextView) page.findViewById(R.id.textPM))
							.setText(getResources().getString(
									R.string.pm2_5)
									+ ((TextItem) DataManager.getInstance().getPmMap()
											.get(city)).getContent()
									+ "，" + ((TextItem) DataManager.getInstance().getPmMap()
											.get(city)).getSubtitle());
				}
				((TextView) page.findViewById(R.id.textWencha))
						.setText(today.getMinTemp()+"~"+today.getMaxTemp()+"℃");
				// The direction comes from getDayWindDirection(), then getNightWindDirection(), then "无风". The
				// level comes from getDayWindPower(), then getNightWindPower(), then "<3级". For example,
				// null/null/null/null gives "无风<3级".
				String windText = "";
				if (today.getDayWindDirection() != null) {
					windText = today.getDayWindDirection() + "风";
				} else if (today.getNightWindDirection() != null) {
					windText = today.getNightWindDirection() + "风";
				} else {
					windText = "无风";
				}
				if (today.getDayWindPower() != null) {
					windText = windText + today.getDayWindPower() + "级";
				} else if (today.getNightWindPower() != null) {
					windText = windText + today.getNightWindPower() + "级";
				} else {
					windText = windText + "<3级";
				}
				((TextView) page.findViewById(R.id.textWind)).setText(windText);
				((TextView) page.findViewById(R.id.textWeather)).setText(weatherText);
				
			}else{
				// With no entry for today, the condition is taken as 晴, and the sunny check below
				// uses that value.
				weatherText="晴";
			}
			FrameLayout tempFrame=(FrameLayout)page.findViewById(R.id.linear_detail);  
			if(dayWeathers.size()>0)
			{
				tempFrame.setVisibility(View.VISIBLE);
				LinearLayout days_weather = (LinearLayout) page
						.findViewById(R.id.oneday_weather);
				// oneday_bg is applied only when isSunnyNow accepts weatherText; otherwise the
				// view's background is left as it was.
				if(ForecastUtil.isSunnyNow(weatherText)){
					days_weather.setBackgroundResource(R.drawable.oneday_bg);
				}
				TextView textForecast_1 = (TextView) page
						.findViewById(R.id.wendu_weilaisantian1);
				TextView textForecast_1_des = (TextView) page
						.findViewById(R.id.textForecast_1_text1);
				TextView textForecast_1_weather = (TextView) page
						.findViewById(R.id.textForecast_1_text3);

				TextView textForecast_2 = (TextView) page
						.findViewById(R.id.wendu_weilaisantian2);
				TextView textForecast_2_des = (TextView) page
						.findViewById(R.id.textForecast_2_text1);
				TextView textForecast_2_weather = (TextView) page
						.findViewById(R.id.textForecast_2_text3);

				TextView textForecast_3 = (TextView) page
						.findViewById(R.id.wendu_weilaisantian3);
				TextView textForecast_3_des = (TextView) page
						.findViewById(R.id.textForecast_3_text1);
				TextView textForecast_3_weather = (TextView) page
						.findViewById(R.id.textForecast_3_text3);
				// When entry 0 is later than today, the list holds only future days and rows are
				// filled from the end: the last entry targets row 3 (today + 3), the one before it
				// row 2 (today + 2), and the one before that row 1 (today + 1). A row is written
				// only if the entry's date code equals that key.
				if(dayWeathers.get(0).getDateCode() > ForecastUtil.getTodayDateCode())
				{
					// A single future day shows only row 3, which fills only if that day is today
					// + 3; two days hide row 1 and leave rows 2 and 3 as they were.
					if(dayWeathers.size() == 1)
					{
						textForecast_1.setVisibility(View.GONE);
						textForecast_1_des.setVisibility(View.GONE);
						textForecast_1_weather.setVisibility(View.GONE);
						textForecast_2.setVisibility(View.GONE);
						textForecast_2_des.setVisibility(View.GONE);
						textForecast_2_weather.setVisibility(View.GONE);
						textForecast_3.setVisibility(View.VISIBLE);
						textForecast_3_des.setVisibility(View.VISIBLE);
						textForecast_3_weather.setVisibility(View.VISIBLE);
					} else if(dayWeathers.size() == 2)
					{
						textForecast_1.setVisibility(View.GONE);
						textForecast_1_des.setVisibility(View.GONE);
						textForecast_1_weather.setVisibility(View.GONE);
					}

					// With three entries for today + 1 to today + 3, offset 3 is case 0 and row 3,
					// offset 2 is case 1 and row 2, offset 1 is case 2 and row 1. The label offset
					// size - offset - 1 is -1, 0 and 1, so only row 1 can read 明天.
					for (int offset = dayWeathers.size(); offset > 0; offset--) {
						DayWeather day = dayWeathers.get(offset - 1);
						if (day != null) {

							String date = day.getWeekday();
							String dateLabel = weekdayLabel(date, dayWeathers.size() - offset - 1);
							String temp = day.getMaxTemp() + "°"+"\n"+day.getMinTemp() + "°";
							String condition = day.getDayCondition();
							switch (dayWeathers.size() - offset) {
							case 0:
								if (day.getDateCode() == getDateKey(3)) {// 第三天
									((TextView) page
											.findViewById(R.id.wendu_weilaisantian3))
											.setText(temp);
									((TextView) page
											.findViewById(R.id.textForecast_3_text1))
											.setText(dateLabel);//设置第三天日期
									((TextView) page
											.findViewById(R.id.textForecast_3_text3))
											.setText(condition);
									int forecastImage3 = ForecastUtil
											.getWeatherIcon90(day.getDayCondition(), 1);
									((ImageView) page
											.findViewById(R.id.Forecast_3))
											.setImageResource(forecastImage3);
								}
								break;

							case 1:
								if (day.getDateCode() == getDateKey(2)) {// 第二天

									((TextView) page
											.findViewById(R.id.wendu_weilaisantian2))
											.setText(temp);
									((TextView) page
											.findViewById(R.id.textForecast_2_text1))
											.setText(dateLabel);
									((TextView) page
											.findViewById(R.id.textForecast_2_text3))
											.setText(condition);
									int forecastImage2 = ForecastUtil
											.getWeatherIcon90(day.getDayCondition(), 1);
									((ImageView) page
											.findViewById(R.id.Forecast_2))
											.setImageResource(forecastImage2);
								}
								break;

							case 2:
								if (day.getDateCode() == getDateKey(1)) {// 第一天

									int forecastImage1 = ForecastUtil
											.getWeatherIcon90(day.getDayCondition(), 1);
									((TextView) page
											.findViewById(R.id.wendu_weilaisantian1))
											.setText(temp);
									((TextView) page
											.findViewById(R.id.textForecast_1_text1))
											.setText(dateLabel);
									((TextView) page
											.findViewById(R.id.textForecast_1_text3))
											.setText(condition);
									((ImageView) page
											.findViewById(R.id.Forecast_1))
											.setImageResource(forecastImage1);

								}
								break;

							}
						}
					}
					// Returns here so the today-first filling below never runs on a future-first
					// list.
					return true;
				}
				// With today at entry 0 there are size - 1 future days: size 1 hides all three
				// rows, 2 keeps row 1, 3 keeps rows 1 and 2, and 4 shows rows 2 and 3; larger
				// sizes change no visibility.
				if(dayWeathers.size() == 1)
				{
					textForecast_1.setVisibility(View.GONE);
					textForecast_1_des.setVisibility(View.GONE);
					textForecast_1_weather.setVisibility(View.GONE);
					textForecast_2.setVisibility(View.GONE);
					textForecast_2_des.setVisibility(View.GONE);
					textForecast_2_weather.setVisibility(View.GONE);
					textForecast_3.setVisibility(View.GONE);
					textForecast_3_des.setVisibility(View.GONE);
					textForecast_3_weather.setVisibility(View.GONE);
				} else if(dayWeathers.size() == 2)
				{
					textForecast_2.setVisibility(View.GONE);
					textForecast_2_des.setVisibility(View.GONE);
					textForecast_2_weather.setVisibility(View.GONE);
					textForecast_3.setVisibility(View.GONE);
					textForecast_3_des.setVisibility(View.GONE);
					textForecast_3_weather.setVisibility(View.GONE);
				} else if(dayWeathers.size() == 3)
				{
					textForecast_3.setVisibility(View.GONE);
					textForecast_3_des.setVisibility(View.GONE);
					textForecast_3_weather.setVisibility(View.GONE);
				} else if(dayWeathers.size() == 4)
				{
					textForecast_2.setVisibility(View.VISIBLE);
					textForecast_2_des.setVisibility(View.VISIBLE);
					textForecast_2_weather.setVisibility(View.VISIBLE);
					textForecast_3.setVisibility(View.VISIBLE);
					textForecast_3_des.setVisibility(View.VISIBLE);
					textForecast_3_weather.setVisibility(View.VISIBLE);
				}
				// The entry at offset k is written into row k only when its date code equals today
				// + k, so a gap in the stored days leaves that row untouched. Offsets beyond 3
				// match no case.
				for (int offset = 1; offset < dayWeathers.size(); offset++) {
					DayWeather day = dayWeathers.get(offset);
					if (day != null) {

						String date = day.getWeekday();
						String dateLabel = weekdayLabel(date, offset);
						String temp = day.getMaxTemp() + "°"+"\n"+day.getMinTemp() + "°";
						String condition = day.getDayCondition();
						switch (offset) {
						case 3:
							if (day.getDateCode() == getDateKey(3)) {// 第三天
								((TextView) page
										.findViewById(R.id.wendu_weilaisantian3))
										.setText(temp);
								((TextView) page
										.findViewById(R.id.textForecast_3_text1))
										.setText(dateLabel);//设置第三天日期
								((TextView) page
										.findViewById(R.id.textForecast_3_text3))
										.setText(condition);
								int forecastImage3 = ForecastUtil
										.getWeatherIcon90(day.getDayCondition(), 1);
								((ImageView) page
										.findViewById(R.id.Forecast_3))
										.setImageResource(forecastImage3);
							}
							break;

						case 2:
							if (day.getDateCode() == getDateKey(2)) {// 第二天

								((TextView) page
										.findViewById(R.id.wendu_weilaisantian2))
										.setText(temp);
								((TextView) page
										.findViewById(R.id.textForecast_2_text1))
										.setText(dateLabel);
								((TextView) page
										.findViewById(R.id.textForecast_2_text3))
										.setText(condition);
								int forecastImage2 = ForecastUtil
										.getWeatherIcon90(day.getDayCondition(), 1);
								((ImageView) page
										.findViewById(R.id.Forecast_2))
										.setImageResource(forecastImage2);
							}
							break;

						case 1:
							if (day.getDateCode() == getDateKey(1)) {// 第一天

								int forecastImage1 = ForecastUtil
										.getWeatherIcon90(day.getDayCondition(), 1);
								((TextView) page
										.findViewById(R.id.wendu_weilaisantian1))
										.setText(temp);
								((TextView) page
										.findViewById(R.id.textForecast_1_text1))
										.setText(dateLabel);
								((TextView) page
										.findViewById(R.id.textForecast_1_text3))
										.setText(condition);
								((ImageView) page
										.findViewById(R.id.Forecast_1))
										.setImageResource(forecastImage1);

							}
							break;

						}
					}
				}
			}else{
				tempFrame.setVisibility(View.INVISIBLE);
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** Get forecast weathers for a specify city */
	public List<DayWeather> getForecastList(String city) {
		// Builds a new list from the first non-null entry dated today or later through the end of
		// the stored list, including any later nulls; [yesterday, today, tomorrow] gives [today,
		// tomorrow]. Returns null when the city has no stored list, the list is empty, or no entry
		// is dated today or later. The stored list is not modified.
		List<DayWeather> weathers = dataManager.getForecastMap().get(city);
		List<DayWeather> forecastWeathers = new ArrayList<DayWeather>();
		if (weathers == null) {
			forecastWeathers = null;
		} else {
			boolean flag = true;
			if(weathers.size()<1)flag=false;
			int i;
			if(flag){
				for (i = 0; i < weathers.size(); i++) {
					DayWeather weather=weathers.get(i);
					// getDateKey(0) is recomputed on each pass and gives today's yyyyMMdd key.
					if(weather!=null&&weather.getDateCode() >= getDateKey(0))
					{// from today on, take this day and all following ones
						for(int j = i; j < weathers.size(); j++)
						{
							forecastWeathers.add(weathers.get(j));
						}
						flag = true;
						break;
					}
					// flag ends false only when the loop finishes without a match, and then the
					// result becomes null.
					flag = false;
				}
			}
			if(false == flag)
			{
				forecastWeathers = null;
			}
		}
		return forecastWeathers;
	}

	/**
	 * Created in initViews with this activity.
	 */
	WeatherFetcher weatherService = null;
	/**
	 * Created during construction, before onCreate runs, with this activity as its argument.
	 */
	Handler handler = new WeatherUpdateHandler(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// setContentView must come before initViews because initViews looks views up in that
		// layout. pages is still empty here; onResume fills it.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_weather);
		initViews();
		pageChangeListener = new WeatherPageChangeListener(this);
		pagerAdapter = new WeatherPagerAdapter(pages);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(pageChangeListener);
		viewPager.setPagePrepareScrollListener(new WeatherTitleListener(this));
		viewPager.setAnimationCacheEnabled(true);
		viewPager.setOnPageScrollEndListener(new WeatherPageScrollListener(this));
		// The pager item is the refresh index plus 1 to skip the leading empty page. An
		// out-of-range index falls back to the first city and is stored as 0, and with no cities
		// the item is left unchanged.
		if (dataManager.getRefreshIndex() >= 0
				&& dataManager.getRefreshIndex() < cities.size()) {
			viewPager.setCurrentItem(dataManager.getRefreshIndex() + 1, false);
		} else {
			if (cities.size() > 0) {
				viewPager.setCurrentItem(0 + 1, false);
				dataManager.setRefreshIndex(0);
			}

		}
		// The receiver listens for these six actions, is built with this activity, and is
		// unregistered in onDestroy.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.mivaro.CityManager.UPDATE_ONE_FINISH");
		filter.addAction("com.mivaro.CityManager.UPDATE_ONE_FAIL");
		filter.addAction("com.mivaro.weather.ACTION_SERVICE_UPDATE_SUCESS");
		filter.addAction("com.mivaro.weather.ACTION_SERVICE_UPDATE_FAIL");
		filter.addAction("com.mivaro.weather.ACTION_UPDATING");
		filter.addAction("com.mivaro.weather.ACTION_UPDATING_CLICK");
		updateReceiver = new WeatherTabReceiver(this);
		registerReceiver(updateReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null check and reset make unregistering happen at most once per receiver.
		if (updateReceiver != null) {
			unregisterReceiver(updateReceiver);
			updateReceiver = null;
		}
		if (pages != null) {
			pages.clear();
			pages = null;
		}	
		// Both fields are static, so clearing them here also clears the values seen by any other
		// instance.
		this.activeInstance = null;
		this.weatherActivity=null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Both branches return false without calling super, so no key, search included, is handled
		// here.
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {// 搜索键
			return false;
		} else {
			return false;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the StatService.onResume call in onResume.
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		// Rebuilds every page on each resume. It clears pages, rereads the city names, clamps the
		// refresh index to the list, shows the selected city's name, and then lets addPages
		// repopulate the list.
		super.onResume();
		StatService.onResume(this);
		weatherActivity.transitionType=2;//初次进去，default画面
		CityManagerActivity.setInForeground(false);
		this.pages.clear();
		int cityIndex = DataManager.getInstance().getRefreshIndex();
		this.cities = DataManager.getInstance().getCityNames();
		if (cities != null && cities.size() != 0) {
			// A refresh index of -1 becomes 0, and one at or past the end becomes the last city;
			// both are written back to DataManager.
			if (cityIndex == -1) {
				DataManager.getInstance().setRefreshIndex(0);
				cityIndex = 0;
			}

			if (cityIndex >= cities.size()) {
				cityIndex = cities.size() - 1;
				DataManager.getInstance().setRefreshIndex(cityIndex);
			}
			String city = cities.get(cityIndex);
			// Names longer than 7 characters are cut to their first 6 plus ..., so an 8-character
			// name shows 6 characters and ...; a 7-character name is kept whole.
			if(city.length()>7){
			city=city.substring(0, 6)+"...";
			}
			this.cityNameView.setText(city);
		}else{
			// city list is empty
			weatherText=null;//显示default
			// With no cities the background is redrawn from a null weatherText, and a single
			// unfilled page is added; addPages then adds nothing, so pages holds one page and
			// cityIndex stays the stored refresh index.
			weatherActivity.updateWeatherBg(weatherText, false);
			this.addPage(null);
			this.cityNameView.setText("N / A");
			updateText.setVisibility(View.INVISIBLE);
			ImageView updateImageButton=(ImageView) findViewById(R.id.update);
			rotateAnimation.cancel();
			updateImageButton.clearAnimation();
		}
		updateState=0;
		this.addPages();
		// cityIndex + 1 skips the leading empty page. removeAllViews followed by
		// notifyDataSetChanged clears the pager's children so the adapter rebuilds them from the
		// refilled pages.
		this.viewPager.setCurrentItem(cityIndex + 1, false);
		viewPager.removeAllViews();
		viewPager.getAdapter().notifyDataSetChanged();
		// Fewer than 3 pages means no city page sits between the two empty ones, as after an empty
		// city list, so the refresh steps are skipped.
		if (pages == null || cityIndex >= pages.size() || cityIndex <=-1 || pages.size()<3) {
			// nothing to refresh
		} else {
			// A non-null, nonzero cityUpdateStates value for the selected city hides that page's update
			// time. Otherwise the rotating update indicator is stopped and the time is shown.
			if((dataManager.getCityUpdateStates().get(cities.get(dataManager.getRefreshIndex())) != null) && 
					(dataManager.getCityUpdateStates().get(cities.get(dataManager.getRefreshIndex()))!= 0))
			{
				try {
					pages.get(DataManager.getInstance()
							.getRefreshIndex() + 1).findViewById(R.id.pubDate).setVisibility(View.INVISIBLE);//更新时间隐藏
				} catch (IndexOutOfBoundsException ioobe) {
				}
			}else
			{
				updateText.setVisibility(View.INVISIBLE);
				ImageView updateImageButton=(ImageView) findViewById(R.id.update);
				rotateAnimation.cancel();
				updateImageButton.clearAnimation();
				try {
					pages.get(DataManager.getInstance()
							.getRefreshIndex() + 1).findViewById(R.id.pubDate).setVisibility(View.VISIBLE);//更新时间显示
				} catch (IndexOutOfBoundsException ioobe) {
				}
			}
			try {
				// Reads the condition back from the selected page's textWeather, so the background
				// follows what updatePageForCity wrote there, or the layout's own text when today
				// had no entry; a failed pages.get is ignored.
				weatherText=((TextView) pages.get(cityIndex + 1)
						.findViewById(R.id.textWeather)).getText().toString();//初次进入，显示当前天气背景
				weatherActivity.updateWeatherBg(weatherText, false);
			} catch (IndexOutOfBoundsException ioobe) {
			}
		}	
		// Makes this activity activeInstance again at the end of every resume.
		setActiveInstance(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
}
