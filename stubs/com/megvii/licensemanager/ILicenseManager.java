/*
 * Stand-in for the Megvii (Face++) liveness SDK, a native device SDK no registry here serves:
 * only the members the app calls. The licence check stays in force: no licence is ever granted.
 */
package com.megvii.licensemanager;

/** A component whose licence the licence manager fetches and caches. */
public interface ILicenseManager {
    /** @return the expiry time of the cached licence in seconds, or 0 when there is none */
    long checkCachedLicense();

    String getContext(String uuid);

    long setLicense(String license);
}
