/*
 * Looks up a city's position ID by name in a SQLite database that ships as a raw resource and is
 * copied into the app's data directory on first open. getDatabase opens it once and keeps it in a
 * static field shared by all instances. getPosId reads that field, so getDatabase must have run
 * before any lookup.
 */
package com.mivaro.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import com.mivaro.weather.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CityDatabase {	

	private Context context;
	/**
	 * Shared across instances and null until getDatabase succeeds; a failed open leaves it null,
	 * so the next call tries again.
	 */
	private static SQLiteDatabase database = null;

	/**
	 * With a data directory of "/data" this gives "/data/data/com.mivaro.weather".
	 */
	public static final String dbDir = "/data"
			+ Environment.getDataDirectory().getAbsolutePath() // /data
			+ "/com.mivaro.weather";
	
	public CityDatabase(Context context) {
		this.context = context;
	}

	public static String getPosId(String cityName) {
		// Returned unchanged when no row has the given name.
		String strCityID = "";
    	
    	//获取城市编码信息，根据城市名称查找城市编码
    	Cursor dbCursor = database.query("city", new String[] { "posID" }, "name=?", new String[] { String.valueOf(cityName) }, null, null, null);    	
    	if(dbCursor != null && dbCursor.moveToFirst()){  
    		strCityID = dbCursor.getString(dbCursor.getColumnIndex("posID")); 
		} 
    	if(dbCursor != null) {
    		dbCursor.close();
    	}
        return strCityID;
	}

	private SQLiteDatabase openDatabase(String DataBasePath) {
		SQLiteDatabase dbSQlite = null;
		try {
			// The copy happens only when the file is absent, so an existing file is opened as it
			// is.
			if (!(new File(DataBasePath).exists())) {
				// copy the bundled city database to the data directory on first use
				InputStream is = context.getResources().openRawResource(R.raw.mobi_city);
				FileOutputStream fos = new FileOutputStream(DataBasePath);
				byte[] buffer = new byte[400000];
				int count = 0;
				// Copies in chunks of up to 400000 bytes until read reports the end of the stream.
				while ((count = is.read(buffer)) > 0) {
					fos.write(buffer, 0, count);
				}
				fos.close();

				is.close();
			}

			dbSQlite = SQLiteDatabase.openOrCreateDatabase(DataBasePath, null);

		} catch (FileNotFoundException e) {
			Log.e("Database", "File not found");
			e.printStackTrace();

		} catch (IOException e) {
			Log.e("Database", "IO exception");
			e.printStackTrace();

		}
		// Null when copying failed, since the exception skips the open call.
		return dbSQlite;

	}

	public SQLiteDatabase getDatabase() {
		if (null == database) {
			database = openDatabase(dbDir + "/" + "mobi_city.db");
		}
		return database;
	}

}
