/*
 * Plays the items of the up-next queue one at a time through an ExoPlayer that is wrapped for
 * audio focus, and exposes playback through a MediaSessionCompat and a media browser root. The
 * queue head is always what gets loaded: playUpNextContent prepares it at its saved bookmark, and
 * onCompletion removes it and loads the next one or stops. Each player state change is turned into
 * a PlaybackStateCompat that goes to the session and to the sleep timer, and now-playing changes
 * are posted as sticky EventBus events. The one-shot mHaltPreparedPlayback flag decides whether
 * the next loaded item starts playing or waits paused.
 */
package com.vallavex.big_finish.mediaPlayerService;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import androidx.media.AudioAttributesCompat;
import androidx.media.MediaBrowserServiceCompat;
import androidx.media.session.MediaButtonReceiver;

import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.vallavex.big_finish.BigFinish;
import com.vallavex.big_finish.R;
import com.vallavex.big_finish.database.DBHandler;
import com.vallavex.big_finish.database.events.InterruptUpNextQueueEvent;
import com.vallavex.big_finish.mediaPlayerService.events.EndOfQueueEvent;
import com.vallavex.big_finish.mediaPlayerService.events.NowPlayingEvent;
import com.vallavex.big_finish.model.Chapter;
import com.vallavex.big_finish.model.PlayableContent;
import com.vallavex.big_finish.repos.UpNextRepository;
import com.vallavex.big_finish.utils.ExternalStorageHelper;
import com.vallavex.big_finish.utils.PreferenceHelper;
import com.vallavex.big_finish.utils.ThemeGenerator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Listens to its own player through addListener(this) and to EventBus events, so it must stay
 * registered with both until onDestroy.
 */
public class MediaPlayerService extends MediaBrowserServiceCompat implements Player.EventListener {

    /**
     * Ordered source of what to play; only index 0 is ever loaded, and it is removed only when a
     * track completes.
     */
    private UpNextRepository upNextRepo = BigFinish.getUpNextRepo();

    /**
     * Null while nothing is loaded; it is set only after the track file is confirmed to exist, and
     * stop clears it.
     */
    private PlayableContent mNowPlaying = null;


    /**
     * Cached session metadata, compared by media id in updateMetadata so it is rebuilt only when
     * the track changes, and replaced once artwork has loaded.
     */
    private MediaMetadataCompat mCurrentMetaData;


    private SleepTimer mSleepTimer = SleepTimer.getInstance();
    /**
     * One-shot flag: when true, the next playUpNextContent prepares the item paused and resets the
     * flag to false; stop also resets it.
     */
    private boolean mHaltPreparedPlayback;
    private PackageValidator mPackageValidator;
    private MediaNotificationManager mMediaNotificationManager;

    private ExoPlayer mExoPlayer;

    /**
     * Sent with every PlaybackStateCompat and applied to the player as its speed.
     */
    private PlaybackRate mPlaybackRate;

    /**
     * Needs the session token, so it can only be built after initMediaSessions has run.
     */
    public BecomingNoisyReceiver becomingNoisyReceiver;

    private MediaSessionCompat mSession;

    @Override
    public void onCreate() {
        Log.d("BIGFINISH_TAG", "onCreate MediaPlayerService");
        // The order below matters: the session must exist before the noisy receiver and the timer
        // are set up, and the player must exist before playUpNextContent.
        super.onCreate();

        // To make sure we allow the current UI package to access it
        mPackageValidator = new PackageValidator(this, R.xml.allowed_media_browser_callers);

        // Retrieve the stored playback rate
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Below M the saved preference is ignored and the rate always starts as NORMAL.
            mPlaybackRate = PlaybackRate.fromFloat(PreferenceHelper.get(this).getPlaybackRate());
        } else {
            mPlaybackRate = PlaybackRate.NORMAL;
        }

        // Set up audio focus, the player and the media session.
        initMediaSessions();

        // Create a MediaNotificationManager
        try {
            mMediaNotificationManager = new MediaNotificationManager(this);
        } catch (RemoteException e) {
            // onCreate cannot throw a checked exception, so the failure is wrapped as an unchecked
            // one and the service fails to start.
            throw new IllegalStateException("Could not create a MediaNotificationManager", e);
        }

        becomingNoisyReceiver = new BecomingNoisyReceiver(this, mSession.getSessionToken());
        // Lets checkForInterruptions receive queue events; onDestroy unregisters it.
        EventBus.getDefault().register(this);

        // DELAY pauses at once. END_OF_Track lets the current track finish, and the flag makes the
        // next item load paused. END_OF_Chapter does the same as END_OF_Track in the last chapter;
        // otherwise it pauses immediately.
        mSleepTimer.setListener(new SleepTimer.SleepTimerCallback() {
            @Override
            public void onSleep(SleepTimer.Mode mode) {
                if (mode == SleepTimer.Mode.DELAY) {
                    MediaPlayerService.this.pause();
                } else if (mode == SleepTimer.Mode.END_OF_Track) {
                    mHaltPreparedPlayback = true;
                } else if (mode == SleepTimer.Mode.END_OF_Chapter) {
                    if (onLastChapter()) {
                        mHaltPreparedPlayback = true;
                    } else {
                        MediaPlayerService.this.pause();
                    }
                }
            }

            @Override
            public PlayableContent onRequestPlayableContent() {
                return mNowPlaying;
            }

            @Override
            public Chapter onRequestChapter() {
                // Without a loaded item there is no chapter list to search, so the timer gets
                // null.
                if (mNowPlaying == null) {
                    return null;
                }
                return mNowPlaying.getChapter(getCurrentPosition());
            }

            @Override
            public long onRequestCurrentPosition() {
                return MediaPlayerService.this.getCurrentPosition();
            }
        });

        // Prepare the head of the queue without starting playback.
        mHaltPreparedPlayback = true;
        // With the flag set, the queue head is loaded at its bookmark but stays paused; if the
        // queue is empty, stop runs instead and clears the flag.
        playUpNextContent();
    }

    @Override
    public int onStartCommand(Intent startIntent, int flags, int startId) {
        Log.d("BIGFINISH_TAG", "onStartCommand MediaPLayerService");
        if (startIntent != null) {
            // Media button intents that start the service are routed to the session's callback.
            MediaButtonReceiver.handleIntent(mSession, startIntent);
        }
        // A sticky restart can deliver a null intent, which is why the check above is needed.
        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // End the service when the app has been swiped away while paused.
        if (getPlaybackState().getState() != PlaybackStateCompat.STATE_PLAYING) {
            stopSelf();
        }
    }

    @Override
    public void onDestroy() {
        Log.d("BIGFINISH_TAG", "onDestroy MediaPlayerService");
        // Free ExoPlayer resources.
        mExoPlayer.release();
        mSleepTimer.end();
        mSession.setActive(false);
        mSession.release();

        // Keeps a destroyed instance from handling further queue interruption events.
        EventBus.getDefault().unregister(this);
    }

    private void initMediaSessions() {
        // Describes the playback as spoken media; the focus wrapper below is given these
        // attributes.
        AudioAttributesCompat audioAttributes = new AudioAttributesCompat.Builder()
                .setContentType(AudioAttributesCompat.CONTENT_TYPE_SPEECH)
                .setUsage(AudioAttributesCompat.USAGE_MEDIA)
                .build();

        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        SimpleExoPlayer player = new SimpleExoPlayer.Builder(this, new DefaultRenderersFactory(this)).setTrackSelector(new DefaultTrackSelector(this)).setLoadControl(new DefaultLoadControl()).build();

        // All later player calls go through this wrapper, which is handed a callback that stores
        // the current position as the bookmark.
        mExoPlayer = new AudioFocusWrapper(audioAttributes, audioManager, player, new Function0<Unit>() {
            public Unit invoke() {
                saveNowPlayingBookmarkTime();
                return null;
            }
        });
        // Routes state changes to onPlayerStateChanged, which updates the session and detects the
        // end of a track.
        mExoPlayer.addListener(this);
        mExoPlayer.setPlaybackParameters(new PlaybackParameters(mPlaybackRate.getValue()));

        // Create a new MediaSession.
        mSession = new MediaSessionCompat(getApplicationContext(), MediaPlayerService.class.getSimpleName());
        mSession.setActive(true);
        // Publishing the token is what lets browser clients connect to this session.
        setSessionToken(mSession.getSessionToken());
        mSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS |
                MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        mSession.setCallback(new MediaSessionListener(this));
    }

    protected MediaSessionCompat getMediaSession() {
        return mSession;
    }

    /**
     * Loads the queue head without removing it. An empty queue, a path that cannot be resolved or
     * a missing file all end in stop, and stop also clears the stored up-next items.
     */
    protected void playUpNextContent() {
        List<PlayableContent> contentList = getPlaylist();
        if (contentList.size() == 0) {
            mNowPlaying = null;
            stop();
            return;
        }

        PlayableContent nowPlayingContent = contentList.get(0);

        String path = nowPlayingContent.getFileUri().getPath();
        if (path == null) {
            Log.e("BIGFINISH_TAG", "Failed to get track path.");
            stop();
            // Lets the app find and deal with any other queued files that are gone.
            ExternalStorageHelper.checkForMissingFiles(getApplicationContext());
            return;
        }

        File file = new File(path);
        if (!file.exists()) {
            Log.e("BIGFINISH_TAG", "Track file is missing");
            stop();
            ExternalStorageHelper.checkForMissingFiles(getApplicationContext());
            return;
        }

        // Assigned only now, so a failed load leaves mNowPlaying null through stop rather than
        // pointing at a missing file.
        mNowPlaying = nowPlayingContent;

        DataSpec dataSpec = new DataSpec(nowPlayingContent.getFileUri());

        final FileDataSource fileDataSource = new FileDataSource();
        try {
            // A failure to open the file is only logged, and preparation carries on with the same
            // source.
            fileDataSource.open(dataSpec);
            fileDataSource.close();
        } catch (FileDataSource.FileDataSourceException e) {
            e.printStackTrace();
        }

        // The factory always hands back the same source that was opened and closed above, not a
        // fresh one; the player opens it again.
        DataSource.Factory factory = () -> {
            return fileDataSource;
        };
        ProgressiveMediaSource audioSource = new ProgressiveMediaSource.Factory(factory).createMediaSource(MediaItem.fromUri(nowPlayingContent.getFileUri()));

        // Prepares media to play (happens on a background thread)

        mExoPlayer.prepare(audioSource);
        // Runs after mNowPlaying is set, so the session gets the new queue, title and metadata.
        updateMetadata();
        // Resumes from the saved bookmark; a bookmark of 0, as written by onCompletion, starts
        // from the beginning.
        mExoPlayer.seekTo(nowPlayingContent.getBookmarkTime());
        if (mHaltPreparedPlayback) {
            mHaltPreparedPlayback = false;
            // playWhenReady carries over from the previous track, so without this a track that
            // ended while playing would start the next one anyway.
            if (mExoPlayer.getPlayWhenReady()) {
                mExoPlayer.setPlayWhenReady(false);
            }
        } else {
            // Starts playback and records the last play date for this item.
            play();
        }
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        Log.d("BIGFINISH_TAG", "onPlayerStateChanged: " + "playWhenReady = " + playWhenReady + " state = " + playbackState);
        switch (playbackState) {
            case Player.STATE_BUFFERING:
            case Player.STATE_READY:
                // BUFFERING and READY both publish the state; the analytics event depends only on
                // the bookmark, so a bookmark of 0 logs "started_track" and one of 90000 logs
                // "resumed_track".
                if (playWhenReady) {
                    // Read once so the null check and the bundle use the same item.
                    PlayableContent nowPlaying = mNowPlaying;
                    Log.d("BIGFINISH_TAG", "ExoPlayer Play");
                    updatePlaybackState();
                    if (nowPlaying != null) {
                        String eventName = nowPlaying.getBookmarkTime() > 0 ? "resumed_track" : "started_track";
                        Bundle bundle = new Bundle();
                        bundle.putString("release_title", nowPlaying.getBoxsetTitle());
                        bundle.putString("content", nowPlaying.getTitle());
                        FirebaseAnalytics.getInstance(this).logEvent(eventName, bundle);
                    }
                } else {
                    Log.d("BIGFINISH_TAG", "ExoPlayer Paused");
                    updatePlaybackState();
                }
                break;
            case Player.STATE_ENDED:
                // Only STATE_ENDED advances the queue; IDLE is not handled here.
                onCompletion();
                break;
        }
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // Errors are only logged; the session state and the queue are left unchanged.
        Log.v("BIGFINISH_TAG", "Playback Error");
    }

    @Override
    public void onPositionDiscontinuity(int reason) {

    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    @Override
    public void onSeekProcessed() {

    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    /**
     * Resetting the bookmark to 0 makes the item start from the beginning next time. The head is
     * then removed, and the next item is loaded, paused if the sleep timer set the flag, or
     * playback stops when the queue is empty.
     */
    private void onCompletion() {
        PlayableContent completedContent = mNowPlaying;
        if (completedContent != null) {
            DBHandler.getInstance(this).saveBookmarkTime(completedContent, 0);
            DBHandler.getInstance(this).incrementPlayCount(completedContent);
            Bundle bundle = new Bundle();
            bundle.putString("release_title", completedContent.getBoxsetTitle());
            bundle.putString("content", completedContent.getTitle());
            FirebaseAnalytics.getInstance(this).logEvent("finished_track", bundle);
        }

        upNextRepo.deleteUpNextHead();
        if (getPlaylist().size() > 0) {
            playUpNextContent();
        } else {
            stop();
        }
    }

    /**
     * Makes the next playUpNextContent load its item paused; the flag clears itself after that
     * load.
     */
    protected void setHaltPreparedPlayback(boolean haltPreparedPlayback) {
        mHaltPreparedPlayback = haltPreparedPlayback;
    }

    protected List<PlayableContent> getPlaylist() {
        // Reads the repository afresh on every call, so each caller sees the current queue.
        return upNextRepo.getUpNextContent();
    }

    private long getCurrentPosition() {
        return mExoPlayer.getCurrentPosition();
    }

    /**
     * Actions are set first and in every case. The state is STOPPED at position 0 when there is no
     * player or the queue is empty; otherwise PLAYING or PAUSED follows playWhenReady alone, not
     * ExoPlayer's buffering state.
     */
    private PlaybackStateCompat getPlaybackState() {
        PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder()
                .setActions(getAvailableActions());
        if (mExoPlayer == null) {
            return stateBuilder
                    .setState(
                            PlaybackStateCompat.STATE_STOPPED,
                            0L,
                            mPlaybackRate.getValue())
                    .build();
        }

        if (getPlaylist().size() == 0) {
            return stateBuilder
                    .setState(
                            PlaybackStateCompat.STATE_STOPPED,
                            0L,
                            mPlaybackRate.getValue())
                    .build();
        }

        if (mExoPlayer.getPlayWhenReady()) {
            return stateBuilder
                    .setState(
                            PlaybackStateCompat.STATE_PLAYING,
                            getCurrentPosition(),
                            mPlaybackRate.getValue())
                    .build();
        } else if (!mExoPlayer.getPlayWhenReady()) {
            return stateBuilder
                    .setState(
                            PlaybackStateCompat.STATE_PAUSED,
                            getCurrentPosition(),
                            mPlaybackRate.getValue())
                    .build();
        } else {
            return stateBuilder
                    .setState(
                            PlaybackStateCompat.STATE_PAUSED,
                            0L,
                            mPlaybackRate.getValue())
                    .build();
        }
    }

    /**
     * Pause is offered only while playing; stop, play and both skips are always offered.
     */
    private long getAvailableActions() {
        if (isPlaying()) {
            return PlaybackStateCompat.ACTION_STOP |
                    PlaybackStateCompat.ACTION_PAUSE |
                    PlaybackStateCompat.ACTION_PLAY |
                    PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS |
                    PlaybackStateCompat.ACTION_SKIP_TO_NEXT;
        } else {
            return PlaybackStateCompat.ACTION_STOP |
                    PlaybackStateCompat.ACTION_PLAY |
                    PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS |
                    PlaybackStateCompat.ACTION_SKIP_TO_NEXT;
        }
    }

    private boolean isPlaying() {
        // The null check matters because getAvailableActions runs before getPlaybackState checks
        // for a player.
        return mExoPlayer != null && mExoPlayer.getPlayWhenReady();
    }

    protected void play() {
        mExoPlayer.setPlayWhenReady(true);
        DBHandler.getInstance(this).saveLastPlayDate(mNowPlaying, null);
    }

    protected void pause() {
        mExoPlayer.setPlayWhenReady(false);
        // Each pause stores the position as the bookmark, so playback resumes there later.
        saveNowPlayingBookmarkTime();
    }

    /**
     * Public because the audio focus wrapper calls it through the callback set up in
     * initMediaSessions.
     */
    public void saveNowPlayingBookmarkTime() {
        DBHandler.getInstance(this).saveBookmarkTime(mNowPlaying, getCurrentPosition());

    }

    /**
     * Clearing mNowPlaying and mCurrentMetaData before updateMetadata sends it down its clearing
     * branch, which also posts a sticky NowPlayingEvent with null. Every up-next item is deleted
     * from the database, and the halt flag is reset.
     */
    protected void stop() {
        mNowPlaying = null;
        mExoPlayer.stop();
        mSleepTimer.end();
        DBHandler.getInstance(this).getUpNextDAO().clearUpNextItems();
        mHaltPreparedPlayback = false;
        mCurrentMetaData = null;
        updatePlaybackState();
        updateMetadata();
        EventBus.getDefault().post(new EndOfQueueEvent());

        ((BigFinish) getApplication()).setDefaultThemeColors(true);
    }

    protected void seekTo(long position, boolean manual) {
        mExoPlayer.seekTo(position);
        // The sleep timer is told about every seek; only manual seeks also save the bookmark.
        mSleepTimer.onSeekTo(position);
        if (manual) {
            saveNowPlayingBookmarkTime();
        }
    }

    /**
     * Clamps near the end. At position 100000 with a duration of 120000, 130000 is not below the
     * duration, so it seeks to 115000. From 118000 the same branch moves back to 115000.
     */
    public void forwardThirtySeconds() {
        long forwardPosition = getCurrentPosition() + 30000;
        if (forwardPosition < mExoPlayer.getDuration()) {
            seekTo(forwardPosition, true);
        } else {
            long endTime = mExoPlayer.getDuration() - 5000;
            seekTo(endTime, true);
        }
    }

    public void backwardThirtySeconds() {
        long backwardTime = getCurrentPosition() - 30000;
        // Clamps at the start: from 20000 the target is -10000, so it seeks to 0.
        if (backwardTime > 0) {
            seekTo(backwardTime, true);
        } else {
            seekTo(0, true);
        }
    }

    private void updatePlaybackState() {
        // The state is built twice, once for the session and once for the sleep timer.
        PlaybackStateCompat playbackState = getPlaybackState();
        mSession.setPlaybackState(playbackState);
        mSleepTimer.onPlaybackStateChanged(getPlaybackState());
    }

    /**
     * The queue and queue title are reset on every call. Metadata and the NowPlayingEvent are
     * renewed only when the cache is empty or its media id differs; a cached entry without a media
     * id is kept.
     */
    private void updateMetadata() {
        Log.d("BIGFINISH_TAG", "Update Metadata");
        final PlayableContent nowPlayingContent = mNowPlaying;
        if (nowPlayingContent == null) {
            mSession.setQueue(null);
            mSession.setQueueTitle(null);
            mSession.setMetadata(null);
            produceNowPlaying();
            return;
        }

        mSession.setQueue(nowPlayingContent.getQueue(this));
        mSession.setQueueTitle(nowPlayingContent.getTitle());

        if (mCurrentMetaData == null ||
                (mCurrentMetaData.getDescription() != null && mCurrentMetaData.getDescription().getMediaId() != null &&
                        !mCurrentMetaData.getDescription().getMediaId().equals(nowPlayingContent.getMediaId()))) {
            mCurrentMetaData = nowPlayingContent.getMetadata(this);
            mSession.setMetadata(mCurrentMetaData);
            produceNowPlaying();
        }

        // Artwork is loaded only when the metadata has an icon URI but no album art. It runs on
        // the AsyncTask executor because Glide's get() blocks until the bitmap is ready.
        if (mCurrentMetaData.getBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART) == null && mCurrentMetaData.getDescription().getIconUri() != null) {
            final MediaMetadataCompat metadata = mCurrentMetaData;
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                        Display display = wm.getDefaultDisplay();
                        Point size = new Point();
                        display.getSize(size);
                        // A square target at the longer screen side is used, so 1080 by 2340 asks
                        // for 2340 by 2340.
                        final int displayWidth = Math.max(size.x, size.y);

                        Bitmap bitmap = Glide.with(getApplicationContext())
                                .asBitmap()
                                .load(nowPlayingContent)
                                .submit(displayWidth, displayWidth).get();

                        // Scale so the icon fits within 128 x 128
                        float resizeRatio = Math.min(128f / bitmap.getWidth(), 128f / bitmap.getHeight());
                        // The ratio keeps the aspect: 2000 by 1000 gives min(0.064, 0.128) =
                        // 0.064, so the icon is 128 by 64.
                        int notificationIconWidth = (int) (bitmap.getWidth() * resizeRatio);
                        int notificationIconHeight = (int) (bitmap.getHeight() * resizeRatio);

                        Bitmap notificationIcon = Glide.with(getApplicationContext())
                                .asBitmap()
                                .load(nowPlayingContent)
                                .submit(notificationIconWidth, notificationIconHeight).get();

                        // Built from the metadata captured before the load, with mutable copies of
                        // both bitmaps.
                        final MediaMetadataCompat mediaMetadataCompat = new MediaMetadataCompat.Builder(metadata)
                                .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, bitmap.copy(bitmap.getConfig(),true))
                                .putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, notificationIcon.copy(notificationIcon.getConfig(),true))
                                .build();

                        // If playback stopped or the track changed while loading, the result is
                        // dropped.
                        final PlayableContent currentNowPlaying = mNowPlaying;
                        if (currentNowPlaying == null) {
                            return;
                        }

                        if (currentNowPlaying.equals(nowPlayingContent)) {
                            // The theme is generated from the full-size bitmap, and the cache and
                            // session then get the metadata with artwork.
                            ThemeGenerator.generateTheme(getApplicationContext(), bitmap);
                            mCurrentMetaData = mediaMetadataCompat;
                            mSession.setMetadata(mediaMetadataCompat);
                        }
                    } catch (Exception e) {
                        ((BigFinish) getApplication()).setDefaultThemeColors(true);
                    }

                }
            });
        }
    }

    /**
     * Compares by reference the chapter at the current position with the last chapter in the list;
     * returns false when nothing is loaded.
     */
    private boolean onLastChapter() {
        boolean lastChapter = false;
        if (mNowPlaying != null) {
            final ArrayList<Chapter> chapters = mNowPlaying.getChapters();
            final Chapter lastofChapters = chapters.get(chapters.size() - 1);
            final Chapter nowPlayingChapter = mNowPlaying.getChapter(getCurrentPosition());
            if (nowPlayingChapter == lastofChapters) {
                lastChapter = true;
            }
        }
        return lastChapter;
    }

    protected void incrementPlaybackRate() {
        PlaybackRate[] rates = PlaybackRate.values();
        // Moves through PlaybackRate values in declaration order and wraps from the last back to
        // the first.
        mPlaybackRate = rates[(mPlaybackRate.ordinal() + 1) % rates.length];
        // Saved, applied to the player and republished, so the session shows the new rate straight
        // away.
        PreferenceHelper.get(this).setPlaybackRate(mPlaybackRate.getValue());
        mExoPlayer.setPlaybackParameters(new PlaybackParameters(mPlaybackRate.getValue()));
        updatePlaybackState();
    }

    @Override
    public BrowserRoot onGetRoot(String clientPackageName, int clientUid, Bundle rootHints) {

        // Returning null refuses the connection; known callers get the library root.
        if (!mPackageValidator.isKnownCaller(clientPackageName, clientUid)) {
            // Untrusted callers get no root, so they cannot connect.
            return null;
        }

        // Content-style hint extras, with the value 1 for both browsable and playable items.
        Bundle bundle = new Bundle();
        bundle.putBoolean("android.media.browse.CONTENT_STYLE_SUPPORTED", true);
        bundle.putInt("android.media.browse.CONTENT_STYLE_BROWSABLE_HINT", 1);
        bundle.putInt("android.media.browse.CONTENT_STYLE_PLAYABLE_HINT", 1);

        return new BrowserRoot(MediaLibrary.getRoot(), bundle);
    }

    @Override
    public void onLoadChildren(
            final String parentMediaId,
            final Result<List<MediaBrowserCompat.MediaItem>> result) {

        // Answers synchronously from MediaLibrary, so no detach() call is needed.
        result.sendResult(MediaLibrary.getMediaItems(this, parentMediaId));
    }

    public void produceNowPlaying() {
        // Sticky, so subscribers that register later still receive the latest value, including
        // null after a stop.
        EventBus.getDefault().postSticky(new NowPlayingEvent(mNowPlaying));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void checkForInterruptions(InterruptUpNextQueueEvent upNextQueueEvent) {
        PlayableContent preemptedContent = mNowPlaying;
        if (preemptedContent == null) {
            return;
        }

        for (PlayableContent preemptingContent : upNextQueueEvent.getContent()) {
            if (preemptingContent.getMediaId().equals(preemptedContent.getMediaId())) {
                handleUpNextInterruption();
                return;
            }
        }
    }

    /**
     * playUpNextContent reloads the queue head and starts it unless the halt flag is set; a paused
     * session is paused again afterwards, which also saves the new item's position as its
     * bookmark.
     */
    private void handleUpNextInterruption() {
        // Remember whether playback was running so it can be paused again afterwards
        boolean isPlaying = getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING;

        playUpNextContent();

        if (!isPlaying) {
            pause();
        }
    }
}
