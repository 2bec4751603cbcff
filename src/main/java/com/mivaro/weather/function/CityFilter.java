/*
 * Filters city names for CityListAdapter on the Filter worker thread and hands the result back on
 * publish. Matching depends on DataManager.weatherSourceId: sources 0 and 2 prefix-match in-memory
 * lists that share indexes with the adapter's full city list, while source 1 queries the "city"
 * table of the adapter's database. The first call snapshots the adapter's list into sourceCities,
 * each later search runs against that snapshot, and publishResults replaces the adapter's visible
 * list with the matches.
 */
package com.mivaro.weather.function;

import android.database.Cursor;
import android.widget.Filter;

import com.mivaro.weather.forecast.DataManager;

import java.util.ArrayList;
import java.util.List;

class CityFilter extends Filter {
	final CityListAdapter adapter;

	CityFilter(CityListAdapter citylistadapter) {
		super();
		adapter = citylistadapter;
	}

	protected android.widget.Filter.FilterResults performFiltering(
			CharSequence charsequence) {
		android.widget.Filter.FilterResults filterresults = new android.widget.Filter.FilterResults();
		// Taken once under filterLock: after publishResults swaps adapter.cities for a filtered
		// list, this snapshot still holds the full list to search against.
		if (adapter.sourceCities == null) {
			synchronized (adapter.filterLock) {
				adapter.sourceCities = new ArrayList(adapter.cities);
			}
		}
		// An empty or null query restores a copy of the whole snapshot.
		if (charsequence == null || charsequence.length() == 0) {
			synchronized (adapter.filterLock) {
				ArrayList arraylist = new ArrayList(adapter.sourceCities);
				filterresults.values = arraylist;
				filterresults.count = arraylist.size();
			}
		} else {
			String query = charsequence.toString().toLowerCase();
			if (DataManager.weatherSourceId == 0 || DataManager.weatherSourceId == 2) {
				List cities = adapter.sourceCities;
				int count = cities.size();
				List matches = new ArrayList(count);
				for (int i = 0; i < count; i++) {
					String city = (String) cities.get(i);
					String lowerCity = city.toString().toLowerCase();
					// Spellings, initials and hot names are read at index i, so those lists must
					// line up with sourceCities, and the hot list needs at least hotCityCount
					// entries.
					String spelling = (String) adapter.pinyinSpellings.get(i);
					String initials = (String) adapter.pinyinInitials.get(i);
					// For the first hotCityCount rows the entry added is the hot list's name, not
					// the source entry, and hotCity is compared without lowercasing.
					if (i < adapter.hotCityCount) {
						String hotCity = (String) adapter.hotCities.get(i);
						if (hotCity.startsWith(query)) {
							matches.add(hotCity);
						} else if (lowerCity.startsWith(query)) {
							matches.add(hotCity);
						} else if (spelling.startsWith(query)) {
							matches.add(hotCity);
						} else if (initials.startsWith(query)) {
							matches.add(hotCity);
						}
					} else if ("000".startsWith(query)) {
						matches.add(city);
					} else if (lowerCity.startsWith(query)) {
						matches.add(city);
					} else if (spelling.startsWith(query)) {
						matches.add(city);
					} else if (initials.startsWith(query)) {
						matches.add(city);
					}
				}

				filterresults.values = matches;
				filterresults.count = matches.size();
			} else if (DataManager.weatherSourceId == 1) {
				List matches = new ArrayList();
				Cursor cursor;
				// The query picks the column: an all-CJK query matches name by prefix, an
				// all-digit query matches phone_code by prefix, and each row is returned as
				// phone_code, a dash, then name.
				if (CityListAdapter.isChineseString(query)) {
					cursor = adapter.database
							.getDatabase()
							.query("city",
									new String[] { "name", "phone_code" },
									(new StringBuilder("name like '")).append(
											query).append("%'").toString(), null,
									null, null, null);
					if (cursor != null && cursor.moveToFirst()) {
						while (!cursor.isAfterLast()) {
							matches.add((new StringBuilder(String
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
				} else if (CityListAdapter.isDigitString(query)) {
					cursor = adapter.database.getDatabase().query(
							"city",
							new String[] { "name", "phone_code" },
							(new StringBuilder("phone_code like '")).append(query)
									.append("%'").toString(), null, null, null,
							null);
					if (cursor != null && cursor.moveToFirst()) {
						while (!cursor.isAfterLast()) {
							matches.add((new StringBuilder(String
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
				} else if (CityListAdapter.isLowercaseString(query)) {
					cursor = adapter.database
							.getDatabase()
							.query("city",
									new String[] { "name", "phone_code" },
									(new StringBuilder("pinyin like '"))
											.append(query.charAt(0)).append("%'")
											.append(" and pinyin like ")
											.append("'%")
											.append(query.substring(1,
													query.length()))
											.append("%'").toString(), null,
									null, null, null);
					if (cursor != null && cursor.moveToFirst()) {
						while (!cursor.isAfterLast()) {
							matches.add((new StringBuilder(String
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
				filterresults.values = matches;
				filterresults.count = matches.size();
			}
		}
		return filterresults;
	}

	protected void publishResults(CharSequence charsequence,
			android.widget.Filter.FilterResults filterresults) {
		// A zero count invalidates the data set rather than reporting a change; the shown list is
		// replaced either way.
		adapter.cities = (List) filterresults.values;
		if (filterresults.count > 0)
			adapter.notifyDataSetChanged();
		else
			adapter.notifyDataSetInvalidated();
	}
}
