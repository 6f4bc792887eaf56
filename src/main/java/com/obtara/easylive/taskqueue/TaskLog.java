package com.obtara.easylive.taskqueue;

import android.os.SystemClock;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Logging of the task queue, in the manner of Volley's VolleyLog: debug lines and, when the
 * "TaskLog" tag is loggable at VERBOSE ({@code adb shell setprop log.tag.TaskLog VERBOSE}), a
 * per-task marker log with the time spent between markers.
 */
public class TaskLog {

    public static final String TAG = "TaskLog";

    public static final boolean DEBUG = isLoggable(Log.VERBOSE);

    private static boolean isLoggable(int level) {
        try {
            return Log.isLoggable(TAG, level);
        } catch (RuntimeException e) {
            return false;
        }
    }

    public static void debug(String format, Object... args) {
        Log.d(TAG, buildMessage(format, args));
    }

    /**
     * Formats the message and prefixes it with the calling thread id and the caller's
     * class.method.
     */
    private static String buildMessage(String format, Object... args) {
        String msg = (args == null || args.length == 0) ? format : String.format(Locale.US, format, args);
        StackTraceElement[] trace = new Throwable().fillInStackTrace().getStackTrace();
        String caller = "<unknown>";
        for (int i = 2; i < trace.length; i++) {
            if (!trace[i].getClassName().equals(TaskLog.class.getName())) {
                String callingClass = trace[i].getClassName();
                callingClass = callingClass.substring(callingClass.lastIndexOf('.') + 1);
                callingClass = callingClass.substring(callingClass.lastIndexOf('$') + 1);
                caller = callingClass + "." + trace[i].getMethodName();
                break;
            }
        }
        return String.format(Locale.US, "[%d] %s: %s", Thread.currentThread().getId(), caller, msg);
    }

    /**
     * Collects named markers with their thread and time, and logs them with the elapsed times
     * when the task finishes.
     */
    static class MarkerLog {
        public static final boolean ENABLED = TaskLog.DEBUG;

        /** Tasks that take less than this are not logged. */
        private static final long MIN_DURATION_FOR_LOGGING_MS = 0;

        private static class Marker {
            final String name;
            final long thread;
            final long time;

            Marker(String name, long thread, long time) {
                this.name = name;
                this.thread = thread;
                this.time = time;
            }
        }

        private final List<Marker> markers = new ArrayList<Marker>();
        private boolean finished = false;

        public synchronized void add(String name, long threadId) {
            if (finished) {
                throw new IllegalStateException("Marker added to finished log");
            }
            markers.add(new Marker(name, threadId, SystemClock.elapsedRealtime()));
        }

        /**
         * Logs all markers with the time since the previous one, headed by header. The log can
         * take no more markers afterwards.
         */
        public synchronized void finish(String header) {
            finished = true;
            long duration = getTotalDuration();
            if (duration <= MIN_DURATION_FOR_LOGGING_MS) {
                return;
            }
            long prevTime = markers.get(0).time;
            debug("(%-4d ms) %s", duration, header);
            for (Marker marker : markers) {
                long thisTime = marker.time;
                debug("(+%-4d) [%2d] %s", (thisTime - prevTime), marker.thread, marker.name);
                prevTime = thisTime;
            }
        }

        private long getTotalDuration() {
            if (markers.size() == 0) {
                return 0;
            }
            long first = markers.get(0).time;
            long last = markers.get(markers.size() - 1).time;
            return last - first;
        }
    }
}
