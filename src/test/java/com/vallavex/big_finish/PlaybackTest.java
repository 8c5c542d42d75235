/*
 * Runs the real media service and drives playback end to end, with the session, controller and
 * transport-control shadows named in the class Config. Each test downloads release 101, opens the
 * library or player activity and acts through taps, the media controller, notification intents,
 * audio-focus callbacks or a media browser. It then waits with until() for the controller's
 * playback state and metadata to catch up. The boxset, library and controller fields are filled by
 * play() or by a test itself and read through state(), playing() and track(). The service field is
 * inherited from AppTest.
 */
package com.vallavex.big_finish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.exoplayer2.ExoPlayer;
import com.vallavex.big_finish.database.DBHandler;
import com.vallavex.big_finish.download.Downloaded;
import com.vallavex.big_finish.library.LibraryActivity_;
import com.vallavex.big_finish.mediaPlayerService.MediaPlayerService;
import com.vallavex.big_finish.model.Boxset;
import com.vallavex.big_finish.model.Track;
import com.vallavex.big_finish.player.PlayerActivity_;
import com.vallavex.big_finish.utils.MediaStyleHelper;
import com.vallavex.big_finish.utils.PreferenceHelper;
import com.vallavex.big_finish.utils.UpNextManager;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@Config(shadows = {SessionShadows.Session.class, SessionShadows.Controller.class, SessionShadows.Controls.class})
public class PlaybackTest extends AppTest {
    Boxset boxset;
    LibraryActivity_ library;
    MediaControllerCompat controller;

    static void until(BooleanSupplier condition) throws InterruptedException {
        // Each round moves the main looper 50 ms and sleeps 5 ms of real time so work on other
        // threads, such as the player's, can progress.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) { // up to 20 s of the app's time
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
        // Rechecked after the loop so a condition still false after the 400 rounds fails the test
        // here instead of letting it run on.
        assertTrue(condition.getAsBoolean());
    }

    int state() {
        PlaybackStateCompat state = controller.getPlaybackState();
        // Gives -1 before the session has published any state, so comparisons with a STATE_
        // constant simply fail to match.
        return state == null ? -1 : state.getState();
    }

    String playing() {
        // Media id of the loaded item, or null while the controller has no metadata.
        return controller.getMetadata() == null ? null : controller.getMetadata().getDescription().getMediaId();
    }

    Track track(int index) {
        return boxset.getTracks().get(index);
    }

    /** Alice's release 101 downloaded, the library started and the given track tapped until it plays. */
    void play(int track) throws Exception {
        boxset = Downloaded.release(RuntimeEnvironment.getApplication(), 101);
        library = Robolectric.buildActivity(LibraryActivity_.class).setup().get();
        // The controller appears only after the activity has connected to the service, so it is
        // polled for before being stored.
        until(() -> MediaControllerCompat.getMediaController(library) != null);
        controller = MediaControllerCompat.getMediaController(library);
        library.onSelectedTrack(track(track));
        // The tap counts as done only once the state is playing and the metadata names the chosen
        // track.
        until(() -> state() == PlaybackStateCompat.STATE_PLAYING && track(track).getMediaId().equals(playing()));
    }

    PlayerActivity_ player() throws Exception {
        PlayerActivity_ player = Robolectric.buildActivity(PlayerActivity_.class).setup().get();
        // Waits for the player's own controller connection before handing the activity back.
        until(() -> MediaControllerCompat.getMediaController(player) != null);
        return player;
    }

    @Test
    public void aTappedTrackPlaysAndTheMiniPlayerShowsItAndOpensThePlayer() throws Exception {
        play(0);
        // Art and a non-zero progress value arrive from the session later, so both are polled
        // before the text fields are checked.
        until(() -> ((ImageView) library.findViewById(R.id.mini_player_art_view)).getDrawable() != null
                && ((ProgressBar) library.findViewById(R.id.mini_player_progress_bar)).getProgress() > 0);
        assertEquals(track(0).getTitle(), ((TextView) library.findViewById(R.id.mini_player_title)).getText().toString());
        assertEquals("Chapter one", ((TextView) library.findViewById(R.id.mini_player_chapter)).getText().toString());
        // Earlier starts are cleared so the next started activity read is the one launched by the
        // mini player's click.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        library.findViewById(R.id.mini_player).performClick();
        assertEquals(PlayerActivity_.class.getName(), shadowOf(library).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theControlsPauseSeekSkipAndTheQueueRunsToItsEnd() throws Exception {
        play(0);
        PlayerActivity_ player = player();
        // The fab pauses here; the bookmark stored for the track must equal the position reported
        // at the pause.
        player.findViewById(R.id.fab).performClick();
        until(() -> state() == PlaybackStateCompat.STATE_PAUSED);
        long paused = controller.getPlaybackState().getPosition();
        assertEquals(paused, DBHandler.getInstance(player).getTrack(track(0).getPersistentId()).getBookmarkTime());

        SeekBar seekBar = player.findViewById(R.id.seekBar);
        // Setting progress alone does not seek; the seek is made in onStopTrackingTouch, as when a
        // drag ends.
        seekBar.setProgress(3000);
        player.onStopTrackingTouch(seekBar);
        until(() -> controller.getPlaybackState().getPosition() == 3000);
        player.findViewById(R.id.forwardButton).performClick(); // 5 s before the end, which is before 3 s on this track
        until(() -> controller.getPlaybackState().getPosition() < 3000);
        player.findViewById(R.id.backwardButton).performClick();
        // From a position under 3 s the backward skip lands on exactly 0, the track start.
        until(() -> controller.getPlaybackState().getPosition() == 0);

        player.findViewById(R.id.fab).performClick();
        // Playing again from 0 lets the track run out: the labels show one second elapsed with two
        // left, the queue moves on to track 1, and when that ends playback stops and the player
        // closes.
        until(() -> "0:01".equals(((TextView) player.findViewById(R.id.elapsedTime)).getText().toString())
                && "-0:02".equals(((TextView) player.findViewById(R.id.remainingTime)).getText().toString()));
        until(() -> track(1).getMediaId().equals(playing()) && state() == PlaybackStateCompat.STATE_PLAYING);
        until(() -> state() == PlaybackStateCompat.STATE_STOPPED);
        until(player::isFinishing);
    }

    @Test
    public void playingAHalfHeardReleaseAgainAsksToResumeAndResumes() throws Exception {
        play(1);
        controller.getTransportControls().pause();
        // Pausing part way into track 1 leaves a bookmark above zero, which later playback must
        // reach or pass.
        until(() -> state() == PlaybackStateCompat.STATE_PAUSED && track(1).getBookmarkTime() > 0);
        long bookmark = track(1).getBookmarkTime();

        // Playing the whole release again raises a dialog; its positive button resumes at track 1
        // rather than starting at track 0.
        new UpNextManager(library).onPlayNow(boxset.getTracks(), controller, true);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        until(() -> state() == PlaybackStateCompat.STATE_PLAYING && track(1).getMediaId().equals(playing()));
        assertTrue(controller.getPlaybackState().getPosition() >= bookmark);
        assertEquals(1, BigFinish.getUpNextRepo().getUpNextContent().size());
    }

    @Test
    public void theStoredSpeedIsAppliedAndTheSpeedButtonCyclesTheRates() throws Exception {
        // The rate is stored before the service is bound and playback starts, so the service has
        // to pick it up from preferences at start.
        PreferenceHelper.get(RuntimeEnvironment.getApplication()).setPlaybackRate(2f);
        service = AppHost.bindMediaPlayerService();
        play(0);
        PlayerActivity_ player = player();
        TextView speed = player.findViewById(R.id.buttonPlaybackSpeed);
        until(() -> "2x".equals(speed.getText().toString()));
        controller.getTransportControls().seekTo(0);
        // Track 0 is 3.5 s of audio; at 2x it should end in under 2.5 s of uptime, which playing
        // at 1x would exceed.
        long start = SystemClock.uptimeMillis();
        until(() -> track(1).getMediaId().equals(playing()));
        assertTrue(SystemClock.uptimeMillis() - start < 2500); // 3.5 s of audio

        // From 2x, three clicks step to 0.75x, 1x and 1.25x, each waited for on the label; the
        // last rate must also be stored in preferences.
        for (String label : new String[]{"0.75x", "1x", "1.25x"}) {
            speed.performClick();
            until(() -> label.equals(speed.getText().toString()));
        }
        assertEquals(1.25f, PreferenceHelper.get(player).getPlaybackRate(), 0f);
    }

    View dialog(PlayerActivity_ player, String tag) {
        // Idles first so a just-committed dialog fragment is attached, then finds it by tag among
        // the player fragment's children; requireView throws if it has no view.
        shadowOf(Looper.getMainLooper()).idle();
        return player.getSupportFragmentManager().findFragmentById(R.id.playerFragment).getChildFragmentManager()
                .findFragmentByTag(tag).requireView();
    }

    void click(View view, int id) throws InterruptedException {
        view.findViewById(id).performClick();
        // Draining the looper after the click lets posted UI updates run before the next check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void theChapterBrowserListsMarksAndSeeksToAChapter() throws Exception {
        play(0);
        PlayerActivity_ player = player();
        controller.getTransportControls().pause();
        until(() -> state() == PlaybackStateCompat.STATE_PAUSED);

        click(player.findViewById(android.R.id.content), R.id.chapter_button);
        RecyclerView list = dialog(player, "FRAGMENT_TAG_CHAPTERS").findViewById(R.id.item_list);
        // Rows are bound asynchronously, so the list is polled until both chapters are shown.
        until(() -> list.getChildCount() == 2);
        assertEquals("Chapter two", text(list.getChildAt(1), R.id.chapter_title));
        // At position 0 the current chapter's row is marked with a background and the other row is
        // not.
        assertNotNull(list.getChildAt(0).getBackground());
        assertNull(list.getChildAt(1).getBackground());

        list.getChildAt(1).performClick();
        // Tapping chapter two seeks to its start and resumes; chapter one ends at 1.776 s, hence
        // the 1776 ms threshold, and the list is dismissed.
        until(() -> state() == PlaybackStateCompat.STATE_PLAYING && controller.getPlaybackState().getPosition() >= 1776);
        assertFalse(list.isAttachedToWindow());
    }

    @Test
    public void theSleepTimerCountsDownAndPausesOrHaltsAsSet() throws Exception {
        play(0);
        PlayerActivity_ player = player();
        click(player.findViewById(android.R.id.content), R.id.timer_button);
        View timer = dialog(player, "FRAGMENT_TAG_SLEEP_TIMER");
        click(timer, R.id.buttonAddFiveMinute);
        click(timer, R.id.buttonAddTenMinute);
        // Waits up to 5 s of real time for the 15 added minutes to show as 14:58.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end
                && !text(timer, R.id.textViewSleepTimer).equals("Stopping in 14:58..."); ) {
            Thread.sleep(50); // the text follows the wall clock, once a second
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Stopping in 14:58...", text(timer, R.id.textViewSleepTimer));
        click(timer, R.id.buttonOff);
        assertEquals("The sleep timer is off.", text(timer, R.id.textViewSleepTimer));

        click(timer, R.id.buttonChapterEnd); // chapter one ends at 1.776 s
        // Chapter-end mode pauses near that boundary; the 1500 to 2100 ms window allows for how
        // often the timer and looper act.
        until(() -> state() == PlaybackStateCompat.STATE_PAUSED);
        long position = controller.getPlaybackState().getPosition();
        assertTrue(position > 1500 && position < 2100);

        controller.getTransportControls().play();
        until(() -> state() == PlaybackStateCompat.STATE_PLAYING);
        // Track-end mode lets the current track finish; the service then moves to track 1 but
        // holds it paused at position 0.
        click(timer, R.id.buttonTrackEnd);
        until(() -> track(1).getMediaId().equals(playing()) && state() == PlaybackStateCompat.STATE_PAUSED);
        assertEquals(0, controller.getPlaybackState().getPosition());
    }

    @Test
    public void theSleepTimerOpensWithNothingLoadedAndItsTicksEndWhenItCloses() throws Exception {
        PlayerActivity_ player = player(); // nothing queued, so the controller has no metadata
        // Threads alive now are recorded so that only threads started by the dialog are checked at
        // the end.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        click(player.findViewById(android.R.id.content), R.id.timer_button);
        View timer = dialog(player, "FRAGMENT_TAG_SLEEP_TIMER");
        // With nothing loaded, neither end button sets a mode, so the timer stays off.
        click(timer, R.id.buttonTrackEnd);
        click(timer, R.id.buttonChapterEnd);
        assertEquals("The sleep timer is off.", text(timer, R.id.textViewSleepTimer));
        Menu menu = ((Toolbar) timer.findViewById(R.id.toolbar)).getMenu();
        menu.performIdentifierAction(menu.getItem(0).getItemId(), 0); // closes it, and its refresh thread ends
        // Done when no thread started since the snapshot still has ScheduledThreadPoolExecutor
        // frames on its stack.
        until(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(thread -> !before.contains(thread)
                && Arrays.toString(thread.getStackTrace()).contains("ScheduledThreadPoolExecutor")));
    }

    void press(PendingIntent button) {
        // Hands a button's saved intent straight to onStartCommand, as firing the pending intent
        // would.
        service.onStartCommand(shadowOf(button).getSavedIntent(), 0, 1);
    }

    @Test
    public void theNotificationButtonsReachTheServiceAndItsTapOpensThePlayer() throws Exception {
        play(0);
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification playing = shadowOf(service).getLastForegroundNotification();
        assertEquals(track(0).getTitle(), playing.extras.getString(Notification.EXTRA_TITLE));
        // Action slots as the test uses them: 1 pauses, 2 skips forward, 0 skips back.
        press(playing.actions[1].actionIntent);
        until(() -> state() == PlaybackStateCompat.STATE_PAUSED);
        controller.getTransportControls().seekTo(3000);
        until(() -> controller.getPlaybackState().getPosition() == 3000);
        press(playing.actions[2].actionIntent);
        until(() -> controller.getPlaybackState().getPosition() < 3000); // 5 s before the end of this 3.5 s track
        press(playing.actions[0].actionIntent);
        until(() -> controller.getPlaybackState().getPosition() == 0);
        // After the pause the notification with id 412 is read again, and its action at index 1
        // resumes playback.
        press(shadowOf(manager).getNotification(412).actions[1].actionIntent);
        until(() -> state() == PlaybackStateCompat.STATE_PLAYING);
        press(MediaStyleHelper.getActionIntent(service, KeyEvent.KEYCODE_MEDIA_STOP));
        until(() -> state() == PlaybackStateCompat.STATE_STOPPED);

        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // Opening the library with the content intent's saved intent makes it start the player at
        // once.
        LibraryActivity_ tapped = Robolectric.buildActivity(LibraryActivity_.class, shadowOf(playing.contentIntent).getSavedIntent()).setup().get();
        assertEquals(PlayerActivity_.class.getName(), shadowOf(tapped).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aStopWhilePausedTakesTheKeptNotificationDown() throws Exception {
        play(0);
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        controller.getTransportControls().pause();
        // While paused the notification with id 412 stays posted; a stop must remove it as well as
        // stop playback.
        until(() -> state() == PlaybackStateCompat.STATE_PAUSED && shadowOf(manager).getNotification(412) != null);
        press(MediaStyleHelper.getActionIntent(service, KeyEvent.KEYCODE_MEDIA_STOP));
        until(() -> state() == PlaybackStateCompat.STATE_STOPPED && shadowOf(manager).getNotification(412) == null);
    }

    @Test
    public void focusLossesDuckingAndUnpluggedHeadphonesPauseOrLowerTheVolume() throws Exception {
        play(0);
        AudioManager audio = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
        // The focus listener the service registered is taken from the audio manager's shadow so
        // changes can be fed to it directly; the player comes from a private field so its volume
        // can be read.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(audio).getLastAudioFocusRequest().listener;
        ExoPlayer player = ReflectionHelpers.getField(service, "mExoPlayer");
        // A duckable loss lowers the volume to 0.2 without pausing; a transient loss pauses, and
        // regaining focus resumes at full volume.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        assertEquals(0.2f, player.getVolume(), 0f);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        until(() -> state() == PlaybackStateCompat.STATE_PAUSED);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        until(() -> state() == PlaybackStateCompat.STATE_PLAYING);
        assertEquals(1f, player.getVolume(), 0f);

        // The becoming-noisy broadcast, as sent when headphones are unplugged, pauses playback.
        service.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        until(() -> state() == PlaybackStateCompat.STATE_PAUSED);
        controller.getTransportControls().play();
        until(() -> state() == PlaybackStateCompat.STATE_PLAYING);
        // A permanent loss pauses and saves a bookmark, and a later gain must not resume: half a
        // second later it is still paused.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        until(() -> state() == PlaybackStateCompat.STATE_PAUSED);
        assertTrue(track(0).getBookmarkTime() > 0);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(PlaybackStateCompat.STATE_PAUSED, state());
    }

    @Test
    public void aVoiceSearchPlaysTheMatchingTitleAndAnEmptyOneResumesTheMostRecent() throws Exception {
        boxset = Downloaded.release(RuntimeEnvironment.getApplication(), 101);
        // The query holds words beyond the track title, yet it must pick track 1, start it and
        // open the player.
        Intent search = new Intent(MediaStore.INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH).putExtra(SearchManager.QUERY, "Part Two on big finish");
        library = Robolectric.buildActivity(LibraryActivity_.class, search).setup().get();
        until(() -> MediaControllerCompat.getMediaController(library) != null);
        controller = MediaControllerCompat.getMediaController(library);
        until(() -> state() == PlaybackStateCompat.STATE_PLAYING && track(1).getMediaId().equals(playing()));
        assertEquals(PlayerActivity_.class.getName(), shadowOf(library).getNextStartedActivity().getComponent().getClassName());
        controller.getTransportControls().pause();
        until(() -> track(1).getBookmarkTime() > 0);
        controller.getTransportControls().stop();
        until(() -> state() == PlaybackStateCompat.STATE_STOPPED);

        // After a stop, an empty search resumes the most recent track, track 1; a title query then
        // switches to track 0.
        controller.getTransportControls().playFromSearch("", null);
        until(() -> state() == PlaybackStateCompat.STATE_PLAYING && track(1).getMediaId().equals(playing()));
        controller.getTransportControls().playFromSearch("the lantern keeper: part one", null);
        until(() -> state() == PlaybackStateCompat.STATE_PLAYING && track(0).getMediaId().equals(playing()));
    }

    static List<MediaBrowserCompat.MediaItem> children(MediaBrowserCompat browser, String id) throws InterruptedException {
        // A list of lists so the anonymous callback can hand back its result through an
        // effectively final local.
        List<List<MediaBrowserCompat.MediaItem>> result = new ArrayList<>();
        browser.subscribe(id, new MediaBrowserCompat.SubscriptionCallback() {
            @Override
            public void onChildrenLoaded(String parentId, List<MediaBrowserCompat.MediaItem> children) {
                result.add(children);
            }
        });
        until(() -> !result.isEmpty());
        // Unsubscribing lets the same browser ask for another parent id without keeping the
        // earlier subscription.
        browser.unsubscribe(id);
        return result.get(0);
    }

    static List<String> ids(List<MediaBrowserCompat.MediaItem> items) {
        List<String> ids = new ArrayList<>();
        for (MediaBrowserCompat.MediaItem item : items) {
            ids.add(item.getMediaId());
        }
        return ids;
    }

    static MediaBrowserCompat browser() throws InterruptedException {
        Context app = RuntimeEnvironment.getApplication();
        MediaBrowserCompat browser = new MediaBrowserCompat(app, new ComponentName(app, MediaPlayerService.class),
                new MediaBrowserCompat.ConnectionCallback(), null);
        browser.connect();
        // Connecting is asynchronous, so the browser is polled until it reports a connection.
        until(browser::isConnected);
        return browser;
    }

    @Test
    public void aMediaBrowserGetsTheTreeAndPlaysFromAMediaId() throws Exception {
        boxset = Downloaded.release(RuntimeEnvironment.getApplication(), 101);
        MediaBrowserCompat browser = browser();
        assertEquals("ROOT", browser.getRoot());
        // The root lists four categories in this fixed order; a release is browsable and its
        // tracks are playable children.
        assertEquals(Arrays.asList("BY_RECENT", "BY_TITLE", "BY_PURCHASE_DATE", "BY_RANGE"), ids(children(browser, "ROOT")));
        MediaBrowserCompat.MediaItem release = children(browser, "BY_TITLE").get(0);
        assertEquals(boxset.getMediaId(), release.getMediaId());
        assertTrue(release.isBrowsable());
        List<MediaBrowserCompat.MediaItem> tracks = children(browser, release.getMediaId());
        assertEquals(Arrays.asList(track(0).getMediaId(), track(1).getMediaId()), ids(tracks));
        assertTrue(tracks.get(1).isPlayable());

        // A controller built from the browser's session token plays by media id; afterwards
        // BY_RECENT holds only that track.
        controller = new MediaControllerCompat(RuntimeEnvironment.getApplication(), browser.getSessionToken());
        controller.getTransportControls().playFromMediaId(track(1).getMediaId(), null);
        until(() -> state() == PlaybackStateCompat.STATE_PLAYING && track(1).getMediaId().equals(playing()));
        assertEquals(Collections.singletonList(track(1).getMediaId()), ids(children(browser, "BY_RECENT")));
        // A caller with an unknown package name gets a null root, which refuses it a connection.
        assertNull(service.onGetRoot("com.example.other", 12345, null));
    }

    static int color(View view) {
        // Throws ClassCastException if the view's background is not a ColorDrawable.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void theArtworkRecoloursThePlayersAndStopRestoresTheDefaultColours() throws Exception {
        play(0);
        PlayerActivity_ player = player();
        BigFinish app = (BigFinish) RuntimeEnvironment.getApplication();
        int primary = ContextCompat.getColor(app, R.color.colorPrimary);
        View controls = player.findViewById(R.id.controlView);
        View mini = library.findViewById(R.id.mini_player);
        // The artwork yields a primary colour other than the resource default, and both the player
        // controls and the mini player must take it up.
        until(() -> app.getThemeColors().getPrimary() != primary && color(controls) == app.getThemeColors().getPrimary()
                && color(mini) == app.getThemeColors().getPrimary());

        controller.getTransportControls().stop();
        // Stopping returns the mini player and the app's theme colour to the resource primary.
        until(() -> color(mini) == primary);
        assertEquals(primary, app.getThemeColors().getPrimary());
    }
}
