/*
 * Wraps a Novoda download manager, built with a main-looper Handler, a log handle, a notification
 * customizer and a connection type taken from preferences. It mirrors each batch status into the
 * matching DownloadableContent as a downloading flag and a progress value on a 0–10000 scale, and
 * posts EventBus events for the UI. Finished files go to DownloadIntentService with their path and
 * file id. Errors stop the download, post an error event and delete the file. On construction,
 * known batches are replayed through the same callback, and the downloads directories are cleared
 * only when no batch remains.
 */
package com.vallavex.big_finish.download;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.vallavex.big_finish.R;
import com.vallavex.big_finish.download.events.DownloadErrorEvent;
import com.vallavex.big_finish.download.events.DownloadStoppedEvent;
import com.vallavex.big_finish.model.DownloadableContent;
import com.vallavex.big_finish.rest.events.DownloadProgressEvent;
import com.vallavex.big_finish.utils.CrashlyticsAdapter;
import com.vallavex.big_finish.utils.FileHelper;
import com.vallavex.big_finish.utils.MediaIDHelper;
import com.vallavex.big_finish.utils.PreferenceHelper;
import com.novoda.downloadmanager.AllBatchStatusesCallback;
import com.novoda.downloadmanager.Batch;
import com.novoda.downloadmanager.ConnectionType;
import com.novoda.downloadmanager.DownloadBatchId;
import com.novoda.downloadmanager.DownloadBatchIdCreator;
import com.novoda.downloadmanager.DownloadBatchStatus;
import com.novoda.downloadmanager.DownloadBatchStatusCallback;
import com.novoda.downloadmanager.DownloadFileId;
import com.novoda.downloadmanager.DownloadFileIdCreator;
import com.novoda.downloadmanager.DownloadFileStatus;
import com.novoda.downloadmanager.DownloadManager;
import com.novoda.downloadmanager.DownloadManagerBuilder;
import com.novoda.downloadmanager.StorageRoot;

import java.io.File;
import java.util.Collection;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class DownloadLibrarian {
    private Context context;
    private DownloadManager mDownloadManager;
    private StorageRoot mPrimaryStorageWithDownloadsSubpackage;

    public DownloadLibrarian(Context context) {
        this.context = context;
        // New batches in downloadContent are stored under this root.
        mPrimaryStorageWithDownloadsSubpackage = new BigFinishStorageDownloadsDirectoryRoot(this.context);
        mDownloadManager = DownloadManagerBuilder.newInstance(
                this.context,
                new Handler(Looper.getMainLooper()),
                R.mipmap.ic_launcher)
                .withLogHandle(new DownloadLogHandle())
                .withAllowedConnectionType(getPreferredConnectionType())
                .withNotification(new BigFinishNotificationCustomizer(this.context))
                .build();
        // Registered before the replay below, so replayed and live statuses take the same path
        // through batchCallback.
        mDownloadManager.addDownloadBatchCallback(batchCallback);
        // Replays every known batch status so content objects regain their flag and progress when
        // a new librarian is created.
        mDownloadManager.getAllDownloadBatchStatuses(new AllBatchStatusesCallback() {
            @Override
            public void onReceived(List<DownloadBatchStatus> statuses) {
                for (DownloadBatchStatus status : statuses) {
                    batchCallback.onUpdate(status);
                }

            }
        });
        // Runs only after the statuses arrive. Files are removed only when the manager reports
        // zero batches, so pending downloads keep their files.
        safeDeleteDownloadDirectory();
    }

    private void safeDeleteDownloadDirectory() {
        mDownloadManager.getAllDownloadBatchStatuses(statuses -> {
            if (statuses.size() == 0) {
                deleteDownloadDirectory();
            }
        });
    }

    /**
     * Clears both the internal files-dir Downloads folder and the one under preferred storage. The
     * case-insensitive path check skips a second delete when both resolve to the same directory.
     */
    private void deleteDownloadDirectory() {
        File internalDownloadsDir = new File(this.context.getFilesDir(), Environment.DIRECTORY_DOWNLOADS);
        File preferredDownloadsDir = new File(FileHelper.getPreferredStorageDirectory(this.context), Environment.DIRECTORY_DOWNLOADS);
        FileHelper.deleteRecursive(internalDownloadsDir);
        if (!preferredDownloadsDir.getAbsolutePath().equalsIgnoreCase(internalDownloadsDir.getAbsolutePath())) {
            FileHelper.deleteRecursive(preferredDownloadsDir);
        }
    }

    /**
     * Cellular allowed gives ALL, otherwise UNMETERED.
     */
    private ConnectionType getPreferredConnectionType() {
        return(
                ((PreferenceHelper.get(this.context).getAllowCellularDownloads()) ?
                    ConnectionType.ALL :
                    ConnectionType.UNMETERED));
    }

    /**
     * Central status handler for both replayed and live batch updates.
     */
    private final DownloadBatchStatusCallback batchCallback = status -> {
        DownloadableContent downloadableContent = MediaIDHelper.getDownloadableContent(context, status.getDownloadBatchId());
        // A batch with no matching content is removed from the manager and gets no further
        // handling.
        if (downloadableContent == null) {
            mDownloadManager.delete(status.getDownloadBatchId());
            return;
        }
        if (status.status() == null) {
            return;
        }
        // Looked up by the content's own batch and file ids, not the status's ids.
        DownloadFileStatus fileStatus = getDownloadFileStatus(downloadableContent);
        switch (status.status()) {
            case ERROR:
                // The local path is passed only when a file status exists, otherwise null.
                failDownload(downloadableContent,
                        (fileStatus != null) ? new File(fileStatus.localFilePath().path()) : null,
                        status.downloadError().message());
                break;
            case DOWNLOADED:
                // Without a file status there is no path to hand on, so the content is left as it
                // was.
                if (fileStatus == null) {
                    CrashlyticsAdapter.log(Log.ERROR, "BIGFINISH_TAG", "Download manager reports completion, but file status is missing!");
                    return;
                }
                CrashlyticsAdapter.log(Log.DEBUG, "BIGFINISH_TAG", "downloaded file + " + fileStatus.localFilePath().path());
                downloadableContent.setDownloading(false);
                // 10000 means complete on the 0–10000 scale.
                downloadableContent.setDownloadProgress(10000);
                EventBus.getDefault().post(new DownloadProgressEvent(downloadableContent));
                // The service gets the local path and raw file id for processing.
                Intent intent = new Intent(context, DownloadIntentService.class);
                intent.putExtra(DownloadIntentService.EXTRA_FILE_PATH, fileStatus.localFilePath().path());
                intent.putExtra(DownloadIntentService.EXTRA_DOWNLOAD_ID, fileStatus.downloadFileId().rawId());
                DownloadIntentService.enqueueWork(context, intent);
                break;
            case DOWNLOADING:
            case PAUSED:
            case WAITING_FOR_NETWORK:
            case QUEUED:
                // Paused, waiting and queued batches all count as downloading for the UI.
                downloadableContent.setDownloading(true);
                if (status.bytesTotalSize() > 0) {
                    // Example: 2,500,000 of 10,000,000 bytes gives 10000 × 2,500,000 / 10,000,000
                    // = 2500, which is 25%.
                    downloadableContent.setDownloadProgress((int)(10000 * status.bytesDownloaded() / status.bytesTotalSize()));
                } else {
                    // An unknown or zero total size shows 0 and avoids dividing by zero.
                    downloadableContent.setDownloadProgress(0);
                }
                EventBus.getDefault().post(new DownloadProgressEvent(downloadableContent));
                break;
        }
    };

    private DownloadFileStatus getDownloadFileStatus(DownloadableContent downloadableContent) {
        return mDownloadManager.getDownloadFileStatusWithMatching(downloadableContent.getDownloadBatchId(), downloadableContent.getDownloadFileId());
    }

    /**
     * Both ids derive from the media id, the batch id in sanitized form. Status lookups elsewhere
     * use the content's getDownloadBatchId and getDownloadFileId, so those must produce the same
     * ids.
     */
    public void downloadContent(DownloadableContent downloadableContent, String path, String extension) {
        DownloadBatchId downloadBatchId = DownloadBatchIdCreator.createSanitizedFrom(downloadableContent.getMediaId());

        DownloadFileId downloadFileId = DownloadFileIdCreator.createFrom(downloadableContent.getMediaId());
        Batch batch = Batch.with(mPrimaryStorageWithDownloadsSubpackage, downloadBatchId, downloadableContent.getTitle())
                .downloadFrom(path)
                .withIdentifier(downloadFileId)
                .saveTo(null, extension)
                .apply()
                .build();

        mDownloadManager.download(batch);
    }

    /**
     * Removes the batch, resets the content and posts a stopped event at once. The local file is
     * looked up and deleted on a separate thread, so that file work stays off the caller.
     */
    public void stopDownload(DownloadableContent downloadableContent) {
        mDownloadManager.delete(downloadableContent.getDownloadBatchId());
        downloadableContent.setDownloading(false);
        downloadableContent.setDownloadProgress(0);
        EventBus.getDefault().post(new DownloadStoppedEvent(downloadableContent));

        Thread thread = new Thread(() -> {
            DownloadFileStatus fileStatus = getDownloadFileStatus(downloadableContent);

            // An unknown local path means nothing was written, so there is nothing to delete.
            if (fileStatus != null && !fileStatus.localFilePath().isUnknown()) {
                FileHelper.deleteRecursive(new File(fileStatus.localFilePath().path()));
            }
        });
        thread.start();
    }

    /**
     * Stops first so the UI resets before the error event, then deletes the given path, which can
     * be null when no file status was found.
     */
    void failDownload(DownloadableContent downloadableContent, File filePath, String error) {
        stopDownload(downloadableContent);
        EventBus.getDefault().post(new DownloadErrorEvent(error, downloadableContent));
        FileHelper.deleteRecursive(filePath);
    }

    /**
     * Resets the content and drops its batch from the manager without touching any file.
     */
    void notifyProcessingComplete(DownloadableContent downloadableContent) {
        downloadableContent.setDownloadProgress(0);
        downloadableContent.setDownloading(false);
        mDownloadManager.delete(downloadableContent.getDownloadBatchId());
    }

    /**
     * Uses the synchronous status query, deletes every batch and resets each matching content,
     * then clears both downloads directories without checking whether any batches remain.
     */
    public void stopAllDownloads() {
        Collection<DownloadBatchStatus> downloadBatchStatuses = mDownloadManager.getAllDownloadBatchStatuses();
        for (DownloadBatchStatus status : downloadBatchStatuses) {
            mDownloadManager.delete(status.getDownloadBatchId());
            DownloadableContent downloadableContent = MediaIDHelper.getDownloadableContent(context, status.getDownloadBatchId());
            if (downloadableContent != null)
                stopDownload(downloadableContent);
        }
        deleteDownloadDirectory();
    }

    /**
     * Saves the preference, then passes the new type to the running manager so it applies without
     * rebuilding.
     */
    public void setAllowCellularDownloads(boolean allow) {
        PreferenceHelper.get(this.context).setAllowCellularDownloads(allow);
        ConnectionType connectionType = getPreferredConnectionType();
        mDownloadManager.updateAllowedConnectionType(connectionType);
    }

    /**
     * Unlike the callback, WAITING_FOR_NETWORK does not count here, and neither do ERROR or
     * DOWNLOADED.
     */
    public boolean isDownloading() {
        Collection<DownloadBatchStatus> downloadBatchStatuses = mDownloadManager.getAllDownloadBatchStatuses();
        for (DownloadBatchStatus status : downloadBatchStatuses) {
            if (status.status() == DownloadBatchStatus.Status.DOWNLOADING ||
                status.status() == DownloadBatchStatus.Status.PAUSED ||
                status.status() == DownloadBatchStatus.Status.QUEUED) {
                return true;
            }
        }
        return false;
    }

}
