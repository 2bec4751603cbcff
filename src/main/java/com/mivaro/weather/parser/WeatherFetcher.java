/*
 * Downloads weather forecasts and PM2.5 readings over HTTP, stores them through content providers,
 * and loads them back into the shared DataManager singleton for the UI. updateCity and
 * updateCities build a query URL from DataManager.weatherSourceId, fetch it with httpGet, and
 * parse the reply as XML (parseXmlDays, parseForecast) or JSON (parseJsonDays) into DayWeather
 * lists. They fetch a PM reading for cities in the hot-city list, write the days with
 * saveCityData, and update the city table's publish columns. loadCityWeather, refreshCityList and
 * reloadAll read the forecast, city and PM tables back into DataManager maps. Results are reported
 * through an optional Handler message, broadcasts and SharedPreferences flags; a Context
 * constructor must run first, since it fills the query fields.
 */
package com.mivaro.weather.parser;

import static com.mivaro.util.SystemUtil.logEvent;
import static com.mivaro.util.SystemUtil.trackEvent;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.mivaro.weather.forecast.DataManager;
import com.mivaro.weather.forecast.DayWeather;
import com.mivaro.weather.forecast.TextItem;
import com.mivaro.util.CityDatabase;
import com.mivaro.util.ForecastUtil;
import com.mivaro.util.HttpRequester;
import com.mivaro.util.StringDecoder;
import com.mivaro.weather.R;
import com.mivaro.weather.SN_PhoneWeatherActivity;
import com.mivaro.weather.database.CityTable;
import com.mivaro.weather.database.ForecastTable;
import com.mivaro.weather.database.PmTable;
import com.mivaro.weather.database.WeatherDao;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EncodingUtils;
import org.json.JSONObject;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class WeatherFetcher {

	private Context context;
	private SharedPreferences prefs;
	/**
	 * Filled only by the Context constructors, and only when weatherSourceId is 0 or 1; for any
	 * other source it stays null and is not used.
	 */
	private String queryBaseUrl = null;
	private String shortWmQuery = null;
	private String dayQuery = null;
	/**
	 * Static, so every instance shares one value; setUpdating writes it and updateCities reads it
	 * to decide whether to notify the widget and call reloadAll.
	 */
	private static boolean updating = false;
	/**
	 * Holds the last "WIDGET_UPDATE" preference read by updateCity; it is reread on every call.
	 */
	private boolean widgetUpdate = false;
	/**
	 * Null when built without a Handler, in which case no result Message is sent.
	 */
	private Handler handler = null;
	/**
	 * Reused as a per-call flag: set when the city row is found and cleared right after
	 * updateCityPublish, so one city's result does not carry into the next update.
	 */
	private boolean cityExists = false;

	/**
	 * Leaves context and all query fields null, so such an instance can only use httpGet and the
	 * static helpers.
	 */
	public WeatherFetcher() {
	}

	/**
	 * Decodes the query base for the current weatherSourceId, then the short and day query parts,
	 * from string resources. Any exception is only tracked, so fields set before the failure keep
	 * their values and the rest stay null.
	 */
	public WeatherFetcher(Context context) {
		this.context = context;
		try {
			if (DataManager.weatherSourceId == 0) {
				queryBaseUrl = StringDecoder.decodeString(context
						.getString(R.string.qureyBase_sina));
			} else if (DataManager.weatherSourceId == 1) {
				queryBaseUrl = StringDecoder.decodeString(context
						.getString(R.string.qureyBase_chinaweather));
			}
			shortWmQuery = StringDecoder.decodeString(context
					.getString(R.string.SHORT_WM_CH));
			dayQuery = StringDecoder.decodeString(context
					.getString(R.string.QUERY_DAY));
		} catch (Exception e) {
			trackEvent("GetWeather", "e=" + e);
		}
	}

	/**
	 * Same setup as the single-argument constructor, plus the Handler that later receives the
	 * MSGUPDT and MSGID result messages.
	 */
	public WeatherFetcher(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
		try {
			if (DataManager.weatherSourceId == 0) {
				queryBaseUrl = StringDecoder.decodeString(context
						.getString(R.string.qureyBase_sina));
			} else if (DataManager.weatherSourceId == 1) {
				queryBaseUrl = StringDecoder.decodeString(context
						.getString(R.string.qureyBase_chinaweather));
			}
			shortWmQuery = StringDecoder.decodeString(context
					.getString(R.string.SHORT_WM_CH));
			dayQuery = StringDecoder.decodeString(context
					.getString(R.string.QUERY_DAY));
		} catch (Exception e) {
			trackEvent("GetWeather", "e=" + e);
		}

	}

	/**
	 * Copies each DayWeather getter into its forecast-table column and returns the same
	 * ContentValues it was given. TEMP_F receives the max and TEMP_C the min temperature;
	 * readWeatherInfo reads them back with the same pairing, so both methods must change together.
	 */
	private ContentValues fillValues(ContentValues values, DayWeather weather) {
		values.put("CITY", weather.getCityName());
		values.put("CITY_ID", weather.getCityId());
		values.put("SAVE_DATE", weather.getDateCode());
		values.put("WEEK", weather.getWeekday());
		values.put("STATUS", weather.getStatus());
		values.put("FORECAST_DAY", weather.getDayCondition());
		values.put("FORECAST_NIGHT", weather.getNightCondition());
		values.put("TEMP_F", weather.getMaxTemp());
		values.put("TEMP_C", weather.getMinTemp());
		values.put("TEMP", weather.getTemperature());
		values.put("WIND_DAY", weather.getDayWindDirection());
		values.put("WIND_NIGHT", weather.getNightWindDirection());
		values.put("POWER_D", weather.getDayWindPower());
		values.put("POWER_N", weather.getNightWindPower());
		int tempTgd1 = 0;
		// When no current temperature is set, it becomes the integer mean of max and min, and it
		// is also written back into the DayWeather. For example, max "30" and min "21" give
		// (30+21)/2 = 25. A non-numeric value makes parseInt throw, and TGD1 is then stored as
		// null.
		try {
			if (weather.getCurrentTemp() == null) {

				tempTgd1 = (Integer.parseInt(weather.getMaxTemp()) + Integer
						.parseInt(weather.getMinTemp())) / 2;
				weather.setCurrentTemp(tempTgd1 + "");
			}
		} catch (NumberFormatException e) {
		}

		values.put("TGD1", weather.getCurrentTemp());
		values.put("TGD2", weather.getFeelsLike());

		values.put("ZWX", weather.getUltraviolet());
		values.put("ZWXL", weather.getUltravioletLevel());
		values.put("ZWXS", weather.getUltravioletNote());
		values.put("KTK", weather.getUpdateTime());
		values.put("KTKL", weather.getAqi());
		values.put("KTLS", weather.getPm25());
		values.put("XCZ", weather.getCity());
		values.put("XCZL", weather.getDistrict());
		values.put("XCZS", weather.getProvince());
		values.put("CHY", weather.getCountry());
		values.put("CHYL", weather.getDate());
		values.put("CHYS", weather.getWeek());
		values.put("POLLUTION", weather.getPollution());
		values.put("POLLUTIONL", weather.getPollutionLevel());
		values.put("POLLUTIONS", weather.getPollutionNote());

		return values;
	}

	/**
	 * Reverses fillValues for the row the cursor is on, filling and returning the same DayWeather.
	 * The cursor must already be positioned, and CITY_ID is written by fillValues but not read
	 * back here.
	 */
	public static DayWeather readWeatherInfo(Cursor cursor, DayWeather weather) {
		weather.setCityName(cursor.getString(cursor
				.getColumnIndex("CITY")));
		weather.setDateCode(cursor.getInt(cursor
				.getColumnIndex("SAVE_DATE")));
		weather.setWeekday(cursor.getString(cursor
				.getColumnIndex("WEEK")));
		weather.setStatus(cursor.getString(cursor
				.getColumnIndex("STATUS")));
		weather.setDayCondition(cursor.getString(cursor
				.getColumnIndex("FORECAST_DAY")));
		weather.setNightCondition(cursor.getString(cursor
				.getColumnIndex("FORECAST_NIGHT")));
		weather.setMaxTemp(cursor.getString(cursor
				.getColumnIndex("TEMP_F")));
		weather.setMinTemp(cursor.getString(cursor
				.getColumnIndex("TEMP_C")));
		weather.setTemperature(cursor.getString(cursor
				.getColumnIndex("TEMP")));
		weather.setDayWindDirection(cursor.getString(cursor
				.getColumnIndex("WIND_DAY")));
		weather.setNightWindDirection(cursor.getString(cursor
				.getColumnIndex("WIND_NIGHT")));
		weather.setDayWindPower(cursor.getString(cursor
				.getColumnIndex("POWER_D")));
		weather.setNightWindPower(cursor.getString(cursor
				.getColumnIndex("POWER_N")));
		weather.setCurrentTemp(cursor.getString(cursor
				.getColumnIndex("TGD1")));
		weather.setFeelsLike(cursor.getString(cursor
				.getColumnIndex("TGD2")));
		weather.setUltraviolet(cursor.getString(cursor
				.getColumnIndex("ZWX")));
		weather.setUltravioletLevel(cursor.getString(cursor
				.getColumnIndex("ZWXL")));
		weather.setUltravioletNote(cursor.getString(cursor
				.getColumnIndex("ZWXS")));
		weather.setUpdateTime(cursor.getString(cursor
				.getColumnIndex("KTK")));
		weather.setAqi(cursor.getString(cursor
				.getColumnIndex("KTKL")));
		weather.setPm25(cursor.getString(cursor
				.getColumnIndex("KTLS")));
		weather.setCity(cursor.getString(cursor
				.getColumnIndex("XCZ")));
		weather.setDistrict(cursor.getString(cursor
				.getColumnIndex("XCZL")));
		weather.setProvince(cursor.getString(cursor
				.getColumnIndex("XCZS")));
		weather.setCountry(cursor.getString(cursor
				.getColumnIndex("CHY")));
		weather.setDate(cursor.getString(cursor
				.getColumnIndex("CHYL")));
		weather.setWeek(cursor.getString(cursor
				.getColumnIndex("CHYS")));
		weather.setPollution(cursor.getString(cursor
				.getColumnIndex("POLLUTION")));
		weather.setPollutionLevel(cursor.getString(cursor
				.getColumnIndex("POLLUTIONL")));
		weather.setPollutionNote(cursor.getString(cursor
				.getColumnIndex("POLLUTIONS")));

		return weather;
	}

	/**
	 * Fills the caller's city list and maps in two passes. The first pass reads every city row,
	 * recording publish and update times and a PUBFLAG per city. The second pass loads each city's
	 * forecast days and today's PM row. When byRank is true, rows are sorted by RANKID and the
	 * DataManager rank list is rebuilt. The method ends by stamping today's date as the load date.
	 */
	private void loadCityData(DataManager dataManager, List citylist,
			Map publishTimeMap, Map updateTimeMap, Map pubFlag, Map forecasts, Map pmMap,
			boolean byRank) {

		String currentString = currentDate();
		String publishDate = null, publishTimeString = null, updateTimeString = null;
		String currentDayString = ForecastUtil.formatCurrentTime(true);
		Cursor cursor = null;
		Map<String, Integer> pubCityFlag = new HashMap();
		String city;
		int rank;
		ArrayList rankList = dataManager.getRankList();
		if (byRank) {
			rankList.clear();
			cursor = context.getContentResolver().query(CityTable.cityUri,
					WeatherDao.cityColumns, null, null, "RANKID asc ");
		} else {
			cursor = context.getContentResolver().query(CityTable.cityUri,
					WeatherDao.cityColumns, null, null, null);
		}
		if (cursor != null && cursor.moveToFirst()) {
			while (!cursor.isAfterLast()) {
				int _id = cursor.getInt(cursor
						.getColumnIndex("_id"));
				rank = cursor.getInt(cursor.getColumnIndex("RANKID"));
				city = cursor.getString(cursor.getColumnIndex("CITYS"));
				publishTimeString = cursor.getString(cursor
						.getColumnIndex("PUBLISHTIME"));
				updateTimeString = cursor.getString(cursor
						.getColumnIndex("UPDATETIME"));
				publishDate = cursor.getString(cursor
						.getColumnIndex("PUBLISHDATE"));

				// The flag is keyed as city + "PUBFLAG". It is 0 when
				// ForecastUtil.daysBetween(publishDate, today, 0) is above -4 and -1 otherwise; a
				// null publish date also gives -1.
				if (publishDate != null) {
					long temp = ForecastUtil.daysBetween(publishDate,
							currentDayString, 0);
					if (temp > -4) { // / 显示新数据
						pubCityFlag.put(city + "PUBFLAG", 0);
					} else { // / 不显示新数据
						pubCityFlag.put(city + "PUBFLAG", -1);
					}
				} else {
					pubCityFlag.put(city + "PUBFLAG", -1);
				}
				citylist.add(city);
				// A RANKID of 0 is replaced by the row _id, so unranked cities still get a
				// distinct rank entry.
				if (byRank) {
					if (rank == 0) {
						rankList.add(_id);
					} else {
						rankList.add(rank);
					}
				}

				publishTimeMap.put(city, publishTimeString);
				updateTimeMap.put(city, updateTimeString);
				cursor.moveToNext();
			}
		}
		if (cursor != null) {
			cursor.close();
		}

		// Second pass, over the city names collected above, in the same order.
		if (citylist != null && citylist.size() > 0) {
			int count = citylist.size();
			for (int i = 0; i < count; i++) {
				city = (String) citylist.get(i);
				List<DayWeather> days = new ArrayList<DayWeather>();
				// the trailing "--(" comments out the rest of the provider's statement
				Cursor cursorWeather = context.getContentResolver().query(
						ForecastTable.forecastUri,
						null,
						"CITY = ? AND  ( SAVE_DATE IN ("
								+ ForecastUtil.getForecastDateRange()
								+ "))) group by WEEK order by SAVE_DATE asc --(",
						new String[] { String.valueOf(city) }, null);
				DayWeather weather;
				if (cursorWeather != null && cursorWeather.moveToFirst()) {
					logEvent("GetWeather", "cursorWeather.getCount()="
							+ cursorWeather.getCount());
					while (!cursorWeather.isAfterLast()) {
						weather = new DayWeather();
						weather = readWeatherInfo(cursorWeather, weather);
						// Only rows with a day condition are kept, so a city can end up with fewer
						// days than rows.
						if (weather.getDayCondition() != null) {
							days.add(weather);
						}
						cursorWeather.moveToNext();
					}
					// 获取最后一天温度为空处理
					if (days.size() != 0) {
						// When the last day's max or min is null or the text "null", and there are
						// at least two days, both values are copied from the day before. For
						// example, days ending {30, 21}, {null, null} end as {30, 21}, {30, 21}.
						weather = days.get(days.size() - 1);
						if ((weather.getMaxTemp() == null
								|| weather.getMinTemp() == null
								|| weather.getMaxTemp().equals("null") || weather
									.getMinTemp().equals("null"))
								&& days.size() > 1) {
							weather.setMaxTemp(days.get(days
								.size() - 2).getMaxTemp());
							weather.setMinTemp(days.get(days
									.size() - 2).getMinTemp());
						}
					}

					// An empty list is stored when no rows match, so every listed city always has
					// a forecasts entry.
					forecasts.put(city, days);
				} else {
					forecasts.put(city, new ArrayList<DayWeather>());
				}
				pubFlag.put(city + "PUBFLAG",
						pubCityFlag.get(city + "PUBFLAG"));
				if (cursorWeather != null) {
					cursorWeather.close();
				}
				TextItem item;
				// Only PM rows whose update_time equals today's formatted date are read; if
				// several match, the last one read is the one left in pmMap.
				Cursor cursor2 = context.getContentResolver().query(
						PmTable.pmUri,
						null,
						"city_name=? AND update_time=?",
						new String[] { String.valueOf(city),
								ForecastUtil.formatCurrentTime(true) }, null);
				if (cursor2 != null && cursor2.moveToFirst()) {
					while (!cursor2.isAfterLast()) {
						item = new TextItem();
						item.title = cursor2.getString(cursor2
								.getColumnIndex("city_name"));
						item.subtitle = cursor2.getString(cursor2
								.getColumnIndex("pm2_5"));
						item.content = cursor2.getString(cursor2
								.getColumnIndex("quality"));
						item.extra = cursor2.getString(cursor2
								.getColumnIndex("update_time"));
						pmMap.put(city, item);
						cursor2.moveToNext();
					}
				}
				if (cursor2 != null) {
					cursor2.close();
				}
			}
		}
		dataManager.setLoadDate(currentString);

	}

	/**
	 * Writes one city's days and PM reading; synchronized, so calls on the same instance do not
	 * interleave. If the city has no forecast rows yet, every day is inserted directly. Otherwise
	 * each day is updated or inserted, keyed by CITY and SAVE_DATE. pmItem must be non-null,
	 * because its subtitle is always read.
	 */
	private synchronized void saveCityData(String city,
			List<DayWeather> cityWeather, TextItem pmItem) {

		boolean cityexists = false;

		// This query only tests whether any row exists for the city, to choose between the two
		// write paths below.
		Cursor cursor = context.getContentResolver().query(
				ForecastTable.forecastUri, null, "CITY=?",
				new String[] { city }, null);

		if (cursor != null && cursor.moveToFirst()) {
			cityexists = true;
		}
		if (cursor != null) {
			cursor.close();
		}

		int saveDate;
		if (cityexists) {
			for (int i = 0; i < cityWeather.size(); i++) {
				DayWeather weather = cityWeather.get(i);
				boolean dayexists = false;
				saveDate = weather.getDateCode();
				// SAVE_DATE is concatenated as an int date code while the city name is bound as an
				// argument; the update below uses the same where clause.
				Cursor dayCursor = context.getContentResolver().query(
						ForecastTable.forecastUri,
						null,
						"CITY = ? AND SAVE_DATE=" + saveDate,
						new String[] { city }, null);

				if (dayCursor != null && dayCursor.moveToFirst()) {
					dayexists = true;
				}
				if (dayCursor != null) {
					dayCursor.close();
				}

				if (dayexists) {
					ContentValues values = new ContentValues();
					values = fillValues(values, weather);
					context.getContentResolver().update(
							ForecastTable.forecastUri,
							values,
							"CITY = ? AND SAVE_DATE=" + saveDate,
							new String[] { city });
				} else {
					ContentValues values = new ContentValues();
					values = fillValues(values, weather);
					context.getContentResolver().insert(
							ForecastTable.forecastUri, values);
				}

			}
		} else {
			for (int i = 0; i < cityWeather.size(); i++) {
				DayWeather weather = cityWeather.get(i);

				ContentValues values = new ContentValues();
				values = fillValues(values, weather);
				context.getContentResolver().insert(ForecastTable.forecastUri,
						values);

			}
		}

		// PM is written only when a pm2_5 value was fetched. The PM table keeps one row per
		// city_name, so a newer reading overwrites the old one.
		if (pmItem.getSubtitle() != null
				&& !pmItem.getSubtitle().isEmpty()) {
			boolean pmexists = false;
			Cursor cursor2 = context.getContentResolver().query(PmTable.pmUri,
					null, "city_name=?", new String[] { city }, null);
			if (cursor2 != null && cursor2.moveToFirst()) {
				pmexists = true;
			}

			if (cursor2 != null) {
				cursor2.close();
			}

			ContentValues values = new ContentValues();
			values.put("city_name", city);
			values.put("pm2_5", pmItem.subtitle);
			values.put("quality", pmItem.content);
			values.put("update_time", pmItem.extra);
			if (pmexists) {
				// 更新PM
				context.getContentResolver().update(PmTable.pmUri, values,
						"city_name=?", new String[] { city });
			} else {
				// 插入PM
				context.getContentResolver().insert(PmTable.pmUri, values);
			}
		}

	}

	/**
	 * Static setter, so it changes the flag seen by every WeatherFetcher instance.
	 */
	public static void setUpdating(boolean typeUpdating) {

		updating = typeUpdating;
	}

	/**
	 * Delegates the JSON reply to a fresh ForecastParser and returns its forecast list as is.
	 */
	private  List parseJsonDays(String jsonWeather) {
		
		 ForecastParser forecastParser = new ForecastParser();
		 forecastParser.parseJson(jsonWeather);
		return forecastParser.getForecasts();
	}

	/**
	 * Returns today's local date as eight digits (year, month, day); loadCityData stores it as the
	 * DataManager load date.
	 */
	private String currentDate() {
		SimpleDateFormat dateFormat;
		dateFormat = new SimpleDateFormat("yyyyMMdd");
		return dateFormat.format(new Date(System.currentTimeMillis()));
	}

	/**
	 * Parses a multi-day XML reply with WeatherXmlHandler. On any parser or I/O error it returns
	 * null, which callers treat the same as no days.
	 */
	@SuppressWarnings("unchecked")
	private static List parseXmlDays(String html) {
		List items = null;
		XMLReader xr;
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			xr = factory.newSAXParser().getXMLReader();
			WeatherXmlHandler handler = new WeatherXmlHandler();
			xr.setContentHandler(handler);
			xr.parse(new InputSource(new StringReader(html)));
			items = handler.getItems();
		} catch (ParserConfigurationException e) {
			trackEvent("GetWeather", "e=" + e);
		} catch (SAXException e) {
			trackEvent("GetWeather", "e=" + e);
		} catch (IOException e) {
			trackEvent("GetWeather", "e=" + e);
		}
		return items;
	}

	/**
	 * Parses one day's XML reply with WeatherXmlHandler2. On an error it returns the empty
	 * DayWeather created first, not null, so the caller's null check still adds it.
	 */
	private static DayWeather parseForecast(String html) {
		DayWeather weather = new DayWeather();
		XMLReader xr;
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			xr = factory.newSAXParser().getXMLReader();
			WeatherXmlHandler2 handler = new WeatherXmlHandler2();
			xr.setContentHandler(handler);
			xr.parse(new InputSource(new StringReader(html)));
			weather = handler.getWeatherInfo();
		} catch (ParserConfigurationException e) {
			trackEvent("GetWeather", "e=" + e);
		} catch (SAXException e) {
			trackEvent("GetWeather", "e=" + e);
		} catch (IOException e) {
			trackEvent("GetWeather", "e=" + e);
		}
		return weather;
	}
	
	
	/**
	 * Performs a GET with a 10 s connect timeout and a 60 s read timeout, reads the whole body and
	 * decodes it as UTF-8. On a malformed URL, a bad argument or any IOException it returns the
	 * string "error", which is why callers compare the result with "error".
	 */
	public  String httpGet(String path) {
        HttpURLConnection conn = null;
        InputStream is = null;
        BufferedInputStream bis = null;
        String respondeString = "error";
        try {
            URL url = new URL(path);
            conn = (HttpURLConnection)url.openConnection();
            conn.setRequestProperty("accept", "*/*");
            conn.setRequestProperty("connection", "Keep-Alive");
            conn.setRequestProperty("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
            conn.setConnectTimeout(10*1000);
            conn.setReadTimeout(60*1000);
            conn.connect();
            is = conn.getInputStream();
            bis = new BufferedInputStream(is);
            // 50 is only the starting capacity; the buffer grows as each byte is appended by the
            // loop below.
            ByteArrayBuffer baf = new ByteArrayBuffer(50);
            int read = 0;
            while ((read = bis.read()) != -1) {
                baf.append(read);
            }
            respondeString = EncodingUtils.getString(baf.toByteArray(), "UTF-8");
            try {
                if (bis != null) {
                    bis.close();
                }
                if (conn != null) {
                    conn.disconnect();
                }
            } catch (IOException e) {
            	logEvent("GetWeather", "e="+e);
            }
        } catch (MalformedURLException e) {
        	logEvent("GetWeather", "e="+e);
        } catch (IllegalArgumentException e){
        	logEvent("GetWeather", "e="+e);
        } catch (IOException e) {
        	logEvent("GetWeather", "e="+e);
        }
        return respondeString;
    }
	
	/**
	 * Refreshes one city end to end: fetch and parse, optional PM fetch, publish-column update,
	 * saveCityData, then loadCityWeather into DataManager. It reports MSGUPDT 1 plus an
	 * UPDATE_ONE_FINISH broadcast when at least one day was parsed, otherwise MSGUPDT 2 plus
	 * UPDATE_ONE_FAIL. A flag of 1, 2 or 3 also clears the city's entry in cityUpdateStates.
	 */
	public void updateCity(String city, int flag) {
		Map publishTimeMap = DataManager.getInstance().getPublishTimeMap();
		Map updateTimeMap = DataManager.getInstance().getUpdateTimeMap();
		List days = new ArrayList<DayWeather>();
		String publishDate = null, publishTimeString = null, nextTimeString = null;
		String nowTimeString = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss").format(new Date(System
				.currentTimeMillis()));
		String html = null;
		String queryUrl = "";	
		
		//指数
		TextItem pmItem = new TextItem();
		String pmCity = null;
		
		// Opens the city database so that getPosId can look up the city id used by source 1 URLs.
		new CityDatabase(context).getDatabase();
		String cityid = CityDatabase.getPosId(city);

		// Source 2 makes four requests, day=0 to 3, and each can add at most one DayWeather. The
		// header before the first "-->" is split on "at"; when the second piece is " D T",
		// splitting it on spaces gives ["", "D", "T"], so index 1 is the date and index 2 the
		// time. A reply without "at" skips to the next day. Any other exception leaves the whole
		// loop.
		if (DataManager.weatherSourceId == 2) {
			// 获得新浪天气信息
			try {
				for (int i = 0; i < 4; i++) {
					String cityEncode = URLEncoder.encode(city, "gb2312");
					queryUrl = "http://php.weather.sina.com.cn/xml.php?city="
							+ cityEncode
							+ "&password=YOUR_SINA_WEATHER_PASSWORD&day=" + i;

					html = httpGet(queryUrl);
					if (html != null && !html.equals("error")&& html.length() >= 200) {
						// 获得更新时间
						String[] p = html.split("-->");
						String[] temps = p[0].split("at");
						try {
							publishTimeString = temps[1];
						} catch (IndexOutOfBoundsException e) {
							continue;
						}
						String[] timeStrings = publishTimeString.split(" ");
						publishDate = timeStrings[1];
						System.out.println("publishDate:" + publishDate
								+ "    publishDate.size:"
								+ publishDate.length());
						publishTimeString = timeStrings[2];
						// Only a date that is exactly ten characters long lets the reply be
						// parsed.
						if (publishDate != null && publishDate.length() == 10) {
							DayWeather weather = parseForecast(html);
							if (weather != null) days.add(weather);
						}
					}
				}
			} catch (Exception e) {
				logEvent("GetWeather", "获取天气失败:" + e);
			}
		} else {
			try {
				// Source 0 builds its URL as base + short query + day query + "city=" + the
				// GB2312-encoded city name.
				if (DataManager.weatherSourceId == 0) {
					queryUrl = queryBaseUrl + shortWmQuery + dayQuery + "city="
							+ URLEncoder.encode(city, "gb2312");
				} else if (DataManager.weatherSourceId == 1) {
					// Source 1 addresses the city by its database id; the host depends on whether
					// HttpRequester.getNetworkType returns 0.
					if (HttpRequester.getNetworkType(context) == 0) {

						queryUrl = "http://113.108.239.107/data/" + cityid
								+ ".html";
					} else {
						queryUrl = queryBaseUrl + cityid + ".html";
					}

				}
				// 发送HTTP请求
				html = httpGet(queryUrl);
				if (html != null && !html.equals("error")) {
					// Source 0 takes the publish time from the text between the last_update tags
					// and the date from its first space-separated token. The next time comes from
					// the next_time tags. A missing tag throws an index exception, which the
					// generic catch absorbs, leaving days empty.
					if (DataManager.weatherSourceId == 0) {
						// 获得更新时间
						publishTimeString = html.split("</last_update>")[0]
								.split("<last_update>")[1];
						publishDate = publishTimeString.split(" ")[0];
						nextTimeString = html.split("</next_time>")[0]
								.split("<next_time>")[1];
						if (publishDate != null && publishDate.length() == 10) {
							days = parseXmlDays(html);

						}
					} else if (DataManager.weatherSourceId == 1) {
						// The source 1 reply carries no publish time, so the current time and
						// today's date are used, and nextTimeString stays null.
						publishTimeString = ForecastUtil
								.getCurrentTimeString();
						publishDate = ForecastUtil
								.formatCurrentTime(true);
						days = parseJsonDays(html);
					}
				} else {
					logEvent("GetWeather", "html" + html);
				}
			} catch (UnsupportedEncodingException e) {
				trackEvent("GetWeather", "e=" + e);
			} catch (Exception e) {
				trackEvent("GetWeather", "e=" + e);
			}
		}

		// Uses the last hot-city entry that contains the city name and keeps the text before its
		// first "-", so an entry "X-Y" gives "X". Because contains matches substrings, a city
		// whose name is part of a longer entry also matches.
		if (days != null && days.size() >= 1) {
			ArrayList hotCities = DataManager.getInstance().getHotCities();
			for (int p = 0; p < hotCities.size(); p++) {
				if (((String) hotCities.get(p)).contains(city)) {
					pmCity = ((String) hotCities.get(p)).split("-")[0];
				}
			}
			
			if(pmCity != null && ! pmCity.isEmpty()){
				try {
					// Appends pmCity to the decoded PM URL resource and reads data.pm2_5, quality
					// and time_point, keeping time_point only up to its first "T". Any failure
					// leaves pmItem empty, so saveCityData skips the PM write.
					String rspData = httpGet(StringDecoder.decodeString(context.getString(R.string.PM_URL))+pmCity);
					JSONObject j = new JSONObject(rspData);
					String pm;
					String quality;
					String update_time;
					
					pm = j.getJSONObject("data").getString("pm2_5");
					quality = j.getJSONObject("data").getString("quality");
					update_time = j.getJSONObject("data").getString("time_point");
					update_time = update_time.split("T")[0];
					
					pmItem.setTitle(city);
					pmItem.setSubtitle(pm);
					pmItem.setContent(quality);
					pmItem.setExtra(update_time);
					
				} catch (Exception ex) {
					
				}
 			}
		}

		if (days != null && days.size() >= 1) {
			publishTimeMap.put(city, publishTimeString);
			updateTimeMap.put(city, nowTimeString);

			Cursor cursor = null;
			try {
				// The publish columns are updated only when the city already has a row in the city
				// table.
				cursor = context.getContentResolver().query(
						CityTable.cityUri,
						null,
						"CITYS = ?", new String[] { String.valueOf(city) }, null);

				if (cursor != null && cursor.moveToFirst()) {

					cityExists = true;
				} else {
					logEvent("GetWeather", "city  not exist" + city);

				}

			} catch (Exception e) {

				logEvent("GetWeather", "e=" + e);

			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}

			if (cityExists) {
				WeatherDao.updateCityPublish(context, city,
						publishDate, publishTimeString,
						nextTimeString, nowTimeString);
				cityExists = false;

			}

			// The days are saved before being reloaded, so the DataManager forecast map reflects
			// the stored rows, including the last-day temperature fill.
			saveCityData(city, days, pmItem);
			loadCityWeather(city);

			if (handler != null) {
				Message update = new Message();
				update.setTarget(handler);
				Bundle bundle = new Bundle();
				bundle.putInt("MSGUPDT", 1);
				update.setData(bundle);
				update.sendToTarget();
			}

			// Marks the city as freshly published, matching the 0 flag that loadCityData gives
			// recent data.
			DataManager.getInstance().getPublishFlagMap()
					.put(city + "PUBFLAG", 0);

			Intent intent = new Intent(
					"com.mivaro.CityManager.UPDATE_ONE_FINISH");
			intent.putExtra("CITY", city);
			context.sendBroadcast(intent);

			// 刷新插件
			prefs = context.getSharedPreferences("CityName", Context.MODE_PRIVATE);
			widgetUpdate = prefs.getBoolean("WIDGET_UPDATE", false);
			logEvent("GetWeather", "WIDGET_UPDATE"+widgetUpdate);
			if (widgetUpdate) {
				Intent widgetIntent = new Intent(
						"com.mivaro.weatherwidget.UPDATE_WIDGET_FINISH");
				context.sendBroadcast(widgetIntent);
				prefs.edit().putBoolean("WIDGET_UPDATE", false).commit();
				prefs.edit().putBoolean("WIDGET_UPDATING", true).commit();

			}

		} else {
			if (handler != null) {
				Message update = new Message();
				update.setTarget(handler);
				Bundle bundle = new Bundle();
				bundle.putInt("MSGUPDT", 2);
				update.setData(bundle);
				update.sendToTarget();
			}

			Intent intent = new Intent(
					"com.mivaro.CityManager.UPDATE_ONE_FAIL");
			intent.putExtra("CITY", city);
			context.sendBroadcast(intent);

			// 刷新插件
			prefs = context.getSharedPreferences("CityName", Context.MODE_PRIVATE);
			widgetUpdate = prefs.getBoolean("WIDGET_UPDATE", false);
			if (widgetUpdate) {
				Intent widgetIntent = new Intent(
						"com.mivaro.weatherwidget.UPDATE_WIDGET_FAIL");
				context.sendBroadcast(widgetIntent);
				prefs.edit().putBoolean("WIDGET_UPDATE", false).commit();
				prefs.edit().putBoolean("WIDGET_UPDATING", true).commit();
			}

		}
		// Flags 1, 2 and 3 are removed on both success and failure, so the pending state never
		// outlives the call.
		if (flag == 1 || flag == 2 || flag == 3) {
			DataManager.getInstance().getCityUpdateStates().remove(city);
		}
	}

	/**
	 * 更新多个城市的天气
	 * 
	 * @param list
	 */
	public synchronized void updateCities(List list) {
		// Runs the same fetch, parse and save steps as updateCity for each city in turn, but does
		// not reload each city into DataManager or send per-city broadcasts. Because
		// publishTimeString, publishDate and nextTimeString are declared outside the loop, a city
		// whose reply does not set them keeps the previous city's values.
		String city;
		String queryUrl = "";

		List<DayWeather> days;

		String publishTimeString = "";
		String nextTimeString = "";
		String publishDate = "";
		String html = null;
		// Collects each city's saved day list; whether it is empty decides between the MSGID 5 and
		// MSGID 10 messages at the end.
		List<List<DayWeather>> savedForecasts = new ArrayList<List<DayWeather>>();
		SimpleDateFormat formatTemp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date curDateTemp = new Date(System.currentTimeMillis());
		String nowTimeString = formatTemp.format(curDateTemp);
	
		if (list != null && list.size() > 0) {
			int count = list.size();
			String cityEncode = null;
			for (int i = 0; i < count; i++) {

				city = (String) list.get(i);
				days = new ArrayList<DayWeather>();
				//指数
				TextItem pmItem = new TextItem();
				String pmCity = null;

				new CityDatabase(context).getDatabase();
				String cityid = CityDatabase.getPosId(city);
				// For source 2, an exception skips straight to the next city, so the save steps
				// below do not run for it.
				if (DataManager.weatherSourceId == 2) {
					// 获得新浪天气信息
					try {
						for (int a = 0; a < 4; a++) {
							cityEncode = URLEncoder.encode(city, "gb2312");
							queryUrl = "http://php.weather.sina.com.cn/xml.php?city="
									+ cityEncode
									+ "&password=YOUR_SINA_WEATHER_PASSWORD&day=" + a;
							html = httpGet(queryUrl);
							if (html != null && !html.equals("error")
									&& html.length() >= 200) {
								// 获得更新时间
								String[] p = html.split("-->");
								String[] temps = p[0].split("at");
								String[] timeStrings;
								try {
									publishTimeString = temps[1];
								} catch (IndexOutOfBoundsException e) {
									continue;
								}
								timeStrings = publishTimeString.split(" ");
								publishDate = timeStrings[1];
								if (publishDate != null
										&& publishDate.length() == 10) {
									DayWeather weather = parseForecast(html);
									if (weather != null) days.add(weather);
								}
							}

						}

					} catch (Exception e) {
						logEvent("GetWeather", "获取天气失败:" + e);
						continue;
					}
				} else {
					try {

						if (DataManager.weatherSourceId == 0) {
							queryUrl = queryBaseUrl + shortWmQuery + dayQuery
									+ "city="
									+ URLEncoder.encode(city, "gb2312");
						} else if (DataManager.weatherSourceId == 1) {

							if (HttpRequester.getNetworkType(context) == 0) {

								queryUrl = "http://113.108.239.107/data/"
										+ cityid + ".html";
							} else {
								queryUrl = queryBaseUrl + cityid + ".html";
							}

						}
						// 发送HTTP请求
						html = httpGet(queryUrl);
						if (html == null) {
							continue;
						}
						if (html != null && !html.equals("error")) {
							if (DataManager.weatherSourceId == 0) {
								// 获得更新时间
								try {

									// A source 0 reply without last_update skips this city rather
									// than failing the whole batch.
									publishTimeString = html.split("</last_update>")[0]
											.split("<last_update>")[1];
								} catch (IndexOutOfBoundsException e) {
									continue;
								}
								publishDate = publishTimeString.split(" ")[0];
								nextTimeString = html.split("</next_time>")[0]
										.split("<next_time>")[1];
								if (publishDate != null
										&& publishDate.length() == 10) {
									days = parseXmlDays(html);

								}
							} else if (DataManager.weatherSourceId == 1) {
								publishTimeString = ForecastUtil
										.getCurrentTimeString();
								publishDate = ForecastUtil
										.formatCurrentTime(true);
								// Cleared for source 1, since its reply has no next time.
								nextTimeString = "";
								days = parseJsonDays(html);
							}

						}
					} catch (Exception e) {
						logEvent("GetWeather", "获取天气失败:" + e);
					}
				}

				if (days != null && days.size() >= 1) {
					ArrayList hotCities = DataManager.getInstance().getHotCities();
					for (int p = 0; p < hotCities.size(); p++) {
						if (((String) hotCities.get(p)).contains(city)) {
							pmCity = ((String) hotCities.get(p)).split("-")[0];
						}
					}
					
					if(pmCity != null && ! pmCity.isEmpty()){
						try {
							String rspData = httpGet(StringDecoder.decodeString(context.getString(R.string.PM_URL))+pmCity);
							JSONObject j = new JSONObject(rspData);
							String pm;
							String quality;
							String update_time;
							
							pm = j.getJSONObject("data").getString("pm2_5");
							quality = j.getJSONObject("data").getString("quality");
							update_time = j.getJSONObject("data").getString("time_point");
							update_time = update_time.split("T")[0];
							
							pmItem.setTitle(city);
							pmItem.setSubtitle(pm);
							pmItem.setContent(quality);
							pmItem.setExtra(update_time);
							
						} catch (Exception ex) {
						
						}
 					}
				}

				// Same city-row check and publish-column update as in updateCity; cityExists is
				// cleared again so it does not carry over to the next city.
				if (days != null && days.size() >= 1) {

					logEvent("GetWeather", "datelist.size ="
							+ days.size());
					Cursor cursor = null;
					try {
						cursor = context.getContentResolver().query(
								CityTable.cityUri,
								null,
								"CITYS = ?", new String[] { String.valueOf(city) }, null);

						if (cursor != null && cursor.moveToFirst()) {

							cityExists = true;
						} else {
							logEvent("GetWeather", "city =" + city
									+ "no  exist");

						}

					} catch (Exception e) {
						logEvent("GetWeather", "e=" + e);
					} finally {
						if (cursor != null) {
							cursor.close();
						}
					}

					if (cityExists) {
						WeatherDao.updateCityPublish(context, city,
								publishDate, publishTimeString, nextTimeString,
								nowTimeString);
						cityExists = false;
					}

				}

				if (days != null && days.size() >= 1) {
					saveCityData(city, days, pmItem);
					if (savedForecasts != null) {
						savedForecasts.add(days);
					}
				}

			}

		}
		// When at least one city was saved, MSGID 5 is sent and the current time in milliseconds
		// is stored as lastUpdateTime in the "Settings" preferences.
		if (savedForecasts != null && savedForecasts.size() > 0) {
			if (handler != null) {
				Message update = new Message();
				update.setTarget(handler);
				Bundle bundle = new Bundle();
				bundle.putInt("MSGID", 5);
				update.setData(bundle);
				update.sendToTarget();
			}

			SharedPreferences refreshPref = context.getSharedPreferences(
					"Settings", Context.MODE_PRIVATE);
			long refreshTime = System.currentTimeMillis();
			refreshPref.edit().putLong("lastUpdateTime", refreshTime).commit();
			// 更新插件
			if (this.isUpdating()) {
				Intent widgetIntent = new Intent(
						"com.mivaro.weatherwidget.UPDATE_WIDGET_FINISH");
				context.sendBroadcast(widgetIntent);
				this.setUpdating(false);
				reloadAll();// 更新天气中城市列表的 地点、信息、温度
				Intent successIntent = new Intent(
						"com.mivaro.weather.ACTION_SERVICE_UPDATE_SUCESS");
				context.sendBroadcast(successIntent);

			}

		} else {
			if (savedForecasts == null || savedForecasts.size() == 0) {
				if (handler != null) {
					Message update = new Message();
					update.setTarget(handler);
					Bundle bundle = new Bundle();
					bundle.putInt("MSGID", 10);
					update.setData(bundle);
					update.sendToTarget();
				}
			}
		}
	}

	/**
	 * Instance accessor for the static flag, so it reflects setUpdating calls made from any
	 * instance.
	 */
	public boolean isUpdating() {
		return updating;
	}

	/**
	 * Clears the DataManager forecast, PM, publish-time and flag maps and the city list, then
	 * reloads them by rank; updateTimeMap is refilled without being cleared. Unless AUTOSERVISE is
	 * set, the refresh index becomes the saved "city" preference's position, 0 when none is saved.
	 * indexOf gives -1 when that city is no longer listed. The list must be non-null at that
	 * point, since its size is read.
	 */
	public void refreshCityList() {
		if (DataManager.getInstance() != null) {
			DataManager dataManager = DataManager.getInstance();
			Map publishTimeMap = dataManager.getPublishTimeMap();
			Map updateTimeMap = dataManager.getUpdateTimeMap();
			Map pubFlag = dataManager.getPublishFlagMap();
			Map forecasts = dataManager.getForecastMap();
			List list = DataManager.getInstance().getCityNames();
			Map pmMap = dataManager.getPmMap();
			forecasts.clear();
			pmMap.clear();
			if (list != null) {
				list.clear();
			}
			publishTimeMap.clear();
			pubFlag.clear();
			loadCityData(dataManager, list, publishTimeMap, updateTimeMap, pubFlag,
					forecasts, pmMap, true);

			SharedPreferences prefs = context.getSharedPreferences(
					"CityName", Context.MODE_PRIVATE);
			boolean autoService = prefs.getBoolean("AUTOSERVISE", false);
			String city = prefs.getString("city", "nocity");

			if (autoService) {
				logEvent("AUTOSERVISE", "AUTOSERVISE....get data");
			} else {
				if (list.size() == 0) {
					// 默认进入第一个城市
					dataManager.setRefreshIndex(0);
				} else {
					if (city.equals("nocity")) {
						dataManager.setRefreshIndex(0);
					} else {
						dataManager.setRefreshIndex(list.indexOf(city));
					}

				}
			}

			// The saved city's forecast is requested again when its update time is missing or its
			// first ten characters differ from today's formatCurrentTime(true). The substring call
			// requires the stored time to be at least ten characters long.
			if (!city.equals("nocity")) {
				boolean updatedToday = false;
				String cityUpdateTime = dataManager
						.getUpdateTimeMap().get(city);

				String todayString = ForecastUtil
						.formatCurrentTime(true);
				if (cityUpdateTime != null
						&& cityUpdateTime.substring(0, 10).equals(todayString)) {
					updatedToday = true;
				} else {
					updatedToday = false;
				}
				if (!updatedToday) {
					SN_PhoneWeatherActivity.requestForecast(city);
				}
			}
			
		}

	} 

	/**
	 * Loads one city's stored days and today's PM row into DataManager, refilling the shared
	 * loaded-days list after clearing it. Unlike loadCityData, it keeps rows without a day
	 * condition. If an exception occurs, the days read so far are still stored.
	 */
	public void loadCityWeather(String cityName) {
		DataManager dataManager = DataManager.getInstance();
		List<DayWeather> loadedDays = dataManager.getLoadedDays();
		TextItem item = new TextItem();
		Cursor cursor = null, cursor2 = null;
		loadedDays.clear();
		DayWeather weather;
		List<DayWeather> days = new ArrayList<DayWeather>();
		try {
			// the trailing "--(" comments out the rest of the provider's statement
			cursor = context.getContentResolver().query(
					ForecastTable.forecastUri,
					null,
					"CITY = ? AND (SAVE_DATE IN ("
							+ ForecastUtil.getForecastDateRange()
							+ "))) group by WEEK order by SAVE_DATE asc --(",
					new String[] { String.valueOf(cityName) }, null);
			if (cursor != null && cursor.moveToFirst()) {
				logEvent("GetWeather", "cursorWeather.getCount()="
						+ cursor.getCount());
				while (!cursor.isAfterLast()) {
					weather = new DayWeather();
					weather = readWeatherInfo(cursor, weather);

					if (weather != null) {
						days.add(weather);
						loadedDays.add(weather);
					}
					cursor.moveToNext();
				}
			}
			// Same last-day temperature fill as in loadCityData, applied to the shared loaded-days
			// list; those DayWeather objects are the same ones stored in the forecast map.
			if (loadedDays.size() != 0) {
				weather = loadedDays.get(loadedDays.size() - 1);
				if ((weather.getMaxTemp() == null
						|| weather.getMinTemp() == null
						|| weather.getMaxTemp().equals("null") || weather
							.getMinTemp().equals("null"))
						&& loadedDays.size() > 1) {
					weather.setMaxTemp(loadedDays.get(loadedDays
							.size() - 2).getMaxTemp());
					weather.setMinTemp(loadedDays.get(loadedDays
							.size() - 2).getMinTemp());
				}
			}

			cursor2 = context.getContentResolver().query(
					PmTable.pmUri,
					null,
					"city_name=? and update_time=?",
					new String[] { String.valueOf(cityName),
							ForecastUtil.formatCurrentTime(true) }, null);
			if (cursor2 != null) {
				if (cursor2.moveToFirst()) {
					item.setTitle(cursor2.getString(cursor2
							.getColumnIndex("city_name")));
					item.setSubtitle(cursor2.getString(cursor2
							.getColumnIndex("pm2_5")));
					item.setContent(cursor2.getString(cursor2
							.getColumnIndex("quality")));
					item.setExtra(cursor2.getString(cursor2
							.getColumnIndex("update_time")));

				}
			}

		} catch (Exception e) {
			logEvent("GetWeather", "" + e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (cursor2 != null) {
				cursor2.close();
			}
		}

		dataManager.getForecastMap().put(cityName, days);
		// The PM entry is replaced only when a row for today was found, so otherwise the city's
		// earlier pmMap entry stays.
		if (item.getTitle() != null && !item.getTitle().isEmpty()) {
			dataManager.getPmMap().put(cityName, item);
		}

	}

	/**
	 * Creates and installs a DataManager when none exists, then reloads every city in table order
	 * into a new list passed to setCityList. The maps are not cleared first, so each city's
	 * entries are overwritten and entries for removed cities stay. The rank list is untouched
	 * because byRank is false.
	 */
	public synchronized void reloadAll() {
		DataManager dataManager = DataManager.getInstance();
		if (dataManager == null) {
			dataManager = new DataManager();
			DataManager.instance = dataManager;
		}
		Map publishTimeMap = dataManager.getPublishTimeMap();
		Map updateTimeMap = dataManager.getUpdateTimeMap();
		Map pubFlag = dataManager.getPublishFlagMap();
		Map forecasts = dataManager.getForecastMap();
		Map pmMap = dataManager.getPmMap();
		ArrayList<String> cityList = new ArrayList<String>();
		loadCityData(dataManager, cityList, publishTimeMap, updateTimeMap, pubFlag,
				forecasts, pmMap, false);
		DataManager.setCityList(cityList);
	}

}
