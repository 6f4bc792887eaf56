// Stand-in for com.tortavio.songstudio.Songstudio, the entry point of the maker's A/V engine (native recording,
// publishing and playing). This plain version loads no native library: it keeps the application context and the
// debug flag, and writes the leak report as a plain text file.
package com.tortavio.songstudio;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class Songstudio {

    /** Version the engine reports to the statistics ("so_version"). */
    private static final String COMMIT_VERSION = "standin-1.0";

    private static final Songstudio instance = new Songstudio();

    private Context context;
    private boolean debug;

    private Songstudio() {
    }

    public static Songstudio getInstance() {
        return instance;
    }

    /** Keeps the application context; later calls replace it. */
    public void initWithContext(Context context) {
        this.context = context != null && context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
    }

    public Context getContext() {
        return context;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
        Logger.setDebug(debug);
    }

    public boolean isDebug() {
        return debug;
    }

    public String getCommitVersion() {
        return COMMIT_VERSION;
    }

    /**
     * The native engine dumps its allocation tracer after the given number of seconds. Without native code there
     * is nothing allocated natively, so the report written to outputPath says just that.
     */
    public void saveLeakTracerLog(final String outputPath, final int durationSeconds) {
        if (outputPath == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(Math.max(durationSeconds, 0) * 1000L);
                } catch (InterruptedException e) {
                    return;
                }
                File out = new File(outputPath);
                FileWriter writer = null;
                try {
                    writer = new FileWriter(out);
                    writer.write("# leak tracer (" + COMMIT_VERSION + ")\n");
                    writer.write("# native allocations outstanding: 0\n");
                } catch (IOException e) {
                    Logger.e("Songstudio", "saveLeakTracerLog failed: " + e.getMessage());
                } finally {
                    if (writer != null) {
                        try {
                            writer.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
            }
        }, "LeakTracer").start();
    }
}
