package com.vallavex.big_finish.utils;

import android.content.Context;
import android.os.Environment;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Storage roots, file type checks by extension, and plain file operations.
 */
public class FileHelper {

    private static final List<String> AUDIO_EXTENSIONS = Arrays.asList("mp3", "m4a", "m4b", "aac", "ogg", "wav", "flac");
    private static final List<String> IMAGE_EXTENSIONS = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp");

    /**
     * App directories on removable volumes; the primary volume (index 0) is never included.
     */
    public static List<File> getSDCardDirs(Context context) {
        List<File> dirs = new ArrayList<>();
        File[] all = ContextCompat.getExternalFilesDirs(context, null);
        for (int i = 1; i < all.length; i++) {
            if (all[i] != null && Environment.isExternalStorageRemovable(all[i])) {
                dirs.add(all[i]);
            }
        }
        return dirs;
    }

    /**
     * The app's internal files directory.
     */
    public static File getDefaultStorageDirectory(Context context) {
        return context.getFilesDir();
    }

    /**
     * The storage path chosen in the preferences, or the default directory when none is set or it
     * cannot be used.
     */
    public static File getPreferredStorageDirectory(Context context) {
        String path = new PreferenceHelper(context).getStoragePath(null);
        if (path != null) {
            File dir = new File(path);
            if (dir.isDirectory() || dir.mkdirs()) {
                return dir;
            }
        }
        return getDefaultStorageDirectory(context);
    }

    /**
     * Deletes a file or a directory with everything in it; null or missing files are ignored.
     */
    public static void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory == null || !fileOrDirectory.exists()) {
            return;
        }
        File[] children = fileOrDirectory.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        fileOrDirectory.delete();
    }

    public static boolean isAudioFile(String path) {
        return AUDIO_EXTENSIONS.contains(getExtension(path));
    }

    public static boolean isPDFFile(String path) {
        return "pdf".equals(getExtension(path));
    }

    public static boolean isImageFile(String path) {
        return IMAGE_EXTENSIONS.contains(getExtension(path));
    }

    /**
     * Bonus downloads may hold audio, PDF or image files.
     */
    public static boolean isBonusFile(String path) {
        return isAudioFile(path) || isPDFFile(path) || isImageFile(path);
    }

    /**
     * Boxset downloads keep only their audio tracks.
     */
    public static boolean isBoxsetFile(String path) {
        return isAudioFile(path);
    }

    /**
     * Renames when possible, otherwise copies and deletes the source (e.g. across volumes).
     */
    public static boolean moveFile(File source, File destination) {
        if (source.renameTo(destination)) {
            return true;
        }
        try {
            copyFile(source, destination);
        } catch (IOException e) {
            CrashlyticsAdapter.logException(e);
            destination.delete();
            return false;
        }
        source.delete();
        return true;
    }

    public static void copyFile(File source, File destination) throws IOException {
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(destination)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
    }

    /**
     * For example 1536000 bytes gives "1.5 MB".
     */
    public static String readableDownloadSize(int bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        String[] units = {"KB", "MB", "GB"};
        double size = bytes / 1024.0;
        int unit = 0;
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f %s", size, units[unit]);
    }

    private static String getExtension(String path) {
        if (path == null || path.lastIndexOf('.') < 0) {
            return "";
        }
        return path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.US);
    }
}
