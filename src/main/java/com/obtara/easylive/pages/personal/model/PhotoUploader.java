/*
 * Wraps a file as a multipart form part named "imagedata" with an octet-stream type and posts it
 * through the user-work gallery upload API. The response is delivered on the Android main thread.
 */
package com.obtara.easylive.pages.personal.model;

import com.obtara.easylive.api.ApiClient;
import com.obtara.easylive.api.RetrofitResponse;
import com.obtara.easylive.model.auth.UploadPhotoResult;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;

public class PhotoUploader {

    public Observable<RetrofitResponse<UploadPhotoResult>> uploadPhoto(File file) {
        MultipartBody.Part part = MultipartBody.Part.createFormData("imagedata", file.getName(), MultipartBody.create(MediaType.parse("application/octet-stream"), file));
        return ApiClient.getInstance().getUserWorkApi().uploadGallery(part).observeOn(AndroidSchedulers.mainThread());
    }
}
