package com.obtara.easylive.config;

import android.content.Context;
import android.util.Log;

import com.obtara.easylive.utils.AppContextHolder;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's logger. Every call goes to android.util.Log; once {@link #init()} has run, the lines
 * are also appended to the log file (files/logs/easylive.log), which {@link #restart()} starts
 * afresh.
 * <p>
 * Levels follow android.util.Log (VERBOSE 2 … ASSERT 7); {@link #LEVEL_ALL} (8) is the developer
 * "log mode" that also turns on event logging elsewhere (StatsUtils checks {@code logLevel == 8}).
 * A line is written when its priority is at least the threshold: error and warn always pass,
 * info passes from the default level on, debug and verbose only in debug or log mode.
 */
public class Logger {

    public static final int LEVEL_ALL = 8;
    private static final int DEFAULT_LEVEL = Log.INFO;
    private static final String DEFAULT_TAG = "EasyLive";
    private static final String LOG_DIR = "logs";
    private static final String LOG_FILE = "easylive.log";

    /** The effective level: DEFAULT_LEVEL normally, LEVEL_ALL in debug or log mode. */
    public static int logLevel = DEFAULT_LEVEL;

    /** A level the app may set directly; the more verbose of level and logLevel is used. */
    public static int level = DEFAULT_LEVEL;

    private static boolean debug = false;
    private static Writer fileWriter;
    private static File logFile;

    /**
     * Debug mode writes debug and verbose lines too.
     */
    public static void setDebug(boolean on) {
        debug = on;
        logLevel = on ? LEVEL_ALL : DEFAULT_LEVEL;
    }

    /**
     * Enters log mode: everything is logged and lines are also appended to the log file.
     */
    public static synchronized void init() {
        logLevel = LEVEL_ALL;
        if (fileWriter == null) {
            openFile(true);
        }
    }

    /**
     * Closes the log file and starts an empty one.
     */
    public static synchronized void restart() {
        closeFile();
        openFile(false);
    }

    /** Flushes the log file, if one is open. */
    public static synchronized void flush() {
        if (fileWriter != null) {
            try {
                fileWriter.flush();
            } catch (IOException e) {
                Log.w(DEFAULT_TAG, "log flush failed", e);
            }
        }
    }

    /** The log file, or null before init. */
    public static synchronized File getLogFile() {
        return logFile;
    }

    public static boolean isDebug() {
        return debug || effectiveLevel() >= LEVEL_ALL;
    }

    // ---- android-style short names ----

    public static void v(String tag, String msg) {
        write(Log.VERBOSE, tag, msg, null);
    }

    public static void d(String tag, String msg) {
        write(Log.DEBUG, tag, msg, null);
    }

    public static void i(Object msg) {
        write(Log.INFO, DEFAULT_TAG, msg, null);
    }

    public static void i(String tag, Object msg) {
        write(Log.INFO, tag, msg, null);
    }

    public static void i(String tag, String msg, Throwable tr) {
        write(Log.INFO, tag, msg, tr);
    }

    public static void w(String tag, String msg) {
        write(Log.WARN, tag, msg, null);
    }

    public static void e(Object msg) {
        write(Log.ERROR, DEFAULT_TAG, msg, null);
    }

    public static void e(String tag, Object msg) {
        write(Log.ERROR, tag, msg, null);
    }

    public static void e(String tag, String msg, Throwable tr) {
        write(Log.ERROR, tag, msg, tr);
    }

    /** A failure that should never happen ("what a terrible failure"). */
    public static void f(String tag, String msg) {
        write(Log.ASSERT, tag, msg, null);
    }

    // ---- long names ----

    public static void verbose(String tag, String msg) {
        write(Log.VERBOSE, tag, msg, null);
    }

    public static void trace(String tag, String msg) {
        write(Log.VERBOSE, tag, msg, null);
    }

    public static void debug(Object msg) {
        write(Log.DEBUG, DEFAULT_TAG, msg, null);
    }

    public static void debug(String tag, Object msg) {
        write(Log.DEBUG, tag, msg, null);
    }

    public static void debug(String tag, String msg, Throwable tr) {
        write(Log.DEBUG, tag, msg, tr);
    }

    public static void logDebug(String tag, String msg) {
        write(Log.DEBUG, tag, msg, null);
    }

    /** General-purpose log line, written at debug priority. */
    public static void log(Object msg) {
        write(Log.DEBUG, DEFAULT_TAG, msg, null);
    }

    public static void log(String tag, Object msg) {
        write(Log.DEBUG, tag, msg, null);
    }

    public static void log(String tag, String msg, Throwable tr) {
        write(Log.DEBUG, tag, msg, tr);
    }

    public static void info(Object msg) {
        write(Log.INFO, DEFAULT_TAG, msg, null);
    }

    public static void info(String tag, Object msg) {
        write(Log.INFO, tag, msg, null);
    }

    public static void info(String tag, String msg, Throwable tr) {
        write(Log.INFO, tag, msg, tr);
    }

    public static void warn(String tag, String msg) {
        write(Log.WARN, tag, msg, null);
    }

    public static void error(Object msg) {
        write(Log.ERROR, DEFAULT_TAG, msg, null);
    }

    public static void error(String tag, Object msg) {
        write(Log.ERROR, tag, msg, null);
    }

    public static void error(String tag, String msg, Throwable tr) {
        write(Log.ERROR, tag, msg, tr);
    }

    public static void logError(String tag, String msg) {
        write(Log.ERROR, tag, msg, null);
    }

    // ---- internals ----

    private static int effectiveLevel() {
        return Math.max(level, logLevel);
    }

    /**
     * ERROR/WARN always; INFO and ASSERT normally; DEBUG and VERBOSE only in debug or log mode.
     */
    private static boolean isLoggable(int priority) {
        if (priority >= Log.INFO) return true;
        return debug || effectiveLevel() >= LEVEL_ALL;
    }

    private static void write(int priority, String tag, Object msg, Throwable tr) {
        if (!isLoggable(priority)) return;
        if (tag == null) tag = DEFAULT_TAG;
        String text = String.valueOf(msg);
        if (tr != null) {
            text = text + '\n' + Log.getStackTraceString(tr);
        }
        try {
            Log.println(priority, tag, text);
        } catch (RuntimeException ignored) {
            // android.util.Log is not available (plain JVM)
            System.out.println(tag + ": " + text);
        }
        writeFile(priority, tag, text);
    }

    private static synchronized void writeFile(int priority, String tag, String text) {
        if (fileWriter == null) return;
        try {
            fileWriter.write(new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()));
            fileWriter.write(' ');
            fileWriter.write(priorityChar(priority));
            fileWriter.write('/');
            fileWriter.write(tag);
            fileWriter.write(": ");
            fileWriter.write(text);
            fileWriter.write('\n');
        } catch (IOException e) {
            closeFile();
        }
    }

    private static char priorityChar(int priority) {
        switch (priority) {
            case Log.VERBOSE: return 'V';
            case Log.DEBUG: return 'D';
            case Log.INFO: return 'I';
            case Log.WARN: return 'W';
            case Log.ERROR: return 'E';
            default: return 'A';
        }
    }

    private static void openFile(boolean append) {
        Context context = null;
        try {
            context = AppContextHolder.getAppContext();
        } catch (RuntimeException ignored) {
        }
        if (context == null) return;
        File dir = new File(context.getFilesDir(), LOG_DIR);
        if (!dir.exists() && !dir.mkdirs()) return;
        logFile = new File(dir, LOG_FILE);
        try {
            fileWriter = new FileWriter(logFile, append);
        } catch (IOException e) {
            Log.w(DEFAULT_TAG, "cannot open log file " + logFile, e);
            fileWriter = null;
        }
    }

    private static void closeFile() {
        if (fileWriter != null) {
            try {
                fileWriter.close();
            } catch (IOException ignored) {
            }
            fileWriter = null;
        }
    }
}
