/*
 * Registers the app's loaders with Glide, so that loads of a PlayableContent take the
 * embedded-cover path and loads of a Boxset take the server artwork path, and both yield input
 * streams.
 */
package com.vallavex.big_finish.utils;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.module.AppGlideModule;
import com.vallavex.big_finish.model.Boxset;
import com.vallavex.big_finish.model.PlayableContent;

import java.io.InputStream;

@com.bumptech.glide.annotation.GlideModule
public class BigFinishGlideModule extends AppGlideModule {

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        registry.append(PlayableContent.class, InputStream.class, new AudioCoverLoaderFactory());
        registry.append(Boxset.class, InputStream.class, new BoxsetArtworkLoaderFactory());
    }
}
