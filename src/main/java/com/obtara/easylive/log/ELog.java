package com.obtara.easylive.log;

import com.obtara.easylive.config.Logger2;

/**
 * Short-hand logger of the viewer screens; writes through Logger2.
 */
public class ELog {

    public static void debug(String tag, String msg) {
        Logger2.debug(tag, msg);
    }

    public static void info(String tag, String msg) {
        Logger2.info(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Logger2.warn(tag, msg);
    }

    public static void error(Object msg) {
        Logger2.error(msg);
    }

    public static void error(String tag, Object msg) {
        Logger2.error(tag, msg);
    }

    public static void error(String tag, String msg, Throwable tr) {
        Logger2.error(tag, msg, tr);
    }
}
