// Stand-in for the maker's Glide extras (com.tortavio.bumptech.glide.target), written from the
// callers in ImageManager.
package com.tortavio.bumptech.glide.target;

import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * Loads a drawable into an image view: shows the placeholder while loading, the image when ready
 * (then calls {@link #onResourceReady(Drawable)}), and hands a failure to
 * {@link #onLoadFailed(Drawable)}. Its request is kept apart from plain {@code into(imageView)}
 * loads of the same view, so a failure handler may start such a load on the view.
 */
public abstract class DrawableTarget extends CustomViewTarget<ImageView, Drawable> {

    public DrawableTarget(ImageView view) {
        super(view);
    }

    @Override
    protected void onResourceLoading(@Nullable Drawable placeholder) {
        view.setImageDrawable(placeholder);
    }

    @Override
    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
        view.setImageDrawable(resource);
        onResourceReady(resource);
    }

    @Override
    protected void onResourceCleared(@Nullable Drawable placeholder) {
        view.setImageDrawable(placeholder);
    }

    /** Called after the loaded drawable is shown. */
    public abstract void onResourceReady(Drawable drawable);
}
