package com.mivaro.screen;

import android.view.View;

import com.mivaro.extras.ExViewPager;
import com.mivaro.extras.PagerAdapterBase;

import java.util.List;


/**
 * Pages are the views in the list themselves, so isViewFromObject compares by identity.
 */
public class CityPagerAdapter extends PagerAdapterBase
{

	private List cityItems;

	public CityPagerAdapter(List items)
	{
		cityItems = items;
	}

	@Override
	public int getCount()
	{
		return cityItems.size();
	}

	// POSITION_NONE, so every page is rebuilt on a data change
	@Override
	public int getItemPosition(Object object)
	{
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(View view, int position)
	{
		((ExViewPager) view).addView((View) cityItems.get(position), 0);
		return cityItems.get(position);
	}

	@Override
	public void destroyItem(View container, int position, Object object)
	{
		// The destroyed page is the object itself; the list may already hold other pages.
		((ExViewPager) container).removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		return view == object;
	}

}
