/*
 * Keeps a license file and a model file in a sensetime folder under the app's private files
 * directory, and hands both paths to an SDK call for activation. initLicense restores the license
 * from app assets when the server config gives no URL or no checksum. Otherwise it deletes a copy
 * whose checksum no longer matches and downloads a new one through an Observable on an RxJava io
 * thread, restoring the asset copy if that stream errors. activateSdk then checks that the license
 * exists, restores the model from assets if needed and passes both paths on. The two asset-restore
 * helpers share LOCK, so only one of them copies at a time.
 */
package com.obtara.easylive.live.sensetime;

import android.text.TextUtils;

import com.tortavio.blankj.utilcode.util.AppUtils;
import com.obtara.easylive.storage.digest.Md5Util;
import com.obtara.easylive.global.GlobalConfigManager;
import com.obtara.easylive.config.Logger;
import com.obtara.easylive.net.downloader.base.DownloadListeners;
import com.obtara.easylive.net.downloader.base.DownloadManager;
import com.obtara.easylive.net.downloader.base.DownloadRequest;
import com.obtara.easylive.net.downloader.task.PlainDownloadTask;
import com.obtara.easylive.utils.AppContextHolder;
import com.obtara.easylive.utils.FileHelper;
import com.obtara.easylive.utils.ToastUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

public class SenseTimeLicenseUtil {

    /**
     * Serialises the asset restores across threads, including the io thread that handles a failed
     * download.
     */
    private static final Object LOCK = new Object();

    /**
     * Returns true only when it had to restore: a missing file, or one whose MD5 differs from the
     * expected digest, is deleted and copied again from the bundled asset. Any exception,
     * including a failed copy, is printed and yields false, the same result as a file that was
     * already valid.
     */
    private static boolean ensureModelFile(File modelFile) {
        synchronized (LOCK) {
            try {
                if (!modelFile.exists() || !"013596a3f0ff5a6df71e6c4d5904787d".equals(Md5Util.fileMd5(modelFile))) {
                    FileHelper.deleteRecursively(modelFile);
                    FileHelper.copyAsset(AppContextHolder.getContext(), modelFile.getAbsolutePath(), "action3.8.0.model");
                    return true;
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
            return false;
        }
    }

    public static void initLicense(){
        String url = GlobalConfigManager.getInstance().getServerConfig().getSenseTimeLicense();
        String md5 = GlobalConfigManager.getInstance().getServerConfig().getSenseTimeLicenseMd5();
        // With no URL or no checksum from the server config, the bundled asset license is used,
        // and it is copied only if the stored file is missing or its MD5 differs.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(md5)) {
            ensureLicenseFile(new File(getLicensePath()));
        } else if (!FileHelper.isFileChecksumValid(getLicensePath(), md5)) {
            FileHelper.deletePath(getLicensePath());
            downloadLicense(url);
        }
    }

    private static void downloadLicense(final String url) {

        // Bridges the download manager's callbacks into an Observable;
        // subscribeOn(Schedulers.io()) makes the request get enqueued on an io thread, and the
        // emitter completes after onSuccess.
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(final ObservableEmitter<Integer> emitter) throws Exception {
                DownloadRequest request = new DownloadRequest(PlainDownloadTask.class, url, getLicensePath(), new DownloadListeners.Listener() {
                    @Override
                    public void onSuccess(Object outPath) {
                        emitter.onNext(100);
                        emitter.onComplete();
                    }

                    @Override
                    public void onProgress(int progress) {
                        emitter.onError(new RuntimeException(url));
                    }

                    @Override
                    public void onError(int newProgress) {
                        emitter.onNext(newProgress);
                    }

                    @Override
                    public void onStart() {
                    }
                });
                DownloadManager.getInstance().enqueue(request);
            }
        }).subscribeOn(Schedulers.io()).subscribe(new Observer<Integer>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(Integer newProgress) {
                handleProgress(newProgress);
            }

            @Override
            public void onError(Throwable e) {
                Logger.e("SensetimeLicenseUtil", "onError");
                // Falls back to the bundled asset license, so activation still has a file to use
                // after the stream ends in an error.
                ensureLicenseFile(new File(getLicensePath()));
            }

            @Override
            public void onComplete() {
                Logger.info("SensetimeLicenseUtil", "onComplete");
            }

            protected void handleProgress(int newProgress) {
            }

        });
    }

    /**
     * Same restore rule as ensureModelFile, applied to the license asset and its own expected
     * digest; returns true only when a copy was made.
     */
    private static boolean ensureLicenseFile(File licenseFile) {
        synchronized (LOCK) {
            try {
                if (!licenseFile.exists() || !"f53be1c2e7169f23874ba148bbf6d253".equals(Md5Util.fileMd5(licenseFile))) {
                    FileHelper.deleteRecursively(licenseFile);
                    FileHelper.copyAsset(AppContextHolder.getContext(), licenseFile.getAbsolutePath(), "SenseME.lic");
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
    }

    /**
     * Returns early when no license file exists yet, for example before initLicense or its
     * download has produced one. Every exception inside is printed and swallowed, so callers get
     * no signal of failure.
     */
    public static void activateSdk() {
        try {
            String licensePath = getLicensePath();
            File license = new File(licensePath);
            if (!FileHelper.fileExists(license)) {
                return;
            }

            // Debug builds show a toast with one of two labels, chosen by whether the stored
            // license matches the bundled asset's digest.
            if (AppUtils.isAppDebug()) {
                ToastUtil.showLongToast("f53be1c2e7169f23874ba148bbf6d253".equals(Md5Util.fileMd5(license)) ? "商汤证书:2019-2020" : "商汤证书:2018-2019");
            }
            String modelPath = getModelPath();
            // The model is restored before activation, so the call below receives a path to an
            // existing model file unless the copy failed.
            ensureModelFile(new File(modelPath));
            com.sensetime.stmobile.a_2.a(AppContextHolder.getContext(), licensePath, modelPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the sensetime folder on first use, so callers can write to the returned path right
     * away.
     */
    private static String getLicensePath() {
        File path = AppContextHolder.getContext().getApplicationContext().getFilesDir();
        File sensetimeDirectory = new File(path, "sensetime");
        if (!sensetimeDirectory.exists()) {
            sensetimeDirectory.mkdirs();
        }
        return new File(sensetimeDirectory, "SenseME.lic").getAbsolutePath();
    }

    /**
     * Same folder as the license; the file name matches the asset name that ensureModelFile
     * copies.
     */
    private static String getModelPath() {
        File path = AppContextHolder.getContext().getApplicationContext().getFilesDir();
        File sensetimeDirectory = new File(path, "sensetime");
        if (!sensetimeDirectory.exists()) {
            sensetimeDirectory.mkdirs();
        }
        return new File(sensetimeDirectory, "action3.8.0.model").getAbsolutePath();
    }
}
