/*
 * Reacts to storage being mounted or unmounted, off the main thread. Work arrives through
 * enqueueWork. onHandleWork reads the intent's action and URI path and drops any work where one of
 * these is null. A mounted path triggers a rescan of each known SD card directory beneath it. Any
 * other action checks for missing files and clears the saved storage path if that path is on the
 * removed storage.
 */
package com.vallavex.big_finish.database;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.core.app.JobIntentService;

import com.vallavex.big_finish.utils.ExternalStorageHelper;
import com.vallavex.big_finish.utils.FileHelper;
import com.vallavex.big_finish.utils.PreferenceHelper;

import java.io.File;
import java.util.List;

public class MediaMountIntentService extends JobIntentService
{
    /**
     * Every call to enqueueWork passes this one job ID for this service.
     */
    private static final int JOB_ID = 1001;
    public static void enqueueWork(Context context, Intent work)
    {
        enqueueWork(context, MediaMountIntentService.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(Intent intent)
    {
        String action = intent.getAction();
        if (action == null)
        {
            stopSelf();
            return;
        }
        Uri uri = intent.getData();
        if (uri == null)
        {
            stopSelf();
            return;
        }

        String path = uri.getPath();
        if (path == null)
        {
            stopSelf();
            return;
        }
        // Only ACTION_MEDIA_MOUNTED, compared ignoring case, counts as a mount; any other non-null
        // action, whatever it is, takes the unmount branch.
        if (action.equalsIgnoreCase(Intent.ACTION_MEDIA_MOUNTED))
            onMediaMounted(new File(path));

        else
            onMediaUnmounted(new File(path));
        stopSelf();
    }

    private void onMediaMounted(File path)
    {
        // A mount path that does not exist on disk is ignored, and no directory is rescanned.
        if (!path.exists())
        {
            return;
        }
        List<File> sdCardPaths = FileHelper.getSDCardDirs(this);
        for (File file : sdCardPaths)
        {
           // A known SD card directory is rescanned only when it lies under the mounted path,
           // compared by whole path segments.
           if ((file.getAbsolutePath() + File.separator).startsWith(path.getAbsolutePath() + File.separator))
           {
               ExternalStorageHelper.analyzeStorage(this, file);
           }
        }
    }

    private void onMediaUnmounted(File path)
    {
        // This check runs on every unmount before the saved path is looked at, even when the saved
        // path is on other storage.
        ExternalStorageHelper.checkForMissingFiles(this);

        Log.d("BIGFINISH_TAG", "Detected storage unmounted");
        PreferenceHelper preferenceHelper = new PreferenceHelper(this);
        String storagePath = preferenceHelper.getStoragePath("");
        if (storagePath != null)
        {
            // The saved storage path is cleared only when it lies under the unmounted path; a
            // path on other storage is kept.
            if ((storagePath + File.separator).startsWith(path.getAbsolutePath() + File.separator))
            {
                preferenceHelper.setStoragePath(null);
            }
        }
    }
}
