package com.obtara.easylive.live;

import static org.hamcrest.CoreMatchers.hasItems;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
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
import com.obtara.easylive.weex.activity.WXELAngelActivity;
import com.tortavio.live.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import server.BackendServer;
import server.GiftCatalog;
import server.Personal;
import server.Room;
import server.RoomExtras;
import server.UserRecord;

/**
 * Room extras as a viewer: the room is entered as a link enters it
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
        d.waitFor(() -> d.findText("Moonlight Lane") != null);
        d.clickText("Pick");

        // back in the room the song dialog offers the song; one piece of the combo sends it
        d.waitFor(() -> d.current() == room && d.findText("Moonlight Lane") != null);
        d.waitFor(() -> d.findText("1") != null);
        d.clickText("1");

        d.waitFor(() -> !RoomExtras.of(BackendServer.state()).songRequests(SESSION).isEmpty());
        assertEquals(9101, RoomExtras.of(BackendServer.state()).songRequests(SESSION).get(0).songId);
        assertEquals(1000 - RoomExtras.SONG_GIFT_COINS, BackendServer.state().user(me.userId).coins);
    }

    @Test
    public void rechargeFromTheRoomEndsUnpaidAndAddsNoCoins() throws Exception {
        enter(ANCHOR, SESSION);
        room.viewerFragment.getView().findViewById(R.id.live_viewer_opt_praiseview).performClick();
        d.waitFor(() -> d.findText("Luxury") != null);
        d.clickText("Luxury");
        d.waitFor(() -> d.findText("Castle") != null);
        d.clickText("Castle");
        d.click(R.id.gift_send_btn);
        d.waitFor(() -> d.findText("去充值") != null);

        d.clickText("去充值");
        Activity gold = d.await(PersonalGoldActivity.class, 5);
        assertNotNull("the recharge page did not open", gold);
        d.waitFor(() -> d.findText("60星币") != null);
        d.clickText("60星币");

        // an order is made, the payment stand-in answers unpaid
        d.waitFor(() -> Personal.of(BackendServer.state()).orders().size() == 1);
        d.settle(1);
        assertEquals(1000, BackendServer.state().user(me.userId).coins);
    }

    @Test
    public void aViewerWhoNeverPaidIsOfferedTheOneYuanPackAndItsOrderEndsUnpaid() throws Exception {
        enter(ANCHOR, SESSION);
        // 20 s in the room: the one-yuan pack is offered
        d.settle(21);
        d.waitFor(() -> popup() != null && popup().isShowing()
                && popup().getContentView().findViewById(R.id.one_money_send) != null);
        popup().getContentView().findViewById(R.id.one_money_send).performClick();
        // the server's config turns on Mi pay: the order goes to the Mi pay stand-in, which answers unpaid
        d.waitFor(() -> Personal.of(BackendServer.state()).orders().size() == 1);
        assertEquals(RoomExtras.ONE_MONEY_PACK_COINS, Personal.of(BackendServer.state()).orders().get(0).goldcoin);
        d.settle(1);
        assertEquals(1000, BackendServer.state().user(me.userId).coins);
    }

    @Test
    public void aRedPacketInTheRoomIsGrabbedForCoins() throws Exception {
        UserRecord giver = BackendServer.state().createUser("Giver", UserRecord.FEMALE);
        enter(ANCHOR, SESSION);

        // another viewer sends a red packet: the room hears of it and offers it
        BackendServer.state().user(giver.userId).coins = 1000;
        assertTrue(Net.as(giver, "/api_new.php?ac=sendredpacket&sessionid=" + SESSION).contains("\"code\":0"));
        // it stays up for 10 s of real time, so it is looked for without waiting for the server
        untilOnClock(() -> packet() != null && packet().isShowing()
                && packet().getContentView().findViewById(R.id.red_packet_click_iv).isShown()
                && String.valueOf(((TextView) packet().getContentView().findViewById(R.id.red_packet_owner_nick_tv))
                        .getText()).contains("Giver"));
        packet().getContentView().findViewById(R.id.red_packet_click_iv).performClick();

        int part = GiftCatalog.get(GiftCatalog.RED_PACKET_ID).coins / RoomExtras.RED_PACKET_PARTS;
        Net.until(() -> BackendServer.state().user(me.userId).coins == 1000 + part);
        untilOnClock(() -> String.valueOf(part).equals(String.valueOf(
                ((TextView) packet().getContentView().findViewById(R.id.red_packet_success_tv)).getText())));
    }

    private PopupWindow packet() {
        return room.viewerFragment.redPacketView;
    }

    private PopupWindow popup() {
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
        d.waitFor(() -> d.findText("Demo Anchor 1") != null);

        // the viewer closes the replay
        d.click(R.id.right_top_close_icon);
        d.waitFor(() -> !RoomExtras.of(BackendServer.state()).replayReports(replay.sessionId).isEmpty());
    }

    @Test
    public void aGiftThatRaisesTheBondWithTheAnchorShowsTheLevelUpAndTheBondSheet() throws Exception {
        enter(ANCHOR, SESSION);
        room.viewerFragment.getView().findViewById(R.id.live_viewer_opt_praiseview).performClick();
        d.waitFor(() -> d.findText("Luxury") != null);
        d.clickText("Luxury");
        d.waitFor(() -> d.findText("Crown") != null);
        d.clickText("Crown");
        d.click(R.id.gift_send_btn);
        // 500 coins given: the bond reaches level 5 and the room shows it
        d.waitFor(() -> d.findText("恭喜Viewer") != null);

        // the bond label opens the sheet on the viewer's relation with the anchor: score, next task
        d.waitFor(() -> d.findText("Relationship: Best friend") != null);
        d.clickText("Relationship: Best friend");
        d.waitFor(() -> sheetTexts().contains("500/600"));
        assertThat(sheetTexts(), hasItems("500", "Tasks to Lv6", "Give Demo Anchor 1 gifts", "100 coins to go"));
        // its second page ranks the anchor's givers: the viewer, by the coins given
        ((ViewPager) sheet().getContentView().findViewById(R.id.relationship_viewPager)).setCurrentItem(1);
        d.waitFor(() -> sheetTexts().contains("Intimacy 500"));
    }

    private PopupWindow sheet() {
        return room.viewerFragment.toolPopup;
    }

    private List<String> sheetTexts() {
        List<String> texts = new ArrayList<>();
        if (sheet() != null && sheet().isShowing()) {
            AppDriver.collect(sheet().getContentView(), texts);
        }
        return texts;
    }

    @Test
    public void theNobleAndAngelListsShowTheRoomsNoblesAndAngelsAndOfferToBuyAnAngel() throws Exception {
        UserRecord guard = BackendServer.state().createUser("Guard", UserRecord.FEMALE);
        RoomExtras.of(BackendServer.state()).addAngel(ANCHOR, guard.userId, 30);
        UserRecord duke = BackendServer.state().createUser("Duke", UserRecord.MALE);
        RoomExtras.of(BackendServer.state()).addNoble(SESSION, duke.userId, 2019003);
        enter(ANCHOR, SESSION);

        room.viewerFragment.getView().findViewById(R.id.live_anchor_noble_ly).performClick();
        d.waitFor(() -> d.findText("Duke") != null); // a noble bought in this room
        room.viewerFragment.getView().findViewById(R.id.live_anchor_anglenumber_ly).performClick();
        d.waitFor(() -> d.findText("Guard") != null);
        d.click(R.id.live_buy_angel_tv);
        assertNotNull("the angel page did not open", d.await(WXELAngelActivity.class, 5));
    }

    // ---- helpers ----------------------------------------------------------------------------

    private void enter(int anchorId, int sessionId) throws Exception {
        room = ViewerRoomTest.enter(d, me, anchorId, sessionId);
        d.settle(1);
    }

    /** Lets the clock run 100 ms every 10 ms of real time until done (the red packet's timers). */
    private static void untilOnClock(Callable<Boolean> done) throws Exception {
        Net.until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return done.call();
        });
    }
}
