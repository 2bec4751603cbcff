/*
 * Wraps Android system services for the app. A daily repeating broadcast to AlarmReceiver is
 * scheduled and cancelled through AlarmManager, and both methods must build an equal Intent and
 * request code for the cancellation to find the alarm. Other helpers send an SMS, check the GPS
 * provider, read the app's version from PackageManager, log errors and create directories, the
 * last used by ApkPathUtil for the download folder.
 */
package com.mivaro.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.telephony.SmsManager;
import android.text.format.DateUtils;
import android.util.Log;

import com.mivaro.weather.listeners.AlarmReceiver;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

public class SystemUtil
{
  /**
   * This cancels only when the Intent and request code match those used in scheduleDailyShareSms:
   * same component, same action and the same int cast of shareId. Extras are ignored when
   * PendingIntents are compared.
   */
  public static void cancelShareSmsAlarm(Context context, long shareId)
  {
    Intent intent = new Intent(context, AlarmReceiver.class);
    Log.i("cancelBroadcastShareSms", "cancelBroadcastShareSms -------" + shareId);
    intent.setAction("com.mivaro.listeners.AlarmReceiver");
    ((AlarmManager)context.getSystemService(Context.ALARM_SERVICE)).cancel(PendingIntent.getBroadcast(context, (int)shareId, intent, 0));
  }

  /**
   * Schedules a broadcast repeating every day at hour:minute on a 24-hour clock, keyed by
   * (int)shareId and carrying shareId as the requestId extra; ids that agree in their low 32 bits
   * share one alarm.
   */
  public static void scheduleDailyShareSms(Context context, long shareId, int hour, int minute)
  {
    Log.i("broadcastShareSms", "broadcastShareSms--------" + shareId + "hour " + hour + " minute" + minute);
    Intent intent = new Intent(context, AlarmReceiver.class);
    intent.setAction("com.mivaro.listeners.AlarmReceiver");
    intent.putExtra("requestId", shareId);
    AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, (int)shareId, intent, 0);
    Calendar calendar = Calendar.getInstance();
    calendar.setTimeInMillis(System.currentTimeMillis());
    // A time already passed today starts from tomorrow: at 14:30 a 09:00 alarm moves a day ahead,
    // while at 09:00 a 09:00 alarm stays today because the minute is not greater.
    if (calendar.get(Calendar.HOUR_OF_DAY) > hour)
    {
      calendar.setTimeInMillis(DateUtils.DAY_IN_MILLIS + System.currentTimeMillis());
    }
    else if ((calendar.get(Calendar.HOUR_OF_DAY) == hour) && (calendar.get(Calendar.MINUTE) > minute))
    {
      calendar.setTimeInMillis(DateUtils.DAY_IN_MILLIS + System.currentTimeMillis());
    }
    int hour12;
    if (hour < 12)
      hour12 = hour;
    else
      hour12 = hour % 12;
    // HOUR with AM_PM and HOUR_OF_DAY are set to agree, e.g. hour 13 gives HOUR 1 and PM, hour 12
    // gives HOUR 0 and PM, so either combination Calendar resolves gives the same time; seconds
    // and milliseconds keep their current values.
    calendar.set(Calendar.HOUR, hour12);
    calendar.set(Calendar.HOUR_OF_DAY, hour);
    calendar.set(Calendar.MINUTE, minute);
    int amPm;
    if (hour < 12)
      amPm = Calendar.AM;
    else
      amPm = Calendar.PM;
    calendar.set(Calendar.AM_PM, amPm);
    alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
  }

  public static void sendSms(Context context, String phoneNumber, String text)
  {
    try
    {
        if(text != null)
        {
            SmsManager smsManager = SmsManager.getDefault();
            // Texts over 70 characters go out as a multipart message whose parts share one sent
            // intent, one list entry per part; null text sends nothing, and every exception is
            // swallowed, so callers cannot see a failure.
            if(text.length() > 70)
            {
                ArrayList parts = smsManager.divideMessage(text);
                PendingIntent sentIntent = PendingIntent.getBroadcast(context, 0, new Intent(), 0);
                ArrayList sentIntents = new ArrayList();
                for(int i = 0; i < parts.size(); i++)
                    sentIntents.add(sentIntent);

                smsManager.sendMultipartTextMessage(phoneNumber, null, parts, sentIntents, null);
            } else
            {
                smsManager.sendTextMessage(phoneNumber, null, text, null, null);
            }
        }
    }catch(Exception e){}
    return;
  }
  public static void logMessage(String message)
  {
  }
  public static void logEvent(String tag, String message)
  {
  }

  /**
   * Reports only whether the GPS provider is enabled, not other location providers.
   */
  public static boolean isGpsEnabled(Context context)
  {
      LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
      return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
  }

  public static String getAppVersionName(Context context)
  {
	  // Stays null when the package lookup throws NameNotFoundException, after two error lines
	  // taken from the current thread's stack trace are logged.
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
  public static void logError(String message)
  {
    Log.e("pim", "~~~" + message + "~~~");
  }
  public static void trackEvent(String tag, String message)
  {
  }

  public static int getAppVersionCode(Context context)
  {
		// Stays -1 when the package lookup fails.
		int versionCode = -1;
		try {
			PackageManager pm = context.getPackageManager();
			versionCode = pm.getPackageInfo("com.mivaro.weather", 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
  }

  /**
   * Returns true only when this call created the directory; it returns false when the path already
   * exists, even as a file, or when mkdirs fails.
   */
  public static boolean ensureDirectory(String path)
  {
    File dir = new File(path);
    if (!dir.exists())
    {
    	 return dir.mkdirs();
    }
    return false;
  }
}
