package com.obtara.easylive.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obtara.easylive.AppDriver;
import com.obtara.easylive.WithServer;
import com.obtara.easylive.api.Net;
import com.obtara.easylive.golden.PersonalGoldActivity;
import com.obtara.easylive.live.receiver.activity.LiveReplayActivity;
import com.obtara.easylive.live.receiver.activity.LiveViewerActivity;
import com.obtara.easylive.live.session.SessionRedirectActivity;
import com.obtara.easylive.live.song.activitys.SongedListActivity;
import com.tortavio.live.R;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import server.BackendServer;
import server.GiftCatalog;
import server.LiveRooms;
import server.Personal;
import server.Room;
import server.RoomExtras;
import server.UserRecord;

/**
 * Room extras as a viewer (jobs C4, C5, C10, C14): the room is entered as a link enters it
 * (SessionRedirectActivity with uid and sid), by a signed-in viewer, against the backend stand-in.
 */
@RunWith(WithServer.class)
public class RoomExtrasTest {

    static final int ANCHOR = ViewerRoomTest.ANCHOR;
    static final int SESSION = ViewerRoomTest.SESSION;

    private final AppDriver d = new AppDriver();
    private UserRecord me;
    private LiveViewerActivity room;

    @Before
    public void signIn() {
        me = BackendServer.state().createUser("Viewer", UserRecord.MALE);
        Net.logIn(me);
    }

    @Test
    public void aSongPickedFromTheSongListIsRequestedWithTheSongGift() throws Exception {
        enter(ANCHOR, SESSION);

        room.viewerFragment.getView().findViewById(R.id.live_viewer_opt_song).performClick();
        SongedListActivity list = d.await(SongedListActivity.class, 5);
        assertNotNull("the song list did not open", list);
        // nobody asked for a song here yet: the anchor's frequent songs are offered
        waitFor(() -> d.findText("Moonlight Lane") != null);
        d.clickText("Pick");

        // back in the room the song dialog offers the song; one piece of the combo sends it
        waitFor(() -> d.current() == room && d.findText("Moonlight Lane") != null);
        waitFor(() -> d.findText("1") != null);
        d.clickText("1");

        waitFor(() -> !RoomExtras.of(BackendServer.state()).songRequests(SESSION).isEmpty());
        assertEquals(9101, RoomExtras.of(BackendServer.state()).songRequests(SESSION).get(0).songId);
        assertEquals(1000 - RoomExtras.SONG_GIFT_COINS, BackendServer.state().user(me.userId).coins);
    }

    @Test
    public void rechargeFromTheRoomEndsUnpaidAndAddsNoCoins() throws Exception {
        enter(ANCHOR, SESSION);
        room.viewerFragment.getView().findViewById(R.id.live_viewer_opt_praiseview).performClick();
        waitFor(() -> d.findText("Luxury") != null);
        d.clickText("Luxury");
        waitFor(() -> d.findText("Castle") != null);
        d.clickText("Castle");
        d.click(R.id.gift_send_btn);
        waitFor(() -> d.findText("去充值") != null);

        d.clickText("去充值");
        Activity gold = d.await(PersonalGoldActivity.class, 5);
        assertNotNull("the recharge page did not open", gold);
        waitFor(() -> d.findText("60星币") != null);
        d.clickText("60星币");

        // an order is made, the payment stand-in answers unpaid
        waitFor(() -> Personal.of(BackendServer.state()).orders().size() == 1);
        d.settle(1);
        assertEquals(1000, BackendServer.state().user(me.userId).coins);
    }

    @Test
    public void aRedPacketInTheRoomIsGrabbedForCoins() throws Exception {
        UserRecord giver = BackendServer.state().createUser("Giver", UserRecord.FEMALE);
        enter(ANCHOR, SESSION);

        // another viewer sends a red packet: the room hears of it and offers it
        BackendServer.state().user(giver.userId).coins = 1000;
        sendRedPacketAs(giver);
        waitFor(() -> packet() != null && packet().isShowing()
                && packet().getContentView().findViewById(R.id.red_packet_click_iv).isShown());
        packet().getContentView().findViewById(R.id.red_packet_click_iv).performClick();

        int part = GiftCatalog.get(GiftCatalog.RED_PACKET_ID).coins / RoomExtras.RED_PACKET_PARTS;
        waitFor(() -> BackendServer.state().user(me.userId).coins == 1000 + part);
        waitFor(() -> String.valueOf(part).equals(String.valueOf(
                ((TextView) packet().getContentView().findViewById(R.id.red_packet_success_tv)).getText())));
    }

    private PopupWindow packet() {
        return shadowOf(d.app()).getLatestPopupWindow();
    }

    @Test
    public void aRecordedLiveOpensTheReplayAndReportsTheTimeWatched() throws Exception {
        Room replay = new Room(BackendServer.state().rooms().newSessionId(), ANCHOR);
        replay.status = Room.VIDEO;
        replay.playUrl = BackendServer.baseUrl() + "/files/replay.mp4";
        BackendServer.state().rooms().add(replay);

        d.app().startActivity(new Intent(d.app(), SessionRedirectActivity.class)
                .putExtra("uid", String.valueOf(ANCHOR)).putExtra("sid", String.valueOf(replay.sessionId))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        LiveReplayActivity screen = d.await(LiveReplayActivity.class, 10);
        assertNotNull("the replay did not open", screen);
        waitFor(() -> d.findText("Demo Anchor 1") != null);

        // the viewer closes the replay
        d.click(R.id.right_top_close_icon);
        waitFor(() -> !RoomExtras.of(BackendServer.state()).replayReports(replay.sessionId).isEmpty());
    }

    // ---- helpers ----------------------------------------------------------------------------

    /** Sends the red-packet gift as another viewer does (its own request to the server). */
    private static void sendRedPacketAs(UserRecord user) throws Exception {
        String token = BackendServer.state().login(user);
        okhttp3.Request req = new okhttp3.Request.Builder().url(BackendServer.baseUrl() + "/api_new.php?ac=sendredpacket&sessionid="
                + SESSION + "&token=" + token + "&curuserid=" + user.userId).build();
        try (okhttp3.Response r = new okhttp3.OkHttpClient().newCall(req).execute()) {
            assertTrue(r.body().string().contains("\"code\":0"));
        }
    }

    /** Opens the room as a link or list does, and waits until the viewer joined it. */
    private void enter(int anchorId, int sessionId) throws Exception {
        d.app().startActivity(new Intent(d.app(), SessionRedirectActivity.class)
                .putExtra("uid", String.valueOf(anchorId)).putExtra("sid", String.valueOf(sessionId))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        room = d.await(LiveViewerActivity.class, 10);
        assertNotNull("the room did not open", room);
        waitFor(() -> room.viewerFragment != null && room.viewerFragment.isAdded()
                && LiveRooms.of(BackendServer.state()).audience(sessionId).contains(me.userId));
        d.settle(1);
    }

    private void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 100 && !done.call(); i++) {
            d.settle(0.1);
        }
        assertTrue("timed out; screen: " + d.texts(), done.call());
    }
}
