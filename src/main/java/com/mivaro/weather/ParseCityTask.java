/*
 * Loads the city XML into the shared city lists off the UI thread and records completion in the
 * PARSECITY preference. onPreExecute writes false before parsing and onPostExecute writes true
 * after it, so ActivityHandler opens city adding at once only after a finished parse; the
 * overrides forward to the two named helpers.
 */
package com.mivaro.weather;

import android.content.res.XmlResourceParser;
import android.os.AsyncTask;

import com.mivaro.weather.parser.CityXmlParser;

class ParseCityTask extends AsyncTask<Void, Void, Void>
{
	final SN_PhoneWeatherActivity activity;
	ParseCityTask(SN_PhoneWeatherActivity activity, XmlResourceParser parser) { this.activity = activity; this.parser = parser; }
	private final XmlResourceParser parser;
	
	protected Void parseInBackground(Void... params)
	{
		CityXmlParser cityXmlParser = new CityXmlParser();
		cityXmlParser.parseProvinces(parser);
		return null;
	}

	protected void onParseDone(Void result)
	{
		super.onPostExecute(result);
		activity.cityPrefs.edit().putBoolean("PARSECITY", true).commit(); //$NON-NLS-1$
	}
	
	@Override
	protected Void doInBackground(Void... params) { return parseInBackground(params); }
	
	@Override
	protected void onPostExecute(Void result) { onParseDone(result); }

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		activity.cityPrefs.edit().putBoolean("PARSECITY", false).commit(); //$NON-NLS-1$
	}
}
