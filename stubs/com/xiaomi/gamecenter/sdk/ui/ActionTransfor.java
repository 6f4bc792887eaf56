// Stand-in for the missing part of the Mi game-center SDK (not served by any registry): offline, sign-in answers not logged in, pay answers failed.
package com.xiaomi.gamecenter.sdk.ui;

import android.app.Activity;
import android.os.Bundle;

public class ActionTransfor {
    /** Result code of a login that did not happen. */
    static final int NOT_LOGGED_IN = -102;

    /**
     * There is no game-center screen to open: the callback gets a not-logged-in result with no
     * account. It comes from another thread a moment later, as the screen's answer would, since
     * the caller starts waiting only after this returns.
     */
    public static void transfer(Activity activity, MiClassKey key, final DataAction action, final ActionTransferCallback callback) {
        Thread answer = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(300);
                } catch (InterruptedException ignored) {
                }
                DataAction result = new DataAction();
                result.actionType = action != null ? action.actionType : null;
                result.resultCode = NOT_LOGGED_IN;
                callback.onAction(result);
            }
        }, "ActionTransfor");
        answer.setDaemon(true);
        answer.start();
    }

    public static class DataAction {
        public String actionType;
        public Bundle bundle = new Bundle();
        public String extra;
        public int resultCode;
    }

    public interface ActionTransferCallback {
        void onAction(DataAction action);
    }
}
