package io.v.nutz.base.utils;

/**
 * Hutool's DateUtil with the project's current-date strings.
 */
public class DateUtil extends cn.hutool.core.date.DateUtil {

    /** Today as yyyy-MM-dd. */
    public static String getDate() {
        return today();
    }

    /** Now as yyyy-MM-dd HH:mm:ss. */
    public static String getDateTime() {
        return now();
    }

    /** This year as yyyy. */
    public static String getYear() {
        return String.valueOf(thisYear());
    }
}
