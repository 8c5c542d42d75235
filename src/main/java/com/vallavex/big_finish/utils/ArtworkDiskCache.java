package com.vallavex.big_finish.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import com.vallavex.big_finish.BigFinish;
import com.vallavex.big_finish.model.Boxset;
import com.vallavex.big_finish.model.PlayableContent;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Collection;

import wseemann.media.FFmpegMediaMetadataRetriever;

/**
 * Utility class for caching downloaded artwork files to save on bandwidth.
 */
public class ArtworkDiskCache {

    //-----------------------------------------------------

    // Cache related operations

    //-----------------------------------------------------

    /**
     * Retrieve an input stream to file system cached image.
     *
     * @param cacheId      The id of the cached image.
     * @param highQuality  True if cached image is high quality.
     * @return A file input stream to the cache image file or null if the file does not exist.
     */
    static InputStream getArtworkStream(String cacheId, boolean highQuality) {
        // A missing file makes this return null, so callers must handle a null stream.
        File file = getArtFile(cacheId, highQuality);
        try {
            return new FileInputStream(file);
        }
        catch (FileNotFoundException ex) {
            return null;
        }
    }

    /**
     * Retrieve a cached Bitmap, preferring the high quality entry.
     *
     * @return The best cached bitmap, if available, or null.
     */
    public static Bitmap getBestArtworkBitmap(String cacheId) {
        // Falls back to the low quality file without checking it exists, so decodeFile may return
        // null when neither entry is cached.
        if (isCached(cacheId, true)) {
            return BitmapFactory.decodeFile(getArtFile(cacheId, true).getPath());
        }
        else {
            return BitmapFactory.decodeFile(getArtFile(cacheId, false).getPath());
        }
    }

    /**
     * Retrieve a cached Uri, if available.
     *
     * @param cacheId The id of the entry to find.
     */
    public static Uri getBestArtworkUri(String cacheId) {
        // The high quality entry wins when both exist, and null comes back when neither does.
        if (isCached(cacheId, true)) {
            return Uri.fromFile(getArtFile(cacheId, true));
        }
        else if (isCached(cacheId, false)) {
            return Uri.fromFile(getArtFile(cacheId, false));
        }
        return null;
    }

    /**
     * Clear the entire cache.
     */
    public static void clearCache() {
        FileHelper.deleteRecursive(getCacheDir());
    }

    /**
     * Save the given input stream to the cache.
     * @param cacheId The id of the entry to upsert.
     * @param highQuality True if entry represents a high quality image.
     * @param stream The input stream contents which should be cached for the given cacheId.
     * @throws IOException If unable to cache.
     */
    static void saveToCache(String cacheId, boolean highQuality, InputStream stream) throws IOException {
        // Existing entries are never overwritten, so changed artwork needs its cache file deleted
        // first.
        if (isCached(cacheId, highQuality)) {
            return; // put part is a no-op if artwork is already cached
        }

        OutputStream out = null;
        try {
            // The output file is created before copying starts, so a failed copy deletes the
            // partial file below, or it would later count as cached.
            out = new FileOutputStream(getArtFile(cacheId, highQuality));
            //copy
            byte[] buffer = new byte[4096];
            int length;
            while ((length = stream.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
        }
        catch (Exception ex) {
            CrashlyticsAdapter.logException(ex);
            getArtFile(cacheId, highQuality).delete();
            // The exception is logged and then rethrown so callers still see the failure.
            throw ex;
        }
        finally {
            if (out != null) {
                try {
                    // Close failures are only logged, so they never replace an exception thrown
                    // from the copy.
                    out.flush();
                    out.close();
                }
                catch (Exception ex) {
                    CrashlyticsAdapter.log("Failed to close artwork cache output stream.");
                    CrashlyticsAdapter.logException(ex);
                }
            }
        }
    }

    /**
     * Determine if an entry is cached.
     * @param cacheId The id of the entry to find.
     * @return If the queried entry is cached.
     */
    private static boolean isCached(String cacheId, boolean highQuality) {
        return getArtFile(cacheId, highQuality).exists();
    }

    /**
     * Retrieve the File instance for an entry identified by a cacheId.
     * @param cacheId The id of the entry to find.
     * @return The file where the cache entry is saved.
     */
    private static File getArtFile(String cacheId, boolean highQuality) {
        // High and low quality entries share one id, and the high quality name gets an "_hq"
        // suffix, e.g. "abc" becomes "abc_hq".
        String fileName = highQuality ? cacheId + "_hq" : cacheId;
        return new File(getCacheDir(), fileName);
    }

    /**
     * Retrieve the File instance for the root cache directory.
     *
     * @return The cache directory, or null if it could not be created.
     */
    private static File getCacheDir() {
        // This is rebuilt on every call, so the directory is created lazily the first time it is
        // needed.
        File root = new File(FileHelper.getDefaultStorageDirectory(BigFinish.getInstance()), "art_cache");
        boolean status;

        if (!root.exists()) {
            status = root.mkdir();
            if (!status) {
                Log.e("BIGFINISH_TAG", "Failed to create cache dir");
                // A null root makes the File built by getArtFile relative to the working directory
                // rather than the cache.
                root = null;
            }
        }

        return root;
    }

    /**
     * Delete the files associated with the artwork for a PlayableContent instance.
     *
     * @param playableContent The PlayableContent instance whose cache files should
     *                        be deleted.
     */
    public static void deletePlayableArtworkCacheFiles(PlayableContent playableContent) {
        File highQualityFile = getArtFile(playableContent.getArtworkCacheId(), true);
        File file = getArtFile(playableContent.getArtworkCacheId(), false);
        // Both quality variants are removed whether or not each one exists.
        FileHelper.deleteRecursive(highQualityFile);
        FileHelper.deleteRecursive(file);
    }

    /**
     * Delete the files associated with the artwork for a Boxset instance.
     *
     * @param boxset The boxset whose cache files should be deleted.
     */
    public static void deleteBoxsetArtworkCacheFiles(Boxset boxset) {
        File highQualityFile = getArtFile(boxset.getArtworkCacheId(), true);
        File file = getArtFile(boxset.getArtworkCacheId(), false);
        FileHelper.deleteRecursive(highQualityFile);
        FileHelper.deleteRecursive(file);
    }

    /**
     * Cache the PlayableContent artwork for a set of  PlayableContent models which might
     * have missing artwork.
     *
     * @param contentList The models whose audio files contain artwork.
     */
    public static void cacheMissingAudioArtwork(Collection<PlayableContent> contentList) {
        byte[] jpegBytes = null;
        ByteArrayInputStream bis = null;

        FFmpegMediaMetadataRetriever mmr = new FFmpegMediaMetadataRetriever();

        try {
            for (PlayableContent content : contentList) {
                // The file URI string is used directly as a filesystem path.
                File file = new File(content.getFileUri().toString());
                if (!file.exists()) {
                    Exception e = new FileNotFoundException("Cannot cache artwork because the file does not exist. " + content.getMediaId());
                    // A missing file is logged and skipped, so later items in the collection are
                    // still cached.
                    CrashlyticsAdapter.logException(e);
                    continue;
                }
                // Only the high quality entry is checked and written, because embedded artwork is
                // saved as high quality.
                if (!isCached(content.getArtworkCacheId(), true)) {
                    mmr.setDataSource(content.getFileUri().toString());
                    jpegBytes = mmr.getEmbeddedPicture();

                    if (jpegBytes != null) {
                        bis = new ByteArrayInputStream(jpegBytes);
                        // Content with no embedded picture is skipped without any log.
                        saveToCache(content.getArtworkCacheId(), true, bis);
                    }
                }
            }
        }
        catch (Exception e) {
            CrashlyticsAdapter.logException(e);
        }
        finally {
            // The single retriever is reused for every item and released once here, even after an
            // error.
            mmr.release();
            // Only the last stream is closed here, since each ByteArrayInputStream holds no
            // external resource.
            if (bis != null) {
                try {
                    bis.close();
                }
                catch (Exception ex) {
                    CrashlyticsAdapter.log("Failed to close artwork stream.");
                    CrashlyticsAdapter.logException(ex);
                }
            }
        }
    }

    /**
     * Cache the artwork for a new set of Boxset models.
     *
     * @param boxsetList The list of boxsets whose artwork should be cached.
     */
    public static void cacheMissingBoxsetArtwork(Collection<Boxset> boxsetList) {
        for (Boxset boxset : boxsetList) {
            // A boxset whose high quality file exists is skipped, with no network request.
            if (!isCached(boxset.getArtworkCacheId(), true)) {

                InputStream is = null;
                try {
                    //set up our url
                    URL url = new URL(System.getProperty("content.host", "https://www.releases.example") + "/img/release/" + boxset.getArtworkUrlLarge());
                    is = url.openStream();
                    if (is != null) {
                        saveToCache(boxset.getArtworkCacheId(), true, is);
                    }
                }
                catch (IOException ioe) {
                    // Failures are logged per boxset so the remaining boxsets still get a try.
                    Log.e("BIGFINISH_TAG", "Failed to cache missing artwork for " + boxset.getMediaId());
                }
                finally {
                    if (is != null) {
                        try {
                            is.close();
                        }
                        catch (Exception e) {
                            CrashlyticsAdapter.log("Failed to close artwork cache input stream");
                            CrashlyticsAdapter.logException(e);
                        }
                    }
                }
            }
        }
    }
}
