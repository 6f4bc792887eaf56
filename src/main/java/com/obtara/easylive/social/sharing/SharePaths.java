/*
 * Shared share settings: a mutable source tag and two fixed image paths under the temp directory,
 * computed once at class load.
 */
package com.obtara.easylive.social.sharing;

import com.obtara.easylive.utils.StorageUtils;

public class SharePaths {
    public static String shareSource = "";
    public static final String screenShotPath = StorageUtils.getTmpDir() + "/screenShot.jpg";
    public static final String qrCodePath = StorageUtils.getTmpDir() + "/qrcode.jpg";
}
