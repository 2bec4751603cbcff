/*
 * Page listener that only records each selected page position through SystemUtil.trackEvent; both
 * scroll callbacks do nothing.
 */
package com.mivaro.weather;

import com.mivaro.util.SystemUtil;

class WeatherPageChangeListener implements com.mivaro.extras.PageChangeListener
{
	@Override
	public void onPageScrollStateChanged(int state)
	{
	}

	@Override
	public void onPageScrolled(int page, float position, int offset)
	{
	}

	@Override
	public void onPageSelected(int position)
	{
		SystemUtil.trackEvent("TAG", "arg0:"+position);
	}
}
