// Stand-in for the maker's Volley fork (com.tortavio.volley.misc.Utils): platform checks and cache directories.
package com.tortavio.volley.misc;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;

public class Utils {

    public static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /**
     * The directory uniqueName inside the app's external cache directory when external storage is
     * mounted, otherwise inside its internal cache directory. It is not created here.
     */
    public static File getDiskCacheDir(Context context, String uniqueName) {
        File cacheDir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            cacheDir = context.getExternalCacheDir();
        }
        if (cacheDir == null) {
            cacheDir = context.getCacheDir();
        }
        return new File(cacheDir, uniqueName);
    }
}
