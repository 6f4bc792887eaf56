/*
 * Opens the photo picker and, when its result returns, compresses each selected image with Luban
 * and uploads the images in order through PhotoUploader. startPicker must run before
 * onActivityResult, because it stores the activity and fragment that the upload chain needs for
 * compression, lifecycle binding and toasts. A failed upload becomes an empty response, and the
 * combined list keeps only results with code 0. A toast then reports either full success or the
 * counts of successes and failures, and the Refreshable view is refreshed.
 */
package com.obtara.easylive.pages.personal.presenter;

import top.zibin.luban.Luban;

import android.app.Activity;
import android.content.Intent;

import com.tortavio.photopicker.utils.PhotoPickerIntent;
import com.trello.rxlifecycle2.components.support.RxFragment;
import com.obtara.easylive.api.ApiObserver2;
import com.obtara.easylive.api.RetrofitResponse;
import com.obtara.easylive.api.RxTransformers;
import com.obtara.easylive.base.BaseActivity;
import com.obtara.easylive.model.auth.UploadPhotoResult;
import com.obtara.easylive.pages.personal.model.PhotoUploader;
import com.obtara.easylive.pages.personal.views.Refreshable;
import com.obtara.easylive.utils.EmptyUtils;
import com.obtara.easylive.utils.ToastUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoPickerImpl implements PhotoPicker{
    /**
     * Set by startPicker; while it or fragment is still null, onActivityResult returns false.
     */
    private BaseActivity activity;
    private PhotoUploader uploader = new PhotoUploader();
    private Refreshable view;
    private RxFragment fragment;

    public PhotoPickerImpl(Refreshable view) {
        this.view = view;
    }

    @Override
    public void startPicker(BaseActivity activity, RxFragment fragment)
    {
        this.activity = activity;
        this.fragment = fragment;
        PhotoPickerIntent intent = new PhotoPickerIntent(activity);
        // Fixed limit of 9 here; the other overload takes the limit from the caller.
        intent.setPhotoCount(9);
        intent.setShowCamera(false);
        // Launched from the fragment, with request code 131, which is the code onActivityResult
        // checks.
        fragment.startActivityForResult(intent, 131);
    }

    @Override
    public void startPicker(BaseActivity activity, RxFragment fragment, int maxPhotoCount) {
        this.activity = activity;
        this.fragment = fragment;
        PhotoPickerIntent intent = new PhotoPickerIntent(activity);
        intent.setPhotoCount(maxPhotoCount);
        intent.setShowCamera(false);
        fragment.startActivityForResult(intent, 131);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, final Intent data) {
        // A cancel, missing data or any other request code returns false, which leaves the result
        // for other handlers.
        if(resultCode == Activity.RESULT_OK && data != null && requestCode == 131)
        {
            final List<String> photos = data.getStringArrayListExtra("SELECTED_PHOTOS");
            // Also refuses when nothing was selected or when the activity that started the picker
            // is gone or finishing.
            if(EmptyUtils.isEmpty(photos) || activity == null || activity.isFinishing() || fragment == null) {
                return false;
            }

            // Compress and upload the photos one by one, then keep only the successful results
            Observable
                    .fromIterable(photos)
                    .subscribeOn(Schedulers.io())
                    .concatMap(new Function<String, ObservableSource<RetrofitResponse<UploadPhotoResult>>>() {
                        @Override
                        public ObservableSource<RetrofitResponse<UploadPhotoResult>> apply(String s) throws Exception {
                            // Compresses synchronously on the io scheduler, leaving images under
                            // Luban's ignoreBy threshold as they are. Only the first returned file
                            // is uploaded, since exactly one path was loaded.
                            List<File> files = Luban.with(activity).load(s).ignoreBy(300).setFocusAlpha(true).get();
                            // onErrorReturnItem turns a failed upload into an empty response, so
                            // one failure does not abort the remaining photos. concatMap keeps the
                            // uploads sequential and in selection order. The final observeOn moves
                            // work back to io, so the next photo is not compressed on the main
                            // thread.
                            return uploader.uploadPhoto(files.get(0))
                                    .onErrorReturnItem(new RetrofitResponse<UploadPhotoResult>())
                                    .observeOn(Schedulers.io());
                        }
                    })
                    .toList()
                    .toObservable()
                    .compose(RxTransformers.transformer(fragment))
                    .flatMap(new Function<List<RetrofitResponse<UploadPhotoResult>>, ObservableSource<RetrofitResponse<List<UploadPhotoResult>>>>() {
                        @Override
                        public ObservableSource<RetrofitResponse<List<UploadPhotoResult>>> apply(List<RetrofitResponse<UploadPhotoResult>> retrofitResponses) throws Exception {
                            RetrofitResponse<List<UploadPhotoResult>> retrofitResponse = new RetrofitResponse<List<UploadPhotoResult>>();
                            // The combined response is marked "ok" even when every upload failed;
                            // onSuccess detects failures by comparing counts.
                            retrofitResponse.errorcode = "ok";
                            List<UploadPhotoResult> result = new ArrayList<>(retrofitResponses.size());
                            for(RetrofitResponse<UploadPhotoResult> item: retrofitResponses) {
                                // The empty fallback responses have a null result, so they are
                                // dropped here along with results whose code is not 0.
                                if(item.result != null && item.result.getCode() == 0) {
                                    result.add(item.result);
                                }
                            }
                            retrofitResponse.result = result;
                            return Observable.just(retrofitResponse);
                        }
                    })
                    .subscribe(new ApiObserver2<List<UploadPhotoResult>>(){
                        @Override
                        public void onSuccess(List<UploadPhotoResult> jsonResponse) {
                            // Example: for 4 selected photos with 3 kept results, the failure
                            // toast is formatted with 3 and 1.
                            if (jsonResponse.size() == photos.size()) {
                                ToastUtil.showLongToast(activity.getString(com.obtara.easylive.appunion.R.string.el_personal_upload_photo_success_toast));
                            } else {
                                ToastUtil.showLongToast(activity.getString(com.obtara.easylive.appunion.R.string.el_personal_upload_photo_fail_toast, jsonResponse.size(), photos.size() - jsonResponse.size()));
                            }
                            view.refresh();
                        }

                        @Override
                        public void onFailure(Throwable throwable) {
                            super.onFailure(throwable);
                        }
                    }.withLoading(activity));
            // True means the result was consumed and uploading began, not that any upload
            // succeeded.
            return true;
        }
        return false;
    }
}
