/*
 * Contract for launching a multi-photo picker from a fragment and handling its activity result,
 * which reports whether that result was taken up.
 */
package com.obtara.easylive.pages.personal.presenter;

import android.content.Intent;

import com.trello.rxlifecycle2.components.support.RxFragment;
import com.obtara.easylive.base.BaseActivity;

public interface PhotoPicker {
    void startPicker(BaseActivity activity, RxFragment fragment);
    void startPicker(BaseActivity activity, RxFragment fragment, int maxPhotoCount);
    boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
