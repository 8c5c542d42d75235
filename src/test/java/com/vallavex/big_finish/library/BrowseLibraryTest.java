/*
 * Drives LibraryActivity_ under Robolectric with alice's releases and checks what the screens
 * show. It covers the purchased list with search, sort, range and collection filters, then the
 * latest releases, the details tabs and sharing, artwork caching, the empty views and the mini
 * player. Rows are compared as strings built by text, which joins the visible texts of a view
 * tree. Each expected row therefore lists its fields in layout order. startLibrary fires the
 * pull-to-refresh listener directly and waits for four adapter items before a test reads the list.
 */
package com.vallavex.big_finish.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.media.MediaMetadataCompat;
import android.text.Spanned;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.vallavex.big_finish.AppTest;
import com.vallavex.big_finish.R;
import com.vallavex.big_finish.database.DBHandler;
import com.vallavex.big_finish.model.Bonus;
import com.vallavex.big_finish.model.Boxset;
import com.vallavex.big_finish.model.DownloadableContent;
import com.vallavex.big_finish.utils.ArtworkDiskCache;
import com.vallavex.big_finish.utils.CustomTypefaceSpan;
import com.vallavex.big_finish.utils.PreferenceHelper;
import com.vallavex.big_finish.utils.StringHelper;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * A tall screen lets every row of these lists be laid out as a child of its RecyclerView, which is
 * all that rows reads.
 */
@Config(qualifiers = "w360dp-h2000dp")
public class BrowseLibraryTest extends AppTest {
    /**
     * Expected row texts, each giving title, cast and size joined by "|" as text produces them.
     */
    private static final String LANTERN = "The Lantern Keeper|Ada Moor, Tom Reed|25.4 KB";
    private static final String ECHOES = "Echoes of Tomorrow|Lia Grant|26.2 KB";
    private static final String HARBOUR = "The Silent Harbour|Tom Reed, Ivy Stone|25.3 KB";

    /**
     * Set by each test that builds the activity; the sort test builds it again to show that the
     * choice survives a restart.
     */
    private LibraryActivity_ activity;

    /** The visible texts of a view, joined by "|". */
    static String text(View view) {
        List<String> texts = new ArrayList<>();
        // A TextView contributes its own text only when it is visible and non-empty.
        if (view.getVisibility() == View.VISIBLE && view instanceof TextView && ((TextView) view).length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        // The loop condition also requires visibility, so a hidden group's children are never
        // visited. For example, a visible group holding "A", an empty text and a gone label "B"
        // gives "A".
        for (int i = 0; view.getVisibility() == View.VISIBLE && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String child = text(((ViewGroup) view).getChildAt(i));
            if (!child.isEmpty()) {
                texts.add(child);
            }
        }
        return String.join("|", texts);
    }

    static List<String> rows(RecyclerView list) {
        // Idles the main looper so pending layout and adapter updates land first. Only attached
        // children are read, and a header with no visible text comes out as an empty string.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(text(list.getChildAt(i)));
        }
        return rows;
    }

    /** Signed in as alice, the app started on the purchased list and pulled to refresh (the pull's drag animation does not run here). */
    private RecyclerView startLibrary() throws Exception {
        signIn("alice@example.com", "lantern42");
        activity = Robolectric.buildActivity(LibraryActivity_.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.item_list);
        SwipeRefreshLayout layout = activity.findViewById(R.id.swipe_layout);
        // SwipeRefreshLayout has no public call to fire its listener, so the private mListener
        // field is read by reflection and invoked as a user's pull would invoke it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        // Four items: the header plus the three owned releases.
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        return list;
    }

    private void navigate(int item) {
        // Passes the drawer's own menu item so the activity handles it as a real selection, then
        // idles so the fragment switch completes.
        activity.onNavigationItemSelected(((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(item));
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
    }

    /**
     * Clicks an options-menu item and returns the dialog it opened, which is the latest one shown.
     */
    private MaterialDialog menuDialog(int item) {
        shadowOf(activity).clickMenuItem(item);
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * The filter menu opens a chooser in which the positive button leads to ranges and the neutral
     * button to collections. The chosen dialog is found in the purchased fragment's child fragment
     * manager under the given tag. The wait makes sure its list is filled before the dialog is
     * returned.
     */
    private Dialog filterDialog(DialogAction button, String tag, int list) throws Exception {
        menuDialog(R.id.filter).getActionButton(button).performClick();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        Fragment purchased = activity.getSupportFragmentManager().findFragmentByTag("FRAGMENT_TAG_PURCHASED");
        Dialog dialog = ((DialogFragment) purchased.getChildFragmentManager().findFragmentByTag(tag)).getDialog();
        RecyclerView items = dialog.findViewById(list);
        waitFor(() -> items.getAdapter() != null && items.getAdapter().getItemCount() > 0);
        return dialog;
    }

    @Test
    public void purchasedListLoadsTheOwnedReleasesOnPull() throws Exception {
        RecyclerView list = startLibrary();

        // The first row is the header, which shows no text while no filter is set.
        assertEquals(List.of("", ECHOES, LANTERN, HARBOUR), rows(list));
    }

    @Test
    public void searchFiltersByTitleOrCastAndClosingItRestoresTheList() throws Exception {
        RecyclerView list = startLibrary();
        MenuItem search = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search);
        search.expandActionView();

        ((SearchView) search.getActionView()).setQuery("REED", false);
        assertEquals(List.of("", LANTERN, HARBOUR), rows(list));
        ((SearchView) search.getActionView()).setQuery("echo", false);
        assertEquals(List.of("", ECHOES), rows(list));

        // Collapsing the search restores all three releases.
        search.collapseActionView();
        assertEquals(List.of("", ECHOES, LANTERN, HARBOUR), rows(list));
    }

    @Test
    public void sortByReleaseDateDescendingIsKeptOnTheNextStart() throws Exception {
        RecyclerView list = startLibrary();
        MaterialDialog sort = menuDialog(R.id.sort);
        // Selecting index 2 and confirming with the positive button gives the descending
        // release-date order: Harbour, Echoes, Lantern.
        sort.setSelectedIndex(2);
        sort.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(List.of("", HARBOUR, ECHOES, LANTERN), rows(list));

        // A new activity reads the stored choice and shows the same order. The neutral button on
        // the sort dialog then gives the ascending order.
        activity = Robolectric.buildActivity(LibraryActivity_.class).setup().get();
        assertEquals(List.of("", HARBOUR, ECHOES, LANTERN), rows(activity.findViewById(R.id.item_list)));
        menuDialog(R.id.sort).getActionButton(DialogAction.NEUTRAL).performClick();
        assertEquals(List.of("", LANTERN, ECHOES, HARBOUR), rows(activity.findViewById(R.id.item_list)));
    }

    /**
     * Fires the clear action through the filter dialog's own toolbar menu, as a tap on it would.
     */
    private static void clear(Dialog filter) {
        ((Toolbar) filter.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_clear, 0);
    }

    @Test
    public void filterByRangeOrCollectionShowsInTheHeaderAndClears() throws Exception {
        RecyclerView list = startLibrary();
        List<String> all = List.of("", ECHOES, LANTERN, HARBOUR);
        RecyclerView ranges = filterDialog(DialogAction.POSITIVE, "RANGES_TAG", R.id.rangesRecyclerView).findViewById(R.id.rangesRecyclerView);
        // The ranges are listed alphabetically. The third, Space Adventures, holds only Echoes.
        assertEquals(List.of("Classic Mysteries", "Main Range", "Space Adventures"), rows(ranges));
        ranges.getChildAt(2).performClick();
        // While a filter is set, the header shows its kind and name.
        assertEquals(List.of("Filtering by Range:|Space Adventures", ECHOES), rows(list));
        clear(filterDialog(DialogAction.POSITIVE, "RANGES_TAG", R.id.rangesRecyclerView));
        assertEquals(all, rows(list));

        RecyclerView collections = filterDialog(DialogAction.NEUTRAL, "COLLECTIONS_TAG", R.id.collectionsRecyclerView).findViewById(R.id.collectionsRecyclerView);
        // sections of one full row each over tiles of half a row, the tile title hidden once its image shows
        assertEquals(List.of("Getting Started", "Series"), List.of(rows(collections).get(0), rows(collections).get(2)));
        // Child 0 is the "Getting Started" section and child 1 the first tile, Starter Stories.
        assertEquals(collections.getWidth(), collections.getChildAt(0).getWidth());
        assertTrue(collections.getChildAt(1).getWidth() < collections.getWidth() / 2);
        collections.getChildAt(1).performClick();
        assertEquals(List.of("Filtering by Collection:|Starter Stories", LANTERN, HARBOUR), rows(list));
        // The header's clear button resets the filter just as the dialog's clear action does.
        list.getChildAt(0).findViewById(R.id.clearFilterButton).performClick();
        assertEquals(all, rows(list));
        Dialog filter = filterDialog(DialogAction.NEUTRAL, "COLLECTIONS_TAG", R.id.collectionsRecyclerView);
        ((RecyclerView) filter.findViewById(R.id.collectionsRecyclerView)).getChildAt(3).performClick();
        assertEquals(List.of("Filtering by Collection:|The Lighthouse Saga", ECHOES, LANTERN), rows(list));
        clear(filterDialog(DialogAction.NEUTRAL, "COLLECTIONS_TAG", R.id.collectionsRecyclerView));
        assertEquals(all, rows(list));
    }

    @Test
    public void latestReleasesMarkOwnedOnesAndOpenTheirDetailsOrTheReleasePage() throws Exception {
        signIn("alice@example.com", "lantern42");
        // The last refresh date is set before the activity is built, so the sync started from the
        // drawer uses it.
        PreferenceHelper.get(RuntimeEnvironment.getApplication()).setLastRefreshDate(new SimpleDateFormat("yyyy-MM-dd").parse("2024-03-01"));
        activity = Robolectric.buildActivity(LibraryActivity_.class).setup().get();
        navigate(R.id.nav_device);
        // the drawer asks for the purchases since the last refresh: 102 and 103, not 101
        DBHandler db = DBHandler.getInstance(activity);
        waitFor(() -> db.getBoxsets().size() == 2);
        // The persistent ids are sorted so the check does not depend on database order.
        assertEquals(List.of(102, 103), db.getBoxsets().stream().map(Boxset::getPersistentId).sorted().collect(Collectors.toList()));

        navigate(R.id.nav_latest_releases);
        RecyclerView list = activity.findViewById(R.id.latestReleasesRecyclerView);
        // Three latest releases, of which only the first is not owned.
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        List<String> rows = rows(list);
        // The message argument prints the row when the check fails. An unowned release lacks the
        // "Ready to download" mark.
        assertTrue(rows.get(0), rows.get(0).startsWith("Stars over Kestrel Bay|An astronomer") && !rows.get(0).contains("Ready"));
        assertTrue(rows.get(1), rows.get(1).startsWith("The Silent Harbour|") && rows.get(1).contains("|Ready to download"));
        assertTrue(rows.get(2), rows.get(2).startsWith("Echoes of Tomorrow|") && rows.get(2).contains("|Ready to download"));

        // Clicking an unowned release opens its release page in another activity.
        list.getChildAt(0).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(System.getProperty("content.host") + "/releases/v/stars-over-kestrel-bay", page.getDataString());
        // Clicking an owned release opens the details fragment for that boxset instead.
        list.getChildAt(1).performClick();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        LibraryDetailsFragment details = (LibraryDetailsFragment) activity.getSupportFragmentManager().findFragmentByTag("FRAGMENT_TAG_DETAILS");
        assertEquals(103, details.mBoxsetId);
    }

    @Test
    public void detailsShowTheTabsAndContributorsAndShareTheReleasePage() throws Exception {
        RecyclerView list = startLibrary();
        // Child 2 is The Lantern Keeper, the second release below the header.
        list.getChildAt(2).performClick();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        RecyclerView details = activity.findViewById(R.id.item_list);
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        assertEquals("Details", tabs.getTabAt(tabs.getSelectedTabPosition()).getText());
        List<String> rows = rows(details);
        // The contributors row puts each role above its names, with a blank line between roles.
        assertEquals("Written by\nJo Hale\n\nDirected by\nSam Price", rows.get(2).trim());
        Spanned contributors = (Spanned) ((TextView) details.getChildAt(2).findViewById(R.id.textView)).getText();
        // Only the role line is bold: the first custom typeface span covers exactly "Written by".
        CustomTypefaceSpan bold = contributors.getSpans(0, contributors.length(), CustomTypefaceSpan.class)[0];
        assertEquals("Written by", contributors.subSequence(contributors.getSpanStart(bold), contributors.getSpanEnd(bold)).toString());

        // Selecting the second tab switches the same list to bonus content, whose second row holds
        // the bonus title and description.
        tabs.getTabAt(1).select();
        assertEquals("Bonus", tabs.getTabAt(1).getText());
        assertEquals("Behind the Lantern|An interview, the script and a photo from the studio.", rows(details).get(1));

        shadowOf(activity).clickMenuItem(R.id.action_share);
        // Sharing goes through a chooser, so the shared text sits in the chooser's wrapped
        // EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("The Lantern Keeper\n" + System.getProperty("content.host") + "/releases/v/the-lantern-keeper", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void anEmptyParagraphInADescriptionLeavesOneBlankLineBetweenItsNeighbours() {
        // Sanitising before conversion keeps the empty paragraph to one blank line, so exactly two
        // line breaks separate One and Two.
        assertEquals("One\n\nTwo", StringHelper.fromHtml(StringHelper.sanitizeHtmlString("<p>One</p><p></p><p>Two</p>")).toString());
    }

    @Test
    public void boxsetArtworkComesFromTheArtworkHostIntoTheDiskCache() throws Exception {
        RecyclerView list = startLibrary();
        // The cache entry is keyed by the media id and appears only once the artwork has been
        // fetched, so the test waits for it before checking the image.
        waitFor(() -> ArtworkDiskCache.getBestArtworkUri("boxset=101") != null);
        ImageView artwork = list.getChildAt(2).findViewById(R.id.imageView);
        waitFor(() -> artwork.getDrawable() instanceof BitmapDrawable);

        // the details' large artwork is the large image, not the row's medium one again
        list.getChildAt(2).performClick();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        ImageView large = activity.findViewById(R.id.imageViewHighQuality);
        waitFor(() -> large.getDrawable() instanceof BitmapDrawable);
        // Once the large image is stored, the best cached URI is the one ending in "_hq".
        assertTrue(ArtworkDiskCache.getBestArtworkUri("boxset=101").getPath().endsWith("_hq"));
    }

    @Test
    public void theMiniPlayerShowsTheTitleOfPlayingContentNoLongerStored() throws Exception {
        activity = Robolectric.buildActivity(LibraryActivity_.class).setup().get();
        // track=999 is not in the database, yet the title is taken straight from the metadata.
        activity.onUpdateMediaDescription(new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, "track=999").putString(MediaMetadataCompat.METADATA_KEY_TITLE, "Gone").build());
        assertEquals("Gone", ((TextView) activity.findViewById(R.id.mini_player_title)).getText().toString());
    }

    @Test
    public void artworkWhoseDownloadBreaksOffIsNotKeptAsCached() throws Exception {
        // saveToCache is private and static, so it is found by reflection and invoked with a null
        // receiver.
        Method save = ArtworkDiskCache.class.getDeclaredMethod("saveToCache", String.class, boolean.class, InputStream.class);
        save.setAccessible(true);
        // Yields 100 bytes and then throws, as a connection that drops partway through a download
        // would.
        InputStream broken = new SequenceInputStream(new ByteArrayInputStream(new byte[100]), new InputStream() {
            @Override
            public int read() throws IOException {
                throw new IOException("Connection reset");
            }
        });
        // The IOException reaches the test wrapped in InvocationTargetException. If saveToCache
        // does not throw, the catch is skipped and only the final check applies.
        try {
            save.invoke(null, "boxset=101", true, broken);
        } catch (InvocationTargetException expected) {
            assertTrue(expected.getCause() instanceof IOException);
        }
        // After the broken write, no cached artwork may be reported for the id.
        assertEquals(null, ArtworkDiskCache.getBestArtworkUri("boxset=101"));
    }

    @Test
    public void deviceDownloadingAndBonusListsShowTheirEmptyViews() throws Exception {
        startLibrary();
        navigate(R.id.nav_device);
        // With nothing downloaded, each of these lists shows its own empty title and hint.
        assertEquals("Nothing on this device|Downloaded releases show here.", text(activity.findViewById(R.id.content_container)));
        navigate(R.id.nav_downloading);
        assertEquals("Nothing downloading|Downloads in progress show here.", text(activity.findViewById(R.id.content_container)));
        navigate(R.id.nav_bonus);
        assertEquals("No bonus content|Bonus content of your releases shows here.", text(activity.findViewById(R.id.content_container)));
    }

    /**
     * Builds an unsaved boxset whose range id is its id's parity. Ids 1 and 3 fall in range 1 and
     * id 4 in range 0.
     */
    private static Boxset boxset(int id, String title, String purchased, Bonus... bonuses) throws Exception {
        Boxset boxset = new Boxset(id, title);
        boxset.setPurchaseDate(new SimpleDateFormat("yyyy-MM-dd").parse(purchased));
        boxset.setRangeIds(Set.of(id % 2));
        boxset.setBonusItems(List.of(bonuses));
        return boxset;
    }

    /**
     * A bonus item titled Extra, with the given storage type and downloading flag.
     */
    private static Bonus bonus(int id, DownloadableContent.Type type, boolean downloading) {
        Bonus bonus = new Bonus(id, "Extra", 0);
        bonus.setType(type);
        bonus.setDownloading(downloading);
        return bonus;
    }

    private static List<String> titles(List<Boxset> boxsets) {
        return boxsets.stream().map(Boxset::getTitle).collect(Collectors.toList());
    }

    @Test
    public void sanitizedListsSortByPurchaseDateThenTitleAndPickTheirBoxsets() throws Exception {
        activity = Robolectric.buildActivity(LibraryActivity_.class).setup().get();
        Boxset beta = boxset(1, "Beta", "2024-01-01");
        Boxset alpha = boxset(3, "The Alpha", "2024-01-01", bonus(8, DownloadableContent.Type.DEVICE, false), bonus(9, DownloadableContent.Type.DEVICE, false));
        Boxset gamma = boxset(4, "Gamma", "2023-01-01", bonus(10, DownloadableContent.Type.CLOUD, true));
        beta.setDownloading(true);
        gamma.setType(DownloadableContent.Type.DEVICE);
        // Stores the three boxsets and then tells the activity that they changed, so its sanitized
        // lists read the new data.
        DBHandler.getInstance(activity).syncBoxsets(activity, List.of(beta, alpha, gamma), false);
        activity.onBoxsetsDidChange(null);
        PreferenceHelper prefs = PreferenceHelper.get(activity);
        // Sort option 1 orders by purchase date, then by title. Gamma from 2023 comes first, and
        // The Alpha sorts before Beta on the same day, so the leading "The" does not count in the
        // title comparison.
        prefs.setBoxsetSortOption(1);

        assertEquals(List.of("Gamma", "The Alpha", "Beta"), titles(activity.getSanitizedCloudBoxsets()));
        // Only Gamma is stored on the device. The Alpha is the only bonus entry, as its bonus
        // items are on the device.
        assertEquals(List.of("Gamma"), titles(activity.getSanitizedDeviceBoxsets()));
        assertEquals(List.of("The Alpha"), titles(activity.getSanitizedBonusBoxsets()));
        // Downloading lists Beta, marked itself, and Gamma, whose bonus item is downloading, in
        // purchase-date order.
        assertEquals(List.of("Gamma", "Beta"), titles(activity.getSanitizedDownloadingBoxsets()));
        prefs.setBoxsetSortDescending(true);
        prefs.setBoxsetFilterRangeId(1);
        // Descending order with range 1 keeps only ids 1 and 3, so Beta comes before The Alpha.
        assertEquals(List.of("Beta", "The Alpha"), titles(activity.getSanitizedCloudBoxsets()));
        // The query is matched against titles ignoring case, leaving only The Alpha.
        activity.currentQuery = "ALP";
        assertEquals(List.of("The Alpha"), titles(activity.getSanitizedCloudBoxsets()));
    }
}
