/*
 * Tells the download manager whether to show a notification for a download batch and builds that
 * notification. Downloading, paused, queued and waiting-for-network batches share one persistent
 * notification, and every other status hides it. customNotificationFrom sets the icon and title,
 * then passes the builder to the DownloadNotificationManager factory that matches the status.
 */
package com.vallavex.big_finish.download;

import android.app.Notification;
import android.content.Context;

import androidx.core.app.NotificationCompat;

import com.vallavex.big_finish.R;
import com.novoda.downloadmanager.DownloadBatchStatus;
import com.novoda.downloadmanager.NotificationCustomizer;

public class BigFinishNotificationCustomizer implements NotificationCustomizer<DownloadBatchStatus> {

    private Context context;

    public BigFinishNotificationCustomizer(Context context) {
        this.context = context;
    }

    @Override
    public NotificationDisplayState notificationDisplayState(DownloadBatchStatus downloadBatchStatus) {
        // Any status not listed here falls to HIDDEN_NOTIFICATION. This switch and the one in
        // customNotificationFrom should list the same states so that each visible state gets its
        // own content.
        switch (downloadBatchStatus.status()) {
            case DOWNLOADING:
            case PAUSED:
            case QUEUED:
            case WAITING_FOR_NETWORK:
                return NotificationDisplayState.SINGLE_PERSISTENT_NOTIFICATION;
            default:
                return NotificationDisplayState.HIDDEN_NOTIFICATION;
        }
    }

    @Override
    public Notification customNotificationFrom(NotificationCompat.Builder builder, DownloadBatchStatus downloadBatchStatus) {
        String description = downloadBatchStatus.getDownloadBatchTitle().asString();

        // Icon and title are set before branching, so every variant carries the batch title, the
        // hidden one included.
        builder.setSmallIcon(R.drawable.ic_stat_onesignal_default)
                .setContentTitle(description);

        // Each visible status delegates to its own factory with the shared context. Any unlisted
        // status gets the hidden notification, which needs only the builder.
        switch (downloadBatchStatus.status()) {
            case DOWNLOADING:
                return DownloadNotificationManager.createProgressNotification(context, builder, downloadBatchStatus);
            case PAUSED:
                return DownloadNotificationManager.createPausedNotification(context, builder, downloadBatchStatus);
            case QUEUED:
                return DownloadNotificationManager.createQueuedNotification(context, builder, downloadBatchStatus);
            case WAITING_FOR_NETWORK:
                return DownloadNotificationManager.createNetworkNotification(context, builder, downloadBatchStatus);
            default:
                return DownloadNotificationManager.createHiddenNotification(builder);
        }
    }


}
