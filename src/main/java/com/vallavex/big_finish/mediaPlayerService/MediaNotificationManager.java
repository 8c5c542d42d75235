/*
 * Keeps the playback notification of MediaPlayerService in step with its media session and
 * controls the service's foreground state. On creation it obtains a MediaControllerCompat for the
 * service's session token and registers a callback, so each playback-state or metadata change
 * calls updateNotification. That method builds a notification from the controller's metadata and
 * playback state and, depending on the state, starts the service in the foreground, only refreshes
 * the notification, detaches it from the foreground, or removes it and stops the service. The
 * flags mStarted and mKept carry whether a foreground notification or a kept paused one is up
 * between calls; onReceive only logs.
 */
package com.vallavex.big_finish.mediaPlayerService;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.RemoteException;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;
import android.view.KeyEvent;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.vallavex.big_finish.R;
import com.vallavex.big_finish.library.LibraryActivity_;
import com.vallavex.big_finish.utils.MediaStyleHelper;

public class MediaNotificationManager extends BroadcastReceiver {
    private static final int NOTIFICATION_ID = 412;
    private static final int REQUEST_CODE = 100;

    public static final String AUDIO_CHANNEL_ID = "com.hackmodford.bigfinish.audio";
    public static final String AUDIO_CHANNEL_NAME = "Playback";

    /**
     * The controller is created from the service's session token and is the only source of
     * metadata and playback state read when building notifications.
     */
    private final MediaPlayerService mService;
    private MediaSessionCompat.Token mSessionToken;
    private MediaControllerCompat mController;

    private final NotificationManagerCompat mNotificationManager;

    private final int mDefaultNotificationColor;
    /**
     * True from the first startForeground until playback leaves the playing or buffering states.
     */
    private boolean mStarted = false;
    /** The notification a pause kept up, which later updates and a stop still reach. */
    private boolean mKept = false;

    /**
     * Both callbacks funnel into updateNotification, so any session change rebuilds the whole
     * notification.
     */
    private final MediaControllerCompat.Callback mCb = new MediaControllerCompat.Callback() {
        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            updateNotification(state);
        }

        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            // The metadata callback has no state, so the current state is read from the
            // controller; with no state yet, nothing is updated.
            PlaybackStateCompat playbackState = mController.getPlaybackState();
            if (playbackState != null) {
                updateNotification(playbackState);
            }
        }
    };

    public MediaNotificationManager(MediaPlayerService service) throws RemoteException {
        mService = service;

        // Must run before any notification work, because every later method reads mController.
        updateSessionToken();

        mDefaultNotificationColor = Color.DKGRAY;

        // NotificationChannel exists only from API 26, so older devices skip creating one.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannels(service);
        }

        mNotificationManager = NotificationManagerCompat.from(service);
    }

    public void createChannels(MediaPlayerService service) {
        if(service != null) {
            // IMPORTANCE_LOW keeps playback updates silent; lights and vibration are also turned
            // off below.
            final NotificationChannel channel = new NotificationChannel(AUDIO_CHANNEL_ID,
                    AUDIO_CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
            // Configure the notification channel.
            channel.enableLights(false);
            channel.enableVibration(false);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

            final NotificationManager notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);

            if(notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("BIGFINISH_TAG", "Received intent with action " + intent.getAction());
    }

    private void updateSessionToken() throws RemoteException {
        Log.d("BIGFINISH_TAG", "updateSessionToken");

        MediaSessionCompat.Token freshToken = mService.getSessionToken();
        // Acts only when the token changed, including null to non-null; an unchanged token keeps
        // the current controller and callback.
        if (mSessionToken == null && freshToken != null ||
                mSessionToken != null && !mSessionToken.equals(freshToken)) {
            if (mController != null) {
                // The old callback is removed first so the previous session no longer triggers
                // updates.
                mController.unregisterCallback(mCb);
            }

            mSessionToken = freshToken;

            if (mSessionToken != null) {
                mController = new MediaControllerCompat(mService, mSessionToken);
                mController.registerCallback(mCb);
            }
        }
    }

    private PendingIntent createContentIntent() {
        Intent openUI = LibraryActivity_.intent(mService).flags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .extra(LibraryActivity_.EXTRA_START_FULLSCREEN, true).get();

        // FLAG_CANCEL_CURRENT cancels the earlier intent under REQUEST_CODE each time, so the
        // newest one is used; the activity opens single-top with the fullscreen extra.
        return PendingIntent.getActivity(
                mService, REQUEST_CODE, openUI,
                PendingIntent.FLAG_CANCEL_CURRENT);
    }

    public void updateNotification(PlaybackStateCompat state) {
        Log.d("BIGFINISH_TAG", "Updating Notification");
        int updatedState = state.getState();

        // Without metadata only a STOPPED state gets through; any other state returns before the
        // notification or the foreground state is touched.
        if (mController.getMetadata() == null && updatedState != PlaybackStateCompat.STATE_STOPPED) {
            Log.e("BIGFINISH_TAG", "Notification Missing metadata");
            return;
        }

        Notification notification = createNotification();

        if (updatedState == PlaybackStateCompat.STATE_PLAYING
                || updatedState == PlaybackStateCompat.STATE_BUFFERING) {
            // The becoming-noisy receiver is registered only while audio plays or buffers and
            // unregistered in every other state.
            mService.becomingNoisyReceiver.register();
            // The first playing or buffering update moves the service to the foreground; later
            // ones only replace the notification under the same NOTIFICATION_ID.
            if (!mStarted) {
                Log.d("BIGFINISH_TAG", "Starting Foreground Media Player Service");
                ContextCompat.startForegroundService(mService.getApplicationContext(), new Intent(mService.getApplicationContext(), MediaPlayerService.class));
                mService.startForeground(NOTIFICATION_ID, notification);
                mStarted = true;
            } else {
                Log.d("BIGFINISH_TAG", "Foreground service already started, just updating notification.");
                mNotificationManager.notify(NOTIFICATION_ID, notification);
            }
        } else {
            mService.becomingNoisyReceiver.unregister();
            // Runs only if a foreground or kept notification exists; otherwise a paused or stopped
            // state changes nothing visible.
            if (mStarted || mKept) {
                Log.d("BIGFINISH_TAG", "Stopping Foreground Service, but keeping notification.");
                // Passing false leaves the notification shown while the service stops being
                // foreground.
                mService.stopForeground(false);
                mStarted = false;
                // A paused state keeps mKept true so later updates still reach the notification;
                // STOPPED clears it.
                mKept = updatedState != PlaybackStateCompat.STATE_STOPPED;

                // STATE_NONE also ends the service, yet the notification is still posted below
                // because NONE is not STOPPED.
                if(updatedState == PlaybackStateCompat.STATE_NONE) {
                    Log.d("BIGFINISH_TAG", "Stopping Media Player Service");
                    mService.stopSelf();
                }

                if(updatedState != PlaybackStateCompat.STATE_STOPPED) {
                    Log.d("BIGFINISH_TAG", "Updating notification");
                    mNotificationManager.notify(NOTIFICATION_ID, notification);
                } else {
                    Log.d("BIGFINISH_TAG", "Completely stopping foreground service.");
                    // With true the notification is removed along with the foreground state,
                    // ending the shown player.
                    mService.stopForeground(true);
                }
            }
        }
    }

    private Notification createNotification() {
        MediaMetadataCompat mediaMetadata = mController.getMetadata();
        PlaybackStateCompat playbackState = mController.getPlaybackState();

        NotificationCompat.Builder builder = new NotificationCompat.Builder(mService, AUDIO_CHANNEL_ID);

        // Without metadata, a playback state, or with STATE_NONE, a plain loading notification
        // with no actions is returned instead.
        if (mediaMetadata == null || playbackState == null || playbackState.getState() == PlaybackStateCompat.STATE_NONE) {
            return createTransitionNotification(builder);
        }

        // Actions are added in the order replay, play/pause, forward; the compact view below
        // relies on that order.
        builder.addAction(
                R.drawable.ic_replay_30_white_24dp, mService.getString(R.string.app_name),
                MediaStyleHelper.getActionIntent(mService, KeyEvent.KEYCODE_MEDIA_PREVIOUS));

        addPlayPauseAction(builder);

        builder.addAction(
                R.drawable.ic_forward_30_white_24dp, mService.getString(R.string.app_name),
                MediaStyleHelper.getActionIntent(mService, KeyEvent.KEYCODE_MEDIA_NEXT));

        MediaDescriptionCompat description = mediaMetadata.getDescription();

        // Index 1 in the compact view is the play/pause action added second; the cancel button
        // sends a MEDIA_STOP key event.
        androidx.media.app.NotificationCompat.MediaStyle notificationStyle = new androidx.media.app.NotificationCompat.MediaStyle()
                .setShowCancelButton(true)
                .setCancelButtonIntent(MediaStyleHelper.getActionIntent(mService, KeyEvent.KEYCODE_MEDIA_STOP))
                .setShowActionsInCompactView(1)
                .setMediaSession(mSessionToken);

        builder.setStyle(notificationStyle)
                .setColor(mDefaultNotificationColor)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setContentIntent(createContentIntent())
                .setContentTitle(description.getTitle())
                .setContentText(description.getSubtitle())
                .setSubText(description.getDescription())
                .setSmallIcon(R.drawable.ic_mediaplayer)
                .setLargeIcon(mediaMetadata.getBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART))
                .setVisibility(Notification.VISIBILITY_PUBLIC);

        // Sets the chronometer and ongoing flag last, after the style and content fields are in
        // place.
        setNotificationPlaybackState(builder);
        return builder.build();
    }

    private Notification createTransitionNotification(NotificationCompat.Builder notificationBuilder) {
        notificationBuilder.setSmallIcon(R.drawable.ic_mediaplayer)
                .setContentTitle("Loading Media Player")
                .setContentText("Please wait...")
                .setColor(mDefaultNotificationColor)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT);

        return notificationBuilder.build();
    }

    private void addPlayPauseAction(NotificationCompat.Builder builder) {
        String label;
        int icon;
        PendingIntent intent;

        PlaybackStateCompat playbackState = mController.getPlaybackState();

        // playbackState is non-null here because createNotification returned early when it was
        // null.
        if(playbackState.getState() == PlaybackStateCompat.STATE_PLAYING) {
            label = mService.getString(R.string.label_pause);
            icon = R.drawable.ic_pause_white_24dp;
            intent = MediaStyleHelper.getActionIntent(mService, KeyEvent.KEYCODE_MEDIA_PAUSE);
        } else {
            label = mService.getString(R.string.label_play);
            icon = R.drawable.ic_play_arrow_white_24dp;
            intent = MediaStyleHelper.getActionIntent(mService, KeyEvent.KEYCODE_MEDIA_PLAY);
        }

        builder.addAction(new NotificationCompat.Action(icon, label, intent));
    }

    private void setNotificationPlaybackState(NotificationCompat.Builder builder) {
        PlaybackStateCompat playbackState = mController.getPlaybackState();

        if (playbackState == null) {
            Log.d("BIGFINISH_TAG", "updateNotificationPlaybackState. cancelling notification!");
            mService.stopForeground(true);
            return;
        }

        if (playbackState.getState() == PlaybackStateCompat.STATE_PLAYING
                && playbackState.getPosition() >= 0) {
            Log.d("BIGFINISH_TAG", "updateNotificationPlaybackState. updating playback position to " +
                    (System.currentTimeMillis() - playbackState.getPosition()) / 1000 + " seconds");
            // Setting when to now minus position makes the chronometer start at the position: at
            // 90000 ms it reads 1:30 and counts up.
            builder.setWhen(System.currentTimeMillis() - playbackState.getPosition())
                    .setShowWhen(true)
                    .setUsesChronometer(true);
        } else {
            builder.setWhen(0)
                    .setShowWhen(false)
                    .setUsesChronometer(false);
        }

        // Ongoing only while playing, so a paused notification can be swiped away.
        builder.setOngoing(playbackState.getState() == PlaybackStateCompat.STATE_PLAYING);
    }
}
