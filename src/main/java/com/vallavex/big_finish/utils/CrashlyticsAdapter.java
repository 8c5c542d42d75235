/*
 * Sends log lines and exception text to the Firebase Crashlytics custom log, which is kept with
 * crash reports. One overload formats messages in the Android logcat style.
 */
package com.vallavex.big_finish.utils;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public final class CrashlyticsAdapter {

    public static void log(String message) {
        FirebaseCrashlytics.getInstance().log(message);
    }

    /**
     * Renders the Android priority as one letter, so log(Log.WARN, "Net", "timeout") records
     * "W/Net: timeout". Any value outside the six Log constants becomes 'U'.
     */
    public static void log(int priority, String tag, String message) {
        FirebaseCrashlytics instance = FirebaseCrashlytics.getInstance();
        char priorityChar;
        switch (priority) {
            case Log.VERBOSE:
                priorityChar = 'V';
                break;
            case Log.DEBUG:
                priorityChar = 'D';
                break;
            case Log.INFO:
                priorityChar = 'I';
                break;
            case Log.WARN:
                priorityChar = 'W';
                break;
            case Log.ERROR:
                priorityChar = 'E';
                break;
            case Log.ASSERT:
                priorityChar = 'A';
                break;
            default:
                priorityChar = 'U';
                break;
        }
        instance.log(priorityChar + "/" + tag + ": " + message);
    }

    /**
     * Only the toString text is recorded, as a plain log line, so the stack trace is not included.
     */
    public static void logException(Exception ex) {
        FirebaseCrashlytics.getInstance().log(ex.toString());
    }

    public static void logException(Throwable throwable) {
        FirebaseCrashlytics.getInstance().log(throwable.toString());
    }
}
