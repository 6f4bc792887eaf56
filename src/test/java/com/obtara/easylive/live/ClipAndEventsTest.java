package com.obtara.easylive.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.obtara.convenientbanner.ConvenientBanner;
import com.obtara.easylive.AppDriver;
import com.obtara.easylive.WithServer;
import com.obtara.easylive.api.Net;
import com.obtara.easylive.global.BrowserActivity;
import com.obtara.easylive.live.receiver.activity.LiveViewerActivity;
import com.obtara.easylive.live.session.SessionRedirectActivity;
import com.tortavio.live.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowActivity;

import server.BackendServer;
import server.RoomExtras;
import server.UserRecord;

/**
 * Room events and clips as a viewer: the room is entered as a link enters it
 * (SessionRedirectActivity with uid and sid), by a signed-in viewer, against the backend stand-in.
 */
@RunWith(WithServer.class)
public class ClipAndEventsTest {

    static final int ANCHOR = ViewerRoomTest.ANCHOR;
    static final int SESSION = ViewerRoomTest.SESSION;

    private final AppDriver d = new AppDriver();
    private UserRecord me;
    private LiveViewerActivity room;

    @Before
    public void signIn() {
        me = BackendServer.state().createUser("Viewer", UserRecord.MALE);
        // this server's config lets viewers record clips (fetched at sign-in)
        RoomExtras.of(BackendServer.state()).enableClips();
        Net.logIn(me);
    }

    @Test
    public void aTreasureBoxDroppedInTheRoomIsOpenedForItsPrize() throws Exception {
        enter(ANCHOR, SESSION);

        // the anchor passed two tasks: the server drops two boxes in the room, one after the other
        RoomExtras.dropTreasureBox(BackendServer.state(), SESSION, 2);
        RoomExtras.dropTreasureBox(BackendServer.state(), SESSION, 3);
        d.waitFor(() -> room.findViewById(R.id.el_unopen_treasure_icon) != null
                && room.findViewById(R.id.el_unopen_treasure_icon).isShown());
        assertFalse(room.isFinishing());
        room.findViewById(R.id.el_unopen_treasure_icon).performClick();

        d.waitFor(() -> d.findText("Golden Bell") != null);
        assertTrue(RoomExtras.of(BackendServer.state()).treasureOpeners(1).contains(me.userId));
        // the first box's countdown is over, the result stays: the second box waits until it is closed
        d.settle(21);
        assertNotNull(d.findText("Golden Bell"));
        assertTrue("the next box showed over the result", room.findViewById(R.id.el_unopen_treasure_icon) == null
                || !room.findViewById(R.id.el_unopen_treasure_icon).isShown());
        room.findViewById(R.id.el_open_treasure_result_btn).performClick();
        d.waitFor(() -> room.findViewById(R.id.el_unopen_treasure_icon) != null
                && room.findViewById(R.id.el_unopen_treasure_icon).isShown());
        room.findViewById(R.id.el_unopen_treasure_icon).performClick();
        d.waitFor(() -> d.findText("Crystal Crown") != null);
    }

    @Test
    public void theRoomsEntryBannerOpensItsPage() throws Exception {
        String page = BackendServer.baseUrl() + "/pages/event.html";
        RoomExtras.of(BackendServer.state()).addEntryPoint(ANCHOR, page, BackendServer.baseUrl() + "/img/event.png", true);
        enter(ANCHOR, SESSION);

        View redDot = room.findViewById(R.id.el_live_room_activity_red_point);
        d.waitFor(() -> redDot.getVisibility() == View.VISIBLE);
        ViewGroup pages = ((ConvenientBanner<?>) room.findViewById(R.id.el_live_room_activity_container)).getViewPager();
        d.waitFor(() -> pages.getChildCount() > 0);
        pages.getChildAt(0).performClick();

        BrowserActivity browser = d.await(BrowserActivity.class, 5);
        assertNotNull("the entry's page did not open", browser);
        assertEquals(page, browser.getIntent().getStringExtra("intenturl"));
    }

    @Test
    public void thePopularitySheetRanksTheAnchorsContributors() throws Exception {
        UserRecord fan = BackendServer.state().createUser("Big Fan", UserRecord.FEMALE);
        BackendServer.state().discovery().addContribution(ANCHOR, fan.userId, 300);
        enter(ANCHOR, SESSION);

        room.viewerFragment.getView().findViewById(R.id.live_popular_ly).performClick();
        d.waitFor(() -> d.findText("Big Fan") != null);
    }

    @Test
    public void theRecordButtonAsksForScreenCaptureAndARefusedCaptureRecordsNothing() throws Exception {
        enter(ANCHOR, SESSION);
        room.viewerFragment.getView().findViewById(R.id.live_viewer_opt_more).performClick();
        d.waitFor(() -> d.findText("Record") != null);
        d.clickText("Record");
        d.waitFor(() -> d.find(R.id.screen_record_btn) != null && d.find(R.id.screen_record_btn).isShown());

        // the record button asks the system for the screen (request 101) ...
        d.find(R.id.screen_record_btn).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(room).getNextStartedActivityForResult();
        assertNotNull("no screen capture was asked for", capture);
        assertEquals(101, capture.requestCode);
        assertNotNull(shadowOf(d.app()).getNextStartedActivity()); // the system's prompt, taken off the app's screens
        // ... and the user refuses it: nothing records, the record dialog stays
        shadowOf(room).receiveResult(capture.intent, Activity.RESULT_CANCELED, null);
        d.settle(1);
        assertFalse(room.viewerFragment.screenRecorder.isRecording());
        assertTrue(d.find(R.id.screen_record_btn).isShown());
    }

    // ---- helpers ----------------------------------------------------------------------------

    private void enter(int anchorId, int sessionId) throws Exception {
        room = ViewerRoomTest.enter(d, me, anchorId, sessionId);
        d.settle(1);
    }
}
