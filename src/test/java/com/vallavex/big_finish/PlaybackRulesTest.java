/*
 * Checks playback rules without tapping through the UI: how chapters cover a downloaded track and
 * how a time finds its chapter, how the sleep timer counts down in its delay, chapter-end and
 * track-end modes, and how the media browse tree orders and filters releases. Time is moved with
 * the main looper's idleFor, so scheduled work runs without real waiting. Values the timer reads
 * from the wall clock do not move while the looper idles. The second test drives the one instance
 * returned by getInstance through each mode in turn, so later steps build on the state left by
 * earlier ones.
 */
package com.vallavex.big_finish;

import static com.vallavex.big_finish.PlaybackTest.ids;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.media.session.PlaybackStateCompat;
import com.vallavex.big_finish.database.DBHandler;
import com.vallavex.big_finish.download.Downloaded;
import com.vallavex.big_finish.mediaPlayerService.MediaLibrary;
import com.vallavex.big_finish.mediaPlayerService.SleepTimer;
import com.vallavex.big_finish.model.Boxset;
import com.vallavex.big_finish.model.Chapter;
import com.vallavex.big_finish.model.PlayableContent;
import com.vallavex.big_finish.model.Track;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class PlaybackRulesTest extends AppTest {
    final Context context = RuntimeEnvironment.getApplication();

    /**
     * Runs every main-looper task due within the given minutes of scheduler time, so idle(15)
     * fires anything posted up to 15 minutes ahead.
     */
    static void idle(long minutes) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(minutes));
    }

    /**
     * Position 0 and speed 1 are fixed; only the state code varies between the calls that use
     * this.
     */
    static PlaybackStateCompat state(int state) {
        return new PlaybackStateCompat.Builder().setState(state, 0, 1).build();
    }

    @Test
    public void chaptersEndWhereTheNextBeginsAndTheLookupFindsTheOneCoveringATime() throws Exception {
        Track track = Downloaded.release(context, 101).getTracks().get(0);
        List<Chapter> chapters = track.getChapters();
        assertEquals(2, chapters.size());
        // The chapters abut: the first ends exactly where the second begins, and the last ends at
        // the track's duration, so together they cover the whole track.
        assertEquals(chapters.get(1).getBeginningTime(), chapters.get(0).getEndTime());
        assertEquals(track.getDuration(), chapters.get(1).getEndTime());
        assertSame(chapters.get(0), track.getChapter(0));
        // The lookup includes a chapter's end time: the first chapter's end still resolves to the
        // first chapter, one millisecond later to the second, and past the duration to null.
        assertSame(chapters.get(0), track.getChapter(chapters.get(0).getEndTime()));
        assertSame(chapters.get(1), track.getChapter(chapters.get(0).getEndTime() + 1));
        assertNull(track.getChapter(track.getDuration() + 1));
    }

    @Test
    public void theSleepTimerFreezesWhileNotPlayingAndFollowsThePositionInItsChapterAndTrackModes() throws Exception {
        Track track = Downloaded.release(context, 101).getTracks().get(0);
        List<SleepTimer.Mode> slept = new ArrayList<>();
        long[] position = {0};
        SleepTimer timer = SleepTimer.getInstance();
        // The callback is how the timer asks for the current content, chapter and position;
        // position is a one-element array so the anonymous class sees values the test changes
        // later.
        timer.setListener(new SleepTimer.SleepTimerCallback() {
            public void onSleep(SleepTimer.Mode mode) {
                slept.add(mode);
            }

            public PlayableContent onRequestPlayableContent() {
                return track;
            }

            public Chapter onRequestChapter() {
                return track.getChapter(position[0]);
            }

            public long onRequestCurrentPosition() {
                return position[0];
            }
        });
        timer.onPlaybackStateChanged(state(PlaybackStateCompat.STATE_PLAYING));
        timer.addFiveMinutes();
        assertEquals(300000, timer.remainingTime(), 1000); // remaining time is wall-clock time, which idling does not move
        // Five minutes added while playing plus ten added while paused make 900000 ms; while
        // paused the countdown must hold, so 30 idle minutes leave the value unchanged.
        timer.onPlaybackStateChanged(state(PlaybackStateCompat.STATE_PAUSED));
        timer.addTenMinutes();
        long frozen = timer.remainingTime();
        assertEquals(900000, frozen, 1000);
        idle(30);
        assertEquals(frozen, timer.remainingTime());
        // Once playing again the 15 minutes run down on the looper: nothing fires at 14, the DELAY
        // sleep fires at 15, and the timer reports OFF afterwards.
        timer.onPlaybackStateChanged(state(PlaybackStateCompat.STATE_PLAYING));
        idle(14);
        assertTrue(slept.isEmpty());
        idle(1);
        assertEquals(Collections.singletonList(SleepTimer.Mode.DELAY), slept);
        assertEquals(SleepTimer.Mode.OFF, timer.getMode());

        Chapter first = track.getChapters().get(0);
        // In chapter mode the remaining time is the chapter end minus the 1000 ms position passed
        // in; after a seek past that end it follows the chapter now covering the position, which
        // here ends at the track duration.
        timer.setForEndOfChapter(1000, first);
        assertEquals(first.getEndTime() - 1000, timer.remainingTime(), 100);
        position[0] = first.getEndTime() + 100;
        timer.onSeekTo(position[0]);
        assertEquals(track.getDuration() - position[0], timer.remainingTime(), 100);

        // In track mode a position changed while paused is picked up on resuming, giving duration
        // minus 3000 ms; the track is short, so one idle minute fires END_OF_Track after the
        // earlier DELAY.
        timer.setForEndOfTrack(1000, track);
        timer.onPlaybackStateChanged(state(PlaybackStateCompat.STATE_PAUSED));
        position[0] = 3000;
        timer.onPlaybackStateChanged(state(PlaybackStateCompat.STATE_PLAYING));
        assertEquals(track.getDuration() - 3000, timer.remainingTime(), 100);
        idle(1);
        assertEquals(Arrays.asList(SleepTimer.Mode.DELAY, SleepTimer.Mode.END_OF_Track), slept);
    }

    @Test
    public void theBrowseTreeListsDeviceReleasesByTitlePurchaseDateAndRange() throws Exception {
        Boxset lantern = Downloaded.release(context, 101);
        Boxset harbour = Downloaded.release(context, 103);
        // Release 101 sorts before 103 by title but after it by purchase date, so the two lists
        // are exact reverses.
        assertEquals(Arrays.asList(lantern.getMediaId(), harbour.getMediaId()), ids(MediaLibrary.getMediaItems(context, "BY_TITLE")));
        assertEquals(Arrays.asList(harbour.getMediaId(), lantern.getMediaId()), ids(MediaLibrary.getMediaItems(context, "BY_PURCHASE_DATE")));
        // The ranges are stored only after this refresh, so the test polls until range 3 is in the
        // database before BY_RANGE is read.
        BigFinish.getRangesRepo().refreshData(); // as the range filter does
        PlaybackTest.until(() -> DBHandler.getInstance(context).getRange(3) != null);
        assertEquals(Arrays.asList("range=3", "range=1"), ids(MediaLibrary.getMediaItems(context, "BY_RANGE"))); // by name
        // A range=N id lists only the releases in that range; range=0 lists the same releases in
        // the same order as BY_TITLE.
        assertEquals(Collections.singletonList(harbour.getMediaId()), ids(MediaLibrary.getMediaItems(context, "range=3")));
        assertEquals(ids(MediaLibrary.getMediaItems(context, "BY_TITLE")), ids(MediaLibrary.getMediaItems(context, "range=0")));
    }
}
