/*
 * Stand-in for the Megvii (Face++) liveness SDK, a native device SDK no registry here serves:
 * only the members the app calls. The licence check stays in force: no licence is ever granted.
 */
package com.megvii.a;

import android.content.Context;

import com.megvii.licensemanager.ILicenseManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The licence manager (licensemanager.Manager), under the obfuscated name its caller uses:
 * a(manager) registers a component, c(uuid) takes its licence from the network. There is no
 * licence service here, so taking the licence fails and nothing is cached.
 */
public class b {
    private final Context context;
    private final List<ILicenseManager> managers = new ArrayList<>();

    public b(Context context) {
        this.context = context;
    }

    /** registerLicenseManager */
    public boolean a(ILicenseManager manager) {
        if (manager == null || managers.contains(manager)) {
            return false;
        }
        managers.add(manager);
        return true;
    }

    /**
     * takeLicenseFromNetwork
     *
     * @return false: no licence could be obtained
     */
    public boolean c(String uuid) {
        return false;
    }
}
