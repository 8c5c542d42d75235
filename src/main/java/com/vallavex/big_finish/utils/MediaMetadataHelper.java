/*
 * Reads title, artist and duration from an audio file through MediaMetadataRetriever and turns
 * failures into fallback values instead of exceptions. Callers first pass the retriever and file
 * to prepare and should parse only if it returned true. Each parse method goes through
 * safeExtract. When the value is missing or extraction throws, it logs the failure and returns a
 * default.
 */
package com.vallavex.big_finish.utils;

import android.media.MediaMetadataRetriever;

import java.io.File;

public class MediaMetadataHelper {

    // Returns false on error
    public static boolean prepare(MediaMetadataRetriever mediaMetadata, File audioFile) {
        // A null file returns false without touching the retriever.
        if (audioFile != null) {
            try {
                mediaMetadata.setDataSource(audioFile.getAbsolutePath());
            } catch (RuntimeException e) {
                return false;
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Both a thrown RuntimeException and a missing key come back as null, so callers handle one
     * case.
     */
    private static String safeExtract(MediaMetadataRetriever mediaMetadata, int keyCode) {
        try {
            return mediaMetadata.extractMetadata(keyCode);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static String parseTitle(MediaMetadataRetriever mediaMetadata) {
        String title = safeExtract(mediaMetadata, MediaMetadataRetriever.METADATA_KEY_TITLE);
        if (title != null) {
            return title;
        } else {
            CrashlyticsAdapter.log(100, "BIGFINISH_TAG", "MediaMetadataHelper failed to extract title metadata");
            return "Unknown Title";
        }
    }

    public static String parseArtist(MediaMetadataRetriever mediaMetadata) {
        String artist = safeExtract(mediaMetadata, MediaMetadataRetriever.METADATA_KEY_ARTIST);
        if (artist != null) {
            return artist;
        } else {
            CrashlyticsAdapter.log(100, "BIGFINISH_TAG", "MediaMetadataHelper failed to extract artist metadata");
            return "Unknown Artist";
        }
    }

    public static long parseDuration(MediaMetadataRetriever mediaMetadata) {
        String durationString = safeExtract(mediaMetadata, MediaMetadataRetriever.METADATA_KEY_DURATION);
        if (durationString != null) {
            // The retriever reports duration as a string of milliseconds.
            return Long.valueOf(durationString);
        } else {
            CrashlyticsAdapter.log(100, "BIGFINISH_TAG", "MediaMetadataHelper failed to extract duration metadata");
            return 1;
        }
    }

}
