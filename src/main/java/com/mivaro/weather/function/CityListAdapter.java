/*
 * List adapter of city names that CityFilter can narrow. One constructor loads every name from the
 * "city" table of a CityDatabase; the other takes a ready list plus DataManager's pinyin and
 * hot-city lists, which the filter matches by index. Rows show each name in one TextView, and the
 * static checks sort a query into CJK, digit or lowercase form for database search.
 */
package com.mivaro.weather.function;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.mivaro.util.CityDatabase;
import com.mivaro.weather.R;
import com.mivaro.weather.forecast.DataManager;

import java.util.ArrayList;
import java.util.List;

public class CityListAdapter extends BaseAdapter implements Filterable {
	private Context context;
	CityDatabase database;
	List cities;
	/**
	 * Guards the snapshot copies the filter makes on its worker thread.
	 */
	final Object filterLock = new Object();
	List hotCities;
	List pinyinInitials;
	List pinyinSpellings;
	int hotCityCount;
	/**
	 * Full list the filter searches, while cities holds what is currently shown.
	 */
	List sourceCities;
	
	private CityFilter filter;
	private boolean notifyOnChange;
	
	public CityListAdapter(Context context, List savedCities) {
		notifyOnChange = true;
		initDatabase(context, savedCities);
	}

	/**
	 * savedCities is not read. Entries of allCities are matched by index against the lists
	 * DataManager returns.
	 */
	public CityListAdapter(Context context, List allCities, List savedCities) {
		notifyOnChange = true;
		initAdapterData(context, 0, allCities, savedCities);
	}

	private void loadCities() {
		// Appends each name in row order; the cursor is closed whenever one was returned.
		Cursor cursor = database.getDatabase().query("city",
				new String[] { "name" }, null, null, null, null, null);
		if (cursor != null && cursor.moveToFirst()) {
			while (!cursor.isAfterLast()) {
				cities.add(cursor.getString(cursor.getColumnIndex("name")));
				cursor.moveToNext();
			}
		}
		if (cursor != null)
			cursor.close();
	}

	private void initAdapterData(Context context1, int flag, List allCities,
			List savedCities) {
		context = context1;
		cities = allCities;
		// Both fields hold the same list object, so the filter skips its first snapshot copy;
		// publishing a result reassigns cities and leaves this one intact.
		sourceCities = allCities;
		pinyinSpellings = DataManager.getInstance().getPinyinSpellings();
		pinyinInitials = DataManager.getInstance().getPinyinInitials();
		hotCities = DataManager.getInstance().getHotCities();
		// The first hotCityCount entries of allCities are treated as hot cities by the filter.
		hotCityCount = hotCities.size();
	}

	private void initDatabase(Context context1, List savedCities) {
		context = context1;
		cities = new ArrayList();
		database = new CityDatabase(context);
		loadCities();
	}

	public static boolean isChineseChar(char c) {
		// True for one character in the common CJK ideograph block, U+4E00 to U+9FA5.
		return String.valueOf(c).matches("[一-龥]");
	}

	public static boolean isChineseString(String s) {
		// Null or whitespace-only input gives false; otherwise every character must pass, so a
		// leading space also gives false.
		if (s == null || "".equals(s.trim()))
			return false;
		for (int i = 0; i < s.length(); i++)
			if (!isChineseChar(s.charAt(i)))
				return false;

		return true;
	}

	public static boolean isDigitString(String s) {
		if (s == null || "".equals(s.trim()))
			return false;
		for (int i = 0; i < s.length(); i++)
			if (!String.valueOf(s.charAt(i)).matches("[0-9]"))
				return false;

		return true;
	}

	public static boolean isLowercaseString(String s) {
		if (s == null || "".equals(s.trim()))
			return false;
		for (int i = 0; i < s.length(); i++) {
			if (!String.valueOf(s.charAt(i)).matches("[a-z]"))
				return false;
		}
		return true;
	}

	public int getCount() {
		return cities.size();
	}

	public Filter getFilter() {
		// Created once and reused, so all filtering shares one CityFilter.
		if (filter == null)
			filter = new CityFilter(this);
		return filter;
	}

	public Object getItem(int i) {
		return cities.get(i);
	}

	public long getItemId(int i) {
		// Ids are positions, so they change whenever a filter result is published.
		return i;
	}

	public View getView(int i, View view, ViewGroup viewgroup) {
		TextView textview;
		// A new row stores its TextView as the tag so a recycled row skips findViewById.
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.list_item,
					null);
			textview = (TextView) view.findViewById(R.id.name_city);
			view.setTag(textview);
		} else {
			textview = (TextView) view.getTag();
		}
		textview.setText((CharSequence) cities.get(i));
		return view;
	}
}
