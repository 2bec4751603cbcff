/*
 * Pager adapter over a list of page views that are already built. Each position's view is added to
 * the pager when it is instantiated and removed when it is destroyed, and the view itself serves
 * as the page key. Returning POSITION_NONE makes the pager rebuild every page when the data
 * changes, and no state is saved or restored.
 */
package com.mivaro.screen;

import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.mivaro.extras.ExPagerAdapter;
import com.mivaro.extras.ExViewPager;

import java.util.List;

public class WeatherPagerAdapter extends ExPagerAdapter {

	private List pages;

	public WeatherPagerAdapter(List pages) {
		this.pages = pages;
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public boolean isViewFromObject(final View view, final Object object) {
		// The object returned by instantiateItem is the page view itself, so identity comparison
		// is enough here.
		return view == object;
	}

	/**
	 * 重写方法以保证item总是被重新加载
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(final View view, final int position) {
		((ExViewPager) view).addView((View) pages.get(position), 0);
		return pages.get(position);
	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void restoreState(final Parcelable parcelable,
			final ClassLoader classLoader) {
		if (parcelable != null) {
			Log.d("WeatherTab", "restoreState--arg0");
		}
	}

	@Override
	public void destroyItem(final View view, final int position,
			final Object object) {
		// Nothing is removed while at most one page exists or when the position lies past the
		// current list.
		if (getCount() <= 1 || position >= getCount()) {
			return;
		}
		((ExViewPager) view).removeView((View) pages.get(position));
	}

	@Override
	public void finishUpdate(final View view) {

	}

	@Override
	public void startUpdate(final ViewGroup container) {
		super.startUpdate(container);
	}

}
