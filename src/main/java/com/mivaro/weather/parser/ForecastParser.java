package com.mivaro.weather.parser;

import com.mivaro.weather.forecast.DayWeather;
import com.mivaro.util.ForecastUtil;
import com.mivaro.util.SystemUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fills six DayWeather entries from the JSON "weatherinfo" object: the city goes to cityName, the
 * city id to cityId and the weekday name to weekday.
 */
public class ForecastParser
{
	private int dayCount = 6;
	private List forecasts = null;

	public ForecastParser()
	{
		forecasts = new ArrayList();
		for(int i=0; i<dayCount; i++)
			forecasts.add(new DayWeather());
	}

	/**
	 * Pads to two digits: 7 gives "07", 12 stays "12".
	 */
	private String twoDigits(int num)
	{
		String stremp = "" + num; //$NON-NLS-1$
		if (stremp.length() == 1)
			return "0" + num; //$NON-NLS-1$
		return stremp;
	}

	/**
	 * Takes Calendar.DAY_OF_WEEK, where 1 is Sunday and 7 is Saturday. Any other value gives "".
	 */
	private String weekdayName(int day)
	{
		String wk = ""; //$NON-NLS-1$
		if (day == Calendar.SATURDAY)
			wk = "星期六"; //$NON-NLS-1$
		else if (day == Calendar.FRIDAY)
			wk = "星期五"; //$NON-NLS-1$
		else if (day == Calendar.THURSDAY)
			wk = "星期四"; //$NON-NLS-1$
		else if (day == Calendar.WEDNESDAY)
			wk = "星期三"; //$NON-NLS-1$
		else if (day == Calendar.TUESDAY)
			wk = "星期二"; //$NON-NLS-1$
		else if (day == Calendar.MONDAY)
			wk = "星期一"; //$NON-NLS-1$
		else if (day == Calendar.SUNDAY)
			wk = "星期天"; //$NON-NLS-1$
		return wk;
	}

	/**
	 * Returns null unless the first entry has a night condition, so a failed parse reads as no data.
	 */
	public List getForecasts()
	{
		if ((forecasts == null) || (forecasts.size() == 0)
				|| (((DayWeather) forecasts.get(0)).getNightCondition() == null))
			return null;
		return forecasts;
	}

	public void parseJson(String jsonString)
	{
		try
		{
			JSONObject jsonObj = new JSONObject(jsonString);
			JSONObject jWeather = jsonObj.getJSONObject("weatherinfo"); //$NON-NLS-1$
			String today = jWeather.optString("date_y"); //$NON-NLS-1$
			// "date_y" must hold year, month and day, each followed by 年, 月 and 日. Any parse
			// failure ends the loop through the catch below, leaving later entries unfilled.
			int tyear = Integer.parseInt(today.split("年")[0]); //$NON-NLS-1$
			int tmonth = Integer.parseInt(today.split("年")[1].split("月")[0]); //$NON-NLS-1$ //$NON-NLS-2$
			int tday = Integer.parseInt(today.split("年")[1].split("月")[1].split("日")[0]); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			Calendar calendar = Calendar.getInstance();
			for (int i = 0; i < this.forecasts.size(); i++)
			{
				DayWeather wi = (DayWeather) this.forecasts.get(i);
				wi.setDateCode(ForecastUtil.getTodayDateCode());
				wi.setCityName(jWeather.optString("city")); //$NON-NLS-1$
				wi.setCityId(jWeather.optString("cityid")); //$NON-NLS-1$
				// Reset to the base date on every pass before adding i days, so month and year
				// rollover come from Calendar.
				calendar.set(tyear, tmonth - 1, tday);
				calendar.add(Calendar.DAY_OF_MONTH, i);
				wi.setWeekday(weekdayName(calendar.get(Calendar.DAY_OF_WEEK)));
				// Date code as a yyyyMMdd int; twoDigits turns month 3 and day 9 into "03" and
				// "09".
				wi.setDateCode(Integer.parseInt("" //$NON-NLS-1$
						+ calendar.get(Calendar.YEAR)
						+ twoDigits(calendar.get(Calendar.MONTH) + 1) + twoDigits(calendar.get(Calendar.DAY_OF_MONTH))));

				// "tempN" holds two values joined by "~". The larger becomes the max, whichever
				// order they arrive in.
				String tempSt = jWeather.optString("temp" + (i + 1)); //$NON-NLS-1$
				String tmax = tempSt.split("~")[0].split("℃")[0]; //$NON-NLS-1$ //$NON-NLS-2$
				String tmin = tempSt.split("~")[1].split("℃")[0]; //$NON-NLS-1$ //$NON-NLS-2$
				if (Integer.parseInt(tmax) >= Integer.parseInt(tmin))
				{
					wi.setMaxTemp(tmax);
					wi.setMinTemp(tmin);
				}
				else
				{
					wi.setMaxTemp(tmin);
					wi.setMinTemp(tmax);
				}
				wi.setTemperature(jWeather.optString("temp" + (i + 1))); //$NON-NLS-1$
				// Each day has two image titles: day i reads img_title 2i+1 and 2i+2, so day 0
				// uses 1 and 2, and day 1 uses 3 and 4.
				wi.setDayCondition(jWeather.optString("img_title" + (i * 2 + 1))); //$NON-NLS-1$
				wi.setNightCondition(jWeather.optString("img_title" + (i * 2 + 2))); //$NON-NLS-1$
				wi.setDayWindDirection(jWeather.optString("wind" + (i + 1)).split("风")[0]); //$NON-NLS-1$ //$NON-NLS-2$
				wi.setNightWindDirection(jWeather.optString("wind" + (i + 1)).split("风")[0]); //$NON-NLS-1$ //$NON-NLS-2$
				wi.setUltravioletLevel(jWeather.optString("index_uv")); //$NON-NLS-1$
				// "flN" may be two parts joined by 转, each cut at 级. The first part fills both
				// fields; a second part, when present, replaces the night value.
				String[] tmpstr = jWeather.optString("fl" + (i + 1)).split("转"); //$NON-NLS-1$ //$NON-NLS-2$
				wi.setDayWindPower(tmpstr[0].split("级")[0]); //$NON-NLS-1$
				wi.setNightWindPower(tmpstr[0].split("级")[0]); //$NON-NLS-1$
				if (tmpstr.length > 1)
					wi.setNightWindPower(tmpstr[1].split("级")[0]); //$NON-NLS-1$
			}
		}
		catch (JSONException e2)
		{
			// JSON errors are only printed; any other exception is reported as an "err" event.
			e2.printStackTrace();
		}
		catch (Exception e)
		{
			SystemUtil.trackEvent("err", e.toString()); //$NON-NLS-1$
		}
	}
}
