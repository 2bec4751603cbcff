package com.mivaro.weather.parser;

import com.mivaro.weather.forecast.DayWeather;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that builds one DayWeather per "item" element. characters() maps each tag to a
 * setter, and setter names need not match the tag: status1 goes to dayCondition and status2 to
 * nightCondition.
 */
public class WeatherXmlHandler extends DefaultHandler
{
	private DayWeather current = null;
	private List items = null;
	private StringBuffer buffer = new StringBuffer();
	private String currentTag;

	/**
	 * Returns null when nothing was parsed or the first item lacks a night condition.
	 */
	public List getItems()
	{
		if ((items == null) || (items.size() == 0)
				|| (((DayWeather) items.get(0)).getNightCondition() == null))
			return null;
		return items;
	}

	public void characters(char[] ch, int start, int length)
			throws SAXException
	{
		// After every end tag currentTag is "", so whitespace between elements matches no branch
		// and is dropped.
		if (currentTag.equals("city")) //$NON-NLS-1$
		{
			// Only city, obsdate, daycode, city_id and the status tags are trimmed; all other
			// fields keep their surrounding whitespace.
			current.setCityName(buffer.append(ch, start, length).toString()
					.trim());
			// The buffer is emptied at each start tag, so it holds the element's text so far when
			// the parser delivers it in several calls, and never carries over to the next tag.
		}
		else if (currentTag.equals("obsdate")) //$NON-NLS-1$
		{
			String[] obsdate = buffer.append(ch, start, length).toString()
					.trim().split("-"); //$NON-NLS-1$
			// The parts of "A-B-C" are joined with no separator and parsed as one int. Month and
			// day therefore need their leading zeros to give the yyyyMMdd shape used elsewhere.
			// A date still missing its last part waits for the rest of its text.
			if (obsdate.length > 2)
				current.setDateCode(Integer.parseInt(obsdate[0] + obsdate[1]
						+ obsdate[2]));
		}
		else if (currentTag.equals("daycode")) //$NON-NLS-1$
		{
			current.setWeekday(buffer.append(ch, start, length).toString()
					.trim());
		}
		else if (currentTag.equals("city_id")) //$NON-NLS-1$
		{
			current.setCityId(buffer.append(ch, start, length).toString()
					.trim());
		}
		else if (currentTag.equals("status")) //$NON-NLS-1$
		{
			current.setStatus(buffer.append(ch, start, length).toString()
					.trim());
		}
		else if (currentTag.equals("status1")) //$NON-NLS-1$
		{
			current.setDayCondition(buffer.append(ch, start, length).toString()
					.trim());
		}
		else if (currentTag.equals("status2")) //$NON-NLS-1$
		{
			// The night condition is the field getItems checks for a usable result.
			current.setNightCondition(buffer.append(ch, start, length).toString()
					.trim());
		}
		else if (currentTag.equals("direction1")) //$NON-NLS-1$
		{
			current.setDayWindDirection(buffer.append(ch, start, length).toString());
		}
		else if (currentTag.equals("direction2")) //$NON-NLS-1$
		{
			current.setNightWindDirection(buffer.append(ch, start, length).toString());
		}
		else if (currentTag.equals("power1")) //$NON-NLS-1$
		{
			current.setDayWindPower(buffer.append(ch, start, length).toString());
		}
		else if (currentTag.equals("power2")) //$NON-NLS-1$
		{
			current.setNightWindPower(buffer.append(ch, start, length).toString());
		}
		else if (currentTag.equals("temperature1")) //$NON-NLS-1$
		{
			current.setMaxTemp(buffer.append(ch, start, length).toString());
		}
		else if (currentTag.equals("temperature2")) //$NON-NLS-1$
		{
			current.setMinTemp(buffer.append(ch, start, length).toString());
		}
		else if (currentTag.equals("temperature")) //$NON-NLS-1$
		{
			current.setTemperature(buffer.append(ch, start, length).toString());
		}
		else if (currentTag.equals("tgd1")) //$NON-NLS-1$
		{
			current.setCurrentTemp(buffer.append(ch, start, length).toString());
		}
		else if (currentTag.equals("tgd2")) //$NON-NLS-1$
		{
			current.setFeelsLike(buffer.append(ch, start, length).toString());
		}
		else if (currentTag.equals("zwx")) //$NON-NLS-1$
		{
			current.setUltraviolet(buffer.append(ch, start, length).toString());
		}
		else if (currentTag.equals("zwx_l")) //$NON-NLS-1$
		{
			current.setUltravioletLevel(buffer.append(ch, start, length).toString());
		}
		else if (currentTag.equals("zwx_s")) //$NON-NLS-1$
		{
			current.setUltravioletNote(buffer.append(ch, start, length).toString());
		}
		else if (currentTag.equals("ktk")) //$NON-NLS-1$
		{
			current.setUpdateTime(buffer.append(ch, start, length).toString());
		}
		else if (currentTag.equals("ktk_l")) //$NON-NLS-1$
		{
			current.setAqi(buffer.append(ch, start, length).toString());
		}
		else if (currentTag.equals("ktk_s")) //$NON-NLS-1$
		{
			current.setPm25(buffer.append(ch, start, length).toString());
		}
		else if (currentTag.equals("xcz")) //$NON-NLS-1$
		{
			current.setCity(buffer.append(ch, start, length).toString());
		}
		else if (currentTag.equals("xcz_l")) //$NON-NLS-1$
		{
			current.setDistrict(buffer.append(ch, start, length).toString());
		}
		else if (currentTag.equals("xcz_s")) //$NON-NLS-1$
		{
			current.setProvince(buffer.append(ch, start, length).toString());
		}
		else if (currentTag.equals("chy")) //$NON-NLS-1$
		{
			current.setCountry(buffer.append(ch, start, length).toString());
		}
		else if (currentTag.equals("chy_l")) //$NON-NLS-1$
		{
			current.setDate(buffer.append(ch, start, length).toString());
		}
		else if (currentTag.equals("chy_s")) //$NON-NLS-1$
		{
			current.setWeek(buffer.append(ch, start, length).toString());
		}
		else if (currentTag.equals("pollution")) //$NON-NLS-1$
		{
			current.setPollution(buffer.append(ch, start, length).toString());
		}
		else if (currentTag.equals("pollution_l")) //$NON-NLS-1$
		{
			current.setPollutionLevel(buffer.append(ch, start, length).toString());
		}
		else if (currentTag.equals("pollution_s")) //$NON-NLS-1$
		{
			current.setPollutionNote(buffer.append(ch, start, length).toString());
		}

		super.characters(ch, start, length);
	}

	public void endDocument()
	{
	}

	public void endElement(String uri, String name, String qName)
	{
		// The closing tag name is checked here, then currentTag is cleared on every exit.
		currentTag = name;
		if (currentTag.equals("item")) //$NON-NLS-1$
		{
			// Fills either status field from the other, so getItems accepts an item that has only
			// one of them.
			if ((current.getNightCondition() == null)
					&& (current.getDayCondition() != null))
				current.setNightCondition(current.getDayCondition());
			if ((current.getDayCondition() == null)
					&& (current.getNightCondition() != null))
				current.setDayCondition(current.getNightCondition());
			// An item without a start tag would have no current object; each "item" start creates
			// a fresh one.
			items.add(current);
		}
		currentTag = ""; //$NON-NLS-1$
	}

	public void startDocument()
	{
		// The list is created only when null, so a second document parsed with the same handler
		// appends to the first.
		if (items == null)
			items = new ArrayList();
	}

	public void startElement(String uri, String name, String qName,
			Attributes atts)
	{
		currentTag = name;
		buffer.setLength(0);
		// Fields are written to the most recent item, so each item's tags must appear inside its
		// element.
		if (name.equals("item")) //$NON-NLS-1$
			current = new DayWeather();
	}
}
