package com.obtara.easylive.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.obtara.easylive.AppDriver;
import com.obtara.easylive.WithServer;
import com.obtara.easylive.api.Net;
import com.obtara.easylive.live.session.SessionRedirectActivity;
import com.obtara.easylive.pages.main.activitys.MainActivity;
import com.obtara.easylive.push.PushManager;
import com.obtara.easylive.push.Redirect;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import server.BackendServer;
import server.SystemActions;
import server.UserRecord;

/**
 * The app registers with the push services when it starts and hands the signed-in
 * user's tokens to the server; a pushed message shows as a notification (and is reported as
 * received); tapping it opens the message's link in the app (and is reported when asked).
 */
@RunWith(WithServer.class)
public class PushTest {

    private final AppDriver driver = new AppDriver();

    @Test
    public void eachVendorsTokenReachesTheServer() throws Exception {
        UserRecord ann = BackendServer.state().createUser("Ann", UserRecord.FEMALE);
        Net.logIn(ann);
        PushManager.syncDeviceTokens(); // as the login screens do, for tokens that came before
        Net.until(() -> ann.pushTokens.keySet().containsAll(java.util.Arrays.asList("xmid", "vivoid", "oppoid")));
        assertEquals(MiPushClient.getRegId(driver.app()), ann.pushTokens.get("xmid"));
    }

    @Test
    public void aPushedMessageIsShownAndItsTapOpensItsLink() throws Exception {
        UserRecord ann = BackendServer.state().createUser("Ann", UserRecord.FEMALE);
        Net.logIn(ann);
        String message = "{\"id\":5,\"title\":\"Party\",\"content\":\"Bo is live\","
                + "\"url\":\"liveapp://?ac=live&uid=7&sid=9\",\"iscb\":\"1\"}";
        Intent push = new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE).setPackage(driver.app().getPackageName())
                .putExtra(PushMessageReceiver.EXTRA_TYPE, PushMessageReceiver.TYPE_PASS_THROUGH)
                .putExtra(PushMessageReceiver.EXTRA_PAYLOAD, new MiPushMessage("m5", message, "Party", ""));
        driver.app().sendBroadcast(push);

        NotificationManager nm = (NotificationManager) driver.app().getSystemService(Context.NOTIFICATION_SERVICE);
        Net.until(() -> shadowOf(nm).getAllNotifications().size() == 1);
        Notification shown = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Bo is live", shadowOf(shown).getContentText().toString());
        SystemActions sys = SystemActions.of(BackendServer.state());
        Net.until(() -> sys.reports("pushcallback").size() == 1);
        assertEquals("Party", sys.reports("pushcallback").get(0).get("title"));

        // the same message again is not shown twice
        driver.app().sendBroadcast(push);
        driver.settle(0.5);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());

        // the tap: the notification's intent reaches the app, which opens the main screen with it
        shown.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent main = shadowOf(driver.app()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        Redirect redirect = (Redirect) main.getSerializableExtra("com.obtara.easylive.push.MESSAGE");
        assertEquals("liveapp://?ac=live&uid=7&sid=9", redirect.getRedirectUrl());

        Robolectric.buildActivity(MainActivity.class, main).setup();
        List<Intent> started = new java.util.ArrayList<>();
        for (Intent i = shadowOf(driver.app()).getNextStartedActivity(); i != null; i = shadowOf(driver.app()).getNextStartedActivity()) {
            started.add(i);
        }
        boolean room = false;
        for (Intent i : started) {
            room |= i.getComponent() != null && SessionRedirectActivity.class.getName().equals(i.getComponent().getClassName())
                    && "9".equals(i.getStringExtra("sid"));
        }
        assertTrue(String.valueOf(started), room);
        Net.until(() -> sys.reports("pushclick").size() == 1);
        Map<String, String> click = sys.reports("pushclick").get(0);
        assertEquals(message, click.get("title"));
    }
}
