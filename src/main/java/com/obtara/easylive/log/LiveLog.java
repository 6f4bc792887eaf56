package com.obtara.easylive.log;

import com.obtara.easylive.config.Logger;

/**
 * Logger of the live-room controllers; writes through Logger.
 */
public class LiveLog {

    public static void log(String tag, String msg) {
        Logger.log(tag, msg);
    }
}
