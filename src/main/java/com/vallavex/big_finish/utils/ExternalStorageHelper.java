/*
 * Reconciles the database's device and cloud lists with files on storage. checkForMissingFiles
 * moves device items whose first file is gone to the cloud list. For an old external storage root,
 * analyzeStorage first deletes subfolders that also exist under the default storage directory. It
 * then reads the remaining folders, each named by a numeric ID, as downloads: matching cloud
 * records are moved to the device list and their downloads stopped.
 */
package com.vallavex.big_finish.utils;

import android.content.Context;
import android.util.Log;

import com.vallavex.big_finish.BigFinish;
import com.vallavex.big_finish.database.DBHandler;
import com.vallavex.big_finish.database.events.BonusWasUnmountedEvent;
import com.vallavex.big_finish.database.events.BoxsetWasUnmountedEvent;
import com.vallavex.big_finish.model.Bonus;
import com.vallavex.big_finish.model.BonusContent;
import com.vallavex.big_finish.model.Boxset;
import com.vallavex.big_finish.model.DownloadableContent;
import com.vallavex.big_finish.model.Vortex;

import java.io.File;
import java.io.FileFilter;

import org.greenrobot.eventbus.EventBus;

public class ExternalStorageHelper {

    /**
     * Duplicates are removed before the scan, so a deleted folder is never counted as a download.
     */
    public static void analyzeStorage(Context context, File oldExternalStorage) {
        removeDuplicatedStorage(context, oldExternalStorage);
        scanForDownloads(context, oldExternalStorage);
    }

    public static void checkForMissingFiles(Context context) {
        DBHandler dbHandler = DBHandler.getInstance(context);
        checkForMissingTrackFiles(dbHandler);
        checkForMissingBonusFiles(dbHandler);
        checkForMissingVortexFiles(dbHandler);

    }

    /**
     * Only the first track's file is checked, as the sign that the whole boxset is still on the
     * device.
     */
    private static void checkForMissingTrackFiles(DBHandler dbHandler) {
        for (Boxset boxset : dbHandler.getBoxsets(DownloadableContent.Type.DEVICE)) {
            if (boxset.getTracks().size() == 0) {
                continue;
            }

            String filePath = boxset.getTracks().get(0).getFileUri().getPath();
            if (filePath == null) {
                continue;
            }

            File file = new File(filePath);

            if (!file.exists()) {
                CrashlyticsAdapter.log(Log.DEBUG, "BIGFINISH_TAG", "Could not find track at " + file.getAbsolutePath());
                // The record goes back to the cloud list and an event is posted so that listeners
                // can react; a missing Vortex file below posts no such event.
                dbHandler.moveBoxsetToCloudList(boxset, true);
                EventBus.getDefault().post(new BoxsetWasUnmountedEvent(boxset));
            }
        }
    }

    private static void checkForMissingBonusFiles(DBHandler dbHandler) {
        for (Bonus bonus : dbHandler.getBonuses()) {
            // Cloud bonuses and bonuses with no content entries are skipped.
            if (bonus.getType() == DownloadableContent.Type.CLOUD || bonus.getContent().size() == 0) {
                continue;
            }

            BonusContent content = bonus.getContent().get(0);
            String filePath = content.getFileUri().getPath();
            if (filePath == null) {
                continue;
            }
            File file = new File(filePath);
            if (!file.exists()) {
                dbHandler.moveBonusToCloudList(bonus, true);
                EventBus.getDefault().post(new BonusWasUnmountedEvent(bonus));
            }
        }

    }

    private static void checkForMissingVortexFiles(DBHandler dbHandler) {
        for (Vortex vortex : dbHandler.getVortexIssues()) {
            // An empty path means the Vortex issue has no file recorded, so there is nothing to
            // check.
            if (vortex.getType() == DownloadableContent.Type.CLOUD || vortex.getPath().equals("")) {
                 continue;
            }
            File file = new File(vortex.getPath());

            if (!file.exists()) {
                dbHandler.moveVortexToCloudList(vortex, true);
            }
        }
    }

    /**
     * Deletes each subfolder other than Bonus and Vortex when a folder of the same name exists in
     * default storage. For example "1234" in both places makes the old "1234" tree be removed.
     */
    private static void removeDuplicatedStorage(final Context context, final File oldExternalStorage) {
        final File bonusContentDir = new File(oldExternalStorage, "Bonus");
        final File vortexDirectory = new File(oldExternalStorage, "Vortex");

        File[] existingDirs = oldExternalStorage.listFiles();
        // listFiles returns null when the root is missing or unreadable, and the method then does
        // nothing.
        if (existingDirs == null) {
            return;
        }

        for (File file : existingDirs) {
            if (file.isDirectory() && !file.equals(bonusContentDir) && !file.equals(vortexDirectory)) {
                if (inInternalStorage(context, file.getName())) {
                    FileHelper.deleteRecursive(file);
                }
            }
        }
    }

    private static void scanForDownloads(final Context context, final File oldExternalStorage) {
        final File bonusContentDir = new File(oldExternalStorage, "Bonus");
        final File vortexDirectory = new File(oldExternalStorage, "Vortex");

        // Either array is null when its folder is missing; the scanForBonuses and scanForVortexes
        // checks then return early.
        File[] existingDirBonus = bonusContentDir.listFiles();
        File[] existingDirVortex = vortexDirectory.listFiles();

        // Drops the Bonus and Vortex entries by path prefix, leaving the top-level entries that
        // may be boxset folders.
        File[] files = oldExternalStorage.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                return !pathname.getAbsolutePath().startsWith(bonusContentDir.getAbsolutePath())
                        && !pathname.getAbsolutePath().startsWith(vortexDirectory.getAbsolutePath());
            }
        });

        scanForBoxsets(context, files);
        scanForBonuses(context, existingDirBonus);
        scanForVortexes(context, existingDirVortex);
    }

    private static void scanForBoxsets(Context context, File[] boxsets) {
        if (boxsets == null) {
            return;
        }

        for (File file : boxsets) {
            if (file.isDirectory()) {
                // We found a folder.
                int downloadId;

                try {
                    // Folder names that are not integers throw NumberFormatException and are
                    // logged and skipped.
                    downloadId = Integer.parseInt(file.getName());
                    Boxset boxset = DBHandler.getInstance(context).getBoxset(downloadId);

                    if (boxset != null) {
                        // A boxset with no tracks in the database has its folder deleted.
                        if (boxset.getTracks().size() == 0) {
                            FileHelper.deleteRecursive(file);
                        } else {
                            // Files found for a cloud boxset mean it is already on the device, so
                            // it is moved over and any pending download stopped.
                            if (boxset.getType() == DownloadableContent.Type.CLOUD) {
                                // Move from cloud to device
                                DBHandler.getInstance(context).moveBoxsetToDeviceList(boxset, true, context);
                                BigFinish.getDownloadLibrarian().stopDownload(boxset);
                            }
                        }
                    }
                } catch (NumberFormatException ex) {
                    CrashlyticsAdapter.log("Boxset directory is not a boxset id.");
                    CrashlyticsAdapter.logException(ex);
                }
            }
        }
    }

    private static void scanForBonuses(Context context, File[] bonuses) {
        if (bonuses == null) {
            return;
        }

        for (File file : bonuses) {
            if (file.isDirectory()) {
                // We found a folder.
                int downloadId;

                try {
                    downloadId = Integer.parseInt(file.getName());
                    Bonus bonus = DBHandler.getInstance(context).getBonus(downloadId);

                    if (bonus != null) {
                        // Bonuses already on the device are left as they are; only cloud records
                        // get promoted.
                        if (bonus.getType() == DownloadableContent.Type.CLOUD) {
                            // Move from cloud to device
                            DBHandler.getInstance(context).moveBonusToDeviceList(bonus, true);
                            BigFinish.getDownloadLibrarian().stopDownload(bonus);
                        }
                    }
                } catch (NumberFormatException ex) {
                    CrashlyticsAdapter.log("Bonus directory is not a bonus id.");
                    CrashlyticsAdapter.logException(ex);
                }
            }
        }
    }

    private static void scanForVortexes(Context context, File[] vortexes) {
        if (vortexes == null) {
            return;
        }

        for (File file : vortexes) {
            if (file.isDirectory()) {
                // We found a folder.
                int downloadId;

                try {
                    downloadId = Integer.parseInt(file.getName());
                    Vortex vortex = DBHandler.getInstance(context).getVortexIssue(downloadId);

                    if (vortex != null) {
                        // As for bonuses, only a cloud issue is moved to the device list and its
                        // download stopped.
                        if (vortex.getType() == DownloadableContent.Type.CLOUD) {
                            // Move from cloud to device
                            DBHandler.getInstance(context).moveVortexToDeviceList(vortex, true);
                            BigFinish.getDownloadLibrarian().stopDownload(vortex);
                        }
                    }
                } catch (NumberFormatException ex) {
                    CrashlyticsAdapter.log("Vortex directory is not a vortex id.");
                    CrashlyticsAdapter.logException(ex);
                }
            }
        }
    }

    /**
     * True when an entry with the same name exists directly under the default storage directory.
     */
    private static boolean inInternalStorage(Context context, String dirName) {
        File internalStorage = FileHelper.getDefaultStorageDirectory(context);
        File internalDir = new File(internalStorage, dirName);

        return internalDir.exists();
    }
}
