/*
 * Tests the download pipeline's rules by running the real DownloadIntentService and DBHandler
 * under Robolectric. It checks FileHelper's name checks, how a release zip is filtered and
 * unpacked, how storing a download again replaces its rows, and what a failed processing or fetch
 * leaves behind. zip builds archives whose entries all carry one stub track's bytes. process hands
 * such a file to the service's onHandleWork as the finished download of release 101, then reads
 * the boxset back from the database. The failure tests register the test itself on the default
 * EventBus so that onError collects each DownloadErrorEvent.
 */
package com.vallavex.big_finish.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import com.vallavex.big_finish.AppTest;
import com.vallavex.big_finish.BigFinish;
import com.vallavex.big_finish.download.events.DownloadErrorEvent;
import com.vallavex.big_finish.database.DBHandler;
import com.vallavex.big_finish.model.Bonus;
import com.vallavex.big_finish.model.Boxset;
import com.vallavex.big_finish.model.DownloadableContent;
import com.vallavex.big_finish.utils.FileHelper;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The rules the download jobs rest on: file types, the zip filter, track order, a failed processing and its notice. */
public class DownloadRulesTest extends AppTest {
    /**
     * Filled by onError only after a test has called register(this); the failure tests read its
     * first entry or wait until it is non-empty.
     */
    final List<DownloadErrorEvent> errors = new ArrayList<>();

    @Subscribe
    public void onError(DownloadErrorEvent event) {
        errors.add(event);
    }

    @Test
    public void fileTypesGoByTheLastExtensionInAnyCase() {
        // Matching ignores case, so .MP3 counts. A bare "mp3" with no dot is not audio, and
        // neither is a folder path ending in "/".
        assertTrue(FileHelper.isAudioFile("The Silent Harbour/01 Part One.MP3"));
        assertTrue(FileHelper.isAudioFile("102-audiobook.m4b"));
        assertFalse(FileHelper.isAudioFile("mp3"));
        assertFalse(FileHelper.isAudioFile("The Silent Harbour/"));
        assertFalse(FileHelper.isBoxsetFile("cover.jpg"));
        // Bonus files accept documents, images and audio alike, while a .txt file is rejected.
        assertTrue(FileHelper.isBonusFile("Script.pdf") && FileHelper.isBonusFile("Photo.JPG") && FileHelper.isBonusFile("01 Interview.mp3"));
        assertFalse(FileHelper.isBonusFile("notes.txt"));
        assertTrue(FileHelper.isPDFFile("Vortex-Issue 2.pdf"));
        // Only the last extension counts, so a .pdf.zip is not a PDF.
        assertFalse(FileHelper.isPDFFile("Vortex-Issue 2.pdf.zip"));
        assertTrue(FileHelper.isImageFile("Photo.jpeg"));
    }

    /** Runs the post-processing of a finished download of release 101 on the given file. */
    static Boxset process(File download) throws Exception {
        // Prepares the signed-in app state shared with DownloadJobsTest before the service is
        // built, so boxset 101 can be read back afterwards.
        DownloadJobsTest.startSignedIn(true);
        DownloadIntentService service = Robolectric.buildService(DownloadIntentService.class).create().get();
        // onHandleWork is called directly rather than enqueued, so its work runs on the test
        // thread before the database is read. The download id uses the "boxset=101" media id form.
        service.onHandleWork(new Intent().putExtra("FILE_PATH", download.getPath()).putExtra("DOWNLOAD_ID", "boxset=101"));
        return DownloadJobsTest.db().getBoxset(101);
    }

    /**
     * Writes release.zip in the cache directory with one entry per name, in the given order. Each
     * entry holds the bytes of the first stub track of release 101, so every audio entry is a real
     * audio file whatever its name. Each call overwrites the same path.
     */
    static File zip(String... entries) throws Exception {
        File zip = new File(DownloadJobsTest.app().getCacheDir(), "release.zip");
        byte[] track = Files.readAllBytes(new File("stubs/server/media/release/101/01 Part One.mp3").toPath());
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (String entry : entries) {
                out.putNextEntry(new ZipEntry(entry));
                out.write(track);
            }
        }
        return zip;
    }

    @Test
    public void onlyTracksInsideTheReleaseFolderAreUnzippedInPathOrder() throws Exception {
        // The five entries are two tracks in subfolders, one escaping with "..", a non-audio cover
        // and a top-level track. The asserts expect three tracks kept and ordered by path: "00
        // Intro.mp3", then "a/01 One.mp3", then "b/02 Two.mp3", although the zip lists b first.
        File zip = zip("b/02 Two.mp3", "../../escaped.mp3", "cover.jpg", "a/01 One.mp3", "00 Intro.mp3");
        Boxset boxset = process(zip);

        File folder = new File(DownloadJobsTest.app().getFilesDir(), "101");
        // A successful processing turns the boxset into device content and removes the zip.
        assertEquals(DownloadableContent.Type.DEVICE, boxset.getType());
        assertEquals(3, boxset.getTracks().size());
        assertEquals(new File(folder, "00 Intro.mp3").getPath(), boxset.getTracks().get(0).getFileUri().getPath());
        assertEquals(new File(folder, "a/01 One.mp3").getPath(), boxset.getTracks().get(1).getFileUri().getPath());
        assertFalse(new File(folder, "cover.jpg").exists());
        assertFalse(new File(folder, "../../escaped.mp3").exists());
        assertFalse(zip.exists());
    }

    @Test
    public void storingADownloadAgainWithAnotherFileCountReplacesItsTracksAndBonusItems() throws Exception {
        DownloadJobsTest.startSignedIn(true);
        DBHandler db = DownloadJobsTest.db();
        Boxset boxset = db.getBoxset(101);
        Bonus bonus = db.getBonus(501);
        File[] tracks = new File("stubs/server/media/release/101").listFiles(), items = new File("stubs/server/media/bonus/501").listFiles();
        // File.listFiles gives no fixed order, so the tracks are sorted to make tracks[0] the same
        // file on every run.
        Arrays.sort(tracks);
        // Each setter runs twice, first with one file and then with the whole folder. The counts
        // show that the second call replaces the first rather than adding to it.
        db.setTracks(new ArrayList<>(List.of(tracks[0])), boxset, DownloadJobsTest.app());
        db.setTracks(new ArrayList<>(List.of(tracks)), boxset, DownloadJobsTest.app());
        db.setBonusContent(new ArrayList<>(List.of(items[0])), bonus, DownloadJobsTest.app());
        db.setBonusContent(new ArrayList<>(List.of(items)), bonus, DownloadJobsTest.app());

        assertEquals(2, DownloadJobsTest.count("tracks"));
        assertEquals(3, DownloadJobsTest.count("boxset_bonus_content"));
        // The playable content is the two tracks plus one further item.
        assertEquals(2 + 1, db.getPlayableContent().size());
    }

    @Test
    public void aDownloadWithoutTracksFailsLeavesNothingBehindAndTellsTheUser() throws Exception {
        // A zip holding only a cover yields no tracks, which the service treats as a failed
        // processing.
        File zip = zip("cover.jpg");
        // Registered before processing so the error event posted during onHandleWork is collected.
        EventBus.getDefault().register(this);
        Boxset boxset = process(zip);

        // After the failure the boxset is back in the cloud and no longer marked downloading, and
        // both the release folder and the zip are gone.
        assertEquals(DownloadableContent.Type.CLOUD, boxset.getType());
        assertFalse(boxset.isDownloading());
        assertFalse(new File(DownloadJobsTest.app().getFilesDir(), "101").exists());
        assertFalse(zip.exists());
        assertEquals("Track Analysis failure", errors.get(0).getMessage());
        // The failure notification is read by the id it is posted under, and its title and text
        // are joined so both are compared in one assert.
        Notification failed = shadowOf((NotificationManager) DownloadJobsTest.app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(80101);
        assertEquals("Download Failed|The Lantern Keeper", failed.extras.getCharSequence(Notification.EXTRA_TITLE) + "|" + failed.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    @Test
    public void aFailedFetchStopsTheDownloadAndRemovesItsFile() throws Exception {
        DownloadJobsTest.startSignedIn(true);
        EventBus.getDefault().register(this);
        Boxset boxset = DownloadJobsTest.db().getBoxset(101);
        // Marked downloading first so the test can see the failure clear the flag.
        boxset.setDownloading(true);
        BigFinish.getDownloadLibrarian().downloadContent(boxset, System.getProperty("content.host") + "/apiv3/files/download/7101/other.zip", "other.zip");

        // The librarian fetches in the background, so the test waits for the error event before
        // checking the reset boxset and the removed partial file.
        AppTest.waitFor(() -> !errors.isEmpty());
        assertFalse(boxset.isDownloading());
        assertEquals(DownloadableContent.Type.CLOUD, boxset.getType());
        assertFalse(new File(DownloadJobsTest.app().getFilesDir(), "Download/boxset=101/other.zip").exists());
    }
}
