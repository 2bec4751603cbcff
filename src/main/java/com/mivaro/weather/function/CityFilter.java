package com.mivaro.weather.function;

import android.database.Cursor;
import android.widget.Filter;

import com.mivaro.weather.forecast.DataManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Filter runs performFiltering on a worker thread and publishResults on the UI thread.
 */
class CityFilter extends Filter {
	final CityListAdapter adapter;

	CityFilter(CityListAdapter citylistadapter) {
		super();
		adapter = citylistadapter;
	}

	protected android.widget.Filter.FilterResults performFiltering(
			CharSequence charsequence) {
		android.widget.Filter.FilterResults filterresults = new android.widget.Filter.FilterResults();
		// First filtering takes a snapshot of the current cities, so later results never shrink
		// the search base.
		if (adapter.sourceCities == null) {
			synchronized (adapter.filterLock) {
				adapter.sourceCities = new ArrayList(adapter.cities);
			}
		}
		// An empty query returns a copy of every source city.
		if (charsequence == null || charsequence.length() == 0) {
			synchronized (adapter.filterLock) {
				ArrayList arraylist = new ArrayList(adapter.sourceCities);
				filterresults.values = arraylist;
				filterresults.count = arraylist.size();
			}
		} else {
			String s = charsequence.toString().toLowerCase();
			// Values 0 and 2 match in memory. Value 1 queries the database.
			if (DataManager.weatherSourceId == 0 || DataManager.weatherSourceId == 2) {
				List list = adapter.sourceCities;
				int k = list.size();
				List list1 = new ArrayList(k);
				// pinyinSpellings and pinyinInitials must be at least as long as sourceCities and
				// aligned with it by index.
				for (int l = 0; l < k; l++) {
					String s1 = (String) list.get(l);
					String s2 = s1.toString().toLowerCase();
					String s3 = (String) adapter.pinyinSpellings.get(l);
					String s4 = (String) adapter.pinyinInitials.get(l);
					// A hot entry matches on its hot string, name, spelling or initials, and the
					// hot string is what gets added.
					if (l < adapter.hotCityCount) {
						String s5 = (String) adapter.hotCities.get(l);
						if (s5.startsWith(s)) {
							list1.add(s5);
						} else if (s2.startsWith(s)) {
							list1.add(s5);
						} else if (s3.startsWith(s)) {
							list1.add(s5);
						} else if (s4.startsWith(s)) {
							list1.add(s5);
						}
					} else if ("000".startsWith(s)) {
						list1.add(s1);
					} else if (s2.startsWith(s)) {
						list1.add(s1);
					} else if (s3.startsWith(s)) {
						list1.add(s1);
					} else if (s4.startsWith(s)) {
						list1.add(s1);
					}
				}

				filterresults.values = list1;
				filterresults.count = list1.size();
			} else if (DataManager.weatherSourceId == 1) {
				// Database matches come back as "phone_code-name".
				List list2 = new ArrayList();
				Cursor cursor;
				// The query is already lowercased. Input mixing character classes matches none of
				// these branches and gives an empty list.
				if (CityListAdapter.isChineseString(s)) {
					cursor = adapter.database
							.getDatabase()
							.query("city",
									new String[] { "name", "phone_code" },
									(new StringBuilder("name like '")).append(
											s).append("%'").toString(), null,
									null, null, null);
					if (cursor != null && cursor.moveToFirst()) {
						while (!cursor.isAfterLast()) {
							list2.add((new StringBuilder(String
									.valueOf(cursor.getString(cursor
											.getColumnIndex("phone_code")))))
									.append("-")
									.append(cursor.getString(cursor
											.getColumnIndex("name"))).toString());
							cursor.moveToNext();
						}
					}
					if (cursor != null)
						cursor.close();
				} else if (CityListAdapter.isDigitString(s)) {
					cursor = adapter.database.getDatabase().query(
							"city",
							new String[] { "name", "phone_code" },
							(new StringBuilder("phone_code like '")).append(s)
									.append("%'").toString(), null, null, null,
							null);
					if (cursor != null && cursor.moveToFirst()) {
						while (!cursor.isAfterLast()) {
							list2.add((new StringBuilder(String
									.valueOf(cursor.getString(cursor
											.getColumnIndex("phone_code")))))
									.append("-")
									.append(cursor.getString(cursor
											.getColumnIndex("name"))).toString());
							cursor.moveToNext();
						}
					}
					if (cursor != null)
						cursor.close();
				} else if (CityListAdapter.isLowercaseString(s)) {
					// The first letter must start the pinyin and the rest may occur anywhere, e.g.
					// "bj" gives pinyin like 'b%' and pinyin like '%j%'.
					cursor = adapter.database
							.getDatabase()
							.query("city",
									new String[] { "name", "phone_code" },
									(new StringBuilder("pinyin like '"))
											.append(s.charAt(0)).append("%'")
											.append(" and pinyin like ")
											.append("'%")
											.append(s.substring(1,
													s.length()))
											.append("%'").toString(), null,
									null, null, null);
					if (cursor != null && cursor.moveToFirst()) {
						while (!cursor.isAfterLast()) {
							list2.add((new StringBuilder(String
									.valueOf(cursor.getString(cursor
											.getColumnIndex("phone_code")))))
									.append("-")
									.append(cursor.getString(cursor
											.getColumnIndex("name"))).toString());
							cursor.moveToNext();
						}
					}
					if (cursor != null)
						cursor.close();
				}
				filterresults.values = list2;
				filterresults.count = list2.size();
			}
		}
		return filterresults;
	}

	protected void publishResults(CharSequence charsequence,
			android.widget.Filter.FilterResults filterresults) {
		// Zero results invalidate the list instead of just refreshing it.
		adapter.cities = (List) filterresults.values;
		if (filterresults.count > 0)
			adapter.notifyDataSetChanged();
		else
			adapter.notifyDataSetInvalidated();
	}
}
