package com.mivaro.weather.parser;

import com.mivaro.weather.forecast.DayWeather;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class WeatherXmlHandler2 extends DefaultHandler {    
	private final String profilesTag = "Profiles";
	private final String weatherTag = "Weather";	
	private DayWeather weatherInfo = null;
	private String currentTag;
	private StringBuffer textBuffer = new StringBuffer();

	/**
	 * calculate weekday by date
	 * 
	 * @return String represents weekday
	 */
	private String calculateWeekday(int year, int month, int day) {
		// January and February count as months 13 and 14 of the previous year
		if (month == 1) {
			month = 13;
			year--;
		}
		if (month == 2) {
			month = 14;
			year--;
		}

		// Integer division throughout; for month 13 the middle term is 3 * 14 / 5 = 8. The
		// day-of-month offset adds to this sum, and % 7 picks the label below.
		int week = (day + 2 * month + 3 * (month + 1) / 5 + year + year / 4
				- year / 100 + year / 400) % 7;
		// Stays empty only when the sum is negative, because Java's % keeps the sign of the
		// dividend and no case matches.
		String weekday = "";
		switch (week) {
		case 0:
			weekday = "星期一";
			break;
		case 1:
			weekday = "星期二";
			break;
		case 2:
			weekday = "星期三";
			break;
		case 3:
			weekday = "星期四";
			break;
		case 4:
			weekday = "星期五";
			break;
		case 5:
			weekday = "星期六";
			break;
		case 6:
			weekday = "星期日";
			break;
		}
		return weekday;
	}


	/**
	 * Return the weatherInfo object
	 */
	public DayWeather getWeatherInfo() {
		// Null until a Weather element has been started.
		return weatherInfo == null ? null : weatherInfo;
	}
	

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {

		// Each branch appends the chunk to the buffer, which is emptied at each start tag, so a
		// setter receives the element's text so far even when the parser delivers it in several
		// calls; the last call gives the whole text. A matching element seen before any Weather
		// element finds weatherInfo null and the setter throws NullPointerException.
		if (currentTag.equals("city")) {
			weatherInfo.setCityName(textBuffer.append(ch, start, length)
					.toString().trim());

		}

		else if (currentTag.equals("obsdate")) {
			// Expects at least three dash-separated parts, which are joined and parsed as one int,
			// e.g. "1-2-3" becomes 123. Fewer parts wait for the rest of the text; non-digits throw
			// NumberFormatException.
			String str[] = textBuffer.append(ch, start, length).toString()
					.trim().split("-");
			if (str.length > 2) {
				weatherInfo.setDateCode(Integer.parseInt(str[0] + str[1] + str[2]));
			}

		}

		else if (currentTag.equals("savedate_weather")) {
			String str[] = textBuffer.append(ch, start, length).toString()
					.trim().split("-");
			// Year, month and day are parsed separately here, and the same parts are then joined
			// as for obsdate.
			if (str.length > 2) {
				weatherInfo.weekday = calculateWeekday(Integer.parseInt(str[0]),
						Integer.parseInt(str[1]), Integer.parseInt(str[2]));
				weatherInfo.setDateCode(Integer.parseInt(str[0] + str[1] + str[2]));
			}

		}

		else if (currentTag.equals("daycode")) {
			weatherInfo.setWeekday(textBuffer.append(ch, start, length)
					.toString().trim());

		} else if (currentTag.equals("city_id")) {
			weatherInfo.setCityId(textBuffer.append(ch, start, length)
					.toString().trim());

		}

		else if (currentTag.equals("status")) {
			weatherInfo.setStatus(textBuffer.append(ch, start, length)
					.toString().trim());

		}

		else if (currentTag.equals("status1")) {
			weatherInfo.setDayCondition(textBuffer.append(ch, start, length)
					.toString().trim());
			// Status is copied from the day condition, so status1 replaces whatever status
			// stored there.
			weatherInfo.setStatus(weatherInfo.getDayCondition());

		}
		
		else if (currentTag.equals("status2")) {
			weatherInfo.setNightCondition(textBuffer.append(ch, start, length)
					.toString().trim());

		}


		else if (currentTag.equals("direction1")) {
			// Drops one trailing 风 if present. The text is not trimmed, so trailing whitespace
			// keeps it. An empty text makes substring(-1, 0) throw
			// StringIndexOutOfBoundsException.
			String result = textBuffer.append(ch, start, length).toString();
			int len = result.length();
			String str = result.substring(len - 1, len);
			if (str.equals("风")) {
				result = result.substring(0, len - 1);
			}
			weatherInfo.setDayWindDirection(result);

		} 

		else if (currentTag.equals("direction2")) {
			String result = textBuffer.append(ch, start, length).toString();
			int len = result.length();
			String str = result.substring(len - 1, len);
			if (str.equals("风")) {
				result = result.substring(0, len - 1);
			}
			weatherInfo.setNightWindDirection(result);

		}

		else if (currentTag.equals("power1")) {
			// From here on the text is stored without trim().
			weatherInfo.setDayWindPower(textBuffer.append(ch, start, length)
					.toString());

		}

		else if (currentTag.equals("power2")) {
			weatherInfo.setNightWindPower(textBuffer.append(ch, start, length)
					.toString());

		}

		else if (currentTag.equals("temperature1")) {
			weatherInfo.setMaxTemp(textBuffer.append(ch, start, length)
					.toString());

		} else if (currentTag.equals("temperature2")) {
			weatherInfo.setMinTemp(textBuffer.append(ch, start, length)
					.toString());

		} else if (currentTag.equals("temperature")) {
			weatherInfo.setTemperature(textBuffer.append(ch, start, length)
					.toString());

		} else if (currentTag.equals("tgd1")) {
			weatherInfo.setCurrentTemp(textBuffer.append(ch, start, length)
					.toString());

		} else if (currentTag.equals("tgd2")) {
			weatherInfo.setFeelsLike(textBuffer.append(ch, start, length)
					.toString());

		} else if (currentTag.equals("zwx")) {
			weatherInfo.setUltraviolet(textBuffer.append(ch, start, length)
					.toString());


		} else if (currentTag.equals("zwx_l")) {
			weatherInfo.setUltravioletLevel(textBuffer.append(ch, start, length).toString());

		} else if (currentTag.equals("zwx_s")) {
			weatherInfo.setUltravioletNote(textBuffer.append(ch, start, length)
					.toString());

		} else if (currentTag.equals("ktk")) {
			weatherInfo.setUpdateTime(textBuffer.append(ch, start, length)
					.toString());

		} else if (currentTag.equals("ktk_l")) {
			weatherInfo.setAqi(textBuffer.append(ch, start, length).toString());

		} else if (currentTag.equals("ktk_s")) {
			weatherInfo.setPm25(textBuffer.append(ch, start, length).toString());

		} else if (currentTag.equals("xcz")) {
			weatherInfo
					.setCity(textBuffer.append(ch, start, length).toString());

		} else if (currentTag.equals("xcz_l")) {
			weatherInfo.setDistrict(textBuffer.append(ch, start, length)
					.toString());

		} else if (currentTag.equals("xcz_s")) {
			weatherInfo.setProvince(textBuffer.append(ch, start, length)
					.toString());

		} else if (currentTag.equals("chy")) {
			weatherInfo
					.setCountry(textBuffer.append(ch, start, length).toString());

		} else if (currentTag.equals("chy_l")) {
			weatherInfo.setDate(textBuffer.append(ch, start, length).toString());
		} else if (currentTag.equals("chy_s")) {
			weatherInfo.setWeek(textBuffer.append(ch, start, length).toString());
		} else if (currentTag.equals("pollution")) {
			weatherInfo.setPollution(textBuffer.append(ch, start, length)
					.toString());
		} else if (currentTag.equals("pollution_l")) {
			weatherInfo.setPollutionLevel(textBuffer.append(ch, start, length)
					.toString());
		} else if (currentTag.equals("pollution_s")) {
			weatherInfo.setPollutionNote(textBuffer.append(ch, start, length)
					.toString());
		}
		super.characters(ch, start, length);
	}

	@Override
	public void endDocument() {
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		// The tag is cleared at each end tag so that whitespace between elements matches no branch
		// in characters() and cannot overwrite a field.
		currentTag = localName;	    
		currentTag = "";   
	}

	@Override
	public void startDocument() {
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) {
		// localName is filled only when the parser is namespace-aware; otherwise it may be empty
		// and no tag below will match, including the Weather check.
		currentTag = localName;
		textBuffer.setLength(0);
		if (localName.equals(weatherTag)) {
			// Only one DayWeather is ever created per handler, so a later Weather element writes
			// into the same object instead of starting a new one.
			if (weatherInfo == null) {
				weatherInfo = new DayWeather();
			}
		}
	}

}
