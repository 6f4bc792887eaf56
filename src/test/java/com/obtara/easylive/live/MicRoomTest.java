package com.obtara.easylive.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import com.obtara.easylive.AppDriver;
import com.obtara.easylive.WithServer;
import com.obtara.easylive.api.Net;
import com.obtara.easylive.live.publisher.fragment.LiveMicAnchorFragment;
import com.obtara.easylive.live.receiver.activity.LiveMicActivity;
import com.obtara.easylive.live.receiver.activity.LiveViewerActivity;
import com.obtara.easylive.live.receiver.gift.LiveMicManager;
import com.obtara.easylive.live.session.SessionRedirectActivity;
import com.obtara.easylive.pages.main.activitys.MainActivity;
import com.obtara.easylive.pages.main.activitys.NewFunctionGuideActivity;

import android.view.View;

import com.tortavio.live.R;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import server.BackendServer;
import server.LiveRooms;
import server.Room;
import server.RoomExtras;
import server.UserRecord;

/** The mic room (job C15) and mic-link as a viewer (C11), entered from the main screen's hot list. */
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
        call(singer, "api_room.php?ac=controlmic&sessionid=" + mic.sessionId + "&anchorid=" + singer.userId);

        openFromTheHotList();
        // the seat strip shows the queue: the singer holds the first place
        waitFor(() -> d.findText("No.1") != null);

        // the singer's turn ends: the server offers the mic to the viewer, who keeps it
        RoomExtras.offerMic(BackendServer.state(), mic.sessionId, me.userId);
        waitFor(() -> d.find(R.id.confirm_btn) != null);
        d.click(R.id.confirm_btn);
        waitFor(() -> RoomExtras.of(BackendServer.state()).micQueue(mic.sessionId).contains(me.userId));
        // the mic is the viewer's: the room turns to the publishing view
        waitFor(() -> room().getSupportFragmentManager().findFragmentById(R.id.live_container) instanceof LiveMicAnchorFragment);
        assertTrue(LiveMicManager.getInstance().isOnMic());
    }

    @Test
    public void aViewerAsksToLinkMicsAndIsHandedTheChannelWhenTheAnchorAccepts() throws Exception {
        shadowOf(d.app()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        d.app().startActivity(new Intent(d.app(), SessionRedirectActivity.class)
                .putExtra("uid", String.valueOf(ViewerRoomTest.ANCHOR)).putExtra("sid", String.valueOf(ViewerRoomTest.SESSION))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        LiveViewerActivity room = d.await(LiveViewerActivity.class, 10);
        assertNotNull("the room did not open", room);
        waitFor(() -> room.viewerFragment != null && room.viewerFragment.isAdded()
                && LiveRooms.of(BackendServer.state()).audience(ViewerRoomTest.SESSION).contains(me.userId));

        // more options, "Apply", then video
        room.viewerFragment.getView().findViewById(R.id.live_viewer_opt_more).performClick();
        waitFor(() -> d.findText("Apply") != null);
        d.clickText("Apply");
        waitFor(() -> d.find(R.id.el_lianmai_pop_video_tv) != null);
        d.click(R.id.el_lianmai_pop_video_tv);
        waitFor(() -> Integer.valueOf(2).equals(
                RoomExtras.of(BackendServer.state()).linkRequests(ViewerRoomTest.SESSION).get(me.userId)));

        // the anchor accepts; the viewer confirms within the countdown and is handed the channel
        UserRecord anchor = BackendServer.state().user(ViewerRoomTest.ANCHOR);
        assertTrue(call(anchor, "apis.php?ac=acceptmultilive&sessionid=" + ViewerRoomTest.SESSION + "&anchorid="
                + anchor.userId + "&targetid=" + me.userId).contains("\"code\":0"));
        waitFor(() -> d.find(R.id.viewer_lianmai_button_accept) != null);
        d.click(R.id.viewer_lianmai_button_accept);
        waitFor(() -> RoomExtras.of(BackendServer.state()).handedChannel(ViewerRoomTest.SESSION).contains(me.userId));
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
        // the list shows a mic room by who holds the mic (none has taken it yet); its cover opens it
        waitFor(() -> d.findText("No one is on the mic") != null);
        View item = d.findText("No one is on the mic");
        while (item.findViewById(R.id.user_icon_big) == null) {
            item = (View) item.getParent();
        }
        item.findViewById(R.id.user_icon_big).performClick();
        LiveMicActivity room = d.await(LiveMicActivity.class, 10);
        assertNotNull("the mic room did not open: " + d.current(), room);
        waitFor(() -> LiveRooms.of(BackendServer.state()).audience(ViewerRoomTest.SESSION).contains(me.userId));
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

    private void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 100 && !done.call(); i++) {
            d.settle(0.1);
        }
        assertTrue("timed out; screen: " + d.texts(), done.call());
    }
}
