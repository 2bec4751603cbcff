/*
 * These tests exercise the weather provider's city, forecast, share and PM2.5 tables under
 * Robolectric, through WeatherDao and through direct ContentResolver calls. Every test starts from
 * an emptied data folder. Rows are read back with rows() as ordered "first:second" strings, so
 * each assertion compares plain lists. forecast() inserts a forecast row whose date code is offset
 * from today. The upgrade test writes an older schema to the database file by hand before any
 * provider call in that test, so the provider meets that file when it opens it.
 */
package com.mivaro.weather.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.mivaro.util.ForecastUtil;
import com.mivaro.util.SystemUtil;
import com.mivaro.weather.forecast.ForecastNotice;
import com.mivaro.weather.host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** The provider's city, forecast and share rows, as the city and SMS screens change them. */
@RunWith(RobolectricTestRunner.class)
public class WeatherDaoTest {
    /**
     * The Robolectric application, used as the context for every DAO and resolver call.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Emptying the data folder before each test keeps rows from an earlier test out of the
        // expected lists.
        Host.freshInstall();
    }

    /** Add, locate, reorder and delete cities; expired and deleted cities' forecasts go. */
    @Test
    public void cityAndForecastRows() {
        WeatherDao.insertCity(app, "南京");
        WeatherDao.saveCityLocation(app, "北京", "自动定位");
        WeatherDao.saveCityLocation(app, "南京", "自动定位");
        // Names and ranks pair by index, so 南京 gets 2 and 北京 gets 1, and sorting by RANKID puts 北京
        // first.
        WeatherDao.updateCityRanks(app, Arrays.asList("南京", "北京"), new ArrayList<>(Arrays.asList(2, 1)));
        // The 北京 row reads "北京:" because rows() turns its null LOCATION into an empty string.
        assertEquals(Arrays.asList("北京:", "南京:自动定位"), rows(CityTable.cityUri, "CITYS", "LOCATION", "RANKID"));
        // Offsets -2, 0 and 1 give each city a past, a today and a tomorrow row, six rows in all.
        for (int offset : new int[] {-2, 0, 1}) {
            forecast("南京", offset);
            forecast("北京", offset);
        }
        // Expiry removes only the past rows, and deleting 南京 then removes its remaining two, so
        // only 北京's today and tomorrow rows are left, sorted by SAVE_DATE.
        WeatherDao.deleteExpiredForecasts(app);
        WeatherDao.deleteCity(app, "南京");
        assertEquals(Arrays.asList("北京:"), rows(CityTable.cityUri, "CITYS", "LOCATION", "_id"));
        assertEquals(Arrays.asList("北京:" + ForecastUtil.getDateCode(0), "北京:" + ForecastUtil.getDateCode(1)),
                rows(ForecastTable.forecastUri, "CITY", "SAVE_DATE", "SAVE_DATE"));
    }

    /** Add and change a daily share (its alarm at 12:30, not 00:30), then remove the city's shares with their alarm. */
    @Test
    public void shareRows() {
        ForecastNotice notice = new ForecastNotice(0, 12, 30, true, "妈妈", "13800000000", "南京");
        Uri uri = WeatherDao.insertShare(app, notice);
        // The row id from the returned URI becomes the notice's id, so updateShare can find the
        // row and the alarm is keyed by the same id.
        notice.id = (int) ContentUris.parseId(uri);
        SystemUtil.scheduleDailyShareSms(app, notice.id, 12, 30);
        notice.phoneNumber = "13700000000";
        // updateShare reports the number of rows it changed, which must be exactly one.
        assertEquals(1, WeatherDao.updateShare(app, notice));
        // A share in another area, which removal by area must leave in place.
        WeatherDao.insertShare(app, new ForecastNotice(0, 9, 0, false, "爸爸", "13900000000", "北京"));
        ForecastNotice stored = (ForecastNotice) WeatherDao.querySharesByArea(app, "南京").get(0);
        // Hour and minute print without zero padding, so this string matches only because 12 and
        // 30 need none.
        assertEquals("12:30 妈妈 13700000000", stored.hour + ":" + stored.minute + " " + stored.name + " " + stored.phoneNumber);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        Calendar first = Calendar.getInstance();
        // The shadow reports the earliest pending alarm, and Calendar reads its trigger time in
        // the default time zone.
        first.setTimeInMillis(shadowOf(alarms).getNextScheduledAlarm().getTriggerAtMs());
        // HOUR_OF_DAY runs from 0 to 23, so it tells 12:30 from 00:30; Calendar.HOUR would read 0
        // for both.
        assertEquals("12:30", first.get(Calendar.HOUR_OF_DAY) + ":" + first.get(Calendar.MINUTE));
        WeatherDao.removeSharesByArea(app, "南京");
        assertEquals(1, WeatherDao.queryAllShares(app).size());
        // Removing the area's shares must also cancel their alarm, so none is left pending.
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
    }

    /** A version 2 database (no share_list, pm_table or RANKID) keeps its city and takes PM2.5 rows after the upgrade. */
    @Test
    public void versionTwoDatabaseUpgrades() {
        // openOrCreateDatabase cannot create the file unless its folder already exists.
        app.getDatabasePath("forecasts.db").getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("forecasts.db"), null);
        // This old city table has no RANKID column.
        old.execSQL("CREATE TABLE city_list (_id INTEGER PRIMARY KEY AUTOINCREMENT, LOCATION TEXT, PUBLISHDATE TEXT,"
                + " PUBLISHTIME TEXT, NEXTPUBTIME TEXT, UPDATETIME TEXT, CITYS TEXT)");
        old.execSQL("CREATE TABLE weather_forecast (_id INTEGER PRIMARY KEY AUTOINCREMENT, CITY TEXT, SAVE_DATE INTEGER)");
        old.execSQL("INSERT INTO city_list (CITYS) VALUES ('南京')");
        // The version is stored in the file's user_version, which SQLiteOpenHelper compares with
        // its own version to decide whether to upgrade.
        old.setVersion(2);
        // The file is closed so that the provider opens it on its own.
        old.close();
        ContentValues pm = new ContentValues();
        pm.put("city_name", "南京");
        pm.put("pm2_5", "164");
        // A non-null URI shows that pm_table, which version 2 lacked, exists after the provider
        // opened the file.
        assertNotNull(app.getContentResolver().insert(PmTable.pmUri, pm));
        assertEquals(Arrays.asList("南京:164"), rows(PmTable.pmUri, "city_name", "pm2_5", "_id"));
        // The old city survives the upgrade with RANKID 0.
        assertEquals(Arrays.asList("南京:0"), rows(CityTable.cityUri, "CITYS", "RANKID", "_id"));
    }

    /**
     * Inserts a single forecast row for a city, dated offset days from today through
     * ForecastUtil.getDateCode.
     */
    private void forecast(String city, int offset) {
        ContentValues values = new ContentValues();
        values.put("CITY", city);
        values.put("SAVE_DATE", ForecastUtil.getDateCode(offset));
        app.getContentResolver().insert(ForecastTable.forecastUri, values);
    }

    /**
     * Queries only columns a and b, sorted by the order column, and joins each row as "a:b". A
     * null in b becomes an empty string. try-with-resources closes the cursor.
     */
    private List<String> rows(Uri uri, String a, String b, String order) {
        List<String> rows = new ArrayList<>();
        try (Cursor c = app.getContentResolver().query(uri, new String[] {a, b}, null, null, order)) {
            while (c.moveToNext()) {
                rows.add(c.getString(0) + ":" + (c.getString(1) == null ? "" : c.getString(1)));
            }
        }
        return rows;
    }
}
