/*
 * Holds a Gregorian year, 1-based month and day, read from a Calendar or built by DateConverter.
 */
package com.evberex.yuk.lib.calendar;

import java.util.Calendar;

/**
 * A Gregorian date. The month is 1-based, unlike Calendar.MONTH.
 */
public class CivilDate {
    private int year;
    private int month;
    private int dayOfMonth;

    /**
     * Calendar.MONTH counts from 0, so March (2) becomes 3.
     */
    public CivilDate(Calendar calendar) {
        this(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * The month passed here is already 1-based.
     */
    CivilDate(int year, int month, int dayOfMonth) {
        this.year = year;
        this.month = month;
        this.dayOfMonth = dayOfMonth;
    }

    public int getDayOfMonth() {
        return dayOfMonth;
    }

    public int getMonth() {
        return month;
    }

    public int getYear() {
        return year;
    }
}
