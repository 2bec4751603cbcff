package com.mivaro.util;

import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.Log;

import com.mivaro.weather.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;

public class ForecastUtil
{
  /**
   * These are process-wide values shared by every caller. The setters overwrite them without
   * synchronisation, and nothing here resets them.
   */
  private static int screenWidth = 0;
  private static int screenHeight = 0;
  private static float screenDensity = 0.0F;
  /**
   * All patterns use flag 2, Pattern.CASE_INSENSITIVE, and are matched with find(), so unanchored
   * patterns hit anywhere in the text. Only patterns wrapped in ^ and $ need the whole text to
   * equal the term.
   */
  private static final Pattern stormRain = Pattern.compile("(暴风雨|暴雨)", Pattern.CASE_INSENSITIVE);

  private static final Pattern snow = Pattern.compile("(小雪|大雪|中雪|^雪$)", Pattern.CASE_INSENSITIVE);
  private static final Pattern heavySnow = Pattern.compile("(^大雪$)", Pattern.CASE_INSENSITIVE);

  private static final Pattern sunny = Pattern.compile("(^晴$)", Pattern.CASE_INSENSITIVE);
  private static final Pattern cloudToSun = Pattern.compile("(多云转晴)", Pattern.CASE_INSENSITIVE);
  private static final Pattern sunToCloud = Pattern.compile("(晴转多云)", Pattern.CASE_INSENSITIVE);

  private static final Pattern cloudy = Pattern.compile("(多云)", Pattern.CASE_INSENSITIVE);

  private static final Pattern overcast = Pattern.compile("(阴)", Pattern.CASE_INSENSITIVE);

  private static final Pattern heavyRain = Pattern.compile("(大雨|暴雨)", Pattern.CASE_INSENSITIVE);

  private static final Pattern thunderShower = Pattern.compile("(雷阵雨|多云转雷阵雨)", Pattern.CASE_INSENSITIVE);

  private static final Pattern showers = Pattern.compile("(阵雨)", Pattern.CASE_INSENSITIVE);
  private static final Pattern rain = Pattern.compile("(^雨$)", Pattern.CASE_INSENSITIVE);
  private static final Pattern anyRain = Pattern.compile("(雨)", Pattern.CASE_INSENSITIVE);

  private static final Pattern lightRain = Pattern.compile("(小雨)", Pattern.CASE_INSENSITIVE);
  private static final Pattern moderateRain = Pattern.compile("(中雨)", Pattern.CASE_INSENSITIVE);
  private static final Pattern hail = Pattern.compile("(冰雹)", Pattern.CASE_INSENSITIVE);
  private static final Pattern fog = Pattern.compile("(雾|大雾)", Pattern.CASE_INSENSITIVE);
  private static final Pattern rainSnow = Pattern.compile("(雨夹雪)", Pattern.CASE_INSENSITIVE);
  private static final Pattern snowShower = Pattern.compile("(阵雪)", Pattern.CASE_INSENSITIVE);
  private static final Pattern fairOrCloudy = Pattern.compile("(晴|多云转晴|晴转多云|多云)", Pattern.CASE_INSENSITIVE);
  private static final Pattern anySnow = Pattern.compile("(雨夹雪|雪|阵雪|小雪|大雪|中雪)", Pattern.CASE_INSENSITIVE);
  private static final Pattern sandstorm = Pattern.compile("(沙尘暴)", Pattern.CASE_INSENSITIVE);
  private static final Pattern dustBlow = Pattern.compile("(扬沙)", Pattern.CASE_INSENSITIVE);
  private static final Pattern floatingDust = Pattern.compile("(浮尘)", Pattern.CASE_INSENSITIVE);
  private static final Pattern haze = Pattern.compile("(霾)", Pattern.CASE_INSENSITIVE);

  /**
   * Local date shifted by dayOffset days, as a yyyyMMdd number; for example, -1 gives yesterday's
   * code. Eight digits always fit in an int.
   */
  public static int getDateCode(int dayOffset)
  {
    return Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(addDays(new Date(System.currentTimeMillis()), dayOffset)));
  }

  // dayOrNight: 1 forces the day icon, 2 forces the night icon, anything else follows the current time
  public static int getWeatherIcon90(String weatherRecord, int dayOrNight)
  {
    // The not-available icon is kept when the text is null or matches nothing. Only the sun,
    // cloud, fog and shower icons have a night variant.
    int icon = R.drawable.m120_80_03_na;
    boolean dayIcon = true;
    boolean daytime = isDaytime();
    if (dayOrNight != 1)
    {
      if (dayOrNight == 2)
        dayIcon = false;
      else
        dayIcon = daytime;
    }
    if (weatherRecord != null)
    {
      // The first matching branch wins, so the order of these tests is the rule. The anchored rain
      // term is tested before the storm and heavy-rain patterns. thunderShower is tested before
      // showers because every thunder-shower term also contains the shower term.
      if (rain.matcher(weatherRecord).find())
        icon = R.drawable.m130x90_rain;
      else if (stormRain.matcher(weatherRecord).find())
        icon = R.drawable.m130x90_big_rain;
      else if (snow.matcher(weatherRecord).find())
        icon = R.drawable.m130x90_snow;
      else if (sunny.matcher(weatherRecord).find())
        icon = dayIcon ? R.drawable.m130x90_sun : R.drawable.m130x90_sun_night;
      else if (cloudy.matcher(weatherRecord).find())
        icon = dayIcon ? R.drawable.m130x90_cloud : R.drawable.m130x90_cloud_night;
      else if (heavyRain.matcher(weatherRecord).find())
        icon = R.drawable.m130x90_big_rain;
      else if (hail.matcher(weatherRecord).find())
        icon = R.drawable.m130x90_bingbao;
      else if (fog.matcher(weatherRecord).find())
        icon = dayIcon ? R.drawable.m130x90_fog : R.drawable.m130x90_fog_night;
      else if (thunderShower.matcher(weatherRecord).find())
        icon = R.drawable.m130x90_showers;
      else if (overcast.matcher(weatherRecord).find())
        icon = R.drawable.m130x90_overcast;
      else if (cloudToSun.matcher(weatherRecord).find())
        icon = dayIcon ? R.drawable.m130x90_sun : R.drawable.m130x90_sun_night;
      else if (sunToCloud.matcher(weatherRecord).find())
        icon = dayIcon ? R.drawable.m130x90_cloud : R.drawable.m130x90_cloud_night;
      else if (rainSnow.matcher(weatherRecord).find())
        icon = R.drawable.m130x90_rain_snow;
      else if (showers.matcher(weatherRecord).find())
        icon = dayIcon ? R.drawable.m130x90_zhenyu : R.drawable.m130x90_zhenyu_night;
      else if (snowShower.matcher(weatherRecord).find())
        icon = R.drawable.m130x90_snow;
      else if (lightRain.matcher(weatherRecord).find())
        icon = R.drawable.m130x90_rain;
      else if (moderateRain.matcher(weatherRecord).find())
        icon = R.drawable.m130x90_rain;
      else if (sandstorm.matcher(weatherRecord).find())
        icon = R.drawable.m130x90_shachen_yangsha;
      else if (dustBlow.matcher(weatherRecord).find())
        icon = R.drawable.m130x90_shachen_yangsha;
      else if (floatingDust.matcher(weatherRecord).find())
        icon = R.drawable.m130x90_shachen_yangsha;
      else if (haze.matcher(weatherRecord).find())
        icon = R.drawable.m130x90_mai;
    }
    return icon;
  }

  /**
   * Whole days from beforeDt to afterDt. formatType 0 expects yyyy-MM-dd and any other value expects
   * yyyyMMdd. Division truncates toward zero, so 36 hours gives 1 and -36 hours gives -1. An
   * unparsable date yields 0, which looks the same as a same-day result.
   */
  public static long daysBetween(String afterDt, String beforeDt, int formatType)
  {
    SimpleDateFormat simpleDateformat;
    if (formatType == 0)
      simpleDateformat = new SimpleDateFormat("yyyy-MM-dd");
    else
      simpleDateformat = new SimpleDateFormat("yyyyMMdd");

    long days;
    try
    {
      Date before = simpleDateformat.parse(beforeDt);
      days = (simpleDateformat.parse(afterDt).getTime() - before.getTime()) / DateUtils.DAY_IN_MILLIS;
    }
    catch (ParseException e)
    {
      Log.v("ForecastUtil", "e =" + e);
      days = 0L;
    }
    return days;
  }

  /**
   * Maps a daysBetween result: -1 gives the yesterday label and 0 falls through to the today
   * label. Any other value returns dateLabel unchanged. The cast keeps only the low 32 bits of
   * the long.
   */
  public static String getDayLabel(long days, String dateLabel)
  {
    switch ((int)days)
    {
    default:
      return dateLabel;
    case -1:
      return "昨日";
    case 0:
    }
    return "今日";
  }

  /**
   * A null dateOnly throws on unboxing. true selects yyyy-MM-dd; false selects the
   * month-day-hour pattern.
   */
  public static String formatCurrentTime(Boolean dateOnly)
  {
    String pattern = "MM月dd日HH时";
    if (dateOnly.booleanValue())
      pattern = "yyyy-MM-dd";
    return new SimpleDateFormat(pattern).format(new Date(System.currentTimeMillis()));
  }

  /**
   * Field 5 is Calendar.DAY_OF_MONTH, and a lenient Calendar rolls out-of-range days into the
   * adjacent month. Day 31 plus 1 in a 31-day month becomes day 1 of the next month.
   */
  private static Date addDays(Date date, int days)
  {
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(date);
    calendar.set(Calendar.DAY_OF_MONTH, days + calendar.get(Calendar.DAY_OF_MONTH));
    return calendar.getTime();
  }

  public static void setScreenDensity(float screenDensity)
  {
    ForecastUtil.screenDensity = screenDensity;
  }

  /**
   * Daytime is hours 5 through 17 inclusive in the device time zone, so 17:59 counts as day and
   * 18:00 as night.
   */
  public static boolean isDaytime()
  {
    Time t = new Time();
    t.setToNow();
    return t.hour >= 5 && t.hour <= 17;
  }

  /**
   * True when now is at least maxHours hours past the yyyy-MM-dd HH:mm:ss time in
   * startTime; for example, maxHours 3 needs 10,800,000 ms. The 60L factors keep the product in
   * long arithmetic. If startTime cannot be parsed, the elapsed time is 0, so the result is true
   * only when maxHours is zero or negative.
   */
  public static boolean isTimeExpired(long now, String startTime, int maxHours)
  {
    long elapsed;
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    try
    {
      elapsed = now - format.parse(startTime).getTime();
    }
    catch (ParseException e)
    {
      Log.v("ForecastUtil", "e =" + e);
      elapsed = 0L;
    }
    return elapsed >= maxHours * 60L * 60L * 1000L;
  }

  /**
   * weatherRecord must not be null. Fair or cloudy text gives true only during the day. Any other
   * text gives true only when a snow term appears.
   */
  public static boolean isSunnyNow(String weatherRecord)
  {
    if (fairOrCloudy.matcher(weatherRecord).find())
    {
      if (isDaytime())
        return true;
      return false;
    }
    return anySnow.matcher(weatherRecord).find();
  }

  /**
   * Starts from the heavy-rain background, which storm and heavy-rain text keep during the day.
   * Null text and unmatched text both get the sunny day background.
   */
  public static int getBackgroundDrawable(String weatherRecord)
  {
    int background = R.drawable.bg_big_rain;
    boolean daytime = isDaytime();
    if (weatherRecord == null)
      background = R.drawable.bg_sun_day;
    else if (rainSnow.matcher(weatherRecord).find())
      background = daytime ? R.drawable.bg_rain_snow : R.drawable.bg_rain_snow_night;
    else if (stormRain.matcher(weatherRecord).find())
    {
      if (!daytime)
        background = R.drawable.bg_rain_night;
    }
    else if (snow.matcher(weatherRecord).find())
      background = daytime ? R.drawable.bg_snow : R.drawable.bg_snow_night;
    else if (sunny.matcher(weatherRecord).find())
      background = daytime ? R.drawable.bg_sun_day : R.drawable.bg_sun_night;
    else if (cloudy.matcher(weatherRecord).find())
      background = daytime ? R.drawable.bg_cloud_day : R.drawable.bg_cloud_night;
    else if (heavyRain.matcher(weatherRecord).find())
    {
      if (!daytime)
        background = R.drawable.bg_rain_night;
    }
    else if (hail.matcher(weatherRecord).find())
      background = daytime ? R.drawable.bg_haze : R.drawable.bg_haze_night;
    else if (fog.matcher(weatherRecord).find())
      background = daytime ? R.drawable.bg_fog : R.drawable.bg_fog_night;
    else if (thunderShower.matcher(weatherRecord).find())
      background = R.drawable.bg_showers;
    else if (overcast.matcher(weatherRecord).find())
      background = R.drawable.bg_yintian_day;
    else if (cloudToSun.matcher(weatherRecord).find())
      background = daytime ? R.drawable.bg_sun_day : R.drawable.bg_sun_night;
    else if (sunToCloud.matcher(weatherRecord).find())
      background = daytime ? R.drawable.bg_cloud_day : R.drawable.bg_cloud_night;
    else if (showers.matcher(weatherRecord).find())
      background = daytime ? R.drawable.bg_rain_day : R.drawable.bg_rain_night;
    else if (snowShower.matcher(weatherRecord).find())
      background = daytime ? R.drawable.bg_snow : R.drawable.bg_snow_night;
    else if (lightRain.matcher(weatherRecord).find())
      background = daytime ? R.drawable.bg_rain_day : R.drawable.bg_rain_night;
    else if (moderateRain.matcher(weatherRecord).find())
      background = daytime ? R.drawable.bg_rain_day : R.drawable.bg_rain_night;
    else if (rain.matcher(weatherRecord).find())
      background = daytime ? R.drawable.bg_rain_day : R.drawable.bg_rain_night;
    else if (sandstorm.matcher(weatherRecord).find())
      background = R.drawable.bg_shachenbao;
    else if (dustBlow.matcher(weatherRecord).find())
      background = daytime ? R.drawable.bg_yangsha : R.drawable.bg_yangsha_night;
    else if (floatingDust.matcher(weatherRecord).find())
      background = daytime ? R.drawable.bg_yangsha : R.drawable.bg_yangsha_night;
    else if (heavySnow.matcher(weatherRecord).find())
      background = R.drawable.bg_snow_big;
    else if (haze.matcher(weatherRecord).find())
      background = R.drawable.bg_mai;
    else
      background = R.drawable.bg_sun_day;
    return background;
  }

  public static String getCurrentTimeString()
  {
    return new SimpleDateFormat("yyyyMMdd HH:mm:ss").format(new Date(System.currentTimeMillis()));
  }

  public static void setScreenWidth(int screenWidth)
  {
    ForecastUtil.screenWidth = screenWidth;
  }

  /**
   * Gives the same value as getDateCode(0).
   */
  public static int getTodayDateCode()
  {
    return Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis())));
  }

  /**
   * The cloud default doubles as the daytime cloud icon, because the cloudy and sun-to-cloud
   * branches only replace it at night. Null or unmatched text gives the not-available icon.
   */
  public static int getWeatherIcon270(String weatherRecord)
  {
    int icon = R.drawable.m270x250_cloud;
    boolean daytime = isDaytime();
    if (weatherRecord == null)
      icon = R.drawable.m270x250_na;
    else if (stormRain.matcher(weatherRecord).find())
      icon = R.drawable.m270x250_big_rain;
    else if (snow.matcher(weatherRecord).find())
      icon = R.drawable.m270x250_snow;
    else if (sunny.matcher(weatherRecord).find())
      icon = daytime ? R.drawable.m270x250_sun : R.drawable.m270x250_sun_night;
    else if (cloudy.matcher(weatherRecord).find())
    {
      if (!daytime)
        icon = R.drawable.m270x250_cloud_night;
    }
    else if (heavyRain.matcher(weatherRecord).find())
      icon = R.drawable.m270x250_big_rain;
    else if (hail.matcher(weatherRecord).find())
      icon = R.drawable.m270x250_bingbao;
    else if (fog.matcher(weatherRecord).find())
      icon = daytime ? R.drawable.m270x250_fog : R.drawable.m270x250_fog_night;
    else if (thunderShower.matcher(weatherRecord).find())
      icon = R.drawable.m270x250_showers;
    else if (overcast.matcher(weatherRecord).find())
      icon = R.drawable.m270x250_overcast;
    else if (cloudToSun.matcher(weatherRecord).find())
      icon = daytime ? R.drawable.m270x250_sun : R.drawable.m270x250_sun_night;
    else if (sunToCloud.matcher(weatherRecord).find())
    {
      if (!daytime)
        icon = R.drawable.m270x250_cloud_night;
    }
    else if (rainSnow.matcher(weatherRecord).find())
      icon = R.drawable.m270x250_rain_snow;
    else if (showers.matcher(weatherRecord).find())
      icon = daytime ? R.drawable.m270x250_zhenyu : R.drawable.m270x250_zhenyu_night;
    else if (snowShower.matcher(weatherRecord).find())
      icon = R.drawable.m270x250_snow;
    else if (lightRain.matcher(weatherRecord).find())
      icon = R.drawable.m270x250_rain;
    else if (moderateRain.matcher(weatherRecord).find())
      icon = R.drawable.m270x250_rain;
    else if (rain.matcher(weatherRecord).find())
      icon = R.drawable.m270x250_rain;
    else if (sandstorm.matcher(weatherRecord).find())
      icon = R.drawable.m270x250_shachenyangsha;
    else if (dustBlow.matcher(weatherRecord).find())
      icon = R.drawable.m270x250_shachenyangsha;
    else if (floatingDust.matcher(weatherRecord).find())
      icon = R.drawable.m270x250_shachenyangsha;
    else if (haze.matcher(weatherRecord).find())
      icon = R.drawable.m270x250_mai;
    else
      icon = R.drawable.m270x250_na;
    return icon;
  }

  public static void setScreenHeight(int screenHeight)
  {
    ForecastUtil.screenHeight = screenHeight;
  }

  /**
   * Snow patterns are tested before anyRain because the rain-snow mix also contains the rain
   * character and should get the snow icon. Null text, or text with neither, keeps the grasslands
   * icon.
   */
  public static int getWidgetIcon(String weatherRecord)
  {
    int icon = R.drawable.widget_42_grasslands;
    if (weatherRecord != null)
      if ((snow.matcher(weatherRecord).find()) || (snowShower.matcher(weatherRecord).find()) || (rainSnow.matcher(weatherRecord).find()))
        icon = R.drawable.widget_42_snow;
      else if (anyRain.matcher(weatherRecord).find())
        icon = R.drawable.widget_42_rain;
    return icon;
  }

  /**
   * Builds five comma-separated yyyyMMdd codes for yesterday through three days ahead, with no
   * trailing comma.
   */
  public static String getForecastDateRange()
  {
    Calendar calendar = Calendar.getInstance();
    calendar.setTimeInMillis(System.currentTimeMillis());
    String range = "";
    for (int i = -1; ; i++)
    {
      if (i >= 4)
        return range;
      calendar.add(Calendar.DAY_OF_MONTH, i);
      // Calendar.MONTH is zero-based, hence the +1.
      range = range + calendar.get(Calendar.YEAR) + padTwoDigits(calendar.get(Calendar.MONTH) + 1) + padTwoDigits(calendar.get(Calendar.DAY_OF_MONTH));
      // Resetting to now after each append keeps every offset relative to today. Without it, the
      // offsets -1, 0, 1, 2 and 3 would accumulate.
      calendar.setTimeInMillis(System.currentTimeMillis());
      if (i != 3)
        range = range + ",";
    }
  }

  /**
   * Pads 0 to 9 with a leading zero: 7 gives 07 and 12 stays 12.
   */
  private static String padTwoDigits(int value)
  {
    if (value >= 10)
      return "" + value;
    return "0" + value;
  }

  public static int getScreenWidth()
  {
    return screenWidth;
  }

  /**
   * This has the same shape as getWeatherIcon270 at the 180x130 size. The cloud default is kept
   * for daytime cloudy and sun-to-cloud text, and null or unmatched text gives the not-available
   * icon.
   */
  public static int getWeatherIcon180(String weatherRecord)
  {
    int icon = R.drawable.m180x130_cloud;
    boolean daytime = isDaytime();
    if (weatherRecord == null)
      icon = R.drawable.m180x130_na;
    else if (stormRain.matcher(weatherRecord).find())
      icon = R.drawable.m180x130_big_rain;
    else if (snow.matcher(weatherRecord).find())
      icon = R.drawable.m180x130_snow;
    else if (sunny.matcher(weatherRecord).find())
      icon = daytime ? R.drawable.m180x130_sun : R.drawable.m180x130_sun_night;
    else if (cloudy.matcher(weatherRecord).find())
    {
      if (!daytime)
        icon = R.drawable.m180x130_cloud_night;
    }
    else if (heavyRain.matcher(weatherRecord).find())
      icon = R.drawable.m180x130_big_rain;
    else if (hail.matcher(weatherRecord).find())
      icon = R.drawable.m180x130_bingbao;
    else if (fog.matcher(weatherRecord).find())
      icon = daytime ? R.drawable.m180x130_fog : R.drawable.m180x130_fog_night;
    else if (thunderShower.matcher(weatherRecord).find())
      icon = R.drawable.m180x130_showers;
    else if (overcast.matcher(weatherRecord).find())
      icon = R.drawable.m180x130_overcast;
    else if (cloudToSun.matcher(weatherRecord).find())
      icon = daytime ? R.drawable.m180x130_sun : R.drawable.m180x130_sun_night;
    else if (sunToCloud.matcher(weatherRecord).find())
    {
      if (!daytime)
        icon = R.drawable.m180x130_cloud_night;
    }
    else if (rainSnow.matcher(weatherRecord).find())
      icon = R.drawable.m180x130_rain_snow;
    else if (showers.matcher(weatherRecord).find())
      icon = daytime ? R.drawable.m180x130_zhenyu : R.drawable.m180x130_zhenyu_night;
    else if (snowShower.matcher(weatherRecord).find())
      icon = R.drawable.m180x130_snow;
    else if (lightRain.matcher(weatherRecord).find())
      icon = R.drawable.m180x130_rain;
    else if (moderateRain.matcher(weatherRecord).find())
      icon = R.drawable.m180x130_rain;
    else if (rain.matcher(weatherRecord).find())
      icon = R.drawable.m180x130_rain;
    else if (sandstorm.matcher(weatherRecord).find())
      icon = R.drawable.m180x130_shachen_yangsha;
    else if (dustBlow.matcher(weatherRecord).find())
      icon = R.drawable.m180x130_shachen_yangsha;
    else if (floatingDust.matcher(weatherRecord).find())
      icon = R.drawable.m180x130_shachen_yangsha;
    else if (haze.matcher(weatherRecord).find())
      icon = R.drawable.m180x130_mai;
    else
      icon = R.drawable.m180x130_na;
    return icon;
  }

  public static int getScreenHeight()
  {
    return screenHeight;
  }

  /**
   * Never consults the clock, so it always returns daytime images. Null or unmatched text keeps
   * the not-available icon.
   */
  public static int getSimpleWeatherIcon180(String weatherRecord)
  {
    int icon = R.drawable.m180x130_na;
    if (weatherRecord != null)
      if (stormRain.matcher(weatherRecord).find())
        icon = R.drawable.m180x130_big_rain;
      else if (snow.matcher(weatherRecord).find())
        icon = R.drawable.m180x130_snow;
      else if (sunny.matcher(weatherRecord).find())
        icon = R.drawable.m180x130_sun;
      else if (cloudy.matcher(weatherRecord).find())
        icon = R.drawable.m180x130_cloud;
      else if (heavyRain.matcher(weatherRecord).find())
        icon = R.drawable.m180x130_big_rain;
      else if (hail.matcher(weatherRecord).find())
        icon = R.drawable.m180x130_bingbao;
      else if (fog.matcher(weatherRecord).find())
        icon = R.drawable.m180x130_fog;
      else if (thunderShower.matcher(weatherRecord).find())
        icon = R.drawable.m180x130_showers;
      else if (overcast.matcher(weatherRecord).find())
        icon = R.drawable.m180x130_overcast;
      else if (cloudToSun.matcher(weatherRecord).find())
        icon = R.drawable.m180x130_sun;
      else if (sunToCloud.matcher(weatherRecord).find())
        icon = R.drawable.m180x130_cloud;
      else if (rainSnow.matcher(weatherRecord).find())
        icon = R.drawable.m180x130_rain_snow;
      else if (showers.matcher(weatherRecord).find())
        icon = R.drawable.m180x130_zhenyu;
      else if (snowShower.matcher(weatherRecord).find())
        icon = R.drawable.m180x130_snow;
      else if (lightRain.matcher(weatherRecord).find())
        icon = R.drawable.m180x130_rain;
      else if (moderateRain.matcher(weatherRecord).find())
        icon = R.drawable.m180x130_rain;
      else if (rain.matcher(weatherRecord).find())
        icon = R.drawable.m180x130_rain;
      else if (sandstorm.matcher(weatherRecord).find())
        icon = R.drawable.m180x130_shachen_yangsha;
      else if (dustBlow.matcher(weatherRecord).find())
        icon = R.drawable.m180x130_shachen_yangsha;
      else if (floatingDust.matcher(weatherRecord).find())
        icon = R.drawable.m180x130_shachen_yangsha;
      else if (haze.matcher(weatherRecord).find())
        icon = R.drawable.m180x130_mai;
    return icon;
  }
}
