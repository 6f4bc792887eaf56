package com.obtara.easylive.anchor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obtara.easylive.AppDriver;
import com.obtara.easylive.WithServer;
import com.obtara.easylive.api.Net;
import com.obtara.easylive.live.auth.ZhimaAuthActivity;
import com.obtara.easylive.live.auth.ZhimaAuthManActivity;
import com.obtara.easylive.live.publisher.AudioPublisherState;
import com.obtara.easylive.live.publisher.activity.LivePublishActivity;
import com.obtara.easylive.live.publisher.fragment.LiveAudioAnchorFragment;
import com.obtara.easylive.live.publisher.fragment.LiveVideoAnchorFragment;
import com.obtara.easylive.live.view.EasyLivePKView;
import com.tortavio.live.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import server.Anchors;
import server.BackendServer;
import server.LiveRooms;
import server.PkActions;
import server.Room;
import server.RoomExtras;
import server.State;
import server.UserRecord;

/**
 * The anchor's room on air: PK with another anchor,
 * mic-link with a viewer, room management, certification and phone binding, each from the main
 * screen's start-live button.
 */
@RunWith(WithServer.class)
public class AnchorRoomTest {

    private final AppDriver d = new AppDriver();
    private final State st = BackendServer.state();
    private UserRecord me;
    private LivePublishActivity studio;

    @Before
    public void signIn() {
        me = st.createUser("Anna", UserRecord.FEMALE);
        Net.logIn(me);
    }

    /** A random match pairs the anchor with another anchor on air, and the PK view shows. */
    @Test
    public void aRandomPkWithAnotherAnchorShowsThePkView() throws Exception {
        int other = st.discovery().demoAnchors().get(0);
        assertTrue(st.rooms().byAnchor(other).isLive());
        PkActions.of(st).waitForMatch(other);
        goLiveWithVideo();

        d.click(R.id.live_anchor_opt_pk);
        d.settle(1);
        d.click(R.id.pk_mode_dialog_mode_match_tv);

        d.waitFor(() -> PkActions.of(st).matchOf(me.userId) != null && PkActions.of(st).matchOf(me.userId).started);
        assertEquals(other, PkActions.of(st).matchOf(me.userId).a);
        d.waitFor(() -> pkView() != null && pkView().getVisibility() == View.VISIBLE);
    }

    /** Below the server's PK level limit the PK button only says so; no match is asked. */
    @Test
    public void anAnchorBelowThePkLevelLimitCannotStartAPk() throws Exception {
        me.anchorLevel = 0;
        goLiveWithVideo();

        d.click(R.id.live_anchor_opt_pk);
        d.settle(1);
        assertEquals("您的等级不够，暂时不能使用PK功能", d.latestToast());
        assertTrue(!st.wasCalled("pkmatchstatus") && !st.wasCalled("requestpkmatch"));
    }

    /**
     * A viewer's mic-link request (voice) reaches the anchor's list, the anchor accepts it, sees
     * the guest's panel once the guest joined and ends the link from it.
     */
    @Test
    public void theAnchorAcceptsAViewersMicLinkRequestAndEndsTheLink() throws Exception {
        goLiveWithVideo();
        Room room = st.rooms().byAnchor(me.userId);
        UserRecord bob = st.createUser("Bob", UserRecord.MALE);
        String link = "&sessionid=" + room.sessionId + "&anchorid=" + me.userId + "&targetid=" + bob.userId;
        // Bob asks to link (voice) from his own app
        assertTrue(Net.as(bob, "/apis.php?ac=requestformultilive&type=1" + link).contains("\"code\":0"));

        d.click(R.id.live_anchor_opt_lianmai);
        d.waitFor(() -> d.findText("Bob") != null);
        d.click(R.id.button_follow);

        // Bob's app is told to connect; it confirms and, once in the channel, says it is ready
        d.waitFor(() -> heard(room, "mlreadyconnect", "targetid", bob.userId));
        Net.as(bob, "/apis.php?ac=acceptmultilive" + link);
        Net.as(bob, "/apis.php?ac=readymultilive" + link);

        // the guest's panel names Bob; its close button ends the link
        d.waitFor(() -> d.find(R.id.lianmai_user_name) != null
                && "Bob".contentEquals(((TextView) d.find(R.id.lianmai_user_name)).getText()));
        d.click(R.id.lianmai_close_icon);
        d.clickText(d.app().getString(R.string.ok));
        d.waitFor(() -> heard(room, "mlleavechannel", "userid", bob.userId));
        assertFalse(RoomExtras.of(st).linked(room.sessionId).contains(bob.userId));
    }

    /**
     * In an audio room the link console opens mic-link, the anchor mutes a guest on a seat,
     * clears the heart-beat scores, removes one guest while another stays seated (the link goes on
     * for her), then the last one (the link ends), and closes mic-link.
     */
    @Test
    public void theAudioRoomsLinkConsoleOpensMutesClearsAndCloses() throws Exception {
        studio = Studio.prepare(d, com.obtara.easylive.appunion.R.id.pop_playation_select_audio);
        d.click(R.id.live_publish_launcher);
        d.waitFor(() -> anchorFragment() instanceof LiveAudioAnchorFragment && AudioPublisherState.isLiving());
        Room room = st.rooms().byAnchor(me.userId);
        d.waitFor(() -> LiveRooms.of(st).isConnected(room.sessionId, me.userId));
        d.settle(1);

        d.click(R.id.live_anchor_opt_lianmai);
        d.click(R.id.audio_lianmai_open_tv);
        d.waitFor(() -> room.linkOpen && studio.getSessionInfo().isAudiomixsupport());

        // Bob asks for a seat and joins the conference from his own app
        UserRecord bob = st.createUser("Bob", UserRecord.MALE);
        String link = "&sessionid=" + room.sessionId + "&anchorid=" + me.userId + "&targetid=" + bob.userId;
        Net.as(bob, "/apis.php?ac=requestformultilive&type=1" + link);
        assertTrue(Net.as(bob, "/apis.php?ac=readymultilive" + link).contains("\"code\":0"));
        RoomExtras.Guest guest = RoomExtras.of(st).guests(room.sessionId).get(bob.userId);
        guest.heartbeat = 12;

        // his seat shows him; its menu mutes him
        d.waitFor(() -> d.findText("Bob") != null);
        d.clickText("Bob");
        shadowOf(d.app()).getLatestPopupWindow().getContentView().findViewById(R.id.audio_anchor_operate_mute_tv).performClick();
        d.waitFor(() -> guest.muted == 1 && heard(room, "mlmuteliver", "targetid", bob.userId));

        // the console clears the heart-beat scores
        d.click(R.id.live_anchor_opt_lianmai);
        d.clickText(d.app().getString(R.string.el_audio_anchor_lianmai_title_console));
        d.click(R.id.el_audio_anchor_lianmai_console_clear_tv);
        d.click(R.id.clear_score_ok_tv);
        d.waitFor(() -> guest.heartbeat == 0 && heard(room, "beckoningcleanupmsg", "sessionid", room.sessionId));

        // Carol takes the next seat; the anchor removes Bob, Carol stays linked; removing her, the last, ends the link
        UserRecord carol = st.createUser("Carol", UserRecord.FEMALE);
        String carolLink = "&sessionid=" + room.sessionId + "&anchorid=" + me.userId + "&targetid=" + carol.userId;
        Net.as(carol, "/apis.php?ac=requestformultilive&type=1" + carolLink);
        Net.as(carol, "/apis.php?ac=readymultilive" + carolLink);
        d.waitFor(() -> d.findText("Carol") != null);
        d.clickText("Bob");
        shadowOf(d.app()).getLatestPopupWindow().getContentView().findViewById(R.id.audio_anchor_operate_kick_tv).performClick();
        d.waitFor(() -> heard(room, "mlleavechannel", "userid", bob.userId) && d.findText("Bob") == null);
        d.settle(1);
        assertFalse("the link was finished while Carol is seated", st.wasCalled("finishmultilive"));
        assertEquals(java.util.Collections.singleton(carol.userId), RoomExtras.of(st).linked(room.sessionId));
        d.clickText("Carol");
        shadowOf(d.app()).getLatestPopupWindow().getContentView().findViewById(R.id.audio_anchor_operate_kick_tv).performClick();
        d.waitFor(() -> st.wasCalled("finishmultilive") && heard(room, "mlclosechannel", "sessionid", room.sessionId));

        // closing mic-link closes it for the room
        d.click(R.id.live_anchor_opt_lianmai);
        d.clickText(d.app().getString(R.string.el_audio_anchor_lianmai_title_lianmai));
        d.click(R.id.audio_lianmai_open_tv);
        d.click(R.id.close_lianmai_ok_tv);
        d.waitFor(() -> !room.linkOpen && RoomExtras.of(st).linked(room.sessionId).isEmpty());
        assertFalse(studio.getSessionInfo().isAudiomixsupport());
    }

    /** From a viewer's card the anchor makes an admin, mutes and blocks; the admin list removes. */
    @Test
    public void theAnchorManagesAViewerFromTheCardAndTheAdminList() throws Exception {
        goLiveWithVideo();
        Room room = st.rooms().byAnchor(me.userId);
        UserRecord bob = st.createUser("Bob", UserRecord.MALE);
        String[] more = d.app().getResources().getStringArray(R.array.profile_more_anchor_add_admin_notblack);
        LiveVideoAnchorFragment anchor = (LiveVideoAnchorFragment) anchorFragment();

        // the anchor taps Bob's name in the chat: his card
        anchor.showChatError(bob.userId);
        d.waitFor(() -> d.findText("Bob") != null);
        d.click(R.id.live_actionsheet_profile_more);
        d.clickText(more[0]);
        d.waitFor(() -> LiveRooms.of(st).isAdmin(me.userId, bob.userId));

        d.click(R.id.live_actionsheet_profile_more);
        d.clickText(more[1]);
        d.clickText("确定");
        d.waitFor(() -> LiveRooms.of(st).isMuted(room.sessionId, bob.userId));

        d.click(R.id.live_actionsheet_profile_more);
        d.clickText(d.app().getResources().getStringArray(R.array.profile_more_anchor_cancel_admin_notblack)[2]);
        d.clickText("拉黑");
        d.waitFor(() -> LiveRooms.of(st).isBlacklisted(me.userId, bob.userId) && LiveRooms.of(st).isKicked(room.sessionId, bob.userId));
        for (android.app.Dialog shown : d.dialogs()) {
            shown.dismiss(); // the card is closed
        }
        d.settle(0.5);

        // the manage menu's admin list
        d.click(R.id.live_anchor_opt_more);
        d.clickText(d.app().getString(R.string.live_room_opt_admin));
        d.waitFor(() -> d.findText("Bob") != null);
        d.clickText(d.app().getString(R.string.admin_action_sheet_cancel));
        d.waitFor(() -> !LiveRooms.of(st).isAdmin(me.userId, bob.userId));
    }

    /**
     * At the real-name gate the liveness check is refused (the Megvii stand-in has no
     * licence), and the anchor certifies by the manual photo upload, which goes under review.
     */
    @Test
    public void anUncertifiedAnchorCertifiesByPhotoUpload() throws Exception {
        Anchors.of(st).setRealNameGate(true);
        Anchors.of(st).setSelfCert(true);
        prepare();
        d.click(R.id.live_publish_launcher);
        assertNotNull(d.await(ZhimaAuthActivity.class, 5));
        d.settle(1);
        Studio.submitCertDetails(d);
        assertEquals(Anchors.REALNAME_NONE, Anchors.of(st).realName(me.userId));

        d.click(R.id.underline_text);
        ZhimaAuthManActivity manual = d.await(ZhimaAuthManActivity.class, 5);
        assertNotNull(manual);
        d.type(R.id.edt_name, "Anna Li");
        d.type(R.id.edt_mobile, "13900000001");
        d.type(R.id.edt_card_num, "11010519491231002X");
        File photo = new File(d.app().getExternalCacheDir(), "idcard.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(400, 250, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        d.answerOutside(Intent.ACTION_CHOOSER, new Intent().setData(Uri.fromFile(photo)));
        d.click(R.id.id_card_line);
        d.settle(1);
        d.click(R.id.btn_auth);

        d.waitFor(() -> Anchors.of(st).realName(me.userId) == Anchors.REALNAME_REVIEW);
        assertEquals("manual", Anchors.of(st).cert(me.userId).how);
        d.waitFor(manual::isFinishing);
    }

    /** With the phone gate on, an anchor without a phone binds one and then goes live. */
    @Test
    public void anAnchorWithoutAPhoneBindsOneAtTheGate() throws Exception {
        Anchors.of(st).setPhoneGate(true);
        prepare();
        d.click(R.id.live_publish_launcher);
        d.waitFor(() -> d.find(R.id.edit_phone) != null);
        assertTrue(!st.wasCalled("startmylivenew"));

        d.type(R.id.edit_phone, "13900000002");
        d.click(R.id.txt_get_code);
        d.waitFor(() -> BackendServer.phoneCode("13900000002") != null);
        d.type(R.id.edit_code, BackendServer.phoneCode("13900000002"));
        d.click(R.id.btn_ok);
        d.waitFor(() -> "13900000002".equals(me.phone) && d.find(R.id.edit_phone) == null);

        d.click(R.id.live_publish_launcher);
        d.waitFor(() -> anchorFragment() instanceof LiveVideoAnchorFragment);
        assertTrue(st.rooms().byAnchor(me.userId).isLive());
    }

    // ---- helpers ----------------------------------------------------------------------------

    /** From the main screen's start-live button to a video live on air. */
    private void goLiveWithVideo() throws Exception {
        prepare();
        d.click(R.id.live_publish_launcher);
        d.waitFor(() -> anchorFragment() instanceof LiveVideoAnchorFragment);
        Room room = st.rooms().byAnchor(me.userId);
        d.waitFor(() -> room.isLive() && LiveRooms.of(st).isConnected(room.sessionId, me.userId));
        d.settle(1);
    }

    /** From the main screen's start-live button to the video prepare screen. */
    private void prepare() {
        studio = Studio.prepare(d, com.obtara.easylive.appunion.R.id.pop_playation_select_video);
    }

    /** Whether the room heard a message of the type whose field names the id. */
    private boolean heard(Room room, String type, String field, int id) {
        return LiveRooms.of(st).messages(room.sessionId).stream().anyMatch(m -> type.equals(m.get("type").getAsString())
                && m.has(field) && m.get(field).getAsInt() == id);
    }

    private Fragment anchorFragment() {
        return studio.getSupportFragmentManager().findFragmentByTag("publish_component");
    }

    private EasyLivePKView pkView() {
        return find(studio.getWindow().getDecorView(), EasyLivePKView.class);
    }

    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
