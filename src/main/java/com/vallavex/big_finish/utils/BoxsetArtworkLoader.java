/*
 * Glide loader that chooses which boxset image to download from the requested target size.
 */
package com.vallavex.big_finish.utils;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.signature.ObjectKey;
import com.vallavex.big_finish.model.Boxset;

import java.io.InputStream;

public class BoxsetArtworkLoader implements ModelLoader<Boxset, InputStream> {

    @Override
    public LoadData<InputStream> buildLoadData(Boxset model, int width, int height, Options options) {
        // A target of at most 127 px in both dimensions gets the medium image, so 100x100 is
        // medium, while 128x100 or anything larger gets the large one.
        BigFinishArtworkFetcher fetcher = (width <= 127 && height <= 127) ? new BigFinishMediumArtworkFetcher(model) : new BigFinishLargeArtworkFetcher(model);
        // The key names the fetcher, so medium and large loads keep separate Glide cache entries.
        return new LoadData<>(new ObjectKey(model.getMediaId() + fetcher.getClass().getSimpleName()), fetcher);
    }

    @Override
    public boolean handles(Boxset model) {
        return true;
    }

}
