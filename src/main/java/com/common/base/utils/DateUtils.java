package com.common.base.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Formats the current time, in the default time zone.
 */
public class DateUtils {
    private static final String[] WEEKDAYS = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    /**
     * The current time in the given pattern, e.g. "yy.MM.dd" gives "26.12.16".
     */
    public static String format(String pattern) {
        return formatNowWith(new SimpleDateFormat(pattern, Locale.getDefault()));
    }

    public static String getCurrentFormatStr(String pattern) {
        return format(pattern);
    }

    public static String formatNow(String pattern) {
        return format(pattern);
    }

    public static String formatNowWith(SimpleDateFormat format) {
        return format.format(new Date());
    }

    /**
     * The weekday of a time given as epoch seconds in a string, e.g. "周三".
     */
    public static String weekdayOf(String epochSeconds) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(Long.parseLong(epochSeconds) * 1000L);
        return WEEKDAYS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }

    /**
     * A forecast day as the weather API sends it, "yyyy-MM-dd", shown as "MM/dd", e.g.
     * "2026-12-16" gives "12/16". A date in another form is returned unchanged.
     */
    public static String formatFeatureDate(String date) {
        if (date == null) return "";
        try {
            Date day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date);
            return new SimpleDateFormat("MM/dd", Locale.US).format(day);
        } catch (ParseException e) {
            return date;
        }
    }
}
