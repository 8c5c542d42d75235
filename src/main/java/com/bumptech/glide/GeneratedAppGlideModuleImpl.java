/*
 * Options and component registration go straight to one BigFinishGlideModule made in the
 * constructor, so that module's own settings apply unchanged. The class adds only an empty
 * exclusion set and a factory for the request managers.
 */
package com.bumptech.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.manager.RequestManagerRetriever;
import com.vallavex.big_finish.utils.BigFinishGlideModule;
import com.vallavex.big_finish.utils.GlideRequests;

import java.util.Collections;
import java.util.Set;

/**
 * Glide looks this class up by name at start-up; it hands Glide the app's BigFinishGlideModule
 * and makes every request manager a GlideRequests.
 */
public final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
  private final BigFinishGlideModule appGlideModule;

  public GeneratedAppGlideModuleImpl(Context context) {
    appGlideModule = new BigFinishGlideModule();
  }

  @Override
  public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
    appGlideModule.applyOptions(context, builder);
  }

  @Override
  public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
    appGlideModule.registerComponents(context, glide, registry);
  }

  @Override
  public boolean isManifestParsingEnabled() {
    return appGlideModule.isManifestParsingEnabled();
  }

  @NonNull
  @Override
  Set<Class<?>> getExcludedModuleClasses() {
    // An empty set means no other module is excluded.
    return Collections.emptySet();
  }

  @Override
  RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
    // Each request manager Glide builds comes from the GlideRequests constructor, so that
    // constructor must take the same arguments as the factory's build method.
    return GlideRequests::new;
  }
}
