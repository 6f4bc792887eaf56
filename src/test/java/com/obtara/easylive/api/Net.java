package com.obtara.easylive.api;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obtara.easylive.EasyLiveManager;
import com.obtara.easylive.model.BaseUserInfo;

import java.util.concurrent.Callable;

import server.BackendServer;
import server.UserRecord;

/** What the network tests share: waiting for the app's callbacks, and a signed-in user. */
public final class Net {

    private Net() {
    }

    /**
     * Waits for requests that run on background threads: idles the main looper (where the app's
     * callbacks are delivered) until the condition holds, for at most 10 s.
     */
    public static void until(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for the app's callback");
            }
            Thread.sleep(10);
        }
    }

    /** The callback runs on the main thread, as the app's listeners expect. */
    public static void onMainThread() {
        assertSame(Looper.getMainLooper(), Looper.myLooper());
    }

    /** A request another user's own app sends to the server (path from "/", with its query); the answer's body. */
    public static String as(UserRecord user, String path) throws java.io.IOException {
        String token = BackendServer.state().login(user);
        okhttp3.Request req = new okhttp3.Request.Builder()
                .url(BackendServer.baseUrl() + path + "&token=" + token + "&curuserid=" + user.userId).build();
        try (okhttp3.Response r = new okhttp3.OkHttpClient().newCall(req).execute()) {
            return r.body().string();
        }
    }

    /** Signs the user in on the server and hands the session to the app as its login screens do. */
    public static BaseUserInfo logIn(UserRecord user) {
        BaseUserInfo info = new BaseUserInfo(user.nickname);
        info.setUserId(user.userId);
        info.setToken(BackendServer.state().login(user));
        EasyLiveManager.getInstance().setUserInfo(info);
        return info;
    }
}
