/*
 * Uploads video files to Qiniu cloud storage through one shared UploadManager configured in the
 * static initializer with a file recorder for resumable uploads. requestSignAndUpload first
 * fetches an upload signature from the live API on an I/O thread, then starts upload on the main
 * thread with that signature as the token. Progress, success and failure are published as
 * UploadEvent objects on the default EventBus, and the static uploading flag mirrors whether
 * progress is being reported.
 */
package com.obtara.easylive.utils;

import android.text.TextUtils;

import com.tortavio.live.R;
import com.obtara.easylive.api.ApiClient;
import com.obtara.easylive.api.ApiObserver;
import com.obtara.easylive.model.UploadEvent;
import com.obtara.easylive.model.shortvideo.ShortVideoQiniuSign;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class VideoUploader {

    /**
     * Set true on each progress callback and false when the upload completes, whether it succeeded
     * or failed.
     */
    public static boolean uploading = false;
    private static com.qiniu.android.storage.UploadManager uploadManager;

    static {
        com.qiniu.android.storage.persistent.FileRecorder recorder = null;
        // Used as the record directory if creating the temp file fails; any exception in this
        // block leaves recorder null.
        String cacheDirectory = "/storage/emulated/0/Download";
        try {
            // 传入一个有效的目录
            File internalDir = File.createTempFile("qiniu_" + System.currentTimeMillis(), ".tmp");
            cacheDirectory = internalDir.getParent();
            internalDir.delete();
            recorder = new com.qiniu.android.storage.persistent.FileRecorder(cacheDirectory);
        } catch (Exception e) {
            e.printStackTrace();
        }

        final String recordDirectory = cacheDirectory;
        com.qiniu.android.storage.KeyGenerator keyGen = new com.qiniu.android.storage.KeyGenerator() {

            @Override
            public String gen(String key, File file) {
                // 文件绝对路径的字符串反转
                StringBuffer sb = new StringBuffer(file.getAbsolutePath());
                sb.reverse();

                // The record name is the key, "_._" and the reversed absolute path, e.g. key "k"
                // with "/a/v.mp4" gives "k_._4pm.v/a/".
                key = key + "_._" + sb;
                // 记录文件
                File recordFile = new File(recordDirectory, key);

                try {
                    if (recordFile.exists()) {
                        BufferedReader reader = new BufferedReader(new FileReader(recordFile));

                        try {
                            while (reader.readLine() != null) {
                            }

                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            try {
                                reader.close();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }

                return key;
            }
        };

        com.qiniu.android.storage.Configuration config = new com.qiniu.android.storage.Configuration.Builder()
                .connectTimeout(10)
                .responseTimeout(60)
                .recorder(recorder)
                .recorder(recorder, keyGen)
                .build();

        uploadManager = new com.qiniu.android.storage.UploadManager(config);
    }


    public static void upload(final Object target, final String filePath, String token, final String videoId) {
        uploadManager.put(filePath, null, token, new com.qiniu.android.storage.UpCompletionHandler() {
            @Override
            public void complete(String s, com.qiniu.android.http.ResponseInfo httResponse, JSONObject jsonObject) {
                // Success posts progress 1000 with status 1 and failure posts -100 with status 2,
                // matching the 0 to 1000 scale used for progress events.
                if (httResponse.isOK()) {
                    uploading = false;
                    ToastUtil.showShortToast(ResourceUtils.getString(R.string.el_short_video_upload_success));
                    onUploadDone(target, videoId);
                    EventBus.getDefault().post(new UploadEvent(1000, filePath, 1, videoId));
                } else {
                    uploading = false;
                    EventBus.getDefault().post(new UploadEvent(-100, filePath, 2, videoId));
                    ToastUtil.showShortToast(ResourceUtils.getString(R.string.el_short_video_upload_failed));
                }
            }
        }, new com.qiniu.android.storage.UploadOptions(null, null, false,
                new com.qiniu.android.storage.UpProgressHandler() {
                    @Override
                    public void progress(String s, double v) {
                        uploading = true;
                        // Fraction v is scaled to thousandths, e.g. 0.42 becomes 420, and sent
                        // with status 0.
                        EventBus.getDefault().post(new UploadEvent((int) (v * 1000), filePath, 0, videoId));
                    }
                }, new com.qiniu.android.storage.UpCancellationSignal() {
            @Override
            public boolean isCancelled() {
                // Never reports cancellation, so an upload started here runs until it completes or
                // fails.
                return false;
            }
        }
        ));
    }

    public static void requestSignAndUpload(final Object target, String type, final String filePath, String token) {
        ApiClient.getInstance().getLiveApiService().getUploadSignature(type, token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiObserver<ShortVideoQiniuSign>() {
                    @Override
                    public void onSuccess(ShortVideoQiniuSign object) {
                        // A null response or empty signature ends the flow silently: no upload, no
                        // event and no change to uploading.
                        if (object == null || TextUtils.isEmpty(object.getSign())) {
                            return;
                        }
                        upload(target, filePath, object.getSign(), object.getVideoid());
                    }
                });
    }

    /**
     * Called on success after the toast and before the success event is posted.
     */
    private static void onUploadDone(Object target, String videoId) {
    }
}
