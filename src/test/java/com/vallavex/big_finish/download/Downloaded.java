/*
 * Test helper that takes one release all the way to stored device content. It signs alice in and
 * refreshes the releases repository until the boxset is in the database. It then asks the content
 * service for the download URL, copies the zip from the content host into files/Download, and runs
 * DownloadIntentService's onHandleWork on that file. The result is checked before it is returned,
 * so callers either get a processed boxset or an exception.
 */
package com.vallavex.big_finish.download;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import com.vallavex.big_finish.AppTest;
import com.vallavex.big_finish.BigFinish;
import com.vallavex.big_finish.database.DBHandler;
import com.vallavex.big_finish.model.Boxset;
import com.vallavex.big_finish.model.DownloadableContent;
import com.vallavex.big_finish.rest.ApiClient;
import com.vallavex.big_finish.utils.PreferenceHelper;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import org.robolectric.Robolectric;

/** Signs alice in, syncs her releases and hands a release's zip from the stand-in server to DownloadIntentService. */
public final class Downloaded {
    private Downloaded() {
    }

    public static Boxset release(Context context, int id) throws Exception {
        AppTest.signIn("alice@example.com", "lantern42");
        String token = PreferenceHelper.get(context).getToken();
        // Both callbacks are empty; the refresh is observed only by polling the database below.
        BigFinish.getReleasesRepo().refreshData(true, false).subscribe(b -> { }, e -> { });
        DBHandler db = DBHandler.getInstance(context);
        AppTest.waitFor(() -> db.getBoxset(id) != null);
        Boxset boxset = db.getBoxset(id);
        String url = ApiClient.getInstance().getContentService().getDownloadProperties(boxset.getDownloadId(), token)
                .execute().body().getDownloadURL();
        File zip = new File(context.getFilesDir(), "Download/" + id + ".zip");
        zip.getParentFile().mkdirs();
        // The token goes both to the download-properties call and, as a query parameter, to the
        // file request itself.
        try (InputStream in = new URL(System.getProperty("content.host") + url + "?token=" + token).openStream()) {
            Files.copy(in, zip.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // The download id extra is the boxset's media id, and the file path points at the zip just
        // copied.
        Intent work = new Intent().putExtra(DownloadIntentService.EXTRA_DOWNLOAD_ID, boxset.getMediaId())
                .putExtra(DownloadIntentService.EXTRA_FILE_PATH, zip.getPath());
        Robolectric.buildService(DownloadIntentService.class).create().get().onHandleWork(work);
        // Idling the main looper runs anything the service posted there before the boxset is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        // Fails fast when processing left the boxset off the device or without tracks.
        if (boxset.getType() != DownloadableContent.Type.DEVICE || boxset.getTracks().isEmpty()) {
            throw new IllegalStateException("release " + id + " was not processed");
        }
        return boxset;
    }
}
