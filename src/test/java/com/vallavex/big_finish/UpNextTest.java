/*
 * Tests the up-next queue after Alice signs in with releases 101 and 103 on the device. One test
 * drives the queue as a user would, through popup actions on the device list and the player's Up
 * Next dialog; the others call UpNextRepository and DBHandler directly. assertQueue compares the
 * repository's content by media ID once it matches. The RxJava error handler that one test
 * installs is reset after every test.
 */
package com.vallavex.big_finish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import androidx.recyclerview.widget.RecyclerView;
import com.vallavex.big_finish.database.DBHandler;
import com.vallavex.big_finish.library.LibraryActivity_;
import com.vallavex.big_finish.model.PlayableContent;
import com.vallavex.big_finish.model.Playlist;
import com.vallavex.big_finish.model.PlaylistItem;
import com.vallavex.big_finish.model.Track;
import com.vallavex.big_finish.player.PlayerActivity_;
import com.vallavex.big_finish.player.UpNextDialogFragment;
import com.vallavex.big_finish.repos.UpNextRepository;
import io.reactivex.plugins.RxJavaPlugins;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

@Config(shadows = {SessionShadows.Session.class, SessionShadows.Controller.class, SessionShadows.Controls.class})
public class UpNextTest extends AppTest {

    @Test
    public void playNextAndLaterQueueAReleaseAndUpNextSkipsReordersRemovesAndSurvivesStop() throws Exception {
        DBHandler db = Steps.signInWithDownloads(101, 103);
        List<Track> a = db.getBoxset(101).getTracks(), b = db.getBoxset(103).getTracks();
        LibraryActivity_ library = Robolectric.buildActivity(LibraryActivity_.class).setup().get();
        Steps.drawer(library, R.id.nav_device);
        RecyclerView releases = library.findViewById(R.id.item_list);
        Steps.await(() -> releases.getChildCount() == 3);
        // Play next is hidden in this menu, shown before anything is queued; Play now then queues
        // 101's two tracks, as the next assertion checks.
        assertFalse(Steps.popup(Steps.row(releases, db.getBoxset(101).getTitle()), R.id.action_play_now).findItem(R.id.action_play_next).isVisible());
        assertQueue(a.get(0), a.get(1));
        // Play now's action reaches the service; paused, so the short file does not end during the test.
        MediaControllerCompat controller = MediaControllerCompat.getMediaController(library);
        controller.getTransportControls().pause();
        Steps.await(() -> controller.getPlaybackState().getState() == PlaybackStateCompat.STATE_PAUSED);

        // Play next puts 103's tracks straight after the head, giving a0, b0, b1, a1. Play later
        // then appends them again, so a track may appear twice in the queue.
        Steps.popup(Steps.row(releases, db.getBoxset(103).getTitle()), R.id.action_play_next);
        assertQueue(a.get(0), b.get(0), b.get(1), a.get(1));
        Steps.popup(Steps.row(releases, db.getBoxset(103).getTitle()), R.id.action_play_later);
        assertQueue(a.get(0), b.get(0), b.get(1), a.get(1), b.get(0), b.get(1));

        PlayerActivity_ player = Robolectric.buildActivity(PlayerActivity_.class).setup().get();
        Steps.await(() -> MediaControllerCompat.getMediaController(player) != null);
        Steps.idle();
        RecyclerView list = openUpNext(player);
        // The dialog lists the six queued items minus the head, so list position p is queue index
        // p + 1.
        assertEquals(5, list.getAdapter().getItemCount());
        // Dragging list row 0 just below row 1 swaps queue indices 1 and 2, that is b0 and b1.
        Steps.drag(list, 0, 1);
        assertQueue(a.get(0), b.get(1), b.get(0), a.get(1), b.get(0), b.get(1));
        // Swiping list row 1 removes queue index 2, the first b0.
        Steps.swipe(list, 1);
        assertQueue(a.get(0), b.get(1), a.get(1), b.get(0), b.get(1));
        // Tapping list row 1 (queue index 2, holding a1) skips to it and drops the items before
        // it, leaving a1, b0, b1.
        Steps.at(list, 1).performClick();
        assertQueue(a.get(1), b.get(0), b.get(1));

        openUpNext(player);
        // An exception in the dialog's subscriber reaches RxJava's error handler, which on a device ends the app.
        List<Throwable> crashes = new ArrayList<>();
        // Collects whatever reaches RxJava's error handler in place of the default handling, so
        // the assertion below can require that stopping produced none.
        RxJavaPlugins.setErrorHandler(crashes::add);
        MediaControllerCompat.getMediaController(player).getTransportControls().stop();
        // Stopping playback must close the open dialog.
        Steps.await(() -> upNext(player) == null);
        assertEquals(List.of(), crashes);
        assertNull(upNext(player));
    }

    @Test
    public void theQueueKeepsItsOrderThroughInsertsSwapsAndDeletes() throws Exception {
        DBHandler db = Steps.signInWithDownloads(101, 103);
        List<Track> a = db.getBoxset(101).getTracks(), b = db.getBoxset(103).getTracks();
        UpNextRepository queue = BigFinish.getUpNextRepo();
        // Traced: later gives a0, a1; now puts b0 in front; next inserts b1, a1 after the head;
        // later appends b0.
        queue.insertLater(a);
        queue.insertNow(List.of(b.get(0)));
        queue.insertNext(List.of(b.get(1), a.get(1)));
        queue.insertLater(List.of(b.get(0)));
        assertQueue(b.get(0), b.get(1), a.get(1), a.get(0), a.get(1), b.get(0));
        // Each call exchanges two positions: 1 and 3 give b0, a0, a1, b1, a1, b0, then 3 and 4
        // give the expected order.
        queue.swapUpNextItemOrder(1, 3);
        queue.swapUpNextItemOrder(3, 4);
        assertQueue(b.get(0), a.get(0), a.get(1), a.get(1), b.get(1), b.get(0));
        // Removes only the item at index 2, the first of the two a1 entries, and leaves its
        // duplicate in place.
        queue.deleteUpNextItem(queue.getDataValue().get(2));
        assertQueue(b.get(0), a.get(0), a.get(1), b.get(1), b.get(0));
        queue.deleteUpNextHead();
        assertQueue(a.get(0), a.get(1), b.get(1), b.get(0));
    }

    @Test
    public void playNextOnAnEmptyQueueQueuesTheItemsInOrder() throws Exception {
        List<Track> a = Steps.signInWithDownloads(101).getBoxset(101).getTracks();
        // On an empty queue insertNext keeps the given order rather than reversing it.
        BigFinish.getUpNextRepo().insertNext(a);
        assertQueue(a.get(0), a.get(1));
    }

    @Test
    public void deletedContentLeavesTheQueueAndThePlaylists() throws Exception {
        DBHandler db = Steps.signInWithDownloads(101, 103);
        List<Track> a = db.getBoxset(101).getTracks(), b = db.getBoxset(103).getTracks();
        db.getPlaylistsDAO().createPlaylist("Mix");
        Playlist mix = BigFinish.getPlaylistsRepo().getDataValue().get(0);
        // The playlist holds b0, a0, b1 and the queue holds a1, b1, a0; deleting release 103 from
        // the device must strip every 103 track from both.
        db.getPlaylistsDAO().addContentToPlaylist(mix, List.of(b.get(0), a.get(0), b.get(1)));
        BigFinish.getUpNextRepo().insertLater(List.of(a.get(1), b.get(1), a.get(0)));
        db.deleteBoxsetFromDevice(db.getBoxset(103));
        assertQueue(a.get(1), a.get(0));
        assertEquals(List.of(a.get(0)), mix.getItems().stream().map(PlaylistItem::getContent).toList());
    }

    @After
    public void dropErrorHandler() {
        // Removes the error handler so it does not carry into later tests in the JVM.
        RxJavaPlugins.reset();
    }

    private static UpNextDialogFragment upNext(PlayerActivity_ player) {
        // The dialog is a child of the player's first fragment, found by its tag; the lookup gives
        // null when the dialog is not shown.
        return (UpNextDialogFragment) player.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager()
                .findFragmentByTag(UpNextDialogFragment.FRAGMENT_TAG);
    }

    private static RecyclerView openUpNext(PlayerActivity_ player) throws InterruptedException {
        shadowOf(player).clickMenuItem(R.id.action_tracks);
        Steps.await(() -> upNext(player) != null);
        return upNext(player).getView().findViewById(R.id.item_list);
    }

    static void assertQueue(PlayableContent... expected) throws InterruptedException {
        List<String> ids = new ArrayList<>();
        for (PlayableContent c : expected) ids.add(c.getMediaId());
        Steps.await(() -> ids.equals(mediaIds()));
        assertEquals(ids, mediaIds());
    }

    private static List<String> mediaIds() {
        List<String> ids = new ArrayList<>();
        for (PlayableContent c : BigFinish.getUpNextRepo().getUpNextContent()) ids.add(c.getMediaId());
        return ids;
    }
}
