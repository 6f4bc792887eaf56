/*
 * Stand-in for the Megvii (Face++) liveness SDK, a native device SDK no registry here serves:
 * only the members the app calls. The licence check stays in force: no licence is ever granted.
 */
package com.megvii.livenessdetection;

import android.content.Context;

import com.megvii.licensemanager.ILicenseManager;

/** The liveness detector's licence. Nothing can grant one here, so the cache stays empty. */
public class LivenessLicenseManager implements ILicenseManager {
    private final Context context;

    public LivenessLicenseManager(Context context) {
        this.context = context;
    }

    @Override
    public long checkCachedLicense() {
        return 0L;
    }

    @Override
    public String getContext(String uuid) {
        return null;
    }

    @Override
    public long setLicense(String license) {
        return 0L;
    }
}
