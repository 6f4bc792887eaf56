// Stand-in for com.tortavio.weex.util.WeexUtil, a helper of the maker's Weex library that the tree lacks:
// the local-page switch, JSON parsing of module arguments, asset loading and the page transitions.
package com.tortavio.weex.util;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.tortavio.live.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class WeexUtil {
    private static final String PREFS = "weex_util";
    private static final String KEY_USE_LOCAL_PAGE = "use_local_weex_page";
    private static final Gson GSON = new Gson();
    private static Context appContext;

    /**
     * When true, pages render from the bundled assets instead of their remote URLs. Read from the preferences by init,
     * so a change made with changeUseLocalPage applies from the next start.
     */
    public static boolean USE_LOCAL_WEEX_PAGE = false;

    public static void init(Application application) {
        appContext = application.getApplicationContext();
        USE_LOCAL_WEEX_PAGE = prefs().getBoolean(KEY_USE_LOCAL_PAGE, false);
    }

    /** Flips the stored local-page setting; it takes effect on the next start. */
    public static void changeUseLocalPage() {
        if (appContext == null) {
            return;
        }
        boolean useLocal = prefs().getBoolean(KEY_USE_LOCAL_PAGE, false);
        prefs().edit().putBoolean(KEY_USE_LOCAL_PAGE, !useLocal).apply();
    }

    private static SharedPreferences prefs() {
        return appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static Gson getGson() {
        return GSON;
    }

    /** Parses a module's JSON argument; null for empty or malformed input. */
    public static <T> T parseModelJson(String json, Class<T> clazz) {
        if (json == null || json.trim().isEmpty()) {
            return null;
        }
        try {
            return GSON.fromJson(json, clazz);
        } catch (Exception e) {
            return null;
        }
    }

    /** Reads an asset as UTF-8 text; null when it is missing. */
    public static String loadAsset(String path, Context context) {
        if (path == null || context == null) {
            return null;
        }
        InputStream in = null;
        try {
            in = context.getAssets().open(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (Exception e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Enter and exit animations for a page's "showmode": "push" slides in from the right, "present" from the bottom,
     * any other mode (floating pages such as showBottom/showCenter) fades.
     */
    public static int[] generateARouterTransition(String showMode) {
        if ("push".equalsIgnoreCase(showMode)) {
            return new int[]{R.anim.el_push_right_in, R.anim.el_push_right_out};
        } else if ("present".equalsIgnoreCase(showMode)) {
            return new int[]{R.anim.el_push_up_in, R.anim.el_push_up_out};
        }
        return new int[]{R.anim.el_fade_in_200, R.anim.el_fade_out_200};
    }
}
