/*
 * Parses a local date-time string into epoch milliseconds, with a new formatter on each call.
 */
package com.tm.face.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class Time {
    /** Milliseconds of a "yyyy-MM-dd HH:mm:ss" local time. */
    public static long getTime(String time) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(time).getTime();
        } catch (ParseException e) {
            // A malformed string becomes an unchecked IllegalArgumentException carrying the input.
            throw new IllegalArgumentException(time, e);
        }
    }
}
