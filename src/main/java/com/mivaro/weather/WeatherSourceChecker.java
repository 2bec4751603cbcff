/*
 * Runs on its own thread, does nothing without a network connection, and writes WEATHER_SOURCE_ID
 * to the settings preferences: 0 when the first query answers, else 2 when the second does, and
 * nothing when neither does.
 */
package com.mivaro.weather;

import com.mivaro.util.HttpRequester;
import com.mivaro.util.StringDecoder;
import com.mivaro.weather.parser.WeatherFetcher;

import java.net.URLEncoder;

// Probes the weather sources and stores the id of the first one that returns a full answer.
class WeatherSourceChecker extends Thread
{
	
	WeatherSourceChecker(SN_PhoneWeatherActivity activity) { this.activity = activity; }
	final SN_PhoneWeatherActivity activity;

	@Override
	public void run()
	{
		if(!HttpRequester.isNetworkConnected(activity.getApplicationContext()))
			return;
		WeatherFetcher fetcher = new WeatherFetcher();
		String m_url = null;
		try 
		{
			// The first query joins three decoded string resources and a city parameter encoded in
			// gb2312.
			String query = StringDecoder.decodeString(activity.getApplicationContext().getString(R.string.qureyBase_sina)); //$NON-NLS-1$
			query += StringDecoder.decodeString(activity.getApplicationContext().getString(R.string.SHORT_WM_CH)); //$NON-NLS-1$
			query += StringDecoder.decodeString(activity.getApplicationContext().getString(R.string.QUERY_DAY)); //$NON-NLS-1$
			query += "city="+URLEncoder.encode("南京","gb2312"); //$NON-NLS-1$ //$NON-NLS-2$
			// If building the query throws, m_url stays null when passed to httpGet.
			m_url = query;
		} 
		catch (Exception e) { e.printStackTrace(); }
        String msg = fetcher.httpGet(m_url);
        // An answer counts only when longer than 200 characters; a 150-character reply falls
        // through to the second source.
        if(!msg.isEmpty() && msg.length()>200)
        	activity.settingsPrefs.edit().putInt("WEATHER_SOURCE_ID", 0).commit(); //$NON-NLS-1$
        else
        {
        	try { m_url = "http://php.weather.sina.com.cn/xml.php?city="+URLEncoder.encode("南京","gb2312")+"&password=PASSWORD_PLACEHOLDER&day=1"; } //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        	catch (Exception e1) { e1.printStackTrace(); }
        	msg = fetcher.httpGet(m_url);
            // When both answers are short, any stored id is left unchanged.
            if(!msg.isEmpty() && msg.length()>200)
            	activity.settingsPrefs.edit().putInt("WEATHER_SOURCE_ID", 2).commit(); //$NON-NLS-1$
        }
	}
}
