package com.mivaro.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.telephony.SmsManager;
import android.util.Log;

import com.mivaro.weather.listeners.AlarmReceiver;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

public class SystemUtil
{
  /**
   * This cancels only when the Intent and request code match those used in scheduleDailyShareSms:
   * same component, same action and the same int cast of paramLong. Extras are ignored when
   * PendingIntents are compared.
   */
  public static void cancelShareSmsAlarm(Context paramContext, long paramLong)
  {
    Intent localIntent = new Intent(paramContext, AlarmReceiver.class);
    Log.i("cancelBroadcastShareSms", "cancelBroadcastShareSms -------" + paramLong);
    localIntent.setAction("com.mivaro.listeners.AlarmReceiver");
    ((AlarmManager)paramContext.getSystemService("alarm")).cancel(PendingIntent.getBroadcast(paramContext, (int)paramLong, localIntent, 0));
  }

  public static void scheduleDailyShareSms(Context paramContext, long paramLong, int hour, int minute)
  {
    Log.i("broadcastShareSms", "broadcastShareSms--------" + paramLong + "hour " + hour + " minute" + minute);
    Intent localIntent = new Intent(paramContext, AlarmReceiver.class);
    localIntent.setAction("com.mivaro.listeners.AlarmReceiver");
    localIntent.putExtra("requestId", paramLong);
    AlarmManager localAlarmManager = (AlarmManager)paramContext.getSystemService("alarm");
    int i = (int)paramLong;
    PendingIntent localPendingIntent = PendingIntent.getBroadcast(paramContext, i, localIntent, 0);
    Calendar localCalendar = Calendar.getInstance();
    localCalendar.setTimeInMillis(System.currentTimeMillis());
    // If the target time has already passed today, the start moves to the same time tomorrow. An
    // exact hour-and-minute match stays on today.
    if (localCalendar.get(11) > hour)
    {
      localCalendar.setTimeInMillis(86400000L + System.currentTimeMillis());
    }
    else if ((localCalendar.get(11) == hour) && (localCalendar.get(12) > minute))
    {
      localCalendar.setTimeInMillis(86400000L + System.currentTimeMillis());
    }
    int j;
    if (hour < 12)
      j = hour;
    else
      j = hour % 12;
    // HOUR, HOUR_OF_DAY and AM_PM are set together so they agree; for example, hour 15 gives HOUR
    // 3 and PM. Seconds and milliseconds keep their current values.
    localCalendar.set(10, j);
    localCalendar.set(11, hour);
    localCalendar.set(12, minute);
    int k;
    if (hour < 12)
      k = Calendar.AM;
    else
      k = Calendar.PM;
    localCalendar.set(9, k);
    // Type 0 is RTC_WAKEUP, and the alarm repeats every 24 hours from the first trigger.
    localAlarmManager.setRepeating(0, localCalendar.getTimeInMillis(), 86400000L, localPendingIntent);
  }

  public static void sendSms(Context paramContext, String paramString1, String paramString2)
  {
    // Null text sends nothing. Every exception is swallowed, so callers get no result either way.
    try
    {
        if(paramString2 != null)
        {
            SmsManager localSmsManager = SmsManager.getDefault();
            // 70 characters is the single-part limit for UCS-2 text. Longer text is split, and one
            // sent-intent is supplied per part because the two lists must be the same size.
            if(paramString2.length() > 70)
            {
                ArrayList localArrayList = localSmsManager.divideMessage(paramString2);
                PendingIntent localPendingIntent = PendingIntent.getBroadcast(paramContext, 0, new Intent(), 0);
                ArrayList localArrayList1 = new ArrayList();
                for(int i = 0; i < localArrayList.size(); i++)
                    localArrayList1.add(localPendingIntent);

                localSmsManager.sendMultipartTextMessage(paramString1, null, localArrayList, localArrayList1, null);
            } else
            {
                localSmsManager.sendTextMessage(paramString1, null, paramString2, null, null);
            }
        }
    }catch(Exception localException1){}
    return;
  }
  public static void logMessage(String paramString)
  {
  }
  public static void logEvent(String paramString, String paramString1)
  {
  }

  public static boolean isGpsEnabled(Context context)
  {
      LocationManager locationmanager = null;
      locationmanager = (LocationManager)context.getSystemService("location");
      return locationmanager.isProviderEnabled("gps");
  }

  /**
   * Returns null if the package lookup fails.
   */
  public static String getAppVersionName(Context context)
  {
	  String versionName = null;
		try {
			PackageManager pm = context.getPackageManager();
			versionName = pm.getPackageInfo("com.mivaro.weather", 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			SystemUtil.logError(" ExceptionFileName : "
					+ Thread.currentThread().getStackTrace()[2].getFileName());
			SystemUtil.logError(" ExceptionLineNum : "
					+ Thread.currentThread().getStackTrace()[2].getLineNumber());
		}
		return versionName;
  }
  public static void logError(String paramString)
  {
    Log.e("pim", "~~~" + paramString + "~~~");
  }
  public static void trackEvent(String paramString1, String paramString2)
  {
  }

  /**
   * Returns -1 if the package lookup fails.
   */
  public static int getAppVersionCode(Context context)
  {
		int i = -1;
		try {
			PackageManager pm = context.getPackageManager();
			i = pm.getPackageInfo("com.mivaro.weather", 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return i;
  }

  /**
   * True only when this call created the directory. False when it already exists or mkdirs fails.
   */
  public static boolean ensureDirectory(String paramString)
  {
    File localFile = new File(paramString);
    if (!localFile.exists())
    {
    	 return localFile.mkdirs();
    }
    return false;
  }
}
