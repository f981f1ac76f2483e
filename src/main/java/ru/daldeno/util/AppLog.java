package ru.daldeno.util;

import android.util.Log;

import ru.daldeno.Consts;

/**
 * The app's log: debug and info lines only when Consts.DEBUGLOG is on; warnings and errors always.
 */
public class AppLog {

    public static void d(String tag, String message) {
        if (Consts.DEBUGLOG) {
            Log.d(tag, message);
        }
    }

    public static void i(String tag, String message) {
        if (Consts.DEBUGLOG) {
            Log.i(tag, message);
        }
    }

    public static void w(String tag, String message) {
        Log.w(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
