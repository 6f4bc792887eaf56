package com.obtara.easylive.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.obtara.easylive.AppDriver;
import com.obtara.easylive.WithServer;
import com.obtara.easylive.api.Net;
import com.obtara.easylive.live.receiver.activity.LiveViewerActivity;
import com.obtara.easylive.live.service.PlayerService;
import com.obtara.easylive.live.session.SessionRedirectActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import server.BackendServer;
import server.UserRecord;

/** The player's foreground service, and the phone-call broadcast. */
@RunWith(WithServer.class)
public class DeviceEventsTest {

    private final AppDriver d = new AppDriver();

    /** Opening a live room starts the player service, which keeps itself in the foreground. */
    @Test
    public void openingARoomKeepsThePlayerInTheForeground() throws Exception {
        Net.logIn(BackendServer.state().createUser("Viewer", UserRecord.MALE));
        d.app().startActivity(new Intent(d.app(), SessionRedirectActivity.class)
                .putExtra("uid", "100001").putExtra("sid", "500001").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        assertNotNull(d.await(LiveViewerActivity.class, 10));

        Intent started = shadowOf(d.app()).getNextStartedService();
        assertNotNull("no service started", started);
        assertEquals(PlayerService.class.getName(), started.getComponent().getClassName());
        // the system creates it
        ServiceController<PlayerService> service = Robolectric.buildService(PlayerService.class, started).create();
        assertEquals(Service.START_STICKY, service.get().onStartCommand(started, 0, 1));
        Notification shown = shadowOf(service.get()).getLastForegroundNotification();
        assertNotNull("not in the foreground", shown);
        assertFalse(shadowOf(service.get()).isForegroundStopped());
        service.destroy();
        assertTrue(shadowOf(service.get()).isForegroundStopped());
    }

    /** A call taken or dialled (off-hook) is passed on to the app's screens; ringing is not. */
    @Test
    public void aCallTakenIsBroadcastToTheApp() {
        shadowOf(d.app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager tm = (TelephonyManager) d.app().getSystemService(Context.TELEPHONY_SERVICE);

        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
        d.app().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        d.settle(0.2);
        assertEquals(0, phoneBroadcasts());

        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        d.app().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        d.settle(0.2);
        assertEquals(1, phoneBroadcasts());
    }

    private int phoneBroadcasts() {
        int n = 0;
        List<Intent> sent = shadowOf(d.app()).getBroadcastIntents();
        for (Intent i : sent) {
            n += "EASYLIVE_BROADCAST_PHONE".equals(i.getAction()) ? 1 : 0;
        }
        return n;
    }
}
