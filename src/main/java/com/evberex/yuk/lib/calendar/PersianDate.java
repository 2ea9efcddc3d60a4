package com.evberex.yuk.lib.calendar;

/**
 * A date of the Persian (Solar Hijri) calendar. The month is 1-based: 1 is Farvardin, 12 Esfand.
 */
public class PersianDate {
    private int year;
    private int month;
    private int dayOfMonth;

    public PersianDate(int year, int month, int dayOfMonth) {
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
