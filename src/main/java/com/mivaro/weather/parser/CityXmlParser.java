package com.mivaro.weather.parser;

import android.content.res.XmlResourceParser;

import com.mivaro.weather.forecast.DataManager;
import com.mivaro.util.SystemUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Fills the shared DataManager lists from the city XML resource. Names, ids and values come from
 * text nodes; digit-led text goes to a separate list.
 */
public class CityXmlParser
{
	StringBuilder resultText = new StringBuilder("");
	private List texts = new ArrayList();
	private List names = DataManager.getInstance().getAllCityNames();
	private List values = DataManager.getInstance().getPinyinSpellings();
	private List ids = DataManager.getInstance().getPinyinInitials();
	private List digits = DataManager.getInstance().getHotCities();
	private List provinceNames = new ArrayList();
	
	public void parseProvinces(XmlResourceParser parser)
	{
		// Reparse only when the cached city lists are incomplete
		if(names.size()!=3710 || ids.size()!=1912 || values.size()!=1912)
		{
			// These lists are shared, so they are emptied before refilling to avoid duplicates.
			names.clear();
			values.clear();
			ids.clear();
			digits.clear();
			int item = 0;
			try
			{
				while (parser.getEventType() != XmlResourceParser.END_DOCUMENT)
				{
					if (parser.getEventType() == XmlResourceParser.START_TAG)
					{
						if (parser.getName().endsWith("string-array"))
						{
							item++;
							// The first attribute of each string-array is taken as the province
							// name.
							String proName = parser.getAttributeValue(0);
							resultText.append("这是第" + item + "省份"+"\n");
							resultText.append(proName+"\n");
							provinceNames.add(proName);
						}
					}
					else if (parser.getEventType() == XmlResourceParser.TEXT)
					{
						String temp = parser.getText();
						if (Character.isDigit(temp.charAt(0)))
							digits.add(temp);
						else
							texts.add(parser.getText());
					}
					// A parse error stops the loop, but the texts already collected are still
					// distributed below.
					parser.next();
				}
			}
			catch (XmlPullParserException e)
			{
				SystemUtil.logEvent("ParserXmlResource", "e ="+e);
			}
			catch (IOException em)
			{
				SystemUtil.logEvent("ParserXmlResource", "em="+em);
			}
			// Text entries come in groups of three: name, id, value
			for (int i = 0; i <= texts.size()-1; i++)
			{
				// An incomplete final group leaves names longer than ids and values: 7 texts give
				// 3 names, 2 ids and 2 values.
				if ((i + 1) % 3 == 1) names.add((String) texts.get(i));
				else if ((i + 1) % 3 == 2) ids.add((String) texts.get(i));
				else if ((i + 1) % 3 == 0) values.add((String) texts.get(i));
			}
			SystemUtil.logEvent("ParserXmlResource", "13="+names.size()+"......."+ids.size()+"...."+values.size());
		}
	}
}
