package com.evberex.yuk.lib.calendar.util;

import java.util.Arrays;
import java.util.List;

/**
 * Month lengths and names of the Persian calendar. Months are 1-based.
 */
public class PersianMonthUtils {
    private static final List<String> MONTH_NAMES = Arrays.asList(
            "فروردین", "اردیبهشت", "خرداد", "تیر", "مرداد", "شهریور",
            "مهر", "آبان", "آذر", "دی", "بهمن", "اسفند");

    public static List<String> getAllMonthNames() {
        return MONTH_NAMES;
    }

    /**
     * Months 1 to 6 have 31 days, 7 to 11 have 30, and Esfand has 29, or 30 in a leap year.
     */
    public static int getDayCountOfMonth(int year, int month) {
        if (month <= 6) {
            return 31;
        }
        if (month <= 11) {
            return 30;
        }
        return isLeapYear(year) ? 30 : 29;
    }

    public static int getDayCountOfYear(int year) {
        return isLeapYear(year) ? 366 : 365;
    }

    /**
     * Eight leap years in each 33-year cycle (for example 1399, 1403 and 1408), which is how they
     * fall from 1300 to 1500.
     */
    public static boolean isLeapYear(int year) {
        return (25 * year + 11) % 33 < 8;
    }
}
