/*
 * Both directions go through a day count since 1 January 1970. Gregorian dates use closed-form era
 * arithmetic, and Persian dates are walked year by year and then month by month from the 1400
 * epoch, using PersianMonthUtils lengths. The work therefore grows with the distance from 1400.
 */
package com.evberex.yuk.lib.calendar;

import com.evberex.yuk.lib.calendar.util.PersianMonthUtils;

/**
 * Converts between Gregorian and Persian dates by counting days from 1 Farvardin 1400, which was
 * 21 March 2021. Exact for the years in which the Persian leap years follow the 33-year cycle,
 * which covers 1300 to 1500.
 */
public class DateConverter {
    /**
     * The Persian year whose first day is EPOCH_DAY.
     */
    private static final int EPOCH_YEAR = 1400;
    // Days from 1 January 1970 to 21 March 2021.
    private static final long EPOCH_DAY = 18707;

    public static PersianDate civilToPersian(CivilDate civil) {
        // Example: 20 March 2021 gives -1, so the first loop steps back to 1399 (leap, 366 days),
        // leaving 365. The month loop then removes 336 days for months 1 to 11, which gives 30
        // Esfand 1399.
        long days = civilToEpochDay(civil.getYear(), civil.getMonth(), civil.getDayOfMonth()) - EPOCH_DAY;
        int year = EPOCH_YEAR;
        while (days < 0) {
            year--;
            days += PersianMonthUtils.getDayCountOfYear(year);
        }
        while (days >= PersianMonthUtils.getDayCountOfYear(year)) {
            days -= PersianMonthUtils.getDayCountOfYear(year);
            year++;
        }
        // days is now the 0-based day within the year.
        int month = 1;
        while (days >= PersianMonthUtils.getDayCountOfMonth(year, month)) {
            days -= PersianMonthUtils.getDayCountOfMonth(year, month);
            month++;
        }
        return new PersianDate(year, month, (int) days + 1);
    }

    public static CivilDate persianToCivil(PersianDate persian) {
        long days = EPOCH_DAY;
        for (int y = EPOCH_YEAR; y < persian.getYear(); y++) {
            days += PersianMonthUtils.getDayCountOfYear(y);
        }
        for (int y = persian.getYear(); y < EPOCH_YEAR; y++) {
            days -= PersianMonthUtils.getDayCountOfYear(y);
        }
        for (int m = 1; m < persian.getMonth(); m++) {
            days += PersianMonthUtils.getDayCountOfMonth(persian.getYear(), m);
        }
        // Day 1 adds nothing. For example, 1 Farvardin 1401 gives 18707 + 365 = 19072, which is 21
        // March 2022.
        days += persian.getDayOfMonth() - 1;
        return epochDayToCivil(days);
    }

    // Days since 1 January 1970 of a proleptic Gregorian date (month 1-based).
    private static long civilToEpochDay(int year, int month, int day) {
        // Years start in March so that the leap day falls last. For 21 March 2021: era 5,
        // year-of-era 21, day-of-year 20, day-of-era 7690, and 5 × 146097 + 7690 − 719468 = 18707.
        long y = month <= 2 ? year - 1 : year;
        long era = y / 400;
        long yearOfEra = y - era * 400;
        long dayOfYear = (153 * (month + (month > 2 ? -3 : 9)) + 2) / 5 + day - 1;
        long dayOfEra = yearOfEra * 365 + yearOfEra / 4 - yearOfEra / 100 + dayOfYear;
        return era * 146097 + dayOfEra - 719468;
    }

    private static CivilDate epochDayToCivil(long epochDay) {
        // 719468 moves day 0 to 1 March of year 0. For 18707: era 5, day-of-era 7690, year-of-era
        // 21 and mp 0 (March), hence 21 March 2021.
        long z = epochDay + 719468;
        long era = z / 146097;
        long dayOfEra = z - era * 146097;
        long yearOfEra = (dayOfEra - dayOfEra / 1460 + dayOfEra / 36524 - dayOfEra / 146096) / 365;
        long dayOfYear = dayOfEra - (365 * yearOfEra + yearOfEra / 4 - yearOfEra / 100);
        long mp = (5 * dayOfYear + 2) / 153;
        int day = (int) (dayOfYear - (153 * mp + 2) / 5 + 1);
        int month = (int) (mp < 10 ? mp + 3 : mp - 9);
        int year = (int) (yearOfEra + era * 400 + (month <= 2 ? 1 : 0));
        return new CivilDate(year, month, day);
    }
}
