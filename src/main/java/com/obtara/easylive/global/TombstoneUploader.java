/*
 * Uploads native crash dump files from the tombstone directory on a background thread. After a 5
 * second delay it goes on only when Wi-Fi is connected or when the server config's rtmpinfo equals
 * 1. It then sends each non-empty file in turn, pausing 5 seconds after every entry, and deletes a
 * file once its request reports back.
 */
package com.obtara.easylive.global;

import android.os.SystemClock;

import com.tortavio.songstudio.util.TombstoneDirPathHelper;
import com.tortavio.volley.error.VolleyError;
import com.obtara.easylive.api.ApiClient;
import com.obtara.easylive.config.Logger;
import com.obtara.easylive.net.callback.ApiResponseListener;
import com.obtara.easylive.net.network.NetworkMonitor;
import com.obtara.easylive.utils.StorageUtils;

import java.io.File;

public class TombstoneUploader {

    public static void uploadTombstones() {

        //逐个上传tombstone文件，每个之间间隔5秒
        new Thread(new Runnable() {
            @Override
            public void run() {

                SystemClock.sleep(5 * 1000);

                try {

                    // The server config is read only when Wi-Fi is off. Any exception in this
                    // block, including one from that read, ends the remaining uploads and is only
                    // logged.
                    if (NetworkMonitor.isWifiConnected() || GlobalConfigManager.getInstance().getServerConfig().getRtmpinfo() == 1) {

                        File tombsDir = StorageUtils.getTombsDir();

                        if (tombsDir != null) {

                            File[] aTombFiles = tombsDir.listFiles();

                            if (aTombFiles != null) {
                                for (final File tombFile : aTombFiles) {

                                    // Missing or empty files are skipped, but they still cost the
                                    // 5 second pause below.
                                    if (tombFile != null && tombFile.exists() && tombFile.length() > 0) {
                                        Logger.d("ErrorReoprter",
                                                "aTombFile" + tombFile.getName() + " is uploading.");

                                        ApiClient.getInstance().getStatsApi()
                                                .reportNativeCrash(this,
                                                tombFile,
                                                TombstoneDirPathHelper.getVersionNum(),
                                                new ApiResponseListener() {

                                                    @Override
                                                    public void handleResult(Object o, VolleyError volleyError) {
                                                        // The file is deleted without checking volleyError,
                                                        // so it goes whenever this callback runs, whatever
                                                        // the outcome.
                                                        if (tombFile.delete()) {
                                                            Logger.i("ErrorReoprter",
                                                                    "aTombFile report :  " + tombFile.getName() +
                                                                            " is delete");


                                                        } else {
                                                            Logger.i("ErrorReoprter",
                                                                    "aTombFile report :  " + tombFile.getName() +
                                                                            " not delete");
                                                        }
                                                    }
                                                }
                                                .setShouldCache(false));
                                    }

                                    // Runs after each entry, uploaded or skipped, so 3 files take
                                    // at least 20 seconds counting the initial 5 second wait.
                                    Thread.sleep(5 * 1000);
                                }
                            }


                        }
                    }

                } catch (Exception e) {
                    Logger.e("ErrorReoprter", "ErrorReoprter error : " + e.getMessage());
                }

            }
        }).start();


    }
}
