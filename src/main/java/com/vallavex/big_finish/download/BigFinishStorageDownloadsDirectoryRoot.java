/*
 * Tells the download manager where downloads are stored: the Downloads-named subfolder of the
 * app's preferred storage directory. The path is worked out again on each call to path() and is
 * not cached.
 */
package com.vallavex.big_finish.download;

import android.content.Context;
import android.os.Environment;

import com.vallavex.big_finish.utils.FileHelper;
import com.novoda.downloadmanager.StorageRoot;

import java.io.File;

public class BigFinishStorageDownloadsDirectoryRoot implements StorageRoot {
    private final Context context;

    BigFinishStorageDownloadsDirectoryRoot(Context context) {
        this.context = context;
    }

    @Override
    public String path() {
        File sdcard = FileHelper.getPreferredStorageDirectory(context);
        File target = new File(sdcard, Environment.DIRECTORY_DOWNLOADS);
        return target.getAbsolutePath();
    }
}
