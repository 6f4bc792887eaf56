package com.obtara.easylive.log;

import com.obtara.easylive.config.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The user-triggered debug mode: while it is on, everything is logged and written to the log
 * file, which can then be uploaded.
 */
public class DebugLogger {

    private static volatile boolean debugMode = false;

    public static boolean isDebugMode() {
        return debugMode;
    }

    /**
     * Turning it on makes Logger log everything and start writing the log file; turning it off
     * returns Logger to its normal level (the file stays as written).
     */
    public static void setDebugMode(boolean on) {
        debugMode = on;
        Logger.setDebug(on);
        if (on) {
            Logger.init();
        }
    }

    /**
     * Makes sure the log file is being written (opens it if it is not open yet).
     */
    public static void startDebugLog() {
        Logger.init();
    }

    /** Writes buffered log lines to the file. */
    public static void flushLogs() {
        Logger.flush();
    }

    /**
     * The files to upload: the current log file, if one has been written. Never null.
     */
    public static List<File> getDebugInfo() {
        List<File> files = new ArrayList<>();
        Logger.flush();
        File file = Logger.getLogFile();
        if (file != null && file.isFile() && file.length() > 0) {
            files.add(file);
        }
        return files;
    }
}
