package com.obtara.easylive.live;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.obtara.easylive.AppDriver;
import com.obtara.easylive.WithServer;
import com.obtara.easylive.api.Net;
import com.obtara.easylive.live.publisher.fragment.LiveMicAnchorFragment;
import com.obtara.easylive.live.receiver.activity.LiveMicActivity;
import com.obtara.easylive.live.receiver.activity.LiveViewerActivity;
import com.obtara.easylive.live.receiver.gift.LiveMicManager;
import com.obtara.easylive.pages.main.activitys.MainActivity;
import com.obtara.easylive.pages.main.activitys.NewFunctionGuideActivity;

import android.view.View;
import android.widget.TextView;

import com.tortavio.live.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import server.BackendServer;
import server.LiveRooms;
import server.Room;
import server.RoomExtras;
import server.UserRecord;

/** The mic room, entered from the main screen's hot list, and mic-link as a viewer. */
@RunWith(WithServer.class)
public class MicRoomTest {

    private final AppDriver d = new AppDriver();
    private UserRecord me;

    @Before
    public void signIn() {
        me = BackendServer.state().createUser("Viewer", UserRecord.MALE);
        Net.logIn(me);
    }

    @Test
    public void aMicRoomFromTheHotListShowsItsSeatsAndTheViewerTakesTheMic() throws Exception {
        Room mic = BackendServer.state().rooms().get(ViewerRoomTest.SESSION);
        mic.sessionType = Room.SESSION_MIC;
        UserRecord singer = BackendServer.state().createUser("Singer", UserRecord.FEMALE);
        Net.as(singer, "/api_room.php?ac=controlmic&sessionid=" + mic.sessionId + "&anchorid=" + singer.userId);

        openFromTheHotList();
        // the room names the singer on the mic, and the seat strip shows the queue with the singer first
        d.waitFor(() -> d.find(R.id.live_room_anchor_name) != null
                && "Singer".contentEquals(((TextView) d.find(R.id.live_room_anchor_name)).getText()));
        d.waitFor(() -> d.findText("No.1") != null);

        // the singer's turn ends: the server offers the mic to the viewer, who keeps it
        RoomExtras.offerMic(BackendServer.state(), mic.sessionId, me.userId);
        d.waitFor(() -> d.find(R.id.confirm_btn) != null);
        d.click(R.id.confirm_btn);
        d.waitFor(() -> RoomExtras.of(BackendServer.state()).micQueue(mic.sessionId).contains(me.userId));
        // the mic is the viewer's: the room turns to the publishing view
        d.waitFor(() -> room().getSupportFragmentManager().findFragmentById(R.id.live_container) instanceof LiveMicAnchorFragment);
        assertTrue(LiveMicManager.getInstance().isOnMic());
    }

    @Test
    public void aViewerLinksMicsByVoiceAndJoinsTheAnchorsChannelWhenTheAnchorAccepts() throws Exception {
        LiveViewerActivity room = enter(ViewerRoomTest.ANCHOR, ViewerRoomTest.SESSION);
        // more options, "Apply", then voice
        room.viewerFragment.getView().findViewById(R.id.live_viewer_opt_more).performClick();
        d.waitFor(() -> d.findText("Apply") != null);
        d.clickText("Apply");
        d.waitFor(() -> d.find(R.id.el_lianmai_pop_audio_tv) != null);
        d.click(R.id.el_lianmai_pop_audio_tv);
        acceptedByTheAnchor(ViewerRoomTest.SESSION);

        // the anchor's push moves to the mixed stream: the viewer's stream ends and is played again, and with its
        // first frame the viewer joins the anchor's Agora channel and tells the server it is ready
        LiveViewerActivity.getSharedPlayer().onCompletion();
        d.waitFor(() -> RoomExtras.of(BackendServer.state()).linked(ViewerRoomTest.SESSION).contains(me.userId));
        assertTrue(room.viewerFragment.isAgoraConnected());
    }

    @Test
    public void aViewerOfAnAudioRoomTakesASeatOverTheConference() throws Exception {
        LiveViewerActivity room = enter(ViewerRoomTest.AUDIO_ANCHOR, ViewerRoomTest.AUDIO_SESSION);
        room.viewerFragment.getView().findViewById(R.id.live_viewer_opt_mic).performClick();
        // the seat popup: apply
        d.waitFor(() -> shadowOf(d.app()).getLatestPopupWindow() != null
                && shadowOf(d.app()).getLatestPopupWindow().isShowing());
        shadowOf(d.app()).getLatestPopupWindow().getContentView().findViewById(R.id.audio_live_apply_tv)
                .performClick();
        acceptedByTheAnchor(ViewerRoomTest.AUDIO_SESSION);

        // the player stops, the viewer joins the OWT conference, publishes its voice and tells the server
        d.waitFor(() -> RoomExtras.of(BackendServer.state()).linked(ViewerRoomTest.AUDIO_SESSION).contains(me.userId));
        assertTrue(room.viewerFragment.canShowGift());
    }

    private LiveViewerActivity enter(int anchorId, int sessionId) throws Exception {
        shadowOf(d.app()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        return ViewerRoomTest.enter(d, me, anchorId, sessionId);
    }

    /** The voice request reaches the server; the anchor accepts and the viewer confirms within the countdown. */
    private void acceptedByTheAnchor(int sessionId) throws Exception {
        d.waitFor(() -> Integer.valueOf(1).equals(RoomExtras.of(BackendServer.state()).linkRequests(sessionId).get(me.userId)));
        UserRecord anchor = BackendServer.state().user(BackendServer.state().rooms().get(sessionId).anchorId);
        assertTrue(Net.as(anchor, "/apis.php?ac=acceptmultilive&sessionid=" + sessionId + "&anchorid="
                + anchor.userId + "&targetid=" + me.userId).contains("\"code\":0"));
        d.waitFor(() -> d.find(R.id.viewer_lianmai_button_accept) != null);
        d.click(R.id.viewer_lianmai_button_accept);
        d.waitFor(() -> RoomExtras.of(BackendServer.state()).handedChannel(sessionId).contains(me.userId));
    }

    private LiveMicActivity room() {
        return (LiveMicActivity) d.current();
    }

    private void openFromTheHotList() throws Exception {
        d.launch();
        if (d.await(NewFunctionGuideActivity.class, 5) != null) {
            d.current().finish();
        }
        assertNotNull(d.await(MainActivity.class, 5));
        // the list shows a mic room by who holds the mic; its cover opens it
        d.waitFor(() -> d.findText("Singer排麦表演中") != null);
        View item = d.findText("Singer排麦表演中");
        while (item.findViewById(R.id.user_icon_big) == null) {
            item = (View) item.getParent();
        }
        item.findViewById(R.id.user_icon_big).performClick();
        LiveMicActivity room = d.await(LiveMicActivity.class, 10);
        assertNotNull("the mic room did not open: " + d.current(), room);
        d.waitFor(() -> LiveRooms.of(BackendServer.state()).audience(ViewerRoomTest.SESSION).contains(me.userId));
    }

    /** A request to the server as another user does it. */
    static String call(UserRecord user, String path) throws Exception {
        String token = BackendServer.state().login(user);
        okhttp3.Request req = new okhttp3.Request.Builder().url(BackendServer.baseUrl() + "/" + path
                + "&token=" + token + "&curuserid=" + user.userId).build();
        try (okhttp3.Response r = new okhttp3.OkHttpClient().newCall(req).execute()) {
            return r.body().string();
        }
    }
}
