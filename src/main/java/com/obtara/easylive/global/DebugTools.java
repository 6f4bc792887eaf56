package com.obtara.easylive.global;

import android.content.Context;

import com.obtara.easylive.log.DebugLogger;
import com.obtara.easylive.model.ServerConfig;

/**
 * Start-up hook of the debug tools. {@link #init(Context)} runs once the app has its credentials
 * (EasyLiveManager): when the developer mode is on ({@link AppFlags#enabled}) or the server config
 * asks for the Android debug file, the debug log file is opened so that a later
 * DebugUploadHelper upload has something to send. Otherwise nothing changes.
 */
public class DebugTools {

    private static volatile DebugTools instance;

    private DebugTools() {
    }

    public static DebugTools getInstance() {
        if (instance == null) {
            synchronized (DebugTools.class) {
                if (instance == null) {
                    instance = new DebugTools();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        if (context == null) {
            return;
        }
        ServerConfig config = GlobalConfigManager.getInstance().getServerConfig();
        boolean recordFile = config != null && config.isRecordAndroidDebugFile();
        if (AppFlags.enabled || recordFile) {
            DebugLogger.startDebugLog();
        }
    }
}
