// Stand-in for the maker's Glide extras (com.tortavio.bumptech.glide.target), written from the
// callers in ImageManager.
package com.tortavio.bumptech.glide.target;

import android.graphics.drawable.Drawable;

/**
 * Receives a load made through ImageManager: the resource when ready, and the load's lifecycle
 * (started, failed, cleared, and the page's start/stop/destroy). Only the resource is required.
 */
public abstract class ImageTarget<Z> {

    public abstract void onResourceReady(Z resource);

    public void onLoadStarted(Drawable placeholder) {
    }

    public void onLoadFailed(Drawable errorDrawable) {
    }

    public void onLoadCleared(Drawable placeholder) {
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }
}
