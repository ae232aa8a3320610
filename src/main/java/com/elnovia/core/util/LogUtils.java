package com.elnovia.core.util;

import android.util.Log;

/**
 * Logging and text formatting helpers. Debug output is written only while DEBUG is set.
 */
public class LogUtils {

    public static boolean DEBUG = false;

    public static void debug(String tag, String msg) {
        if (DEBUG) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void log(String tag, String msg) {
        log(tag, msg, false);
    }

    /**
     * A forced message is written even while DEBUG is off.
     */
    public static void log(String tag, String msg, boolean force) {
        if (DEBUG || force) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void logVerbose(String tag, String msg, boolean force) {
        if (DEBUG || force) {
            Log.v(tag, String.valueOf(msg));
        }
    }

    /**
     * Replaces {0}, {1}, ... with the arguments in order, e.g. ("{0}s", "5") gives "5s".
     */
    public static String format(String text, String... args) {
        if (text == null || args == null) {
            return text;
        }
        for (int i = 0; i < args.length; i++) {
            text = text.replace("{" + i + "}", String.valueOf(args[i]));
        }
        return text;
    }
}
