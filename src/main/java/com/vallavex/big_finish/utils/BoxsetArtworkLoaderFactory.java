/*
 * Factory that Glide calls to create the Boxset artwork loader. The loader keeps no state, so a
 * new one per build is enough and teardown releases nothing.
 */
package com.vallavex.big_finish.utils;

import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.vallavex.big_finish.model.Boxset;

import java.io.InputStream;

public class BoxsetArtworkLoaderFactory implements ModelLoaderFactory<Boxset, InputStream> {

    @Override
    public ModelLoader<Boxset, InputStream> build(MultiModelLoaderFactory multiFactory) {
        return new BoxsetArtworkLoader();
    }

    @Override
    public void teardown() {
        // Don't need teardown
    }
}
