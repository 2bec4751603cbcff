/*
 * Turns a Chinese weather description into drawable resource ids for several icon sizes, the
 * screen background and a widget, by testing precompiled regex patterns in a fixed order where the
 * first match wins. Day or night variants come from isDaytime's local-hour window unless a caller
 * forces one. The class also computes dates as yyyyMMdd int codes or strings, whole-day
 * differences, day labels and an age check on a timestamp, creating a fresh SimpleDateFormat per
 * call so no formatter is shared between threads. Screen width and height live in static fields
 * that setters write and getters read, so a setter must run first or readers get 0; density is
 * stored the same way.
 */
package com.mivaro.util;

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
   * Process-wide static state shared by every caller; each value stays 0 until its setter has run.
   */
  private static int screenWidth = 0;
  private static int screenHeight = 0;
  private static float screenDensity = 0.0F;
  /**
   * Each pattern is compiled once with flag 2, Pattern.CASE_INSENSITIVE, which does not change how
   * these Chinese characters match; callers use find(), so an unanchored pattern hits anywhere in
   * the text while a ^...$ alternative needs the whole string.
   */
  private static final Pattern stormRain = Pattern.compile("(暴风雨|暴雨)", 2);

  /**
   * The anchored alternative accepts the bare one-character text but not text merely containing
   * it, so "雨夹雪" fails here and is left for rainSnow.
   */
  private static final Pattern snow = Pattern.compile("(小雪|大雪|中雪|^雪$)", 2);
  private static final Pattern heavySnow = Pattern.compile("(^大雪$)", 2);

  /**
   * Anchored, so only the exact one-character text matches; compound texts fall through to later
   * patterns.
   */
  private static final Pattern sunny = Pattern.compile("(^晴$)", 2);
  private static final Pattern cloudToSun = Pattern.compile("(多云转晴)", 2);
  private static final Pattern sunToCloud = Pattern.compile("(晴转多云)", 2);

  private static final Pattern cloudy = Pattern.compile("(多云)", 2);

  private static final Pattern overcast = Pattern.compile("(阴)", 2);

  private static final Pattern heavyRain = Pattern.compile("(大雨|暴雨)", 2);

  /**
   * Every chain tests this before showers, because "雷阵雨" also contains "阵雨" and would otherwise
   * get the plain shower result.
   */
  private static final Pattern thunderShower = Pattern.compile("(雷阵雨|多云转雷阵雨)", 2);

  private static final Pattern showers = Pattern.compile("(阵雨)", 2);
  private static final Pattern rain = Pattern.compile("(^雨$)", 2);
  /**
   * Unanchored, so any text containing the rain character matches; getWidgetIcon tests the snow
   * patterns first so mixed rain-and-snow text gets the snow icon.
   */
  private static final Pattern anyRain = Pattern.compile("(雨)", 2);

  private static final Pattern lightRain = Pattern.compile("(小雨)", 2);
  private static final Pattern moderateRain = Pattern.compile("(中雨)", 2);
  private static final Pattern hail = Pattern.compile("(冰雹)", 2);
  private static final Pattern fog = Pattern.compile("(雾|大雾)", 2);
  private static final Pattern rainSnow = Pattern.compile("(雨夹雪)", 2);
  private static final Pattern snowShower = Pattern.compile("(阵雪)", 2);
  /**
   * Unanchored, so text such as "阴转晴" also matches because it contains the clear-sky character;
   * only isSunnyNow uses it.
   */
  private static final Pattern fairOrCloudy = Pattern.compile("(晴|多云转晴|晴转多云|多云)", 2);
  /**
   * The single-character alternative is unanchored here, so any text containing the snow character
   * matches, which covers every listed compound.
   */
  private static final Pattern anySnow = Pattern.compile("(雨夹雪|雪|阵雪|小雪|大雪|中雪)", 2);
  private static final Pattern sandstorm = Pattern.compile("(沙尘暴)", 2);
  private static final Pattern dustBlow = Pattern.compile("(扬沙)", 2);
  private static final Pattern floatingDust = Pattern.compile("(浮尘)", 2);
  private static final Pattern haze = Pattern.compile("(霾)", 2);

  /**
   * Returns today shifted by paramInt days as the int year*10000 + month*100 + day, e.g. paramInt
   * -1 gives yesterday's code; an eight-digit value always fits in an int.
   */
  public static int getDateCode(int paramInt)
  {
    return Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(addDays(new Date(System.currentTimeMillis()), paramInt)));
  }

  // paramInt: 1 forces the day icon, 2 forces the night icon, anything else follows the current time
  public static int getWeatherIcon90(String paramString, int paramInt)
  {
    // Kept as the result when the text is null or no pattern matches.
    int i = R.drawable.m120_80_03_na;
    boolean bool = true;
    boolean daytime = isDaytime();
    if (paramInt != 1)
    {
      if (paramInt == 2)
        bool = false;
      else
        bool = daytime;
    }
    if (paramString != null)
    {
      // The first matching branch wins, so order matters: "雷阵雨" misses rain (anchored), stormRain,
      // snow, sunny, cloudy, heavyRain, hail and fog, then matches thunderShower and gets the
      // showers icon. Unlike the other icon methods, the anchored rain test runs first here.
      if (rain.matcher(paramString).find())
        i = R.drawable.m130x90_rain;
      else if (stormRain.matcher(paramString).find())
        i = R.drawable.m130x90_big_rain;
      else if (snow.matcher(paramString).find())
        i = R.drawable.m130x90_snow;
      else if (sunny.matcher(paramString).find())
        i = bool ? R.drawable.m130x90_sun : R.drawable.m130x90_sun_night;
      else if (cloudy.matcher(paramString).find())
        i = bool ? R.drawable.m130x90_cloud : R.drawable.m130x90_cloud_night;
      else if (heavyRain.matcher(paramString).find())
        i = R.drawable.m130x90_big_rain;
      else if (hail.matcher(paramString).find())
        i = R.drawable.m130x90_bingbao;
      else if (fog.matcher(paramString).find())
        i = bool ? R.drawable.m130x90_fog : R.drawable.m130x90_fog_night;
      else if (thunderShower.matcher(paramString).find())
        i = R.drawable.m130x90_showers;
      else if (overcast.matcher(paramString).find())
        i = R.drawable.m130x90_overcast;
      else if (cloudToSun.matcher(paramString).find())
        i = bool ? R.drawable.m130x90_sun : R.drawable.m130x90_sun_night;
      else if (sunToCloud.matcher(paramString).find())
        i = bool ? R.drawable.m130x90_cloud : R.drawable.m130x90_cloud_night;
      else if (rainSnow.matcher(paramString).find())
        i = R.drawable.m130x90_rain_snow;
      else if (showers.matcher(paramString).find())
        i = bool ? R.drawable.m130x90_zhenyu : R.drawable.m130x90_zhenyu_night;
      else if (snowShower.matcher(paramString).find())
        i = R.drawable.m130x90_snow;
      else if (lightRain.matcher(paramString).find())
        i = R.drawable.m130x90_rain;
      else if (moderateRain.matcher(paramString).find())
        i = R.drawable.m130x90_rain;
      else if (sandstorm.matcher(paramString).find())
        i = R.drawable.m130x90_shachen_yangsha;
      else if (dustBlow.matcher(paramString).find())
        i = R.drawable.m130x90_shachen_yangsha;
      else if (floatingDust.matcher(paramString).find())
        i = R.drawable.m130x90_shachen_yangsha;
      else if (haze.matcher(paramString).find())
        i = R.drawable.m130x90_mai;
    }
    return i;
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

    long l;
    try
    {
      Date before = simpleDateformat.parse(beforeDt);
      // Either string failing to parse jumps to the catch; e.g. dates three days apart give
      // 259,200,000 / 86,400,000 = 3.
      l = (simpleDateformat.parse(afterDt).getTime() - before.getTime()) / 86400000L;
    }
    catch (ParseException localParseException)
    {
      Log.v("ForecastUtil", "e =" + localParseException);
      l = 0L;
    }
    return l;
  }

  /**
   * Maps a day offset, such as a daysBetween result, to a fixed label for yesterday or today, and
   * returns paramString for any other offset.
   */
  public static String getDayLabel(long paramLong, String paramString)
  {
    // The long is cast to int before matching, so out-of-range values wrap: 4,294,967,295 casts to
    // -1 and gets the yesterday label.
    switch ((int)paramLong)
    {
    default:
      return paramString;
    case -1:
      return "昨日";
    // This case is empty, so 0 leaves the switch and reaches the final return.
    case 0:
    }
    return "今日";
  }

  /**
   * true selects yyyy-MM-dd; false selects month, day and hour joined by Chinese unit characters.
   * A null argument throws NullPointerException when unboxed.
   */
  public static String formatCurrentTime(Boolean paramBoolean)
  {
    String str1 = "MM月dd日HH时";
    if (paramBoolean.booleanValue())
      str1 = "yyyy-MM-dd";
    String str2 = new SimpleDateFormat(str1).format(new Date(System.currentTimeMillis()));
    return str2;
  }

  /**
   * Field 5 is Calendar.DAY_OF_MONTH; the default lenient Calendar carries overflow into the next
   * month or year, so day 31 plus 1 becomes day 1 of the following month, and negative offsets
   * roll back the same way.
   */
  private static Date addDays(Date paramDate, int paramInt)
  {
    Calendar localCalendar = Calendar.getInstance();
    localCalendar.setTime(paramDate);
    localCalendar.set(5, paramInt + localCalendar.get(5));
    return localCalendar.getTime();
  }

  public static void setScreenDensity(float screenDensity)
  {
    ForecastUtil.screenDensity = screenDensity;
  }

  /**
   * Hours 5 through 17 inclusive count as day, i.e. 05:00 to 17:59 local time; isSunnyNow, the
   * background method and the day/night icon methods rely on this window.
   */
  public static boolean isDaytime()
  {
    Time t = new Time();
    t.setToNow();
    return t.hour >= 5 && t.hour <= 17;
  }

  /**
   * paramLong1 is a millisecond timestamp compared with paramString parsed as yyyy-MM-dd HH:mm:ss
   * in the default time zone; the result is true once the gap reaches paramInt hours.
   */
  public static boolean isTimeExpired(long paramLong1, String paramString, int paramInt)
  {
    long l;
    SimpleDateFormat localSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    try
    {
      l = paramLong1 - localSimpleDateFormat.parse(paramString).getTime();
    }
    catch (ParseException localParseException)
    {
      Log.v("ForecastUtil", "e =" + localParseException);
      // An unparsable string leaves a zero gap, so it counts as expired only when paramInt is 0 or
      // negative.
      l = 0L;
    }
    // The 60L factors promote the product to long before multiplying, so large hour counts cannot
    // overflow int; e.g. 3 hours is 3 × 3,600,000 = 10,800,000 ms.
    return l >= paramInt * 60L * 60L * 1000L;
  }

  /**
   * Clear or cloudy text gives true only inside the daytime window; any other text gives true only
   * when it contains the snow character. A null argument throws NullPointerException from matcher.
   */
  public static boolean isSunnyNow(String paramString)
  {
    if (fairOrCloudy.matcher(paramString).find())
    {
      if (isDaytime())
        return true;
      return false;
    }
    return anySnow.matcher(paramString).find();
  }

  public static int getBackgroundDrawable(String weatherRecord)
  {
    // stormRain and heavyRain keep this default in the daytime and replace it only at night; null
    // and unmatched text both get bg_sun_day.
    int i = R.drawable.bg_big_rain;
    boolean bool = isDaytime();
    if (weatherRecord == null)
      i = R.drawable.bg_sun_day;
    else if (rainSnow.matcher(weatherRecord).find())
      i = bool ? R.drawable.bg_rain_snow : R.drawable.bg_rain_snow_night;
    else if (stormRain.matcher(weatherRecord).find())
    {
      // Daytime leaves i at the bg_big_rain default.
      if (!bool)
        i = R.drawable.bg_rain_night;
    }
    else if (snow.matcher(weatherRecord).find())
      i = bool ? R.drawable.bg_snow : R.drawable.bg_snow_night;
    else if (sunny.matcher(weatherRecord).find())
      i = bool ? R.drawable.bg_sun_day : R.drawable.bg_sun_night;
    else if (cloudy.matcher(weatherRecord).find())
      i = bool ? R.drawable.bg_cloud_day : R.drawable.bg_cloud_night;
    else if (heavyRain.matcher(weatherRecord).find())
    {
      if (!bool)
        i = R.drawable.bg_rain_night;
    }
    else if (hail.matcher(weatherRecord).find())
      i = bool ? R.drawable.bg_haze : R.drawable.bg_haze_night;
    else if (fog.matcher(weatherRecord).find())
      i = bool ? R.drawable.bg_fog : R.drawable.bg_fog_night;
    else if (thunderShower.matcher(weatherRecord).find())
      i = R.drawable.bg_showers;
    else if (overcast.matcher(weatherRecord).find())
      i = R.drawable.bg_yintian_day;
    else if (cloudToSun.matcher(weatherRecord).find())
      i = bool ? R.drawable.bg_sun_day : R.drawable.bg_sun_night;
    else if (sunToCloud.matcher(weatherRecord).find())
      i = bool ? R.drawable.bg_cloud_day : R.drawable.bg_cloud_night;
    else if (showers.matcher(weatherRecord).find())
      i = bool ? R.drawable.bg_rain_day : R.drawable.bg_rain_night;
    else if (snowShower.matcher(weatherRecord).find())
      i = bool ? R.drawable.bg_snow : R.drawable.bg_snow_night;
    else if (lightRain.matcher(weatherRecord).find())
      i = bool ? R.drawable.bg_rain_day : R.drawable.bg_rain_night;
    else if (moderateRain.matcher(weatherRecord).find())
      i = bool ? R.drawable.bg_rain_day : R.drawable.bg_rain_night;
    else if (rain.matcher(weatherRecord).find())
      i = bool ? R.drawable.bg_rain_day : R.drawable.bg_rain_night;
    else if (sandstorm.matcher(weatherRecord).find())
      i = R.drawable.bg_shachenbao;
    else if (dustBlow.matcher(weatherRecord).find())
      i = bool ? R.drawable.bg_yangsha : R.drawable.bg_yangsha_night;
    else if (floatingDust.matcher(weatherRecord).find())
      i = bool ? R.drawable.bg_yangsha : R.drawable.bg_yangsha_night;
    else if (heavySnow.matcher(weatherRecord).find())
      i = R.drawable.bg_snow_big;
    else if (haze.matcher(weatherRecord).find())
      i = R.drawable.bg_mai;
    else
      i = R.drawable.bg_sun_day;
    return i;
  }

  /**
   * Uses the 24-hour HH field in the default time zone, with a space between date and time.
   */
  public static String getCurrentTimeString()
  {
    SimpleDateFormat localSimpleDateFormat = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
    return localSimpleDateFormat.format(new Date(System.currentTimeMillis()));
  }

  public static void setScreenWidth(int screenWidth)
  {
    ForecastUtil.screenWidth = screenWidth;
  }

  /**
   * Same int encoding as getDateCode(0).
   */
  public static int getTodayDateCode()
  {
    return Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis())));
  }

  public static int getWeatherIcon270(String weatherRecord)
  {
    // Only the cloudy and sunToCloud branches keep this default, and only in the daytime; null and
    // unmatched text get m270x250_na instead.
    int i = R.drawable.m270x250_cloud;
    boolean bool = isDaytime();
    if (weatherRecord == null)
      i = R.drawable.m270x250_na;
    else if (stormRain.matcher(weatherRecord).find())
      i = R.drawable.m270x250_big_rain;
    else if (snow.matcher(weatherRecord).find())
      i = R.drawable.m270x250_snow;
    else if (sunny.matcher(weatherRecord).find())
      i = bool ? R.drawable.m270x250_sun : R.drawable.m270x250_sun_night;
    else if (cloudy.matcher(weatherRecord).find())
    {
      // Daytime keeps the cloud default assigned above.
      if (!bool)
        i = R.drawable.m270x250_cloud_night;
    }
    else if (heavyRain.matcher(weatherRecord).find())
      i = R.drawable.m270x250_big_rain;
    else if (hail.matcher(weatherRecord).find())
      i = R.drawable.m270x250_bingbao;
    else if (fog.matcher(weatherRecord).find())
      i = bool ? R.drawable.m270x250_fog : R.drawable.m270x250_fog_night;
    else if (thunderShower.matcher(weatherRecord).find())
      i = R.drawable.m270x250_showers;
    else if (overcast.matcher(weatherRecord).find())
      i = R.drawable.m270x250_overcast;
    else if (cloudToSun.matcher(weatherRecord).find())
      i = bool ? R.drawable.m270x250_sun : R.drawable.m270x250_sun_night;
    else if (sunToCloud.matcher(weatherRecord).find())
    {
      if (!bool)
        i = R.drawable.m270x250_cloud_night;
    }
    else if (rainSnow.matcher(weatherRecord).find())
      i = R.drawable.m270x250_rain_snow;
    else if (showers.matcher(weatherRecord).find())
      i = bool ? R.drawable.m270x250_zhenyu : R.drawable.m270x250_zhenyu_night;
    else if (snowShower.matcher(weatherRecord).find())
      i = R.drawable.m270x250_snow;
    else if (lightRain.matcher(weatherRecord).find())
      i = R.drawable.m270x250_rain;
    else if (moderateRain.matcher(weatherRecord).find())
      i = R.drawable.m270x250_rain;
    else if (rain.matcher(weatherRecord).find())
      i = R.drawable.m270x250_rain;
    else if (sandstorm.matcher(weatherRecord).find())
      i = R.drawable.m270x250_shachenyangsha;
    else if (dustBlow.matcher(weatherRecord).find())
      i = R.drawable.m270x250_shachenyangsha;
    else if (floatingDust.matcher(weatherRecord).find())
      i = R.drawable.m270x250_shachenyangsha;
    else if (haze.matcher(weatherRecord).find())
      i = R.drawable.m270x250_mai;
    else
      i = R.drawable.m270x250_na;
    return i;
  }

  public static void setScreenHeight(int screenHeight)
  {
    ForecastUtil.screenHeight = screenHeight;
  }

  /**
   * Three outcomes: the snow icon for snow, snow-shower or rain-and-snow text; the rain icon for
   * any other text containing the rain character; otherwise, including null, the grasslands icon.
   */
  public static int getWidgetIcon(String weatherRecord)
  {
    int i = R.drawable.widget_42_grasslands;
    if (weatherRecord != null)
      if ((snow.matcher(weatherRecord).find()) || (snowShower.matcher(weatherRecord).find()) || (rainSnow.matcher(weatherRecord).find()))
        i = R.drawable.widget_42_snow;
      else if (anyRain.matcher(weatherRecord).find())
        i = R.drawable.widget_42_rain;
    return i;
  }

  /**
   * Builds five comma-separated yyyyMMdd dates running from yesterday through three days ahead,
   * with no trailing comma.
   */
  public static String getForecastDateRange()
  {
    Calendar localCalendar = Calendar.getInstance();
    localCalendar.setTimeInMillis(System.currentTimeMillis());
    String str = "";
    // i runs -1, 0, 1, 2, 3; the loop exits through the return once i reaches 4.
    for (int i = -1; ; i++)
    {
      if (i >= 4)
        return str;
      // Field 5 is DAY_OF_MONTH; add rolls the month and year over as needed.
      localCalendar.add(5, i);
      // Field 1 is YEAR and field 2 is MONTH, which counts from 0, hence the +1; padding keeps
      // every entry eight digits.
      str = str + localCalendar.get(1) + padTwoDigits(localCalendar.get(2) + 1) + padTwoDigits(localCalendar.get(5));
      // The reset to now is required because add is cumulative: without it the offsets would run
      // -1, -1, 0, 2, 5 instead of -1 through 3.
      localCalendar.setTimeInMillis(System.currentTimeMillis());
      // The comma is skipped after the last entry, i == 3.
      if (i != 3)
        str = str + ",";
    }
  }

  /**
   * Adds a leading zero below 10: 3 gives "03", 12 gives "12".
   */
  private static String padTwoDigits(int paramInt)
  {
    if (paramInt >= 10)
      return "" + paramInt;
    return "0" + paramInt;
  }

  public static int getScreenWidth()
  {
    return screenWidth;
  }

  public static int getWeatherIcon180(String weatherRecord)
  {
    // Follows the same order and defaults as getWeatherIcon270, using the 180x130 drawables;
    // daytime cloudy or sunToCloud text keeps this default.
    int i = R.drawable.m180x130_cloud;
    boolean bool = isDaytime();
    if (weatherRecord == null)
      i = R.drawable.m180x130_na;
    else if (stormRain.matcher(weatherRecord).find())
      i = R.drawable.m180x130_big_rain;
    else if (snow.matcher(weatherRecord).find())
      i = R.drawable.m180x130_snow;
    else if (sunny.matcher(weatherRecord).find())
      i = bool ? R.drawable.m180x130_sun : R.drawable.m180x130_sun_night;
    else if (cloudy.matcher(weatherRecord).find())
    {
      if (!bool)
        i = R.drawable.m180x130_cloud_night;
    }
    else if (heavyRain.matcher(weatherRecord).find())
      i = R.drawable.m180x130_big_rain;
    else if (hail.matcher(weatherRecord).find())
      i = R.drawable.m180x130_bingbao;
    else if (fog.matcher(weatherRecord).find())
      i = bool ? R.drawable.m180x130_fog : R.drawable.m180x130_fog_night;
    else if (thunderShower.matcher(weatherRecord).find())
      i = R.drawable.m180x130_showers;
    else if (overcast.matcher(weatherRecord).find())
      i = R.drawable.m180x130_overcast;
    else if (cloudToSun.matcher(weatherRecord).find())
      i = bool ? R.drawable.m180x130_sun : R.drawable.m180x130_sun_night;
    else if (sunToCloud.matcher(weatherRecord).find())
    {
      if (!bool)
        i = R.drawable.m180x130_cloud_night;
    }
    else if (rainSnow.matcher(weatherRecord).find())
      i = R.drawable.m180x130_rain_snow;
    else if (showers.matcher(weatherRecord).find())
      i = bool ? R.drawable.m180x130_zhenyu : R.drawable.m180x130_zhenyu_night;
    else if (snowShower.matcher(weatherRecord).find())
      i = R.drawable.m180x130_snow;
    else if (lightRain.matcher(weatherRecord).find())
      i = R.drawable.m180x130_rain;
    else if (moderateRain.matcher(weatherRecord).find())
      i = R.drawable.m180x130_rain;
    else if (rain.matcher(weatherRecord).find())
      i = R.drawable.m180x130_rain;
    else if (sandstorm.matcher(weatherRecord).find())
      i = R.drawable.m180x130_shachen_yangsha;
    else if (dustBlow.matcher(weatherRecord).find())
      i = R.drawable.m180x130_shachen_yangsha;
    else if (floatingDust.matcher(weatherRecord).find())
      i = R.drawable.m180x130_shachen_yangsha;
    else if (haze.matcher(weatherRecord).find())
      i = R.drawable.m180x130_mai;
    else
      i = R.drawable.m180x130_na;
    return i;
  }

  public static int getScreenHeight()
  {
    return screenHeight;
  }

  /**
   * Uses the same order as getWeatherIcon180 but never consults isDaytime, so every result is a
   * day variant; null or unmatched text gives m180x130_na.
   */
  public static int getSimpleWeatherIcon180(String weatherRecord)
  {
    int i = R.drawable.m180x130_na;
    if (weatherRecord != null)
      if (stormRain.matcher(weatherRecord).find())
        i = R.drawable.m180x130_big_rain;
      else if (snow.matcher(weatherRecord).find())
        i = R.drawable.m180x130_snow;
      else if (sunny.matcher(weatherRecord).find())
        i = R.drawable.m180x130_sun;
      else if (cloudy.matcher(weatherRecord).find())
        i = R.drawable.m180x130_cloud;
      else if (heavyRain.matcher(weatherRecord).find())
        i = R.drawable.m180x130_big_rain;
      else if (hail.matcher(weatherRecord).find())
        i = R.drawable.m180x130_bingbao;
      else if (fog.matcher(weatherRecord).find())
        i = R.drawable.m180x130_fog;
      else if (thunderShower.matcher(weatherRecord).find())
        i = R.drawable.m180x130_showers;
      else if (overcast.matcher(weatherRecord).find())
        i = R.drawable.m180x130_overcast;
      else if (cloudToSun.matcher(weatherRecord).find())
        i = R.drawable.m180x130_sun;
      else if (sunToCloud.matcher(weatherRecord).find())
        i = R.drawable.m180x130_cloud;
      else if (rainSnow.matcher(weatherRecord).find())
        i = R.drawable.m180x130_rain_snow;
      else if (showers.matcher(weatherRecord).find())
        i = R.drawable.m180x130_zhenyu;
      else if (snowShower.matcher(weatherRecord).find())
        i = R.drawable.m180x130_snow;
      else if (lightRain.matcher(weatherRecord).find())
        i = R.drawable.m180x130_rain;
      else if (moderateRain.matcher(weatherRecord).find())
        i = R.drawable.m180x130_rain;
      else if (rain.matcher(weatherRecord).find())
        i = R.drawable.m180x130_rain;
      else if (sandstorm.matcher(weatherRecord).find())
        i = R.drawable.m180x130_shachen_yangsha;
      else if (dustBlow.matcher(weatherRecord).find())
        i = R.drawable.m180x130_shachen_yangsha;
      else if (floatingDust.matcher(weatherRecord).find())
        i = R.drawable.m180x130_shachen_yangsha;
      else if (haze.matcher(weatherRecord).find())
        i = R.drawable.m180x130_mai;
    return i;
  }
}
