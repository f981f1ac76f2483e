/*
 * Turns epoch timestamps held as decimal strings into day-month and hour-minute text in the
 * device's default time zone, and turns elapsed milliseconds into an hours-minutes-seconds clock.
 * The string converters build a fresh SimpleDateFormat on each call and share no state. When
 * parsing or formatting throws, they print the stack trace and return an empty string.
 */
package ru.daldeno.util;

import android.annotation.SuppressLint;

import java.sql.Date;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

@SuppressLint("SimpleDateFormat")
public class TimestampUtils {


    public static String convertToDateTime(String timestamp) {
        String out = "";
        try {
            // The string holds seconds, so it is scaled to milliseconds: "90" becomes 90000 ms. A
            // null or non-numeric value throws NumberFormatException here, and the catch turns
            // that into "".
            Date date = new Date(Long.valueOf(timestamp).longValue() * 1000);
            DateFormat formatter;
            formatter = new SimpleDateFormat("dd MMMM HH:mm");
            formatter.setTimeZone(TimeZone.getDefault());
            out = formatter.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return out;
    }

    public static String convertToDate(String timestamp) {
        String out = "";
        try {
            Date date = new Date(Long.valueOf(timestamp).longValue() * 1000);
            DateFormat formatter;
            formatter = new SimpleDateFormat("dd MMMM");
            formatter.setTimeZone(TimeZone.getDefault());
            out = formatter.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return out;
    }

    public static String prettyTime(long mstime) {
        // Hours do not wrap at 24. For 3723000 ms: 3723 s, hour 1, minute 62 % 60 = 2, second 3,
        // giving "01:02:03". For 90000000 ms the result is "25:00:00".
        long sec = (mstime / 1000);
        long hour = sec / 3600;
        long min = (sec / 60) % 60;
        sec = sec % 60;
        return String.format("%02d:%02d:%02d", hour, min, sec);
    }

    public static String convertToTime(String timestamp) {
        String out = "";
        try {
            Date date = new Date(Long.valueOf(timestamp).longValue() * 1000);
            DateFormat formatter;
            formatter = new SimpleDateFormat("HH:mm");
            formatter.setTimeZone(TimeZone.getDefault());
            out = formatter.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return out;
    }

    public static String convertToDateTimeDraft(String t) {
        String out = "";
        try {
            // Unlike convertToDateTime, this value is taken as milliseconds and is not multiplied
            // by 1000.
            Date date = new Date(Long.valueOf(t).longValue());
            DateFormat formatter;
            formatter = new SimpleDateFormat("dd MMMM HH:mm");
            formatter.setTimeZone(TimeZone.getDefault());
            out = formatter.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return out;
    }
}
