/*
 * Reads and writes single boolean entries in a named private SharedPreferences file; the update
 * code keeps its "is_updating" flag in the "global" file this way.
 */
package com.mivaro.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

public class PreferenceHelper {

	public static void setBooleanValue( Context context,final String sharedPreferencesFile,String key, boolean value) {
        // An empty or null key is silently ignored; otherwise commit writes synchronously and its
        // success result is discarded.
        if( !TextUtils.isEmpty( key ) )
        {
	        SharedPreferences.Editor shareEdit = context.getSharedPreferences(sharedPreferencesFile, Context.MODE_PRIVATE).edit();
	        shareEdit.putBoolean( key, value);
	        shareEdit.commit();
        }
	}
	public static boolean getBooleanValue( Context context,final String sharedPreferencesFile,  String key, boolean defaultValue ) 
	{        
		boolean value = false;
		
		// An empty key returns false, not defaultValue.
		if( TextUtils.isEmpty( key ) )
		{
			Log.e( "pim", "get_Preferences_BooleanValue() :key's length is null ");            
		}
		else
		{
	        SharedPreferences shared = context.getSharedPreferences(sharedPreferencesFile, Context.MODE_PRIVATE);
	        try
			{
		        value = shared.getBoolean( key, defaultValue);
			}
			catch( java.lang.ClassCastException e )
			{
				// A stored value of another type makes getBoolean throw ClassCastException, and
				// defaultValue is returned instead.
				value = defaultValue;
				SystemUtil.logMessage(" ExceptionFileName : " + Thread.currentThread().getStackTrace()[2].getFileName());
				SystemUtil.logMessage(" ExceptionLineNum : " + Thread.currentThread().getStackTrace()[2].getLineNumber());
			}
		}
		return value;
	}

}
