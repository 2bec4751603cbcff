package com.mivaro.weather.parser;

import android.content.res.XmlResourceParser;

import com.mivaro.weather.forecast.DataManager;
import com.mivaro.util.SystemUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Fills the shared DataManager lists from the city XML resource. Names, pinyin initials and pinyin
 * spellings come from text nodes; digit-led text goes to the hot cities.
 */
public class CityXmlParser
{
	StringBuilder resultText = new StringBuilder("");
	private List texts = new ArrayList();
	private List names = DataManager.getInstance().getAllCityNames();
	private List pinyinSpellings = DataManager.getInstance().getPinyinSpellings();
	private List pinyinInitials = DataManager.getInstance().getPinyinInitials();
	private List hotCities = DataManager.getInstance().getHotCities();
	private List provinceNames = new ArrayList();
	
	public void parseProvinces(XmlResourceParser parser)
	{
		// Reparse only when the cached city lists are incomplete
		if(names.size()!=3710 || pinyinInitials.size()!=1912 || pinyinSpellings.size()!=1912)
		{
			// These lists are shared, so they are emptied before refilling to avoid duplicates.
			names.clear();
			pinyinSpellings.clear();
			pinyinInitials.clear();
			hotCities.clear();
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
							hotCities.add(temp);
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
			// Text entries come in groups of three: name, pinyin initials, pinyin spelling
			for (int i = 0; i <= texts.size()-1; i++)
			{
				// An incomplete final group leaves names longer than pinyinInitials and
				// pinyinSpellings: 7 texts give 3 names, 2 initials and 2 spellings.
				if ((i + 1) % 3 == 1) names.add((String) texts.get(i));
				else if ((i + 1) % 3 == 2) pinyinInitials.add((String) texts.get(i));
				else if ((i + 1) % 3 == 0) pinyinSpellings.add((String) texts.get(i));
			}
			SystemUtil.logEvent("ParserXmlResource", "13="+names.size()+"......."+pinyinInitials.size()+"...."+pinyinSpellings.size());
		}
	}
}
