/*
 * Builds a debug log and offers to send it through any app that accepts a shared file.
 * emailDebugInfo first removes the previous log file in the cache directory. It then logs the
 * storage directory tree to logcat under BIGFINISH_TAG and dumps logcat, keeping only the lines
 * with that tag, so the tree ends up in the file. Finally it shares the file through a
 * FileProvider URI in an ACTION_SEND chooser. The file name comes from the sanitized app label.
 */
package com.vallavex.big_finish.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DebugHelper {

    private static String getLogCat() {
        StringBuilder log = new StringBuilder();
        try {
            // "-d" makes logcat dump its buffer and exit, so the read loop below reaches end of
            // stream instead of blocking.
            Process process = Runtime.getRuntime().exec("logcat -d");
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line = "";
            while ((line = bufferedReader.readLine()) != null) {
                // Only lines carrying the app tag are kept, so entries from other components are
                // left out.
                if (!line.contains("BIGFINISH_TAG")) continue;
                log.append(line + "\n");
            }
            bufferedReader.close();
            process.destroy();
        } catch (IOException e) {
            // On failure the lines collected so far, possibly none, are still returned.
            Log.e("BIGFINISH_TAG", "Unable to get logcat.");
        }
        return log.toString();
    }

    public static void emailDebugInfo(Context ctx) {
        // Deleting first makes each export hold only this run's output, because appendLog adds to
        // the end of the file. The boolean result is ignored.
        deleteLog(ctx);

        // The tree has to be logged before getLogCat runs, or the dump would not contain it.
        generateFileHierarchy(ctx);
        appendLog(ctx, getLogCat());
        ctx.startActivity(Intent.createChooser(getEmailIntent(ctx), "Send log file..."));
    }

    private static void generateFileHierarchy(Context ctx) {
        File preferredRoot = FileHelper.getPreferredStorageDirectory(ctx);
        logDir(preferredRoot, 0);
    }

    /**
     * Walks the directory recursively and writes one line per entry, indented with one tab per
     * level below the root.
     */
    private static void logDir(File dir, int indentDepth) {
        StringBuilder indentBuilder = new StringBuilder();
        for (int i = 0; i < indentDepth; i++)
            indentBuilder.append("\t");

        Log.d("BIGFINISH_TAG", indentBuilder.toString() + "Directory: " + dir.getName());

        // listFiles returns null when the path is not a readable directory, which ends this
        // branch.
        File[] children = dir.listFiles();
        if (children == null)
            return;

        for (File child : children) {
            if (child.isDirectory())
                logDir(child, indentDepth + 1);
            else
                logFile(child, indentBuilder.toString());
        }
    }

    private static void logFile(File file, String indent) {
        Log.d("BIGFINISH_TAG", indent + "\t> FileName:" + file.getName() + " @ " + file.getAbsolutePath());
    }

    private static Intent getEmailIntent(Context ctx) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        String appName = getAppName(ctx);

        sendIntent.setType("text/plain");

        sendIntent.putExtra(Intent.EXTRA_SUBJECT, appName + " log file export " + calToDateTimeHiresStr(Calendar.getInstance()));

        File cachePath = ctx.getCacheDir();
        File file = new File(cachePath, getAppNameFileName(ctx));
        Log.d("RemoteLogger", "file:" + file.getAbsolutePath());
        Log.d("RemoteLogger", "exists?"+(file.exists()?"true":"false"));
        Log.d("RemoteLogger", "canRead?"+(file.canRead() ? "true" : "false"));
        // When the log file can't be read, the intent carries only a text note and no attachment.
        if (file.canRead()) {
            // The authority string has to match a FileProvider declared in the manifest, otherwise
            // getUriForFile throws.
            Uri uri = FileProvider.getUriForFile(ctx, "com.vallavex.big_finish.provider", file);
            sendIntent.putExtra(Intent.EXTRA_TEXT, "Attached is " + appName + " log file!");
            sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
        } else {
            sendIntent.putExtra(Intent.EXTRA_TEXT, "Nothing logged.  No file to send.");
        }

        return sendIntent;
    }

    private static boolean deleteLog(Context ctx) {
        File cachePath = ctx.getCacheDir();
        String fileName = getAppNameFileName(ctx);
        File file = new File(cachePath, fileName);
        if (file.isFile()) {
            return file.delete();
        } else
            return true;
    }

    private static String getAppNameFileName(Context ctx) {
        String appName = getAppName(ctx);
        // Every character outside letters, digits, dot and hyphen becomes an underscore, so a
        // label of "Big Finish" gives "Big_Finish.txt".
        appName = appName.replaceAll("[^a-zA-Z0-9.-]", "_");
        appName = appName + ".txt";
        return appName;
    }

    private static String getAppName(Context ctx) {
        PackageManager pm = ctx.getPackageManager();
        ApplicationInfo ai;

        try {
            // If the package lookup fails, the label falls back to "Unknown".
            ai = pm.getApplicationInfo(ctx.getApplicationInfo().packageName, 0);
        } catch (final PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            ai = null;
        }
        final String appName = (String) (ai != null ? pm.getApplicationLabel(ai) : "Unknown");
        return appName;
    }

    private static String calToDateTimeHiresStr(Calendar cal) {
        String format = calToStr(cal, "yyyy-MM-dd HH:mm:ss.SSS");
        return format;
    }

    private static String calToStr(Calendar mCal, String format) {
        String ret="";
        // Locale.US keeps the digits and separators of the subject timestamp the same on every
        // device locale.
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
        ret=sdf.format(mCal.getTime());
        return ret;
    }

    /**
     * Appends the text and a line break to the cache log file, creating the file first if it
     * doesn't exist. I/O errors are only printed.
     */
    private static void appendLog(Context ctx, String text) {
        File cachePath = ctx.getCacheDir();

        String fileName = getAppNameFileName(ctx);

        File logFile = new File(cachePath, fileName);
        if (!logFile.exists()) {
            try {
                logFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            // true sets the append-to-file flag
            BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true));
            buf.append(text);
            buf.newLine();
            buf.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
