/*
 * Defines and versions the SQLite file behind the weather content provider. SQLiteOpenHelper
 * compares the version stored in the file with DATABASE_VERSION on open: it calls onCreate for a
 * new file and onUpgrade for an older one. onCreate builds city_list, weather_forecast, share_list
 * and pm_table. onUpgrade either adds the missing tables and a column, keeping existing rows, or
 * drops tables and rebuilds them. The pm_table definition is shared by both paths through a field.
 */
package com.mivaro.weather.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.mivaro.util.SystemUtil;

public class WeatherDbHelper extends SQLiteOpenHelper {
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade with the stored version the next
     * time the database is opened.
     */
    private static final int DATABASE_VERSION = 4;
    private static final String DATABASE_NAME = "forecasts.db";
    /**
     * Existing rows get RANKID 0; only the upgrade from version 2 runs this, because onCreate
     * already declares the column.
     */
    private String alterCityListSql = "ALTER TABLE city_list ADD RANKID INTEGER DEFAULT 0";
    /**
     * Kept as a field so that onCreate and the upgrade from version 2 build pm_table from this
     * single definition.
     */
    private String createPmTableSql = "CREATE TABLE "
        + "pm_table" + " ("
        + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
        + "city_name" + " TEXT,"
        + "pm2_5" + " INTEGER, "
        + "quality" + " TEXT,"
        + "update_time" + " INTEGER"
        + ")";
    
    public WeatherDbHelper(Context context) {
        // A null factory makes queries use the default cursor factory.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    	 // RANKID has no default here, so in a newly created database an insert that omits it
    	 // stores NULL, while a database upgraded from version 2 stores 0.
    	 String CREATE_CITY_TABLE = "CREATE TABLE " + "city_list" + " ("
    			 + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
    	            + "LOCATION" + " TEXT,"
    	            + "PUBLISHDATE" + " TEXT,"
    	            + "PUBLISHTIME" + " TEXT,"
    	            + "NEXTPUBTIME" + " TEXT,"
    	            + "UPDATETIME" + " TEXT,"    	           
    	            + "CITYS" + " TEXT,"
    	            + "RANKID" + " INTEGER"
    	            + ");";

    	    db.execSQL(CREATE_CITY_TABLE);

    	    String CREATE_FROECAST_TABLE = "CREATE TABLE "
    	            + "weather_forecast" + " ("
    	            + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
    	            + "CITY" + " TEXT,"
    	            + "CITY_ID" + " TEXT,"
    	            + "SAVE_DATE" + " INTEGER,"
    	            + "WEEK" + " TEXT,"
    	            + "STATUS" + " TEXT,"
    	            + "FORECAST_DAY" + " TEXT,"
    	            + "FORECAST_NIGHT" + " TEXT,"
    	            + "TEMP_F" + " INTEGER,"
    	            + "TEMP_C" + " INTEGER,"
    	            + "TEMP" + " TEXT,"
    	            + "WIND_DAY" + " TEXT,"
    	            + "WIND_NIGHT" + " TEXT,"
    	            + "POWER_D" + " TEXT,"
    	            + "POWER_N" + " TEXT,"
    	            + "TGD1" + " INTEGER,"
    	            + "TGD2" + " INTEGER,"
    	            + "ZWX" + " INTEGER,"
    	            + "ZWXL" + " TEXT,"
    	            + "ZWXS" + " TEXT,"
    	            + "SSD" + " INTEGER,"
    	            + "SSDL" + " TEXT,"
    	            + "SSDS" + " TEXT,"
    	            + "KTK" + " INTEGER,"
    	            + "KTKL" + " TEXT,"
    	            + "KTLS" + " TEXT,"
    	            + "XCZ" + " INTEGER,"
    	            + "XCZL" + " TEXT,"
    	            + "XCZS" + " TEXT,"
    	            + "CHY" + " INTEGER,"
    	            + "CHYL" + " TEXT,"
    	            + "CHYS" + " TEXT,"
    	            + "POLLUTION" + " INTEGER,"
    	            + "POLLUTIONL" + " TEXT,"
    	            + "POLLUTIONS" + " TEXT,"
    	            + "GM" + " INTEGER,"
    	            + "GML" + " TEXT,"
    	            + "GMS" + " TEXT,"
    	            + "YDL" + " TEXT,"
    	            + "YDS" + " TEXT"
    	            + ");";

    	    db.execSQL(CREATE_FROECAST_TABLE);

    	    String CREATE_SHARE_TABLE = "CREATE TABLE " + "share_list" + " ("
    	            + "_id"
    	            + " INTEGER PRIMARY KEY AUTOINCREMENT, "
    	            + "_SHAREHOUR" + " INTEGER, "
    	            + "_SHAREMINUTE" + " INTEGER, "
    	            + "_TOGGLE" + " INTEGER, "
    	            + "_NAME" + " VARCHAR(255), "
    	            + "_PHONENUM" + " VARCHAR(255), "
    	            + "_AREA" + " VARCHAR(255)"
    	            + ");";

    	    db.execSQL(CREATE_SHARE_TABLE);
    	    
    	    // The same statement runs in the version 2 upgrade, so both paths give pm_table the
    	    // same columns.
    	    db.execSQL(createPmTableSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        SystemUtil.logEvent("DBHelper", "Destroying old data during upgrade.");
        // From version 2 this path only adds share_list, pm_table and the RANKID column, keeps
        // existing rows, and returns without calling onCreate.
        if (2 == oldVersion) {
            String CREATE_SHARE_TABLE = "CREATE TABLE " + "share_list" + " ("
                + "_id"
                + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "_SHAREHOUR" + " INTEGER, "
                + "_SHAREMINUTE" + " INTEGER, "
                + "_TOGGLE" + " INTEGER, "
                + "_NAME" + " VARCHAR(255), "
                + "_PHONENUM" + " VARCHAR(255), "
                + "_AREA" + " VARCHAR(255)"
                + ");";            
            db.execSQL(CREATE_SHARE_TABLE);
            db.execSQL(createPmTableSql);
            db.execSQL(alterCityListSql);
            return;
        } else {

            // Any old version other than 2 drops these three tables, losing their rows, and reruns
            // onCreate to rebuild the schema.
            db.execSQL("DROP TABLE IF EXISTS city_list");
            db.execSQL("DROP TABLE IF EXISTS weather_forecast");
            db.execSQL("DROP TABLE IF EXISTS share_list");
            onCreate(db);
        }
    }
}
