package com.tortavio.bumptech.glide;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * The app's Glide module. Glide's annotation processor reads it and generates the fluent API the
 * image loaders use ({@code GlideApp}, {@code GlideRequests}, {@code GlideRequest},
 * {@code GlideOptions}) in this package.
 */
@GlideModule
public final class EasyLiveGlideModule extends AppGlideModule {

    /**
     * No Glide modules are declared in the manifest, so Glide need not scan it.
     */
    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }
}
