/*
 * Adapts the download library's LogHandle to CrashlyticsAdapter. Every message is tagged
 * "BigFinishDownload" and its parts are joined with spaces. The Throwable variants also record the
 * exception, and the plain debug variant writes to Logcat as well.
 */
package com.vallavex.big_finish.download;

import android.util.Log;

import com.vallavex.big_finish.utils.CrashlyticsAdapter;
import com.novoda.downloadmanager.LogHandle;

public class DownloadLogHandle implements LogHandle {
    private static final String SEPARATOR = " ";
    private static final String TAG = "BigFinishDownload";

    @Override
    public void v(Object... message) {
        CrashlyticsAdapter.log(Log.VERBOSE, TAG, formatString(message));
    }

    @Override
    public void i(Object... message) {
        CrashlyticsAdapter.log(Log.INFO, TAG, formatString(message));
    }

    @Override
    public void d(Object... message) {
        CrashlyticsAdapter.log(Log.DEBUG, TAG, formatString(message));
        // Only this variant also writes to Logcat.
        Log.d(TAG, formatString(message));
    }

    @Override
    public void d(Throwable cause, Object... message) {
        CrashlyticsAdapter.log(Log.DEBUG, TAG, formatString(message));
        CrashlyticsAdapter.logException(cause);
    }

    @Override
    public void w(Object... message) {
        CrashlyticsAdapter.log(Log.WARN, TAG, formatString(message));
    }

    @Override
    public void w(Throwable cause, Object... message) {
        CrashlyticsAdapter.log(Log.WARN, TAG, formatString(message));
        CrashlyticsAdapter.logException(cause);
    }

    @Override
    public void e(Object... message) {
        CrashlyticsAdapter.log(Log.ERROR, TAG, formatString(message));
    }

    @Override
    public void e(Throwable cause, Object... message) {
        CrashlyticsAdapter.log(Log.ERROR, TAG, formatString(message));
        CrashlyticsAdapter.logException(cause);
    }

    /**
     * Each part is followed by a separator, so ("batch", 3) becomes "batch 3 " with a trailing
     * space, and a null part is written as "null".
     */
    private static String formatString(Object... objects) {
        StringBuilder builder = new StringBuilder();
        for (Object object : objects) {
            builder.append(object).append(SEPARATOR);
        }
        return builder.toString();
    }

}
