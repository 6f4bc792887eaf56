/*
 * Stand-in for the Samsung karaoke (in-ear monitoring) device SDK, a vendor library no registry
 * here serves; written under the obfuscated name its callers use. Without the vendor's audio
 * hardware every call answers "not supported".
 */
package com.e.a;

import android.content.Context;

public class a_2 {
    /** Answer of every operation: the device feature is not supported. */
    public static final int NOT_SUPPORTED = -1;

    private final Context context;

    public a_2(Context context) {
        this.context = context;
    }

    /** Whether this device supports the feature. */
    public boolean a() {
        return false;
    }

    /** Opens the device. */
    public int b() {
        return NOT_SUPPORTED;
    }

    /** Closes the device. */
    public int c() {
        return NOT_SUPPORTED;
    }

    /** Switches the ear feedback on (1) or off (0). */
    public int a(int on) {
        return NOT_SUPPORTED;
    }

    /** Selects a reverb preset. */
    public int b(int preset) {
        return NOT_SUPPORTED;
    }

    /** Sets the microphone volume. */
    public int c(int volume) {
        return NOT_SUPPORTED;
    }
}
