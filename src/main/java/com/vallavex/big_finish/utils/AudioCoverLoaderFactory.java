/*
 * Factory that Glide calls to obtain the PlayableContent loader. Each build returns a fresh
 * loader, which holds no state, so teardown has nothing to release.
 */
package com.vallavex.big_finish.utils;

import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.vallavex.big_finish.model.PlayableContent;

import java.io.InputStream;

public class AudioCoverLoaderFactory implements ModelLoaderFactory<PlayableContent, InputStream> {

    @Override
    public ModelLoader<PlayableContent, InputStream> build(MultiModelLoaderFactory multiFactory) {
        return new AudioCoverLoader();
    }

    @Override
    public void teardown() {
        // Don't need teardown
    }
}
