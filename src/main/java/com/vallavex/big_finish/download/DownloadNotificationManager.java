/*
 * Builds download notifications on one channel. Completed and failed notifications are posted
 * directly, with ids offset by the content's persistent id. Static helpers fill a supplied
 * NotificationCompat.Builder for progress, waiting-for-network, paused, queued and hidden states.
 * When the content can be resolved, a notification links to LibraryActivity_ with the content's
 * media id. The channel is created in the constructor on Android O and above, before this instance
 * posts anything.
 */
package com.vallavex.big_finish.download;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.vallavex.big_finish.R;
import com.vallavex.big_finish.library.LibraryActivity_;
import com.vallavex.big_finish.model.DownloadableContent;
import com.vallavex.big_finish.model.Vortex;
import com.vallavex.big_finish.utils.MediaIDHelper;
import com.novoda.downloadmanager.DownloadBatchStatus;

import java.util.Locale;

public class DownloadNotificationManager {
    private final NotificationManagerCompat mNotificationManager;
    /**
     * Used by both posting methods. On O and above it must match the channel created in
     * createChannels.
     */
    private static final String DOWNLOAD_CHANNEL_ID = "com.sampledev.bigfinish.downloads";
    private static final String DOWNLOAD_CHANNEL_NAME = "Downloads";
    /**
     * Example: persistent id 42 gives success id 70042 and failure id 80042. Success and failure
     * for one item then show separately, and a repeat for the same item replaces the earlier one.
     */
    private static final int NOTIFICATION_ID_SUCCESS_PREFIX = 70000;
    private static final int NOTIFICATION_ID_FAILURE_PREFIX = 80000;
    private static final int REQUEST_CODE = 200;



    public DownloadNotificationManager(Context context) {
        mNotificationManager = NotificationManagerCompat.from(context);

        // NotificationChannel exists only from O, so createChannels is called only on those
        // versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            createChannels(context);
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void createChannels(Context context) {
        // create android channel
        NotificationChannel downloadChannel = new NotificationChannel(DOWNLOAD_CHANNEL_ID,
                DOWNLOAD_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
        // Configure the notification channel.
        downloadChannel.enableLights(true);
        downloadChannel.enableVibration(true);
        downloadChannel.setLightColor(Color.GREEN);
        downloadChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

        // The system service can be null, in which case no channel is created.
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.createNotificationChannel(downloadChannel);
        }
    }

    void postDownloadProcessedNotification(DownloadableContent downloadableContent, Context context) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, DOWNLOAD_CHANNEL_ID);
        builder.setAutoCancel(true);
        builder.setContentTitle("Download Complete");
        // Vortex items get a "Vortex " prefix in the text.
        if (downloadableContent instanceof Vortex) {
            builder.setContentText("Vortex " + downloadableContent.getTitle());
        } else {
            builder.setContentText(downloadableContent.getTitle());
        }
        builder.setContentIntent(createContentIntent(context, downloadableContent));
        builder.setSmallIcon(R.drawable.ic_stat_onesignal_default);
        mNotificationManager.notify(getSuccessNotificationId(downloadableContent), builder.build());
    }

    public void postDownloadFailedNotification(DownloadableContent downloadableContent, Context context) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, DOWNLOAD_CHANNEL_ID);
        builder.setAutoCancel(true);
        builder.setContentTitle("Download Failed");
        builder.setContentText(downloadableContent.getTitle());
        builder.setContentIntent(createContentIntent(context, downloadableContent));
        builder.setSmallIcon(R.drawable.ic_stat_onesignal_default);
        mNotificationManager.notify(getFailureNotificationId(downloadableContent), builder.build());
    }

    /**
     * Sets a determinate bar from byte counts and a percentage message, then attaches the tap
     * intent.
     */
    static Notification createProgressNotification(
            Context context,
            NotificationCompat.Builder builder,
            DownloadBatchStatus batchStatus) {

        setNotificationProgress(builder, batchStatus);
        builder.setContentText(getPercentageMessage(batchStatus));
        return buildNotification(context, builder, batchStatus);
    }

    static Notification createNetworkNotification(Context context, NotificationCompat.Builder builder, DownloadBatchStatus batchStatus) {
        setNotificationProgress(builder, batchStatus);
        // The text stays the same whatever the allowed connection type is.
        builder.setContentText("Waiting for wifi.");
        return buildNotification(context, builder, batchStatus);
    }

    static Notification createPausedNotification(Context context, NotificationCompat.Builder builder, DownloadBatchStatus batchStatus) {
        setNotificationProgress(builder, batchStatus);
        builder.setContentText("Download paused.");
        return buildNotification(context, builder, batchStatus);
    }

    static Notification createQueuedNotification(Context context, NotificationCompat.Builder builder, DownloadBatchStatus batchStatus) {
        // Max 0 with indeterminate set shows an animated bar instead of byte progress.
        builder.setProgress(0, 0, true);
        builder.setContentText("Download queued.");
        return buildNotification(context, builder, batchStatus);
    }

    private static String getPercentageMessage(DownloadBatchStatus status) {
        // Locale.ENGLISH keeps the digits fixed, and %% prints a literal percent: 45 gives "45%
        // downloaded.".
        return String.format(Locale.ENGLISH, "%d%% downloaded.", status.percentageDownloaded());
    }

    private static void setNotificationProgress(NotificationCompat.Builder builder, DownloadBatchStatus batchStatus) {
       // The long byte counts are cast to int because the builder takes int max and progress.
       builder.setProgress((int) batchStatus.bytesTotalSize(), (int) batchStatus.bytesDownloaded(), false);
    }

    private static Notification buildNotification(Context context, NotificationCompat.Builder builder, DownloadBatchStatus batchStatus) {
        // Without resolved content the notification is built with no content intent.
        DownloadableContent downloadableContent = MediaIDHelper.getDownloadableContent(context, batchStatus.getDownloadBatchId());

        if (downloadableContent != null) {
            builder.setContentIntent(createContentIntent(context, downloadableContent));
        }

        return builder.build();
    }

    /**
     * Sets only the text, with no progress or content intent.
     */
    static Notification createHiddenNotification(NotificationCompat.Builder builder) {
        return builder.setContentText("This should not be visible to user.").build();
    }

    private int getSuccessNotificationId(DownloadableContent downloadableContent) {
        return NOTIFICATION_ID_SUCCESS_PREFIX + downloadableContent.getPersistentId();
    }

    private int getFailureNotificationId(DownloadableContent downloadableContent) {
        return NOTIFICATION_ID_FAILURE_PREFIX + downloadableContent.getPersistentId();
    }

    private static PendingIntent createContentIntent(Context context, DownloadableContent downloadableContent) {
        // The media id goes into the extra the library screen reads to navigate to this download.
        final String id = downloadableContent.getMediaId();
        // Each content item gets its own request code, so FLAG_CANCEL_CURRENT replaces only that
        // item's earlier PendingIntent and older notifications still open their own media id.
        return PendingIntent.getActivity(context, REQUEST_CODE + id.hashCode(), LibraryActivity_.intent(context)
                .flags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .extra(LibraryActivity_.EXTRA_NAVIGATE_TO_DOWNLOAD_MEDIA_ID, id)
                .get(),
                PendingIntent.FLAG_CANCEL_CURRENT);
    }
}
