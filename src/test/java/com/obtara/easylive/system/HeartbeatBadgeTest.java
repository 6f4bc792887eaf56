package com.obtara.easylive.system;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.obtara.easylive.AppDriver;
import com.obtara.easylive.WithServer;
import com.obtara.easylive.api.Net;
import com.obtara.easylive.global.BadgeManager;
import com.obtara.easylive.pages.main.activitys.MainActivity;
import com.obtara.easylive.pages.main.activitys.NewFunctionGuideActivity;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;

import server.BackendServer;
import server.Notice;
import server.SystemActions;
import server.UserRecord;

/**
 * While the main screen is open, the heartbeat (at serverconfigs' live_userremind_interval)
 * asks the server for the unread count; a notice that arrived meanwhile is fetched and the
 * launcher badge shows the unread number.
 */
@RunWith(WithServer.class)
public class HeartbeatBadgeTest {

    private static long remindCalls() {
        return BackendServer.state().calls().stream().filter(c -> c.endsWith("?ac=getuserremindnums")).count();
    }

    /** The launcher badge notification showing this number, or null. */
    private static Notification badgeOf(NotificationManager nm, int number) {
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            if (n.number == number) {
                return n;
            }
        }
        return null;
    }

    @Test
    public void theHeartbeatFetchesNewNoticesAndBadgesTheLauncher() throws Exception {
        SystemActions.of(BackendServer.state()).setRemindInterval(1);
        UserRecord me = BackendServer.state().createUser("Me", UserRecord.FEMALE);
        Net.logIn(me);
        AppDriver d = new AppDriver();
        d.launch();
        if (d.await(NewFunctionGuideActivity.class, 5) != null) {
            d.current().finish();
        }
        assertNotNull(d.await(MainActivity.class, 5));
        d.clickText("Messages"); // the message tab, which shows the counts
        long asked = remindCalls();

        BackendServer.state().addNotice(me.userId, Notice.BIGTYPE_ACTIVITY, "Party", "Tonight at 8");
        // the unread count is asked at most every 15 s (of real time): the window passes
        Field last = BadgeManager.class.getDeclaredField("lastRequestTime");
        last.setAccessible(true);
        last.setLong(null, 0L);
        NotificationManager nm = (NotificationManager) d.app().getSystemService(Context.NOTIFICATION_SERVICE);
        for (int i = 0; i < 50 && badgeOf(nm, 1) == null; i++) {
            d.settle(0.1);
        }
        assertTrue(remindCalls() > asked);
        assertTrue(BackendServer.state().pendingNotices(me.userId).isEmpty());
        Notification badge = badgeOf(nm, 1);
        assertNotNull("no launcher badge of 1 in " + shadowOf(nm).getAllNotifications(), badge);
    }
}
