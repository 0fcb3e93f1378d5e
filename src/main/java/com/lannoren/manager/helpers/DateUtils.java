package com.lannoren.manager.helpers;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Bounds of the current day, week, month and year in the default time zone, for the date filter.
 */
public class DateUtils {

    private static Calendar startOfToday() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    public static Date startOfCurrentDay() {
        return startOfToday().getTime();
    }

    public static Date endOfCurrentDay() {
        Calendar calendar = startOfToday();
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.MILLISECOND, -1);
        return calendar.getTime();
    }

    public static Date startOfCurrentWeek() {
        Calendar calendar = startOfToday();
        calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
        return calendar.getTime();
    }

    public static Date startOfCurrentMonth() {
        Calendar calendar = startOfToday();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTime();
    }

    public static Date startOfCurrentYear() {
        Calendar calendar = startOfToday();
        calendar.set(Calendar.DAY_OF_YEAR, 1);
        return calendar.getTime();
    }

    public static String getDateStringFromTimeStamp(long millis) {
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new Date(millis));
    }
}
