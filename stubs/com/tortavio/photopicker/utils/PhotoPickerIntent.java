// Stand-in for the maker's photo picker library (com.tortavio.photopicker): the intent that opens
// the picker. Written from its callers; the picker itself is PhotoPickerActivity.
package com.tortavio.photopicker.utils;

import android.content.Context;
import android.content.Intent;

import com.tortavio.photopicker.PhotoPickerActivity;

/**
 * Opens the photo picker. The picked photos come back as file paths in the string list extra
 * "SELECTED_PHOTOS"; the first one is also the result's data uri.
 */
public class PhotoPickerIntent extends Intent {

    public PhotoPickerIntent(Context context) {
        super(context, PhotoPickerActivity.class);
    }

    /** How many photos may be picked at most. */
    public void setPhotoCount(int photoCount) {
        putExtra(PhotoPickerActivity.EXTRA_MAX_COUNT, photoCount);
    }

    public void setTitle(String title) {
        putExtra(PhotoPickerActivity.EXTRA_TITLE, title);
    }

    /** Whether the picker offers taking a new photo; this stand-in picks from the gallery only. */
    public void setShowCamera(boolean showCamera) {
        putExtra(PhotoPickerActivity.EXTRA_SHOW_CAMERA, showCamera);
    }
}
