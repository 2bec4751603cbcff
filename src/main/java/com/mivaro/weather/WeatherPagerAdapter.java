/*
 * Pager adapter over the activity's indicatorViews list, where each page object is the View
 * itself, added and removed by position.
 */
package com.mivaro.weather;

import android.view.View;

import com.mivaro.extras.ExViewPager;
import com.mivaro.extras.PagerAdapterBase;

class WeatherPagerAdapter extends PagerAdapterBase
{
	final SN_PhoneWeatherActivity activity;
	WeatherPagerAdapter(SN_PhoneWeatherActivity activity) { this.activity = activity; }

	@Override
	public int getCount() { return activity.indicatorViews.size(); }

	@Override
	public int getItemPosition(Object object) { return super.getItemPosition(object); }

	@Override
	public Object instantiateItem(View collection, int position)
	{
		((ExViewPager) collection).addView((View) activity.indicatorViews.get(position));
		// Returning the view itself is what lets isViewFromObject match pages by identity.
		return activity.indicatorViews.get(position);
	}

	@Override
	public void destroyItem(View collection, int position, Object view)
	{
		((ExViewPager) collection).removeView((View) activity.indicatorViews.get(position));
	}

	@Override
	public boolean isViewFromObject(View view, Object object) { return view == object; }
}
