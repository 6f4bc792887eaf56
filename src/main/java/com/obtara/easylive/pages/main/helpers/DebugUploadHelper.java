/*
 * Turns debug logging on, or restarts the debug log and the regular logger if it is already on,
 * then flushes the logs on a new thread. When the server config allows debug file upload, it
 * schedules a delayed task that sends the debug info for the given target through the stats API.
 */
package com.obtara.easylive.pages.main.helpers;

import com.obtara.easylive.api.ApiClient;
import com.obtara.easylive.log.DebugLogger;
import com.obtara.easylive.config.Logger;
import com.obtara.easylive.global.GlobalConfigManager;
import com.obtara.easylive.utils.SerializableUtils;

public class DebugUploadHelper {
    public static void  uploadDebugInfo(final Object target)  {
        if (DebugLogger.isDebugMode()) {
            DebugLogger.startDebugLog();
            Logger.restart();
        } else {
            DebugLogger.setDebugMode(true);
        }

        //写日志文件
        new Thread(new Runnable() {
            @Override
            public void run() {
                DebugLogger.flushLogs();
            }
        }).start();

        // The upload flag is checked here and again inside the delayed task, so a config change
        // during the 3000 delay still stops the upload.
        if (!GlobalConfigManager.getInstance().getServerConfig().isUploadDebugFile()) {
            return;
        }

        SerializableUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (GlobalConfigManager.getInstance().getServerConfig().isUploadDebugFile()) {
                    ApiClient.getInstance().getStatsApi().uploadDebugLogFiles(target,0,DebugLogger.getDebugInfo());
                }
            }
        }, 3000);

    }
}
