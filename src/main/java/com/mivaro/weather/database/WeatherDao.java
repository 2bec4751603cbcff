/*
 * Static helpers that read and write city, forecast and share rows through the ContentResolver,
 * quoting caller strings with DatabaseUtils.sqlEscapeString before putting them in a selection.
 * City rows are matched by CITYS and get ranks, a location and publish times; forecast rows are
 * pruned by SAVE_DATE codes from ForecastUtil; share rows are mapped to and from ForecastNotice
 * objects field by field. removeSharesByArea reads the area's shares before deleting them so it
 * can cancel the SMS alarms of the enabled ones while their ids are still known.
 */
package com.mivaro.weather.database;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;

import com.mivaro.weather.forecast.ForecastNotice;
import com.mivaro.util.ForecastUtil;
import com.mivaro.util.SystemUtil;

import java.util.ArrayList;
import java.util.List;

public class WeatherDao {
	/**
	 * Projection of forecast column names; the inline numbers give each name's array index, so any
	 * code reading a cursor by index depends on this order.
	 */
	public static final String weatherColumns[]={
			"_id",//0
			"CITY",//1
			"CITY_ID",//2
			"SAVE_DATE",//3
			"WEEK",//4
			"STATUS",//5
			"FORECAST_DAY",//6
			"FORECAST_NIGHT",//7
			"WIND_DAY",//8
			"WIND_NIGHT",//9
			"POWER_D",//10
			"POWER_N",//11
			"TEMP_F",//12
			"TEMP_C",//13
			"TEMP",//14
			"TGD1",//15
			"TGD2",//16
			"ZWX",//17
			"ZWXL",//18
			"ZWXS",//19
			"SSDL",//20
			"SSDS",//21
			"KTK",//22
			"KTKL",//23
			"KTLS",//24
			"XCZ",//25
			"XCZL",//26
			"XCZS",//27
			"CHY",//28
			"CHYL",//29
			"CHYS",//30
			"POLLUTION",//31
			"POLLUTIONL",//32
			"POLLUTIONS",//33
			"GM",//34
			"GML",//35
			"GMS",//36
			"YDL",//37
			"YDS"//38	
	};
	/**
	 * City table column names; apart from _id, each one matches a CityTable constant.
	 */
	public static final String cityColumns[]={
		"_id",
		"RANKID",
		"LOCATION",
		"PUBLISHDATE",
		"PUBLISHTIME",
		"CITYS",
		"NEXTPUBTIME",
		"UPDATETIME"
	};
	public static void deleteExpiredForecasts(Context context)
	{
		// The code returned for -1 is put unquoted into the selection, so every forecast row whose
		// SAVE_DATE is below it is deleted.
		int dateCode = ForecastUtil.getDateCode(-1);
		String selection ="SAVE_DATE<"+dateCode;
		context.getApplicationContext().getContentResolver()
			.delete(ForecastTable.forecastUri,selection, null);
	}

	/**
	 * Inserts a row with only CITYS set; nothing checks for an existing row, so two calls with one
	 * name issue two inserts.
	 */
	public static void insertCity(Context context,String city){
		ContentValues values =new ContentValues();
		values.put(CityTable.F_CITYS, city);
		context.getContentResolver().insert(CityTable.cityUri, values);
	}
	
	public static void deleteCity(Context context,String desCity){
		// String.valueOf turns a null name into the text "null" before quoting, so a null city
		// matches rows named "null" rather than failing.
		int dateCode = ForecastUtil.getDateCode(-1);

		context.getContentResolver().delete(
				CityTable.cityUri, 
				CityTable.F_CITYS + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(desCity)), 
				null);
		// After the city row goes, its forecast rows go too, except those whose SAVE_DATE equals
		// the getDateCode(-1) code.
		context.getContentResolver().delete(
				ForecastTable.forecastUri,
				"CITY = " + DatabaseUtils.sqlEscapeString(String.valueOf(desCity)) + " AND " +  
				"SAVE_DATE"+"<>"+dateCode,
				null);
	}
	/**
	 * Overwrites the four publish and update fields on each row whose CITYS equals city; if none
	 * matches, this method inserts nothing.
	 */
	public static void updateCityPublish(
			Context context,
			String city,
			String date,
			String time,
			String nextTime,
			String updateTime){
		ContentValues values = new ContentValues();
		values.put(CityTable.F_PUBLISHDATE, date);
		values.put(CityTable.F_PUBLISHTIME, time);
		values.put(CityTable.F_NEXTPUBTIME, nextTime);
		values.put(CityTable.F_UPDATETIME, updateTime);
		context.getContentResolver().update(
				CityTable.cityUri, 
				values, 
				CityTable.F_CITYS + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(city)), 
				null);
	}
	
	/**
	 * Writes ranks.get(i) as the RANKID of citys.get(i), one update per city; e.g. citys [A, B]
	 * with ranks [2, 1] give B rank 1. ranks needs at least as many entries as citys, or ranks.get
	 * throws IndexOutOfBoundsException.
	 */
	public static void updateCityRanks(Context context,List<String> citys, ArrayList<Integer> ranks){
		for(int i=0;i<citys.size();i++){
			String city = citys.get(i);
			int rank = ranks.get(i).intValue();
			ContentValues values = new ContentValues();
			values.put(CityTable.F_RANKID, rank);
			context.getContentResolver().update(
					CityTable.cityUri, 
					values, 
					CityTable.F_CITYS + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(city)), 
					null);
		}
	}
	public static void saveCityLocation(Context context,String city,String location){
		String 	selection = 
				CityTable.F_CITYS + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(city));
		
		// The existence check runs before the blanking update below, and its result alone decides
		// between insert and update.
		Cursor cursor = context.getContentResolver().query(
				CityTable.cityUri,
				null, 
				selection, 
				null, 
				null);
		ContentValues values =new ContentValues();
		values.put(CityTable.F_CITYS, city);
		values.put(CityTable.F_LOCATION, location);
		// Clearing LOCATION on every row that currently holds this location moves the location
		// from any other city to this one.
		ContentValues values1 =new ContentValues();
		values1.put(CityTable.F_LOCATION, "");
		context.getContentResolver().update(
				CityTable.cityUri, 
				values1,
				CityTable.F_LOCATION + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(location)), 
				null);
				
		// A null cursor counts as no row, so the city is inserted.
		if(cursor == null || !cursor.moveToFirst()){
			context.getContentResolver().insert(CityTable.cityUri, values);
		}
		else{
			context.getContentResolver().update(
					CityTable.cityUri, 
					values, 
					selection, 
					null);
		}
		// The cursor is closed only after the write, on both branches.
		if(cursor != null){
			cursor.close();
		}

	}
	/**
	 * Notice fields go into share columns by position: name to _NAME, phoneNumber to _PHONENUM,
	 * hour to _SHAREHOUR, minute to _SHAREMINUTE, area to _AREA, and valid to _TOGGLE as 1 or 0.
	 */
	public static Uri insertShare(Context context,ForecastNotice notice){
		ContentValues values = new ContentValues();
		values.put(ShareListTable._NAME,notice.name);
		values.put(ShareListTable._PHONENUM,notice.phoneNumber);
		values.put(ShareListTable._SHAREHOUR,notice.hour);
		values.put(ShareListTable._SHAREMINUTE,notice.minute);
		values.put(ShareListTable._AREA, notice.area);
		values.put(ShareListTable._TOGGLE, notice.valid?1:0);
		// Returns the URI the provider gives for the new row.
		return context.getContentResolver().insert(ShareListTable.shareListUri, values);
	}
	
	/**
	 * Writes every share field of notice to the row chosen by notice.id and returns the count the
	 * provider reports.
	 */
	public static int updateShare(Context context,ForecastNotice notice){
		ContentValues values = new ContentValues();
		values.put(ShareListTable._NAME,notice.name);
		values.put(ShareListTable._PHONENUM,notice.phoneNumber);
		values.put(ShareListTable._SHAREHOUR,notice.hour);
		values.put(ShareListTable._SHAREMINUTE,notice.minute);
		values.put(ShareListTable._AREA, notice.area);
		values.put(ShareListTable._TOGGLE, notice.valid?1:0);
		// notice.id is the row id appended to the single-share URI.
		final Uri shareUri = ContentUris.withAppendedId(ShareListTable.shareUri, notice.id);
		return context.getContentResolver().update(shareUri, values, null, null);
	}
	public static int deleteShare(Context context,int shareId){
		// Deletes the single share row with this id and returns the provider's deleted-row count.
		final Uri shareUri = ContentUris.withAppendedId(ShareListTable.shareUri, shareId);
		return context.getContentResolver().delete(shareUri, null, null);
	}
	
	/**
	 * Runs the caller's selection and arguments over share rows; each row replaces the previous
	 * notice, so the last matching row is returned, and null when the cursor is null or has no
	 * rows.
	 */
	public static ForecastNotice queryShare(Context context,String selection,String[] selectArgs){
		Cursor c = context.getContentResolver().query(ShareListTable.shareListUri, null, selection, selectArgs, null);
		ForecastNotice notice = null;
		if(c != null){
			while(c.moveToNext()){
				notice=new ForecastNotice(c.getInt(c.getColumnIndex(ShareListTable._ID)),c.getInt(c.getColumnIndex(ShareListTable._SHAREHOUR)), 
						c.getInt(c.getColumnIndex(ShareListTable._SHAREMINUTE)),
						(1==c.getInt(c.getColumnIndex(ShareListTable._TOGGLE)))?true:false,
						c.getString(c.getColumnIndex(ShareListTable._NAME)), c.getString(c.getColumnIndex(ShareListTable._PHONENUM)),
						c.getString(c.getColumnIndex(ShareListTable._AREA)));	
			}
			c.close();
		}
		return notice;
	}
	/**
	 * Returns every share row as a ForecastNotice in cursor order, or an empty list when the query
	 * returns no cursor.
	 */
	public static ArrayList queryAllShares(Context context){
		Cursor c = context.getContentResolver().query(ShareListTable.shareListUri, null, null, null, null);
		ArrayList shares = new ArrayList();
		if(c != null){
			ForecastNotice notice = null;
			while(c.moveToNext()){
				notice=new ForecastNotice(c.getInt(c.getColumnIndex(ShareListTable._ID)),c.getInt(c.getColumnIndex(ShareListTable._SHAREHOUR)), 
						c.getInt(c.getColumnIndex(ShareListTable._SHAREMINUTE)),
						(1==c.getInt(c.getColumnIndex(ShareListTable._TOGGLE)))?true:false, 
						c.getString(c.getColumnIndex(ShareListTable._NAME)), 
						c.getString(c.getColumnIndex(ShareListTable._PHONENUM)),
						c.getString(c.getColumnIndex(ShareListTable._AREA)));	
				shares.add(notice);
			}
			c.close();
		}
		return shares;
	}
	public static ArrayList querySharesByArea(Context context,String area){
		// Same mapping as queryAllShares, restricted to rows whose _AREA equals the quoted area.
		Cursor c = context.getContentResolver().query(ShareListTable.shareListUri, null, ShareListTable._AREA+"="+DatabaseUtils.sqlEscapeString(String.valueOf(area)), null, null);
		ArrayList shares = new ArrayList();
		if(c != null){
			ForecastNotice notice = null;
			while(c.moveToNext()){
				notice=new ForecastNotice(c.getInt(c.getColumnIndex(ShareListTable._ID)),c.getInt(c.getColumnIndex(ShareListTable._SHAREHOUR)), 
						c.getInt(c.getColumnIndex(ShareListTable._SHAREMINUTE)),
						(1==c.getInt(c.getColumnIndex(ShareListTable._TOGGLE)))?true:false, 
						c.getString(c.getColumnIndex(ShareListTable._NAME)), 
						c.getString(c.getColumnIndex(ShareListTable._PHONENUM)),
						c.getString(c.getColumnIndex(ShareListTable._AREA)));	
				shares.add(notice);
			}
			c.close();
		}
		return shares;
	}
	/**
	 * Deletes the area's rows only; alarms are left alone, which removeSharesByArea handles.
	 */
	public static int deleteSharesByArea(Context context,String area){
		return context.getContentResolver().delete(ShareListTable.shareListUri, ShareListTable._AREA+" = "+DatabaseUtils.sqlEscapeString(String.valueOf(area)), null);
	}
	
	public static void removeSharesByArea(Context context,String area){
		// The shares are queried before the delete because their ids are needed to cancel alarms.
		ArrayList shares = querySharesByArea(context,area);
		for(int i = 0;i < shares.size();i++){
			ForecastNotice notice = (ForecastNotice)shares.get(i);
			// Only enabled shares have their alarm cancelled; disabled ones are skipped.
			if(notice.valid){
				SystemUtil.cancelShareSmsAlarm(context,notice.id);
			}
		}
		deleteSharesByArea(context,area);
	}
}
