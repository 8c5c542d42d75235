/*
 * Drives playlist features through the library screens and the repositories after Steps signs in
 * with downloaded releases. The tests create, rename, reorder and delete playlists, add a release,
 * a track and bonus audio through the picker dialog, and queue playlist items into up next. They
 * also check how swaps renumber the sort order, and that a loaded playlist nobody holds is
 * garbage-collected while the repository's copy keeps following new items. Lists are checked
 * through assertTitles, which polls rows because the adapters update them asynchronously.
 */
package com.vallavex.big_finish;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.tabs.TabLayout;
import com.vallavex.big_finish.database.DBHandler;
import com.vallavex.big_finish.library.LibraryActivity;
import com.vallavex.big_finish.model.BonusContent;
import com.vallavex.big_finish.model.Playlist;
import com.vallavex.big_finish.model.PlaylistItem;
import com.vallavex.big_finish.model.Track;
import com.vallavex.big_finish.playlists.PlaylistsDialogFragment;
import com.vallavex.big_finish.repos.PlaylistsRepository;
import com.vallavex.big_finish.viewModels.PlaylistItemsViewModel;
import com.vallavex.big_finish.viewModels.PlaylistItemsViewModelFactory;
import com.afollestad.materialdialogs.DialogAction;
import com.vallavex.big_finish.library.LibraryActivity_;
import java.lang.ref.WeakReference;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class PlaylistsTest extends AppTest {

    @Test
    public void playlistsAreCreatedRenamedReorderedAndDeleted() throws Exception {
        Steps.signInWithDownloads();
        LibraryActivity_ library = Robolectric.buildActivity(LibraryActivity_.class).setup().get();
        Steps.drawer(library, R.id.nav_playlists);
        RecyclerView list = library.findViewById(R.id.item_list);
        shadowOf(library).clickMenuItem(R.id.action_create_playlist);
        Steps.answer("Road trip", DialogAction.POSITIVE);
        shadowOf(library).clickMenuItem(R.id.action_create_playlist);
        Steps.answer("Bedtime", DialogAction.POSITIVE);
        // New playlists are listed in creation order; dragging row 0 onto row 1 swaps them.
        assertTitles(list, "Road trip", "Bedtime");
        Steps.drag(list, 0, 1);
        assertTitles(list, "Bedtime", "Road trip");

        Steps.at(list, 1).performClick();
        Steps.idle();
        // Renaming from inside the playlist updates the action bar title straight away.
        shadowOf(library).clickMenuItem(R.id.action_rename);
        Steps.answer("Long drive", DialogAction.POSITIVE);
        assertEquals("Long drive", library.getSupportActionBar().getTitle());
        library.onBackPressed();
        Steps.idle();
        // The list is looked up again after going back rather than reusing the earlier reference.
        RecyclerView playlists = library.findViewById(R.id.item_list);
        assertTitles(playlists, "Bedtime", "Long drive");

        Steps.swipe(playlists, 1);
        // Cancelling the swipe's confirmation must slide the row back to zero translation;
        // confirming deletes it.
        Steps.answer(null, DialogAction.NEGATIVE);
        assertEquals(0f, Steps.at(playlists, 1).getTranslationX(), 0f);
        Steps.swipe(playlists, 1);
        assertEquals("Delete Playlist?", Steps.answer(null, DialogAction.POSITIVE).getTitleView().getText());
        assertTitles(playlists, "Bedtime");
        // A long press asks the same delete question as a swipe.
        Steps.at(playlists, 0).performLongClick();
        assertEquals("Delete Playlist?", Steps.answer(null, DialogAction.POSITIVE).getTitleView().getText());
        assertTitles(playlists);
    }

    @Test
    public void thePickerAddsAReleaseATrackAndBonusAudioToAPlaylistCreatedThere() throws Exception {
        DBHandler db = Steps.signInWithDownloads(101, 103);
        ActivityController<LibraryActivity_> launch = Robolectric.buildActivity(LibraryActivity_.class).setup();
        LibraryActivity_ library = launch.get();
        Steps.drawer(library, R.id.nav_device);
        RecyclerView releases = library.findViewById(R.id.item_list);
        // The device list is polled until it has three rows before release 101's row is picked.
        Steps.await(() -> releases.getChildCount() == 3);
        Steps.popup(Steps.row(releases, db.getBoxset(101).getTitle()), R.id.action_add_to_playlist);
        // The picker opened from the release's popup can create a playlist itself; the new
        // playlist is then the only choice.
        Toolbar toolbar = picker(library).findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.action_create_playlist, 0);
        Steps.answer("Favourites", DialogAction.POSITIVE);
        RecyclerView choices = picker(library).findViewById(R.id.item_list);
        Steps.await(() -> choices.getChildCount() == 1);
        choices.getChildAt(0).performClick();
        Steps.idle();

        Steps.row(releases, db.getBoxset(103).getTitle()).performClick();
        Steps.idle();
        RecyclerView details = library.findViewById(R.id.item_list);
        Track track = db.getBoxset(103).getTracks().get(1);
        // The second track of release 103 is added from its details list through the same picker.
        Steps.popup(Steps.row(details, track.getTitle()), R.id.action_add_to_playlist);
        ((RecyclerView) picker(library).findViewById(R.id.item_list)).getChildAt(0).performClick();
        Steps.idle();

        library.onBackPressed();
        Steps.idle();
        Steps.row(library.findViewById(R.id.item_list), db.getBoxset(101).getTitle()).performClick();
        Steps.idle();
        ((TabLayout) library.findViewById(R.id.tabs)).getTabAt(2).select();
        Steps.idle();
        Steps.row(library.findViewById(R.id.item_list), db.getBonus(501).getTitle()).performClick();
        Steps.idle();
        BonusContent audio = db.getBonus(501).getAudioContent().get(0);
        Steps.popup(Steps.row(library.findViewById(R.id.item_list), audio.getTitle()), R.id.action_add_to_playlist);
        // A notification's link to Playlists arrives while the picker is open.
        launch.newIntent(new Intent().putExtra(LibraryActivity.EXTRA_NAVIGATE_TO_ACTION, "navToPlaylists")).postResume();
        Steps.idle();
        ((RecyclerView) picker(library).findViewById(R.id.item_list)).getChildAt(0).performClick();
        Steps.idle();

        RecyclerView playlists = library.findViewById(R.id.item_list);
        assertTitles(playlists, "Favourites");
        playlists.getChildAt(0).performClick();
        Steps.idle();
        List<Track> a = db.getBoxset(101).getTracks();
        // The playlist holds release 101's two tracks, then the single track, then the bonus
        // audio, in the order added.
        assertTitles(library.findViewById(R.id.item_list), a.get(0).getTitle(), a.get(1).getTitle(), track.getTitle(), audio.getTitle());
    }

    @Test
    public void aPlaylistsItemsPlayFromATapAndTheirPopupQueuesReordersAndRemovesThem() throws Exception {
        DBHandler db = Steps.signInWithDownloads(101, 103);
        List<Track> a = db.getBoxset(101).getTracks(), b = db.getBoxset(103).getTracks();
        db.getPlaylistsDAO().createPlaylist("Mix");
        // The playlist is built through the DAO, bypassing the UI, with two tracks each from two
        // releases.
        db.getPlaylistsDAO().addContentToPlaylist(db.getPlaylistsDAO().getPlaylists().get(0), List.of(a.get(0), a.get(1), b.get(0), b.get(1)));
        LibraryActivity_ library = Robolectric.buildActivity(LibraryActivity_.class).setup().get();
        Steps.drawer(library, R.id.nav_playlists);
        RecyclerView playlists = library.findViewById(R.id.item_list);
        Steps.await(() -> playlists.getChildCount() == 1);
        playlists.getChildAt(0).performClick();
        Steps.idle();
        RecyclerView items = library.findViewById(R.id.item_list);
        assertTitles(items, a.get(0).getTitle(), a.get(1).getTitle(), b.get(0).getTitle(), b.get(1).getTitle());

        Steps.at(items, 1).performClick();
        // Tapping row 1 queues that item and the items after it in the playlist.
        UpNextTest.assertQueue(a.get(1), b.get(0), b.get(1));
        Steps.popup(Steps.at(items, 3), R.id.action_play_next);
        // Play next inserts after the current item; play later appends at the end.
        UpNextTest.assertQueue(a.get(1), b.get(1), b.get(0), b.get(1));
        Steps.popup(Steps.at(items, 0), R.id.action_play_later);
        UpNextTest.assertQueue(a.get(1), b.get(1), b.get(0), b.get(1), a.get(0));
        Steps.popup(Steps.at(items, 2), R.id.action_play_now);
        Steps.answer(null, DialogAction.POSITIVE);
        // Play now, once confirmed, puts the item at the front ahead of the existing queue.
        UpNextTest.assertQueue(b.get(0), a.get(1), b.get(1), b.get(0), b.get(1), a.get(0));

        Steps.popup(Steps.at(items, 0), R.id.action_delete);
        // Deleting from the popup removes the row without asking, whereas swiping asks first.
        assertTitles(items, a.get(1).getTitle(), b.get(0).getTitle(), b.get(1).getTitle());
        Steps.drag(items, 0, 1);
        assertTitles(items, b.get(0).getTitle(), a.get(1).getTitle(), b.get(1).getTitle());
        Steps.swipe(items, 2);
        Steps.answer(null, DialogAction.NEGATIVE);
        assertEquals(0f, Steps.at(items, 2).getTranslationX(), 0f);
        Steps.swipe(items, 2);
        assertEquals("Delete Item From Playlist?", Steps.answer(null, DialogAction.POSITIVE).getTitleView().getText());
        assertTitles(items, b.get(0).getTitle(), a.get(1).getTitle());

        library.onBackPressed();
        Steps.idle();
        Steps.popup(((RecyclerView) library.findViewById(R.id.item_list)).getChildAt(0), R.id.action_play_later);
        // Play later on a whole playlist appends its remaining items in the playlist's current
        // order.
        UpNextTest.assertQueue(b.get(0), a.get(1), b.get(1), b.get(0), b.get(1), a.get(0), b.get(0), a.get(1));
    }

    @Test
    public void swapsExchangeTheSortOrderOfPlaylistsAndOfTheirItems() throws Exception {
        List<Track> a = Steps.signInWithDownloads(101).getBoxset(101).getTracks();
        PlaylistsRepository repo = BigFinish.getPlaylistsRepo();
        for (String name : List.of("A", "B", "C")) repo.createPlaylist(name);
        // Swapping 0 and 2 turns A, B, C into C, B, A, and swapping 0 and 1 then gives B, C, A; a
        // new playlist D goes last.
        repo.swapPlaylistOrder(0, 2);
        repo.swapPlaylistOrder(0, 1);
        repo.createPlaylist("D");
        assertEquals(List.of("B", "C", "A", "D"), repo.getDataValue().stream().map(Playlist::getName).toList());

        Playlist b = repo.getDataValue().get(0);
        // Items get persistent ids 1, 2, 3 in insertion order; adding the same track twice makes a
        // separate item.
        BigFinish.getDb().getPlaylistsDAO().addContentToPlaylist(b, List.of(a.get(0), a.get(1), a.get(0)));
        PlaylistItemsViewModel items = new PlaylistItemsViewModelFactory(RuntimeEnvironment.getApplication(), b.getPersistentId())
                .create(PlaylistItemsViewModel.class);
        // Swapping positions 0 and 2 gives 3, 2, 1 and swapping 1 and 0 gives 2, 3, 1; the later
        // item, id 4, is appended, and b's own list shows both swaps.
        items.movePlaylistItem(0, 2);
        items.movePlaylistItem(1, 0);
        BigFinish.getDb().getPlaylistsDAO().addContentToPlaylist(b, List.of(a.get(1)));
        List<Integer> ids = b.getItems().stream().map(PlaylistItem::getPersistentId).toList();
        assertEquals(List.of(2, 3, 1, 4), ids);
    }

    @Test
    public void aLoadedPlaylistNoLongerHeldIsCollectedWhileAHeldOneStillFollowsItsItems() throws Exception {
        Track track = Steps.signInWithDownloads(101).getBoxset(101).getTracks().get(0);
        BigFinish.getPlaylistsRepo().createPlaylist("Mix");
        Playlist mix = BigFinish.getPlaylistsRepo().getDataValue().get(0);
        // Holds only weakly a separate Playlist loaded from the DAO; the loop runs the collector
        // until it is gone, showing nothing else keeps it.
        WeakReference<Playlist> loaded = new WeakReference<>(BigFinish.getDb().getPlaylistsDAO().getPlaylists().get(0));
        Steps.await(() -> {
            System.gc();
            return loaded.get() == null;
        });
        // The repository's instance, still held in mix, must see the item added later through the
        // DAO.
        BigFinish.getDb().getPlaylistsDAO().addContentToPlaylist(mix, List.of(track));
        assertEquals(List.of(track), mix.getItems().stream().map(PlaylistItem::getContent).toList());
    }

    private static View picker(LibraryActivity_ library) {
        // Finds the picker by its fragment tag; if it is not showing, the lookup is null and the
        // cast and getView throw.
        return ((DialogFragment) library.getSupportFragmentManager().findFragmentByTag(PlaylistsDialogFragment.FRAGMENT_TAG)).getView();
    }

    static void assertTitles(RecyclerView list, String... titles) throws InterruptedException {
        // Polls until the rows match, then asserts again so a mismatch fails showing both lists.
        Steps.await(() -> List.of(titles).equals(Steps.titles(list)));
        assertEquals(List.of(titles), Steps.titles(list));
    }
}
