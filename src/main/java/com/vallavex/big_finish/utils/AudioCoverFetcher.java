/*
 * Supplies Glide with the cover picture embedded in a local audio file. loadData extracts the
 * picture, writes it to the artwork disk cache as the high-quality entry and hands the callback a
 * stream over that cache file. cleanup later closes that stream. The retriever and the cache
 * stream live in fields, so one instance serves one load.
 */
package com.vallavex.big_finish.utils;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;
import com.vallavex.big_finish.model.PlayableContent;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import wseemann.media.FFmpegMediaMetadataRetriever;

class AudioCoverFetcher implements DataFetcher<InputStream> {

    private final PlayableContent model;
    private FFmpegMediaMetadataRetriever mmr;
    private InputStream cacheStream;

    AudioCoverFetcher(PlayableContent model) {
        this.model = model;
    }

    @Override
    public void loadData(Priority priority, DataCallback<? super InputStream> callback) {
        try {
            mmr = new FFmpegMediaMetadataRetriever();
            mmr.setDataSource(model.getFileUri().toString());

            byte[] jpegBytes = mmr.getEmbeddedPicture();

            // A null picture means the audio file has no embedded artwork, and it is reported as a
            // load failure rather than as an empty stream.
            if (jpegBytes != null) {
                try {
                    ByteArrayInputStream bis = new ByteArrayInputStream(jpegBytes);
                    // If the entry already exists, saveToCache leaves it untouched, so the
                    // callback then receives the picture cached earlier.
                    ArtworkDiskCache.saveToCache(model.getArtworkCacheId(), true, bis);
                    bis.close();
                    callback.onDataReady(cacheStream = ArtworkDiskCache.getArtworkStream(model.getArtworkCacheId(), true));
                }
                catch (IOException e) {
                    callback.onLoadFailed(e);
                }
            }
            else {
                callback.onLoadFailed(new Exception("Failed to load artwork"));
            }
        }
        finally {
            mmr.release();
        }
    }

    @Override
    public void cleanup() {
        // Closes the cache file stream handed to the callback.
        if (cacheStream != null) try { cacheStream.close(); } catch (IOException ignored) { }
    }

    @Override
    public void cancel() {
        // No-op.
    }

    @Override
    public Class<InputStream> getDataClass() {
        return InputStream.class;
    }

    @Override
    public DataSource getDataSource() {
        return DataSource.LOCAL;
    }
}
