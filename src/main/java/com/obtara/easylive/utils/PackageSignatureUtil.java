package com.obtara.easylive.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

/**
 * Signing-certificate fingerprints, used to check that a downloaded update is signed like the
 * installed app. A fingerprint is the lower-case hex MD5 of the first signing certificate; null
 * when it cannot be read (which fails the check).
 */
public class PackageSignatureUtil {

    /** The fingerprint of an APK file. */
    @SuppressWarnings("deprecation")
    public static String getApkSignature(String apkPath) {
        Context context = AppContextHolder.getContext();
        if (context == null || apkPath == null) {
            return null;
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
            return fingerprint(info);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** The fingerprint of an installed package. */
    @SuppressWarnings("deprecation")
    public static String getInstalledSignature(Context context, String packageName) {
        if (context == null || packageName == null) {
            return null;
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            return fingerprint(info);
        } catch (Exception e) {
            return null;
        }
    }

    private static String fingerprint(PackageInfo info) {
        if (info == null || info.signatures == null || info.signatures.length == 0) {
            return null;
        }
        Signature signature = info.signatures[0];
        if (signature == null) {
            return null;
        }
        try {
            java.security.MessageDigest md = java.security.MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(signature.toByteArray());
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
