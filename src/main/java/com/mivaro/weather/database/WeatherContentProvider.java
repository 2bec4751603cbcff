/*
 * Exposes the weather_forecast, city_list, share_list and pm_table tables as content URIs under
 * one authority. Each operation matches the URI to a code, opens a database from the helper made
 * in onCreate, and runs the matching table call. Inserts return a row URI built from the table
 * classes' base URIs and notify on that URI. Deletes and updates notify on the request URI for the
 * forecast, city and pm paths, but not for the share paths. Queries attach the request URI to the
 * cursor so that observers of it are told of later changes.
 */
package com.mivaro.weather.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.mivaro.util.SystemUtil;

public class WeatherContentProvider extends ContentProvider {
    /**
     * Paths that were never registered match as NO_MATCH (-1), which falls to each switch's
     * default branch.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * The codes are only compared inside the switches, so any distinct values work.
     */
    private static final int FORECASTS = 1;
    private static final int FORECASTS_ID = 3;
    private static final int CITY = 2;
    private static final int SHARELIST = 5;
    private static final int SHARELIST_ID = 6;
    private static final int PM = 7;

    static {
        // A plain path matches only that exact path; "*" matches one segment of any text and "#"
        // only digits.
        uriMatcher.addURI("com.sina.weather.WeatherContentProvider", "forecast",
                FORECASTS);
        uriMatcher.addURI("com.sina.weather.WeatherContentProvider", "city",
                CITY);

        uriMatcher.addURI("com.sina.weather.WeatherContentProvider",
                "forecast/*", FORECASTS_ID);

        // The collection path is "sharelists" and the single-row path is "sharelist/#", so
        // sharelist/5 matches SHARELIST_ID and sharelists/5 matches nothing.
        uriMatcher.addURI(
                "com.sina.weather.WeatherContentProvider",
                "sharelists", SHARELIST);

        uriMatcher.addURI(
                "com.sina.weather.WeatherContentProvider",
                "sharelist/#", SHARELIST_ID);
        uriMatcher.addURI("com.sina.weather.WeatherContentProvider", "pm", PM);
    }

    /**
     * Every operation reassigns this field, so it holds the connection opened by the latest call.
     */
    private WeatherDbHelper dbHelper;
    private SQLiteDatabase database;

    @Override
    public int delete(Uri uri, String where, String[] selectionArgs) {
        SystemUtil.logEvent("WeatherContentProvider", ">>> WeatherContentProvider.delete");
        
        int count = 0;
        database = dbHelper.getWritableDatabase();
        switch (uriMatcher.match(uri)) {
            case FORECASTS:
                count = database.delete("weather_forecast", where, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;

            case CITY:
                count = database.delete("city_list", where, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;

            case SHARELIST_ID:
                // For sharelist/5 with where "_TOGGLE=1" the selection becomes "_id=5 and
                // _TOGGLE=1", and a null or empty where leaves "_id=5".
                String shareSelection = "_id=" + ContentUris.parseId(uri);
                if (where != null && !where.equals("")) {
                    shareSelection += (" and " + where);
                }
                count = database.delete("share_list", shareSelection,
                        selectionArgs);
                // Share-list deletes send no change notification, unlike the forecast, city and pm
                // branches.
                break;

            case SHARELIST:
                count = database.delete("share_list", where, selectionArgs);
                break;
                
            case PM:
                count = database.delete("pm_table", where, selectionArgs);                
                getContext().getContentResolver().notifyChange(uri, null);
                break;

            default:
                // Unmatched URIs are logged first and then rejected, so a delete never silently
                // returns 0 for an unknown path.
                SystemUtil.trackEvent("WeatherContentProvider", "Error: Unkown URI to delete: " + uri);
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        
        SystemUtil.logEvent("WeatherContentProvider", "<<< WeatherContentProvider.delete");
        return count;
    }

    @Override
    public String getType(Uri uri) {
        // Every URI, matched or not, reports no MIME type.
        return null;
    }

    /**
     * @param uri
     *            The uri of insert.
     * @param values
     *            The item of content value to be inserted.
     * @return The new uri after insert.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SystemUtil.logEvent("WeatherContentProvider", "insert() with uri=" + uri);
        try {
            database = dbHelper.getWritableDatabase();
        } catch (Exception e) {
            SystemUtil.trackEvent("Exception", e.toString());
        }
        Uri rowUri = null;
        // The forecast and city branches insert this copy, while the share and pm branches pass
        // the caller's values directly.
        ContentValues newValue = new ContentValues(values);
        long rowId;
        switch (uriMatcher.match(uri)) {
            case FORECASTS_ID:
                rowId = database.insert("weather_forecast", null,
                        newValue);
                // SQLiteDatabase.insert returns -1 on failure, and AUTOINCREMENT ids start at 1,
                // so this "> 0" test and the "!= -1" tests below accept the same results.
                if (rowId > 0) {
                    // The new id is appended as a path segment, so row 12 yields the forecast base
                    // URI followed by "/12".
                    rowUri = ContentUris.appendId(
                            ForecastTable.forecastUri.buildUpon(), rowId)
                            .build();
                    getContext().getContentResolver()
                            .notifyChange(rowUri, null);
                } else {
                    SystemUtil.trackEvent("WeatherContentProvider", "Error: Failed to insert row into " + uri);
                }
                break;

            case CITY:
                rowId = database.insert("city_list", null, newValue);
                if (rowId > 0) {
                    rowUri = ContentUris.appendId(
                            CityTable.cityUri.buildUpon(), rowId).build();
                    getContext().getContentResolver()
                            .notifyChange(rowUri, null);
                } else {
                    SystemUtil.trackEvent("WeatherContentProvider", "Error: Failed to insert row into " + uri);
                }
                break;

            case FORECASTS:
                rowId = database.insert("weather_forecast", null,
                        newValue);
                if (rowId > 0) {
                    rowUri = ContentUris.appendId(
                            ForecastTable.forecastUri.buildUpon(), rowId)
                            .build();
                    getContext().getContentResolver()
                            .notifyChange(rowUri, null);
                } else {
                    SystemUtil.trackEvent("WeatherContentProvider", "Error: Failed to insert row into " + uri);
                }
                break;

            case SHARELIST:
            // Both share codes insert a new row, and a number in a sharelist/# path is not used as
            // the id.
            case SHARELIST_ID:
                rowId = database
                        .insert("share_list", null, values);
                if (rowId != -1) {
                    // The id is appended to the single-share URI, "sharelist/<rowId>".
                    rowUri = ContentUris.withAppendedId(ShareListTable.shareUri, rowId);
                    getContext().getContentResolver()
                            .notifyChange(rowUri, null);
                } else {
                    SystemUtil.trackEvent("WeatherContentProvider", "Error: Failed to insert row into " + uri);
                }
                break;
                
            case PM:
                rowId = database
                        .insert("pm_table", null, values);
                if (rowId != -1) {
                    rowUri = ContentUris.appendId(
                            PmTable.pmUri.buildUpon(), rowId).build();
                    getContext().getContentResolver().notifyChange(rowUri, null);
                } else {
                    SystemUtil.trackEvent("WeatherContentProvider", "Error: Failed to insert row into " + uri);
                }
                break;
            default:
                // Unlike delete, an unmatched insert throws without logging the URI first.
                throw new UnsupportedOperationException();
        }

        // Null when the insert failed.
        return rowUri;
    }

    @Override
    public boolean onCreate() {
        // Building the helper does not open the database; SQLiteOpenHelper opens it, and creates
        // or upgrades it, on the first readable or writable request.
        dbHelper = new WeatherDbHelper(getContext());
        // A constructor result is never null, so this always reports success.
        return (dbHelper == null) ? false : true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sort) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        database = dbHelper.getReadableDatabase();
        switch (uriMatcher.match(uri)) {
            case FORECASTS_ID:
                queryBuilder.setTables("weather_forecast");
                // The second path segment is quoted into the filter, so forecast/42 becomes "_id =
                // '42'".
                queryBuilder.appendWhere("_id = ");
                queryBuilder.appendWhereEscapeString(uri.getPathSegments().get(1));
                break;

            case FORECASTS:
                queryBuilder.setTables("weather_forecast");
                break;

            case CITY:
                queryBuilder.setTables("city_list");
                break;

            case SHARELIST:
                queryBuilder.setTables("share_list");
                break;

            case SHARELIST_ID:
                queryBuilder.setTables("share_list");
                // The "#" pattern guarantees a numeric last segment, so parseId yields a long that
                // can be concatenated directly.
                queryBuilder.appendWhere("_id = " + ContentUris.parseId(uri));
                break;
                
            case PM:
                queryBuilder.setTables("pm_table");
                break;
            default:
                // Unmatched URIs leave the builder with no table; whatever the query then throws
                // is caught below, and null is returned.
                break;
        }

        Cursor cursor;
        try {
            cursor = queryBuilder.query(database, projection, selection,
                    selectionArgs, null, null, sort);
        } catch (Exception e) {
            SystemUtil.trackEvent("WeatherContentProvider", "e=" + e);
            cursor = null;
        }
        if (cursor != null) {
            // Notifications sent on this URI mark the cursor's data as changed.
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where,
            String[] selectionArgs) {
        SystemUtil.logEvent("WeatherContentProvider", "update() with uri=" + uri);
        int count = 0;
        database = dbHelper.getWritableDatabase();
        switch (uriMatcher.match(uri)) {
            case FORECASTS_ID:
                // This segment is matched against SAVE_DATE, not _id, and the caller's where is
                // not used, so forecast/123 updates the rows whose SAVE_DATE equals '123'.
                String segment = uri.getPathSegments().get(1);
              
                count = database.update("weather_forecast", values,
                        "SAVE_DATE=" + DatabaseUtils.sqlEscapeString(segment),
                        selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;

            case FORECASTS:
                count = database.update("weather_forecast", values, where,
                        selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;

            case CITY:
                count = database.update("city_list", values, where,
                        selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;

            case SHARELIST_ID:
                // Builds the selection the same way as delete, so sharelist/5 with where
                // "_TOGGLE=1" gives "_id = 5 and _TOGGLE=1".
                String shareSelection = "_id = " + ContentUris.parseId(uri);
                if (where != null && !where.equals("")) {
                    shareSelection += (" and " + where);
                }
                count = database.update("share_list", values,
                        shareSelection, selectionArgs);
                // Share-list updates send no change notification.
                break;

            case SHARELIST:
                count = database.update("share_list", values,
                        where, selectionArgs);
                break;
                
            case PM:
                count = database.update("pm_table", values,
                        where, selectionArgs);                
                getContext().getContentResolver().notifyChange(uri, null);
                break;
                
            default:
                // Unlike delete, an unknown URI is only logged, and the method falls through to
                // return 0.
                SystemUtil.trackEvent("WeatherContentProvider", "Error: Unkown URI to update: " + uri);
                break;
        }
        return count;
    }

}
