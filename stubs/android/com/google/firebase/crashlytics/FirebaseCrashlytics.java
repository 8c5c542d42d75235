// Stand-in for com.google.firebase.crashlytics.FirebaseCrashlytics (not served): writes breadcrumbs to android.util.Log.
package com.google.firebase.crashlytics;

import android.util.Log;

public final class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    /**
     * Logcat only; Crashlytics keeps messages for crash reports.
     */
    public void log(String message) {
        Log.i("Crashlytics", message);
    }
}
