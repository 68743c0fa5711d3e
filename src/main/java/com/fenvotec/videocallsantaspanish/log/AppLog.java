/*
 * Static wrappers over android.util.Log. debug and log forward to d, which calls Log.d, and info
 * calls Log.i. The private constructor leaves only the static methods.
 */
package com.fenvotec.videocallsantaspanish.log;

import android.util.Log;

/**
 * Debug logging for every screen. d, debug and log are one level under three names.
 */
public final class AppLog {

    private AppLog() {
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void debug(String tag, String message) {
        d(tag, message);
    }

    public static void log(String tag, String message) {
        d(tag, message);
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }
}
