/*
 * Checks that ForecastUtil.daysBetween, given two dates written either as plain digits or with
 * dashes, feeds ForecastUtil.getDayLabel so that a one-day or same-day gap gets a word label while
 * a wider gap keeps the month-day text it was given.
 */
package com.mivaro.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ForecastUtilTest {
    /** The trend tab labels a forecast published yesterday or today by name, older ones by date. */
    @Test
    public void publishDayLabel() {
        assertEquals("昨日", ForecastUtil.getDayLabel(ForecastUtil.daysBetween("20261214", "20261215", 1), "12-14"));
        assertEquals("今日", ForecastUtil.getDayLabel(ForecastUtil.daysBetween("2026-12-15", "2026-12-15", 0), "12-15"));
        assertEquals("12-10", ForecastUtil.getDayLabel(ForecastUtil.daysBetween("20261210", "20261215", 1), "12-10"));
    }
}
