package com.obtara.easylive.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.obtara.easylive.AppDriver;
import com.obtara.easylive.WithServer;
import com.obtara.easylive.api.Net;
import com.obtara.easylive.global.UserSession;
import com.obtara.easylive.live.receiver.activity.LiveViewerActivity;
import com.obtara.easylive.live.session.SessionRedirectActivity;
import com.tortavio.live.R;

import org.junit.Test;
import org.junit.runner.RunWith;

import server.BackendServer;
import server.UserRecord;

/**
 * A guest in a room (here a viewer who signed out) taps what needs an account; the room asks for a user
 * (EasyLiveManager.requestUser), the app's handler opens the phone login dialog, and a new phone
 * signs up in the register dialog and is signed in where it is, also when the device turns while the dialog is open.
 */
@RunWith(WithServer.class)
public class InRoomLoginTest {

    private static final String PHONE = "13800000077";

    @Test
    public void aGuestSignsUpFromTheRoom() throws Exception {
        AppDriver d = new AppDriver();
        Net.logIn(BackendServer.state().createUser("Viewer", UserRecord.MALE));
        d.app().startActivity(new Intent(d.app(), SessionRedirectActivity.class)
                .putExtra("uid", "100001").putExtra("sid", "500001").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        LiveViewerActivity room = d.await(LiveViewerActivity.class, 10);
        assertNotNull("the room did not open", room);
        for (int i = 0; i < 50 && d.find(R.id.live_room_info_follow) == null; i++) {
            d.settle(0.1);
        }
        // the viewer signs out (as from the settings) and is a guest in the room
        UserSession.logout();

        d.click(R.id.live_room_info_follow);
        assertNotNull("no login dialog: " + d.texts(), d.find(R.id.edit_phone));
        d.type(R.id.edit_phone, PHONE);
        d.click(R.id.txt_get_code);
        Net.until(() -> BackendServer.phoneCode(PHONE) != null);
        d.type(R.id.edit_code, BackendServer.phoneCode(PHONE));
        d.click(R.id.btn_ok);
        d.settle(1);

        assertNotNull("no register dialog: " + d.texts(), d.find(R.id.register_step_userinfo_name_et));
        // the device turns while the register dialog is open: the room is created again and the dialog with it
        Activity turned = d.recreate();
        assertTrue("the room was not created again", turned != room && turned instanceof LiveViewerActivity);
        assertNotNull("no register dialog after turning: " + d.texts(), d.find(R.id.register_step_userinfo_name_et));
        d.type(R.id.register_step_userinfo_name_et, "Neo");
        d.click(R.id.register_step_userinfo_man);
        d.click(R.id.register_step_userinfo_submit_tv);
        for (int i = 0; i < 50 && !UserSession.isLoggedIn(); i++) {
            d.settle(0.1);
        }

        UserRecord neo = BackendServer.state().user(UserSession.getUserInfo().getUserId());
        assertEquals("Neo", neo.nickname);
        assertEquals(PHONE, neo.phone);
        assertEquals(UserRecord.MALE, neo.gender);
        assertTrue(d.dialogs().isEmpty());
        assertEquals(turned, d.current());
    }
}
