/*
 * Shows a single PhotoInfo image in an ImageView built in code and centered without upscaling. The
 * PhotoInfo comes from the fragment arguments. The view gets the photo URL as its transition name,
 * which lets a shared-element transition match it. The image request is cleared when the view is
 * destroyed, and getImageView exposes the view to callers.
 */
package com.obtara.easylive.pages.personal.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obtara.easylive.base.BaseFragment;
import com.obtara.easylive.model.user.PhotoInfo;
import com.obtara.easylive.net.manager.ImageManager;

public class SingleImageFragment extends BaseFragment {
    private ImageView imageView;
    PhotoInfo photoInfo;

    public static SingleImageFragment newInstance(PhotoInfo photoInfo) {
        Bundle args = new Bundle();
        args.putSerializable("PhotoInfo", photoInfo);
        SingleImageFragment fragment = new SingleImageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The container must be non-null because its context is used to build the view.
        imageView = new ImageView(container.getContext());
        rootView = imageView;
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        photoInfo = (PhotoInfo) getArguments().getSerializable("PhotoInfo");
        if (photoInfo!=null) {
            ImageManager.loadImage(getActivity(), imageView, photoInfo.url);
            // Using the URL as transition name lets a shared-element transition pair this view by
            // that string.
            ViewCompat.setTransitionName(imageView,photoInfo.url);
        }
        return rootView;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Saved under "photoInfo", which is a different key from the "PhotoInfo" argument key;
        // onViewStateRestored reads this one.
        outState.putSerializable("photoInfo",photoInfo);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            photoInfo = (PhotoInfo) savedInstanceState.getSerializable("photoInfo");
        }
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void initData(@Nullable Bundle savedInstanceState) {

    }

    @Override
    public void onDestroyView() {

        // Clears the image request attached to the root view before the view is torn down.
        ImageManager.clearImage(rootView);
        super.onDestroyView();
    }


    /**
     * Returns null until createContentView has run.
     */
    public ImageView getImageView() {
        return imageView;
    }

}
