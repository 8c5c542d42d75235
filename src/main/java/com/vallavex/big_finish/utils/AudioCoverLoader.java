/*
 * Glide model loader that turns any PlayableContent into a load of its embedded cover. It is keyed
 * by the artwork cache id, so Glide's own caches keep one entry per id.
 */
package com.vallavex.big_finish.utils;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.signature.ObjectKey;
import com.vallavex.big_finish.model.PlayableContent;

import java.io.InputStream;

class AudioCoverLoader implements ModelLoader<PlayableContent, InputStream> {

    @Override
    public LoadData<InputStream> buildLoadData(PlayableContent model, int width, int height, Options options) {
        return new LoadData<>(new ObjectKey(model.getArtworkCacheId()), new AudioCoverFetcher(model));
    }

    @Override
    public boolean handles(PlayableContent model) {
        return true;
    }

}
