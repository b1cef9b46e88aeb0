/*
 * Four static helpers write to android.util.Log at debug, info, warn and error level, all under
 * one tag.
 */
package com.tencent.sdk;

import android.util.Log;

/**
 * The library's log, written to android.util.Log under the tag "Logger".
 */
public class Logger {
    private static final String TAG = "Logger";

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void info(String message) {
        Log.i(TAG, message);
    }

    public static void warn(String message) {
        Log.w(TAG, message);
    }

    public static void error(Throwable throwable) {
        // String.valueOf turns a null message into the text "null" before it is logged.
        Log.e(TAG, String.valueOf(throwable.getMessage()), throwable);
    }
}
