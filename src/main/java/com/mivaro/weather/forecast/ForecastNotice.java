/*
 * Serializable, cloneable record of one scheduled weather notice (id, time of day, enabled flag
 * and three text fields), plus a static builder for the notice message. buildNoticeText finds
 * today's entry in a DayWeather list by its date code. It then writes up to three days of
 * temperature, condition and wind text after a prefix and the city name, and ends with the current
 * date and the given hour. copy, clone and copyFrom duplicate all seven fields.
 */
package com.mivaro.weather.forecast;

import android.content.Context;

import com.mivaro.util.ForecastUtil;
import com.mivaro.weather.R;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * equals compares only id, hour, minute and valid, and ignores name, phoneNumber and area.
 */
public class ForecastNotice implements Serializable, Cloneable {
    public int id;
    public String name;
    public String phoneNumber;
    public String area;
    public int hour;
    public int minute;
    /**
     * Defaults to true, so an instance made with the no-argument constructor starts enabled.
     */
    public boolean valid = true;

    public ForecastNotice(){
    }
    /**
     * Note the order: hour, minute and valid come before the three strings.
     */
    public ForecastNotice(int id, int hour, int minute, boolean valid, String name, String phoneNumber, String area) {
        this.id = id;
        this.name = name;
        this.phoneNumber = phoneNumber;
        this.area = area;
        this.hour = hour;
        this.minute = minute;
        this.valid = valid;
    }

    // 生成天气提醒文本：城市名，自今天起最多三天的天气，最后是日期和小时
    public static String buildNoticeText(Context context, String cityName, List weatherList, int hour) {
        // Stays null on every early return: a null or empty list, or no exact match for today when
        // today's code is not below the first entry's.
        String result = null;

        String noticePrefix = context.getString(R.string.suningnotify);
        // Today's code is matched against each DayWeather's dateCode.
        int todayDateCode = ForecastUtil.getTodayDateCode();
        if (weatherList == null || weatherList.size() == 0) {
            return result;
        }
        int counter = weatherList.size();

        if (!(counter > 0)) {
            return result;
        }

        int theFirstIndex;
        // Linear search for the first entry whose dateCode equals today's; when none matches, the
        // loop ends with theFirstIndex equal to counter.
        for (theFirstIndex = 0; theFirstIndex < counter; theFirstIndex++) {
            if (todayDateCode == ((DayWeather)weatherList.get(theFirstIndex)).getDateCode()) {
                break;
            }
        }
        if(theFirstIndex >= counter){
            // Example: with codes 20, 21, 22, a today code of 19 starts the notice at index 0,
            // while a today code of 25 returns null.
            if(todayDateCode < ((DayWeather)weatherList.get(0)).getDateCode()){
                theFirstIndex = 0;
            } else {
                return result;
            }
        }

        StringBuilder buffer = new StringBuilder(noticePrefix);
        int lengt = weatherList.size();

        buffer.append(cityName + "，");
        for (int i = theFirstIndex; i < lengt; i++) {
            // At most three days are written. Example: 5 entries with today at index 1 writes 1
            // and 2 ending in "；", then 3 ending in "。" plus date and hour. With fewer than three
            // entries left, the last one ends in "。" plus date and hour.
            if ((i - theFirstIndex == 2)|| i == lengt - 1) {
                if (todayDateCode == ((DayWeather)weatherList.get(i)).getDateCode()) {
                    buffer.append("今天");
                } else {
                    // Days other than today take their label from weekday. Then come min~max℃,
                    // dayCondition, dayWindDirection plus 风, and dayWindPower plus 级.
                    buffer.append(((DayWeather) weatherList.get(i)).getWeekday());
                }
                buffer.append(((DayWeather)weatherList.get(i)).getMinTemp()).append("~").append(((DayWeather)weatherList.get(i)).getMaxTemp()).append("℃")
                      .append("，")
                      .append(((DayWeather)weatherList.get(i)).getDayCondition())
                      .append("，").append(((DayWeather)weatherList.get(i)).getDayWindDirection()).append("风").append(((DayWeather)weatherList.get(i)).getDayWindPower()).append("级。");

                // Month and day come from the device clock, not from any entry; the pattern joins
                // MM and dd with the month and day unit strings, and Locale.US keeps the digits
                // ASCII.
                buffer.append(new SimpleDateFormat("MM"+context.getString(R.string.month)+"dd"+context.getString(R.string.day), Locale.US).format(new Date(System.currentTimeMillis())));
                // The hour is the caller's argument, printed as given with no padding, followed by
                // the hour unit string.
                buffer.append(" "+hour + context.getString(R.string.hour));
                break;
            } else {
                if (todayDateCode == ((DayWeather)weatherList.get(i)).getDateCode()) {
                    buffer.append("今天");
                } else {
                    buffer.append(((DayWeather)weatherList.get(i)).getWeekday());
                }
                buffer.append(((DayWeather)weatherList.get(i)).getMinTemp()).append("~").append(((DayWeather)weatherList.get(i)).getMaxTemp()).append("℃")
                      .append("，")
                      .append(((DayWeather)   weatherList.get(i)).getDayCondition()).append("，").append(((DayWeather)weatherList.get(i)).getDayWindDirection()).append("风")
                      .append(((DayWeather)weatherList.get(i)).getDayWindPower())
                      .append("级；");
            }
        }
        result = buffer.toString();
        buffer.setLength(0);

        return result;
    }

    public ForecastNotice copy() {
        ForecastNotice fn = null;

        try {
            // Object.clone makes a shallow field copy, so both objects share the same String
            // instances; because the class implements Cloneable, the catch does not run and fn is
            // non-null.
            fn = (ForecastNotice) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        return fn;
    }

    /**
     * Overwrites every field of this instance from other, so equals(other) is true afterwards; a
     * null other throws NullPointerException.
     */
    public void copyFrom(ForecastNotice other) {
        this.id = other.id;
        this.name = other.name;
        this.phoneNumber = other.phoneNumber;
        this.area = other.area;
        this.hour = other.hour;
        this.minute = other.minute;
        this.valid = other.valid;
    }

    public Object clone() {
        // Delegates to copy, so clone and copy return the same shallow copy.
        return copy();
    }

    public boolean equals(Object o) {
        boolean result = false;
        if (o != null) {
            ForecastNotice other = (ForecastNotice) o;
            result = (this.id == other.id
                    && this.hour == other.hour
                    && this.valid == other.valid
                    && this.minute == other.minute
            );
        }
        return result;
    }
}
