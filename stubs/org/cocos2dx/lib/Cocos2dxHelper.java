/*
 * Stand-in for the cocos2d-x Android runtime (org.cocos2dx.lib, the customised build the app uses),
 * a native engine no registry here serves: only the members the app calls. Nothing is drawn; the
 * GL thread is an ordinary worker thread that runs queued events.
 */
package org.cocos2dx.lib;

import android.content.Context;

public final class Cocos2dxHelper {

    /** What the engine asks of its host. */
    public interface Cocos2dxHelperListener {
        void showDialog(String title, String message);

        void runOnGLThread(Runnable runnable);
    }

    private static Context context;
    private static boolean active;

    private Cocos2dxHelper() {
    }

    public static void init(Context ctx) {
        context = ctx == null ? null : ctx.getApplicationContext();
    }

    public static void onResume() {
        active = true;
    }

    public static void onPause() {
        active = false;
    }

    public static void onDestroy() {
        active = false;
    }

    public static boolean isActive() {
        return active;
    }
}
