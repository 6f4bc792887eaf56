/*
 * Stand-in for the SenseTime mobile vision SDK's licence activation (com.sensetime.stmobile),
 * a native SDK no registry here serves; written under the name its caller uses. The licence
 * check stays in force: with no SDK to check the licence against, activation is refused.
 */
package com.sensetime.stmobile;

import android.content.Context;

import java.io.File;

public final class a_2 {

    /** The licence file is missing or cannot be read. */
    public static final int ST_E_FILE_NOT_FOUND = -7;
    /** The licence was not accepted. */
    public static final int ST_E_LICENSE_REFUSED = -13;

    private static volatile boolean activated;

    private a_2() {
    }

    /**
     * Activates the SDK with a licence file and a model file. Answers
     * {@link #ST_E_FILE_NOT_FOUND} when either file is missing, and otherwise
     * {@link #ST_E_LICENSE_REFUSED}: the SDK stays inactive.
     */
    public static int a(Context context, String licensePath, String modelPath) {
        activated = false;
        if (licensePath == null || !new File(licensePath).isFile()
                || modelPath == null || !new File(modelPath).isFile()) {
            return ST_E_FILE_NOT_FOUND;
        }
        return ST_E_LICENSE_REFUSED;
    }

    public static boolean isActivated() {
        return activated;
    }
}
