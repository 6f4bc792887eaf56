package com.obtara.easylive.live.publisher.owt;

import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * Routes the java.util.logging output of the conference SDK and its signalling socket to one
 * {@link WebRtcLogger}. Installing a new config replaces the previous one, so the output follows
 * the last publisher created.
 */
public class OwtLogConfig {

    private static final String[] LOGGER_NAMES = {"owt", "io.socket"};

    private static Handler installedHandler;

    private WebRtcLogger logger;

    public OwtLogConfig setLogger(WebRtcLogger logger) {
        this.logger = logger;
        return this;
    }

    public static synchronized void install(OwtLogConfig config) {
        for (String name : LOGGER_NAMES) {
            Logger target = Logger.getLogger(name);
            if (installedHandler != null) {
                target.removeHandler(installedHandler);
            }
        }
        installedHandler = null;
        if (config == null || config.logger == null) {
            return;
        }
        final WebRtcLogger sink = config.logger;
        installedHandler = new Handler() {
            @Override
            public void publish(LogRecord record) {
                if (record == null || !isLoggable(record)) {
                    return;
                }
                String message = record.getMessage();
                if (record.getThrown() != null) {
                    message = message + ": " + record.getThrown();
                }
                sink.log("[" + record.getLoggerName() + "] " + message);
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        for (String name : LOGGER_NAMES) {
            Logger.getLogger(name).addHandler(installedHandler);
        }
    }
}
