// Stand-in for com.novoda.downloadmanager (library not served): configures a DownloadManager.
package com.novoda.downloadmanager;

import android.content.Context;
import android.os.Handler;

public final class DownloadManagerBuilder {
    private final Context context;
    private final Handler handler;
    private final int notificationIcon;
    private LogHandle log;
    private ConnectionType connectionType = ConnectionType.ALL;
    private NotificationCustomizer<DownloadBatchStatus> customizer;

    private DownloadManagerBuilder(Context context, Handler handler, int notificationIcon) {
        this.context = context.getApplicationContext();
        this.handler = handler;
        this.notificationIcon = notificationIcon;
    }

    public static DownloadManagerBuilder newInstance(Context context, Handler callbackHandler, int notificationIcon) {
        return new DownloadManagerBuilder(context, callbackHandler, notificationIcon);
    }

    public DownloadManagerBuilder withLogHandle(LogHandle logHandle) {
        log = logHandle;
        return this;
    }

    public DownloadManagerBuilder withAllowedConnectionType(ConnectionType type) {
        connectionType = type;
        return this;
    }

    public DownloadManagerBuilder withNotification(NotificationCustomizer<DownloadBatchStatus> notificationCustomizer) {
        customizer = notificationCustomizer;
        return this;
    }

    /**
     * Builds a manager that keeps its batches in memory only, while the library's built manager
     * stores them in a database.
     */
    public DownloadManager build() {
        return new DownloadManager(context, handler, notificationIcon, log, connectionType, customizer);
    }
}
