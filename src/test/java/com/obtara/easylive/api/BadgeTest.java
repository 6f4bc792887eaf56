package com.obtara.easylive.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obtara.easylive.WithServer;
import com.obtara.easylive.global.BadgeManager;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;

import server.BackendServer;
import server.Notice;
import server.UserRecord;

/**
 * The message badges as BadgeManager joins them: getuserremindnums (Volley-style request) reports
 * unread notices, then getusernotice (Retrofit) fetches them into the local notice store.
 */
@RunWith(WithServer.class)
public class BadgeTest {

    @Test
    public void unreadNoticesAreFetchedIntoTheMessageTab() throws Exception {
        UserRecord ann = BackendServer.state().createUser("Ann", UserRecord.FEMALE);
        Net.logIn(ann);
        BackendServer.state().addNotice(ann.userId, Notice.BIGTYPE_ACTIVITY, "Party", "Tonight at 8");

        // refreshBadges asks at most every 15 s; earlier tests in this JVM share its static clock.
        Field last = BadgeManager.class.getDeclaredField("lastRequestTime");
        last.setAccessible(true);
        last.setLong(null, 0L);
        BadgeManager.getInstance().refreshBadges(true);
        Net.until(() -> BadgeManager.getInstance().getNoticeCount(Notice.BIGTYPE_ACTIVITY) == 1);
        assertEquals(1, BadgeManager.getInstance().getUserEvent().getNoticenum());
        assertTrue(BackendServer.state().pendingNotices(ann.userId).isEmpty());
    }
}
