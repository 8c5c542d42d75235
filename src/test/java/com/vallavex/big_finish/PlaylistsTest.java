package com.vallavex.big_finish;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import androidx.recyclerview.widget.RecyclerView;
import com.afollestad.materialdialogs.DialogAction;
import com.google.android.material.navigation.NavigationView;
import com.vallavex.big_finish.library.LibraryActivity_;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;

public class PlaylistsTest extends AppTest {

    @Test
    public void playlistsAreCreatedRenamedReorderedAndDeleted() throws Exception {
        Steps.signInWithDownloads();
        LibraryActivity_ library = Robolectric.buildActivity(LibraryActivity_.class).setup().get();
        library.onNavigationItemSelected(((NavigationView) library.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_playlists));
        Steps.idle();
        RecyclerView list = library.findViewById(R.id.item_list);
        shadowOf(library).clickMenuItem(R.id.action_create_playlist);
        Steps.answer("Road trip", DialogAction.POSITIVE);
        shadowOf(library).clickMenuItem(R.id.action_create_playlist);
        Steps.answer("Bedtime", DialogAction.POSITIVE);
        assertTitles(list, "Road trip", "Bedtime");
        Steps.drag(list, 0, 1);
        assertTitles(list, "Bedtime", "Road trip");

        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Steps.idle();
        shadowOf(library).clickMenuItem(R.id.action_rename);
        Steps.answer("Long drive", DialogAction.POSITIVE);
        assertEquals("Long drive", library.getSupportActionBar().getTitle());
        library.onBackPressed();
        Steps.idle();
        RecyclerView playlists = library.findViewById(R.id.item_list);
        assertTitles(playlists, "Bedtime", "Long drive");

        Steps.swipe(playlists, 1);
        assertEquals("Delete Playlist?", Steps.answer(null, DialogAction.POSITIVE).getTitleView().getText());
        assertTitles(playlists, "Bedtime");
        playlists.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        assertEquals("Delete Playlist?", Steps.answer(null, DialogAction.POSITIVE).getTitleView().getText());
        assertTitles(playlists);
    }

    static void assertTitles(RecyclerView list, String... titles) throws InterruptedException {
        Steps.await(() -> List.of(titles).equals(Steps.titles(list)));
        assertEquals(List.of(titles), Steps.titles(list));
    }
}
