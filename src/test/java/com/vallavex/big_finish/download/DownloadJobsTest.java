/*
 * Drives the download jobs through the app's own screens against the content server, in a tall
 * window, with HostJobScheduler and HostCard installed. startSignedIn sets the network type and
 * storage permission, then walks onboarding and login by building each activity the library starts
 * and handing its result back, and waits for the sync. The view helpers find shown text by walking
 * the view tree and then tap rows, popups and dialogs. broadcast, notices and count read what the
 * jobs leave behind. The static library controller and HostCard.files are shared with the tests,
 * and endProcess clears the card and FileProvider's path cache after each test.
 */
package com.vallavex.big_finish.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.navigation.NavigationView;
import com.vallavex.big_finish.AppTest;
import com.vallavex.big_finish.BigFinish;
import com.vallavex.big_finish.LoginActivity_;
import com.vallavex.big_finish.HostJobScheduler;
import com.vallavex.big_finish.R;
import com.vallavex.big_finish.SettingsActivity_;
import com.vallavex.big_finish.database.DBHandler;
import com.vallavex.big_finish.library.LibraryActivity_;
import com.vallavex.big_finish.model.Bonus;
import com.vallavex.big_finish.model.Boxset;
import com.vallavex.big_finish.model.DownloadableContent;
import com.vallavex.big_finish.model.Playlist;
import com.vallavex.big_finish.model.Vortex;
import com.vallavex.big_finish.utils.PreferenceHelper;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPopupMenu;

/** The download jobs as a signed-in user runs them, against the stand-in content server. */
@Config(qualifiers = "h1600dp", shadows = {HostJobScheduler.class, DownloadJobsTest.HostCard.class})
public class DownloadJobsTest extends AppTest {

    /** A removable card beside the primary volume, which Robolectric's host lacks. */
    @Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
    public static class HostCard extends ShadowContextImpl {
        /**
         * When null, getExternalFilesDirs gives the host's default. When set, this directory is
         * offered as a second volume after the primary one. The test that sets it points it inside
         * a directory added with ShadowEnvironment, and endProcess clears it.
         */
        static File files;

        @Override
        @Implementation
        protected File[] getExternalFilesDirs(String type) {
            return files == null ? super.getExternalFilesDirs(type) : new File[]{getExternalFilesDir(type), files};
        }
    }

    static final DownloadableContent.Type DEVICE = DownloadableContent.Type.DEVICE;
    static final DownloadableContent.Type CLOUD = DownloadableContent.Type.CLOUD;

    /** The card goes, and FileProvider's paths, which Android drops with the process. */
    @After
    public void endProcess() throws Exception {
        // Runs AppTest's own teardown first, then resets what this class adds.
        super.endProcess();
        HostCard.files = null;
        // FileProvider keeps the paths it reads for each authority in this static map; left in
        // place, they would still name the previous test's directories.
        Field paths = FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static DBHandler db() {
        return DBHandler.getInstance(app());
    }

    // Controller of the library that startSignedIn built, kept so a test can pause it, resume it
    // or hand it a new intent.
    static ActivityController<LibraryActivity_> library;

    /** A new user's start on wifi or a mobile network: onboarding's sign in, then the login form as alice. */
    static LibraryActivity_ startSignedIn(boolean onWifi) throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ConnectivityManager network = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network type decides the tests' path: on a mobile network a requested download
        // waits, with a Waiting for wifi. notice.
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                onWifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        library = Robolectric.buildActivity(LibraryActivity_.class).setup();
        LibraryActivity_ activity = library.get();
        // A new user's library starts onboarding first; next builds that activity from the intent
        // the library started.
        Activity onboarding = next(activity);
        onboarding.findViewById(R.id.buttonSignIn).performClick();
        // Handing onboarding's result back leads the library to start the login screen, which next
        // then builds.
        returnTo(activity, onboarding);
        Activity login = next(activity);
        signIn((LoginActivity_) login, "alice@example.com", "lantern42");
        returnTo(activity, login);
        // Sign-in is done once the synced release 101 is in the database.
        waitFor(() -> db().getBoxset(101) != null);
        return activity;
    }

    static Activity next(Activity from) throws Exception {
        // Peeks, leaving the started intent queued, so returnTo can later take the same entry and
        // answer it.
        Intent intent = shadowOf(from).peekNextStartedActivityForResult().intent;
        // The activity class comes from the intent's component name and is set up with that
        // intent, as the system would start it.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    static void returnTo(Activity from, Activity child) {
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        // Delivers the child's result code and data to the starter, as Android does when an
        // activity started for a result finishes.
        shadowOf(from).receiveResult(started.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    static void drawer(LibraryActivity_ activity, int item) {
        activity.onNavigationItemSelected(((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(item));
        ShadowLooper.idleMainLooper();
    }

    /** The list row (a RecyclerView's child) that shows the text. */
    static View row(Activity activity, String text) throws Exception {
        // Waits for the text, then climbs from it to the view whose parent is the RecyclerView,
        // which is the row itself.
        View view = shown(activity, text);
        while (!(view.getParent() instanceof RecyclerView)) view = (View) view.getParent();
        return view;
    }

    /** Taps the text as a user would: the clickable view that holds it. */
    static void tap(Activity activity, String text) throws Exception {
        // Waits for the text, then climbs to the nearest clickable view, the text view itself
        // included.
        View view = shown(activity, text);
        while (!view.isClickable()) view = (View) view.getParent();
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    static View shown(Activity activity, String text) throws Exception {
        View[] found = new View[1];
        try {
            // found[0] keeps the match from the condition's last run; if waitFor gives up, every
            // shown text is printed before the test fails.
            waitFor(() -> (found[0] = find(activity.getWindow().getDecorView(), text)) != null);
        } catch (AssertionError e) {
            dump(activity.getWindow().getDecorView());
            throw new AssertionError("not shown: " + text);
        }
        return found[0];
    }

    static void dump(View view) {
        if (view instanceof TextView && view.isShown()) System.out.println("[shown] " + ((TextView) view).getText());
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) dump(((ViewGroup) view).getChildAt(i));
    }

    static View find(View view, String text) {
        // The search is depth-first, so the first shown TextView whose text equals the string
        // exactly wins; a partial match is not enough.
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    static void confirm() {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    static void popup(int item) {
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
        ShadowLooper.idleMainLooper();
    }

    static Boxset download(LibraryActivity_ activity, int id, String title) throws Exception {
        // Tapping the artwork starts the download; the type turning DEVICE marks it done.
        row(activity, title).findViewById(R.id.artwork_image_view).performClick();
        Boxset boxset = db().getBoxset(id);
        waitFor(() -> boxset.getType() == DEVICE);
        return boxset;
    }

    /** Android hands the manifest receiver the broadcasts its filter names (Robolectric drops the filter's data scheme). */
    static void broadcast(Intent intent) {
        for (ShadowApplication.Wrapper receiver : shadowOf(app()).getRegisteredReceivers()) {
            // Each receiver whose filter has the action gets the intent directly, on the test
            // thread.
            if (receiver.intentFilter.hasAction(intent.getAction())) receiver.broadcastReceiver.onReceive(app(), intent);
        }
    }

    /** The texts of the notifications shown. */
    static List<String> notices() {
        List<String> texts = new ArrayList<>();
        for (Notification notice : shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            // String.valueOf turns a notification with no text into the string null rather than
            // failing.
            texts.add(String.valueOf(notice.extras.getCharSequence(Notification.EXTRA_TEXT)));
        }
        return texts;
    }

    static long count(String table) {
        return DatabaseUtils.queryNumEntries(db().getReadableDatabase(), table);
    }

    @Test
    public void aReleaseDownloadsIsProcessedAndShowsItsTracksUnderDevice() throws Exception {
        LibraryActivity_ activity = startSignedIn(true);
        // On wifi the download runs at once, and release 101 arrives as two tracks with titles,
        // artists, a positive duration and chapters.
        Boxset boxset = download(activity, 101, "The Lantern Keeper");

        assertEquals(2, boxset.getTracks().size());
        assertEquals("The Lantern Keeper: Part One", boxset.getTracks().get(0).getTitle());
        assertEquals("Ada Moor, Tom Reed", boxset.getTracks().get(0).getArtist());
        assertTrue(boxset.getTracks().get(0).getDuration() > 0);
        assertFalse(boxset.getTracks().get(0).getChapters().isEmpty());
        drawer(activity, R.id.nav_device);
        // Opening the release under Device lists its tracks.
        row(activity, "The Lantern Keeper").performClick();
        assertNotNull(row(activity, "The Lantern Keeper: Part Two"));
    }

    @Test
    public void theAudiobookEditionDownloadsAsOneChapteredTrack() throws Exception {
        LibraryActivity_ activity = startSignedIn(true);
        Boxset boxset = download(activity, 102, "Echoes of Tomorrow");

        assertEquals(1, boxset.getTracks().size());
        assertTrue(boxset.getTracks().get(0).getChapters().size() > 1);
    }

    @Test
    public void aWaitingDownloadStopsFromItsRowAndFromTheDetails() throws Exception {
        // On a mobile network the tap queues the download behind a Waiting for wifi. notice, and
        // the row shows its stop button.
        LibraryActivity_ activity = startSignedIn(false);
        View row = row(activity, "The Lantern Keeper");
        row.findViewById(R.id.artwork_image_view).performClick();
        Boxset boxset = db().getBoxset(101);
        waitFor(() -> notices().contains("Waiting for wifi.") && row.findViewById(R.id.stop_button).isShown());
        row.findViewById(R.id.stop_button).performClick();
        waitFor(() -> !boxset.isDownloading() && !notices().contains("Waiting for wifi."));
        assertFalse(row.findViewById(R.id.stop_button).isShown());

        // The same stop is then tried from the release's details page, found by its release line.
        row.performClick();
        shown(activity, "Released November 2023");
        activity.findViewById(R.id.downloadButton).performClick();
        waitFor(() -> notices().contains("Waiting for wifi.") && activity.findViewById(R.id.stopButton).isShown());
        activity.findViewById(R.id.stopButton).performClick();
        waitFor(() -> !boxset.isDownloading() && !notices().contains("Waiting for wifi."));
        assertEquals(CLOUD, boxset.getType());
        // Stopping leaves the release in the cloud, with no Download/boxset=101 folder under the
        // app's files.
        assertFalse(new File(app().getFilesDir(), "Download/boxset=101").exists());
    }

    @Test
    public void deletingAReleaseRemovesItsFilesTracksQueueAndPlaylistItems() throws Exception {
        LibraryActivity_ activity = startSignedIn(true);
        Boxset boxset = download(activity, 101, "The Lantern Keeper");
        // The folder holding the first track, checked once the release is deleted.
        File folder = new File(boxset.getTracks().get(0).getFileUri().getPath()).getParentFile();
        // Queues both tracks and adds them to a playlist, so the delete has up_next and
        // playlist_items rows to remove.
        db().getUpNextDAO().insertLater(boxset.getTracks());
        db().getPlaylistsDAO().createPlaylist("Road");
        Playlist playlist = db().getPlaylistsDAO().getPlaylists().get(0);
        db().getPlaylistsDAO().addContentToPlaylist(playlist, boxset.getTracks());

        drawer(activity, R.id.nav_device);
        row(activity, "The Lantern Keeper").performLongClick();
        popup(R.id.action_delete);
        confirm();

        waitFor(() -> boxset.getType() == CLOUD);
        assertFalse(folder.exists());
        assertEquals(0, count("tracks"));
        waitFor(() -> count("up_next") == 0 && count("playlist_items") == 0);
    }

    @Test
    public void aBonusDownloadsOpensItsItemsAndDeletes() throws Exception {
        LibraryActivity_ activity = startSignedIn(true);
        row(activity, "The Lantern Keeper").performClick();
        // Opening the release and its Bonus tab shows bonus 501, whose row starts its download;
        // done means a DEVICE type and a notice naming the bonus.
        tap(activity, "Bonus");
        row(activity, "Behind the Lantern").performClick();
        Bonus bonus = db().getBonus(501);
        waitFor(() -> bonus.getType() == DEVICE && notices().contains("Behind the Lantern"));
        assertEquals(3, bonus.getContent().size());
        assertEquals(1, bonus.getAudioContent().get(0).getQueue(activity).size());

        row(activity, "Behind the Lantern").performClick();
        row(activity, "Script.pdf").performClick();
        // The PDF opens through an ACTION_VIEW intent whose URI comes from the app's FileProvider
        // authority; querying that URI returns the file's display name.
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());
        Uri uri = viewer.getData();
        assertEquals("com.vallavex.big_finish.provider", uri.getAuthority());
        try (Cursor file = activity.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(file.moveToFirst());
            assertEquals("Script.pdf", file.getString(file.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
        }
        // With activity checking on, starting an activity that nothing resolves throws, so the
        // photo, which no viewer handles, leads to the Missing Image Viewer dialog.
        shadowOf(app()).checkActivities(true);
        row(activity, "Photo.jpg").performClick();
        assertEquals("Missing Image Viewer", ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString());

        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        // Back returns to the bonus list; the first item's folder is checked after the delete.
        File folder = new File(bonus.getContent().get(0).getFileUri().getPath()).getParentFile();
        row(activity, "Behind the Lantern").performLongClick();
        popup(R.id.action_delete);
        confirm();
        assertEquals(CLOUD, bonus.getType());
        assertFalse(folder.exists());
    }

    @Test
    public void aVortexIssueDownloadsOpensAndDeletesFromItsDetails() throws Exception {
        LibraryActivity_ activity = startSignedIn(true);
        drawer(activity, R.id.nav_vortex);
        // Tapping the issue's artwork downloads it. A second tap opens its PDF, and tapping the
        // row opens its details, whose menu deletes it.
        View issue = row(activity, "Vortex Issue 2");
        issue.findViewById(R.id.vortexArtworkImageView).performClick();
        waitFor(() -> db().getVortexIssue(2).getType() == DEVICE);
        Vortex vortex = db().getVortexIssue(2);
        assertTrue(new File(vortex.getPath()).isFile());

        issue.findViewById(R.id.vortexArtworkImageView).performClick();
        assertEquals("application/pdf", shadowOf(activity).getNextStartedActivity().getType());
        issue.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Vortex Issue 2", ((TextView) activity.findViewById(R.id.vortexTitleTextView)).getText().toString());
        shadowOf(activity).clickMenuItem(R.id.action_delete);
        confirm();
        assertEquals(CLOUD, vortex.getType());
        assertFalse(new File(vortex.getPath()).exists());
    }

    // A 150dp window is narrower than one Vortex column, so the grid must fall back to a single
    // span.
    @Test
    @Config(qualifiers = "w150dp-h1600dp")
    public void aWindowNarrowerThanOneVortexColumnShowsTheIssuesInOneColumn() throws Exception {
        // Signs in through AppTest's helper rather than onboarding, then builds a fresh library.
        signIn("alice@example.com", "lantern42");
        LibraryActivity_ activity = Robolectric.buildActivity(LibraryActivity_.class).setup().get();
        drawer(activity, R.id.nav_vortex);
        View issue = row(activity, "Vortex Issue 2");
        assertEquals(1, ((GridLayoutManager) ((RecyclerView) issue.getParent()).getLayoutManager()).getSpanCount());
    }

    @Test
    public void tappingTheDownloadNotificationOpensTheRelease() throws Exception {
        LibraryActivity_ activity = startSignedIn(true);
        download(activity, 101, "The Lantern Keeper");
        download(activity, 102, "Echoes of Tomorrow"); // a later download's notice leaves the earlier one's tap as it was
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notice under id 70101 must still read Download Complete after the second download
        // posts its own.
        Notification done = shadowOf(notifications).getNotification(70101);
        assertEquals("Download Complete", shadowOf(done).getContentTitle().toString());

        // Cleared so that the next started activity read is the one the notification's tap starts.
        shadowOf(app()).clearNextStartedActivities();
        done.contentIntent.send();
        Intent tap = shadowOf(app()).getNextStartedActivity();
        // The tap's intent reaches the library as a new intent between pause and resume, as
        // Android delivers one to a running activity; the release's tracks must then show.
        library.pause().newIntent(tap).resume();
        assertNotNull(row(activity, "The Lantern Keeper: Part One"));
    }

    @Test
    public void anUnmountedCardsReleasesReturnToCloudAndComeBackWhenMounted() throws Exception {
        // A removable card is made from an added external dir, and HostCard offers the app's files
        // folder on it as a second volume.
        File card = ShadowEnvironment.addExternalDir("card");
        File cardFiles = HostCard.files = new File(card, "Android/data/com.vallavex.big_finish/files");
        ShadowEnvironment.setExternalStorageRemovable(cardFiles, true);
        LibraryActivity_ activity = startSignedIn(true);
        // Set after sign-in, so release 101 downloads onto the card.
        PreferenceHelper.get(app()).setStoragePath(cardFiles.getAbsolutePath());
        Boxset boxset = download(activity, 101, "The Lantern Keeper");
        File away = new File(card.getParentFile(), "away");
        drawer(activity, R.id.nav_device);
        row(activity, "The Lantern Keeper").performClick();
        shown(activity, "Released November 2023");
        // Downloaded releases hide the details' download button.
        assertFalse(activity.findViewById(R.id.downloadButton).isShown());
        library.pause(); // the card goes while the app is in the background

        // Renaming the card away makes its files unreachable, as if it were removed, before the
        // unmount broadcast reaches the app's receivers.
        assertTrue(card.renameTo(away));
        broadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.fromFile(card)));
        waitFor(() -> boxset.getType() == CLOUD);
        library.resume();
        waitFor(() -> activity.findViewById(R.id.downloadButton).isShown()); // the open details offer the download again
        // Moving the card back and broadcasting the mount must bring the release back to DEVICE.
        assertTrue(away.renameTo(card));
        broadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(card)));
        waitFor(() -> boxset.getType() == DEVICE);
    }

    @Test
    public void allowingCellularDownloadsInSettingsStartsAWaitingDownload() throws Exception {
        LibraryActivity_ activity = startSignedIn(false);
        row(activity, "The Lantern Keeper").findViewById(R.id.artwork_image_view).performClick();
        Boxset boxset = db().getBoxset(101);
        waitFor(() -> notices().contains("Waiting for wifi."));
        assertEquals(CLOUD, boxset.getType());

        SettingsActivity_ settings = Robolectric.buildActivity(SettingsActivity_.class).setup().get();
        // The download waits for wifi and the release stays CLOUD; switching cellular downloads on
        // in settings must start it.
        settings.findViewById(R.id.switchCellDownloads).performClick();
        waitFor(() -> boxset.getType() == DEVICE);
    }
}
