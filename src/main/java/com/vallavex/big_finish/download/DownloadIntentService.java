/*
 * Background job that finishes a completed download. It reads the download id and file path from
 * the intent, looks up the content item and sends it to a type-specific processor. Boxset and
 * bonus downloads are either unzipped, keeping only accepted entries that resolve inside the
 * target folder, or moved as a single file. They are then sorted by path, stored in the database
 * and announced by notification, the librarian is told, and the download is deleted. Vortex
 * downloads must be a single PDF and are moved. Each failure reports through the librarian's
 * failDownload and returns early.
 */
package com.vallavex.big_finish.download;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.vallavex.big_finish.BigFinish;
import com.vallavex.big_finish.database.DBHandler;
import com.vallavex.big_finish.database.events.BoxsetsDidChange;
import com.vallavex.big_finish.model.Bonus;
import com.vallavex.big_finish.model.Boxset;
import com.vallavex.big_finish.model.DownloadableContent;
import com.vallavex.big_finish.model.Vortex;
import com.vallavex.big_finish.utils.CrashlyticsAdapter;
import com.vallavex.big_finish.utils.FileHelper;
import com.vallavex.big_finish.utils.MediaIDHelper;
import com.vallavex.big_finish.vortex.events.VortexDownloadComplete;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

import org.greenrobot.eventbus.EventBus;

public class DownloadIntentService extends JobIntentService {

    /**
     * JobIntentService ties queued work to this id, so every enqueue for this class must use the
     * same value.
     */
    private static final int JOB_ID = 1002;
    /**
     * Both extras are required; if either is missing, onHandleWork does nothing but stop.
     */
    public static final String EXTRA_DOWNLOAD_ID = "DOWNLOAD_ID";
    public static final String EXTRA_FILE_PATH = "FILE_PATH";

    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, DownloadIntentService.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        String downloadId = intent.getStringExtra(EXTRA_DOWNLOAD_ID);
        String filePath = intent.getStringExtra(EXTRA_FILE_PATH);

        if (downloadId != null && filePath != null) {
            DBHandler dbHandler = DBHandler.getInstance(this);
            File file = new File(filePath);

            DownloadableContent content = MediaIDHelper.getDownloadableContent(this, downloadId);
            // An unknown id (null content) or DEVICE-type content is skipped without processing or
            // posting any event.
            if (content == null || content.getType() == DownloadableContent.Type.DEVICE) {
                stopSelf();
                return;
            }

            // The events below are posted once the processor returns, whether it succeeded or
            // failed, because the processors report failure only to the librarian.
            if (content instanceof Boxset) {
                Boxset boxset = (Boxset) content;
                processDownloadedBoxset(dbHandler, file, boxset);
                //notify boxsetlist of new download
                EventBus.getDefault().post(new BoxsetsDidChange());
            } else if (content instanceof Bonus) {
                Bonus bonus = (Bonus) content;
                processDownloadedBonus(dbHandler, file, bonus);
                //notify boxsetlist of new download
                EventBus.getDefault().post(new BoxsetsDidChange());
            } else if (content instanceof Vortex) {
                Vortex vortex = (Vortex) content;
                processDownloadedVortex(dbHandler, file, vortex);
                //notify listeners of new vortex download
                EventBus.getDefault().post(new VortexDownloadComplete(vortex));
            }
        }

        stopSelf();
    }

    /**
     * Processes a boxset into <preferred storage>/<persistentId>, for example <storage>/42 for id
     * 42. It either extracts accepted entries from a zip or moves a single audio file, then
     * records the resulting files as the boxset's tracks.
     */
    private void processDownloadedBoxset(DBHandler dbHandler, File file, Boxset boxset) {
        File sdcard = FileHelper.getPreferredStorageDirectory(this);
        File targetDirectory = new File(sdcard, String.valueOf(boxset.getPersistentId()));
        CrashlyticsAdapter.log(100, "BIGFINISH_TAG", "destination = " + targetDirectory.getAbsolutePath());
        // mkdirs is tried only when the folder is missing. If it fails, the download is failed and
        // the downloaded file is left where it is.
        if (!targetDirectory.exists() && !targetDirectory.mkdirs()) {
            BigFinish.getDownloadLibrarian().failDownload(boxset, file, "Could not create directory");
            return;
        }
        CrashlyticsAdapter.log(100, "BIGFINISH_TAG", "created directory");
        // For a download named "Boxset.ZIP", baseFilename is "Boxset.ZIP". The lower-casing below
        // lets it match ".zip", so it is unzipped.
        String baseFilename = file.getName().substring(file.getName().lastIndexOf("/") + 1);
        ArrayList<File> outputFiles = new ArrayList<>();
        if (baseFilename.toLowerCase().endsWith(".zip")) {
            CrashlyticsAdapter.log(100, "BIGFINISH_TAG", "unzipBoxset to " + targetDirectory);
            try {
                outputFiles = unzipBoxset(file, targetDirectory);
            } catch (ZipException e) {
                e.printStackTrace();
                //if zip failed to extract clean up extraction (if possible)
                FileHelper.deleteRecursive(targetDirectory);
                CrashlyticsAdapter.logException(e);
                BigFinish.getDownloadLibrarian().failDownload(boxset, file, "Failed to unzipBoxset: " + e.getMessage());
                return;
            }
        } else {
            CrashlyticsAdapter.log(100, "BIGFINISH_TAG", "download is not zip file");
            // A non-zip download is accepted only if its name passes FileHelper.isAudioFile.
            if (!FileHelper.isAudioFile(file.getName())) {
                BigFinish.getDownloadLibrarian().failDownload(boxset, file, "No Audio Files Present");
                return;
            }
            File outputFile = new File(targetDirectory, baseFilename);
            if (!FileHelper.moveFile(file, outputFile)) {
                BigFinish.getDownloadLibrarian().failDownload(boxset, file, "Could not move file(s) to destination");
                return;
            }
            CrashlyticsAdapter.log(100, "BIGFINISH_TAG", "download is uncompressed audio file");
            outputFiles.add(outputFile);
        }

        // The list is empty when the zip held no accepted entries or when all of them were skipped
        // by the inside-directory check. In that case the target folder is removed and the
        // download fails.
        if (outputFiles != null && outputFiles.size() > 0) {
            //now sort the list of files to ensure tracks are in order
            Collections.sort(outputFiles, (lhs, rhs) -> lhs.getAbsolutePath().compareTo(rhs.getAbsolutePath()));
            // The database, the notification and the librarian are all updated before the download
            // is deleted, so a failure before this point leaves the original file in place.
            dbHandler.setTracks(outputFiles, boxset, this);
            DownloadNotificationManager downloadNotificationManager = new DownloadNotificationManager(this);
            downloadNotificationManager.postDownloadProcessedNotification(boxset, this);
            BigFinish.getDownloadLibrarian().notifyProcessingComplete(boxset);
            //finally, everything was successful, delete the download
            FileHelper.deleteRecursive(file);
            // Firebase stats
            Bundle bundle = new Bundle();
            bundle.putInt(FirebaseAnalytics.Param.ITEM_ID, boxset.getPersistentId());
            bundle.putString(FirebaseAnalytics.Param.CONTENT, boxset.getTitle());
            FirebaseAnalytics.getInstance(this).logEvent("download_completed", bundle);
        } else {
            CrashlyticsAdapter.log(100, "BIGFINISH_TAG", "Could not find audio files");
            FileHelper.deleteRecursive(targetDirectory);
            BigFinish.getDownloadLibrarian().failDownload(boxset, file, "Track Analysis failure");
        }
    }

    /**
     * Same flow as processDownloadedBoxset, but the folder is nested under the bonus's parent
     * folder name, entries are filtered by isBonusFile, the database call is setBonusContent, and
     * a separate analytics event is logged.
     */
    private void processDownloadedBonus(DBHandler dbHandler, File file, Bonus bonus) {
        // With a parent folder name "x" and persistentId 7, files go under <preferred
        // storage>/x/7.
        String path = bonus.getParentDirName() + "/" + bonus.getPersistentId();
        File sdcard = FileHelper.getPreferredStorageDirectory(this);
        File targetDirectory = new File(sdcard, path);
        if (!targetDirectory.exists() && !targetDirectory.mkdirs()) {
            BigFinish.getDownloadLibrarian().failDownload(bonus, file, "Could not create directory");
            return;
        }
        CrashlyticsAdapter.log(100, "BIGFINISH_TAG", "created directory");

        String baseFilename = file.getName().substring(file.getName().lastIndexOf("/") + 1);
        ArrayList<File> outputFiles = new ArrayList<>();
        if (baseFilename.toLowerCase().endsWith(".zip")) {
            CrashlyticsAdapter.log(100, "BIGFINISH_TAG", "unzipBoxset to " + targetDirectory);
            try {
                outputFiles = unzipBonus(file, targetDirectory);
            } catch (ZipException e) {
                e.printStackTrace();
                //if zip failed to extract clean up extraction (if possible)
                FileHelper.deleteRecursive(targetDirectory);
                CrashlyticsAdapter.logException(e);
                BigFinish.getDownloadLibrarian().failDownload(bonus, file, "Failed to unzipBoxset: " + e.getMessage());
                return;
            }
        } else {
            CrashlyticsAdapter.log(100, "BIGFINISH_TAG", "download is not zip file");
            // A non-zip bonus must pass isBonusFile, not the audio check the boxset path uses.
            if (!FileHelper.isBonusFile(file.getName())) {
                BigFinish.getDownloadLibrarian().failDownload(bonus, file, "Not a valid file type");
                return;
            }
            File outputFile = new File(targetDirectory, baseFilename);
            if (!FileHelper.moveFile(file, outputFile)) {
                BigFinish.getDownloadLibrarian().failDownload(bonus, file, "Could not move file(s) to destination");
                return;
            }
            CrashlyticsAdapter.log(100, "BIGFINISH_TAG", "download is uncompressed audio file");
            outputFiles.add(outputFile);
        }

        if (outputFiles != null && outputFiles.size() > 0) {
            //now sort the list of files to ensure tracks are in order
            Collections.sort(outputFiles, (lhs, rhs) -> lhs.getAbsolutePath().compareTo(rhs.getAbsolutePath()));
            dbHandler.setBonusContent(outputFiles, bonus, this);
            DownloadNotificationManager downloadNotificationManager = new DownloadNotificationManager(this);
            downloadNotificationManager.postDownloadProcessedNotification(bonus, this);
            BigFinish.getDownloadLibrarian().notifyProcessingComplete(bonus);
            //finally, everything was successful, delete the download
            FileHelper.deleteRecursive(file);
            // Firebase stats
            Bundle bundle = new Bundle();
            bundle.putInt(FirebaseAnalytics.Param.ITEM_ID, bonus.getPersistentId());
            bundle.putString(FirebaseAnalytics.Param.CONTENT, bonus.getTitle());
            FirebaseAnalytics.getInstance(this).logEvent("download_bonus_completed", bundle);
        } else {
            CrashlyticsAdapter.log(100, "BIGFINISH_TAG", "Could not find bonus content files");
            FileHelper.deleteRecursive(targetDirectory);
            BigFinish.getDownloadLibrarian().failDownload(bonus, file, "Track Analysis failure");
        }
    }

    /**
     * Vortex items are a single PDF with no zip handling or sorting. The target folder is
     * <preferred storage>/<parent folder name>/<persistentId>, and the moved file is recorded with
     * setVortexFile.
     */
    private void processDownloadedVortex(DBHandler dbHandler, File file, Vortex vortex) {
        String path = vortex.getParentDirName() + "/" + vortex.getPersistentId();
        File sdcard = FileHelper.getPreferredStorageDirectory(this);
        File targetDirectory = new File(sdcard, path);
        if (!targetDirectory.exists() && !targetDirectory.mkdirs()) {
            BigFinish.getDownloadLibrarian().failDownload(vortex, file, "Could not create directory");
            return;
        }

        // The type check uses only the file name, through FileHelper.isPDFFile, and runs after the
        // target folder has been created.
        if (!FileHelper.isPDFFile(file.getName())) {
            BigFinish.getDownloadLibrarian().failDownload(vortex, file, "Not a valid file type");
            return;
        }

        String baseFilename = file.getName().substring(file.getName().lastIndexOf("/") + 1);

        File outputFile = new File(targetDirectory, baseFilename);
        if (!FileHelper.moveFile(file, outputFile)) {
            BigFinish.getDownloadLibrarian().failDownload(vortex, file, "Could not move file to destination");
            return;
        }

        dbHandler.setVortexFile(outputFile, vortex);
        DownloadNotificationManager downloadNotificationManager = new DownloadNotificationManager(this);
        downloadNotificationManager.postDownloadProcessedNotification(vortex, this);
        BigFinish.getDownloadLibrarian().notifyProcessingComplete(vortex);
        // Firebase stats
        Bundle bundle = new Bundle();
        bundle.putInt(FirebaseAnalytics.Param.ITEM_ID, vortex.getPersistentId());
        bundle.putString(FirebaseAnalytics.Param.CONTENT, vortex.getTitle());
        FirebaseAnalytics.getInstance(this).logEvent("download_vortex_completed", bundle);
    }

    /**
     * Walks the zip headers in archive order and extracts each entry that passes isBoxsetFile and
     * resolves inside targetDirectory. Returned paths are targetDirectory joined with the entry
     * name, including any subfolders. A ZipException stops the walk and reaches the caller, which
     * then cleans up.
     */
    private ArrayList<File> unzipBoxset(File zipFile, File targetDirectory) throws ZipException {
        ArrayList<File> allFiles = new ArrayList<>();
        ZipFile zip = new ZipFile(zipFile);
        // zip4j returns a raw List, so each element is cast to FileHeader.
        List fileHeaders = zip.getFileHeaders();
        for (int i = 0; i < fileHeaders.size(); i++) {
            FileHeader fileHeader = (FileHeader) fileHeaders.get(i);
            if (FileHelper.isBoxsetFile(fileHeader.getFileName())) {
                // An entry named "../x.mp3" resolves outside the target folder and is skipped
                // instead of being extracted.
                if (!isInsideDirectory(targetDirectory, new File(targetDirectory, fileHeader.getFileName()))) {
                    CrashlyticsAdapter.log(Log.DEBUG, "BIGFINISH_TAG", "skipping " + fileHeader.getFileName());
                    continue;
                }
                CrashlyticsAdapter.log(Log.DEBUG, "BIGFINISH_TAG", "extracting " + fileHeader.getFileName());
                zip.extractFile(fileHeader, targetDirectory.getAbsolutePath());
                allFiles.add(new File(targetDirectory, fileHeader.getFileName()));
            }
        }
        return allFiles;
    }

    /**
     * Identical to unzipBoxset except that entries are filtered by isBonusFile.
     */
    private ArrayList<File> unzipBonus(File zipFile, File targetDirectory) throws ZipException {
        ArrayList<File> allFiles = new ArrayList<>();
        ZipFile zip = new ZipFile(zipFile);
        List fileHeaders = zip.getFileHeaders();
        for (int i = 0; i < fileHeaders.size(); i++) {
            FileHeader fileHeader = (FileHeader) fileHeaders.get(i);
            if (FileHelper.isBonusFile(fileHeader.getFileName())) {
                if (!isInsideDirectory(targetDirectory, new File(targetDirectory, fileHeader.getFileName()))) {
                    CrashlyticsAdapter.log(Log.DEBUG, "BIGFINISH_TAG", "skipping " + fileHeader.getFileName());
                    continue;
                }
                CrashlyticsAdapter.log(Log.DEBUG, "BIGFINISH_TAG", "extracting " + fileHeader.getFileName());
                zip.extractFile(fileHeader, targetDirectory.getAbsolutePath());
                allFiles.add(new File(targetDirectory, fileHeader.getFileName()));
            }
        }
        return allFiles;
    }

    /**
     * Canonical paths resolve ".." and symbolic links before the prefix test. IOException is
     * rethrown as ZipException so that the callers' single catch also handles it, cleans up the
     * folder and fails the download.
     */
    private static boolean isInsideDirectory(File directory, File file) throws ZipException {
        try {
            String base = directory.getCanonicalPath();
            String target = file.getCanonicalPath();
            // The separator is appended so that a sibling shares no prefix: with base "/s/42", the
            // target "/s/42extra/a.mp3" fails "/s/42/", while "/s/42/a.mp3" passes.
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            throw new ZipException(e.getMessage());
        }
    }

}
