/*
 * Base Glide fetcher for boxset artwork held on the content server. loadData downloads the image
 * at the URL a subclass supplies, stores it in the artwork disk cache under the boxset's media id
 * with the subclass's quality flag, and passes the callback a stream over the cached file. cleanup
 * closes that stream once Glide is done with it.
 */
package com.vallavex.big_finish.utils;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;
import com.vallavex.big_finish.model.Boxset;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public abstract class BigFinishArtworkFetcher implements DataFetcher<InputStream> {

    private final String artworkUrl;
    private final Boxset model;
    private final boolean isHighQuality;
    private InputStream cacheStream;

    BigFinishArtworkFetcher(Boxset model, String artworkUrl, boolean isHighQuality) {
        this.artworkUrl = artworkUrl;
        this.model = model;
        this.isHighQuality = isHighQuality;
    }

    @Override
    public void loadData(Priority priority, DataCallback<? super InputStream> callback) {
        InputStream is = null;
        try {
            URL url = new URL(artworkUrl);
            is = url.openStream();
            if (is != null) {
                // The network stream is copied to disk first, so the callback reads a local file.
                // An entry that already exists is kept, and the download is not written.
                ArtworkDiskCache.saveToCache(model.getMediaId(), isHighQuality, is);
                callback.onDataReady(cacheStream = ArtworkDiskCache.getArtworkStream(model.getMediaId(), isHighQuality));
            }
            else {
                callback.onLoadFailed(new Exception("Failed to load artwork"));
            }
        } catch (IOException ioException) {
            // A malformed URL or a failed download arrives here as an IOException.
            callback.onLoadFailed(ioException);
        } finally {
            if (is != null) try { is.close(); } catch (IOException ignored) { }
        }
    }

    @Override
    public void cleanup() {
        // Closes the cache file stream handed to the callback.
        if (cacheStream != null) try { cacheStream.close(); } catch (IOException ignored) { }
    }

    @Override
    public void cancel() {
        // Cancellable network call can't currently be canceled.
        // No-op.
    }

    @Override
    public Class<InputStream> getDataClass() {
        return InputStream.class;
    }

    @Override
    public DataSource getDataSource() {
        return DataSource.REMOTE;
    }
}
