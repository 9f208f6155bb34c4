/*
 * Date helpers built on SimpleDateFormat. Callers can use two shared pattern formatters, get
 * today's date from a formatter made per call, or use timeDiff, which parses two texts with one
 * caller-given pattern and subtracts their epoch milliseconds.
 */
package com.alveza.datashire.utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date helpers: shared formats, today's date as text, and the difference of two date texts.
 */
public class DateTimeUtils {
    /** yyyy-MM-dd HH:mm:ss */
    public static final SimpleDateFormat DateTimeFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /** yyyy-MM-dd */
    public static final SimpleDateFormat DateFormater = new SimpleDateFormat("yyyy-MM-dd");

    /** Today as yyyy-MM-dd. */
    public static String currentDate() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    /** first - second in milliseconds, both parsed with the pattern. */
    public static long timeDiff(String first, String second, String pattern) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        // Both texts are parsed with the same pattern in the JVM default time zone. With
        // yyyy-MM-dd, texts one day apart give 86400000, and a negative result means first is
        // earlier.
        return format.parse(first).getTime() - format.parse(second).getTime();
    }
}
