package com.obtara.easylive.log;

import com.obtara.easylive.config.Logger;

/**
 * Short-hand logger of the viewer screens; writes through Logger.
 */
public class ELog {

    public static void debug(String tag, String msg) {
        Logger.debug(tag, msg);
    }

    public static void info(String tag, String msg) {
        Logger.info(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Logger.warn(tag, msg);
    }

    public static void error(Object msg) {
        Logger.error(msg);
    }

    public static void error(String tag, Object msg) {
        Logger.error(tag, msg);
    }

    public static void error(String tag, String msg, Throwable tr) {
        Logger.error(tag, msg, tr);
    }
}
