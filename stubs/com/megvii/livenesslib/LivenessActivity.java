/*
 * Stand-in for the Megvii (Face++) liveness SDK, a native device SDK no registry here serves:
 * only the members the app calls. The licence check stays in force: no licence is ever granted.
 */
package com.megvii.livenesslib;

import android.app.Activity;
import android.os.Bundle;

/**
 * The liveness (face action) detection screen. Without the detector it cannot check anyone, so it
 * ends at once with a cancelled result.
 */
public class LivenessActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
