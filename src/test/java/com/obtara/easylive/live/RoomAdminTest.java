package com.obtara.easylive.live;


import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.obtara.easylive.AppDriver;
import com.obtara.easylive.WithServer;
import com.obtara.easylive.anchor.Studio;
import com.obtara.easylive.api.Net;
import com.obtara.easylive.live.publisher.activity.LivePublishActivity;
import com.obtara.easylive.live.publisher.fragment.LiveVideoAnchorFragment;
import com.tortavio.live.R;

import org.junit.Test;
import org.junit.runner.RunWith;

import okhttp3.WebSocket;
import server.BackendServer;
import server.LiveRooms;
import server.Room;
import server.UserRecord;

/**
 * The user card in the anchor's own room: the anchor makes a viewer a room admin and
 * takes it back, and blocking a viewer puts them out of the room.
 */
@RunWith(WithServer.class)
public class RoomAdminTest {

    private final AppDriver d = new AppDriver();

    @Test
    public void theAnchorsCardSetsAnAdminAndBlockingKicksTheViewerOut() throws Exception {
        UserRecord me = BackendServer.state().createUser("Anna", UserRecord.FEMALE);
        Net.logIn(me);
        LivePublishActivity studio = goLive();
        Room room = BackendServer.state().rooms().byAnchor(me.userId);
        UserRecord fan = BackendServer.state().createUser("Fan", UserRecord.FEMALE);
        WebSocket fanSocket = ViewerRoomTest.joinFromAnotherPhone(fan, me.userId, room.sessionId);
        LiveRooms rooms = LiveRooms.of(BackendServer.state());

        RecyclerView strip = (RecyclerView) ((ViewGroup) studio.getSupportFragmentManager()
                .findFragmentByTag("publish_component").getView().findViewById(R.id.live_room_audience_list)).getChildAt(0);
        d.waitFor(() -> strip.getChildCount() > 0);
        strip.getChildAt(0).performClick();
        d.waitFor(() -> d.findText("Fan") != null && d.find(R.id.live_actionsheet_profile_more) != null);

        d.click(R.id.live_actionsheet_profile_more);
        d.clickText("Make admin");
        d.waitFor(() -> rooms.isAdmin(me.userId, fan.userId));
        d.settle(1); // the room hears the new admin list
        d.click(R.id.live_actionsheet_profile_more);
        d.clickText("Remove admin");
        d.waitFor(() -> !rooms.isAdmin(me.userId, fan.userId));

        d.click(R.id.live_actionsheet_profile_more);
        d.clickText("Block");
        d.clickText("拉黑");
        d.waitFor(() -> rooms.isBlacklisted(me.userId, fan.userId) && rooms.isKicked(room.sessionId, fan.userId));
        fanSocket.close(1000, null);
    }

    /** From the main screen's start-live button to a video live on air. */
    private LivePublishActivity goLive() throws Exception {
        LivePublishActivity studio = Studio.prepare(d, com.obtara.easylive.appunion.R.id.pop_playation_select_video);
        d.click(R.id.live_publish_launcher);
        d.waitFor(() -> studio.getSupportFragmentManager().findFragmentByTag("publish_component") instanceof LiveVideoAnchorFragment);
        return studio;
    }
}
