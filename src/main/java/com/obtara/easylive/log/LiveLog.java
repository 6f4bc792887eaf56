package com.obtara.easylive.log;

import com.obtara.easylive.config.Logger2;

/**
 * Logger of the live-room controllers; writes through Logger2.
 */
public class LiveLog {

    public static void log(String tag, String msg) {
        Logger2.log(tag, msg);
    }
}
