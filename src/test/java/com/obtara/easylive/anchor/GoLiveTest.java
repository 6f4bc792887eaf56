package com.obtara.easylive.anchor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.obtara.easylive.AppDriver;
import com.obtara.easylive.WithServer;
import com.obtara.easylive.api.Net;
import com.obtara.easylive.live.auth.ZhimaAuthActivity;
import com.obtara.easylive.live.publisher.activity.LivePublishActivity;
import com.obtara.easylive.live.publisher.fragment.LiveAudioAnchorFragment;
import com.obtara.easylive.live.publisher.fragment.LivePublishCompleteFragment;
import com.obtara.easylive.live.publisher.fragment.LiveVideoAnchorFragment;
import com.tortavio.live.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import server.Anchors;
import server.BackendServer;
import server.LiveRooms;
import server.Room;
import server.UserRecord;

/**
 * Going live as an anchor: from the main
 * screen's start-live button and its chooser, through the prepare screen, on air against the
 * backend stand-in, and off air to the summary.
 */
@RunWith(WithServer.class)
public class GoLiveTest {

    private final AppDriver d = new AppDriver();
    private UserRecord me;
    private LivePublishActivity studio;

    @Before
    public void signIn() {
        me = BackendServer.state().createUser("Anna", UserRecord.FEMALE);
        Net.logIn(me);
    }

    /** A video live goes on air under its title; the server lists the room for viewers. */
    @Test
    public void aVideoLiveGoesOnAirAndIsListed() throws Exception {
        prepare(com.obtara.easylive.appunion.R.id.pop_playation_select_video);
        d.type(R.id.live_preview_title, "My first show");
        d.click(R.id.live_publish_launcher);

        d.waitFor(() -> anchorFragment() instanceof LiveVideoAnchorFragment);
        Room room = BackendServer.state().rooms().byAnchor(me.userId);
        assertTrue(room.isLive());
        assertEquals("My first show", room.title);
        assertEquals(Room.TYPE_VIDEO, room.liveType);
        assertTrue(BackendServer.state().rooms().live().contains(room));
        assertEquals(room.sessionId, studio.getComponent().getSessionId());
        d.waitFor(() -> LiveRooms.of(BackendServer.state()).connections(room.sessionId) > 0);
    }

    /** An audio live goes on air with the background picked on the prepare screen. */
    @Test
    public void anAudioLiveGoesOnAirWithItsBackground() throws Exception {
        prepare(com.obtara.easylive.appunion.R.id.pop_playation_select_audio);
        d.click(R.id.live_publish_launcher);

        d.waitFor(() -> anchorFragment() instanceof LiveAudioAnchorFragment);
        Room room = BackendServer.state().rooms().byAnchor(me.userId);
        assertTrue(room.isLive());
        assertEquals(Room.TYPE_AUDIO, room.liveType);
        assertTrue(room.cover.endsWith(".png"));
    }

    /** Ending the live (confirmed) shows the summary and the room ends for viewers. */
    @Test
    public void endingTheLiveShowsTheSummaryAndEndsTheRoom() throws Exception {
        prepare(com.obtara.easylive.appunion.R.id.pop_playation_select_video);
        d.click(R.id.live_publish_launcher);
        d.waitFor(() -> anchorFragment() instanceof LiveVideoAnchorFragment);
        Room room = BackendServer.state().rooms().byAnchor(me.userId);

        studio.onBackPressed();
        d.settle(0.5);
        d.clickText("OK");

        d.waitFor(() -> anchorFragment() instanceof LivePublishCompleteFragment);
        d.waitFor(() -> !room.isLive());
        assertFalse(BackendServer.state().rooms().live().contains(room));
        TextView audience = anchorFragment().getView().findViewById(R.id.live_complete_audience_num);
        assertEquals(String.valueOf(room.audience), audience.getText().toString());
        d.click(R.id.live_complete_finish);
        assertTrue(studio.isFinishing());
    }

    /**
     * With the real-name gate on, an uncertified anchor is sent to certification, not on air.
     * The liveness screen needs the Megvii licence, which stays refused: its answer is handed to
     * the certification screen as that screen would return it. A face image that did not come
     * through is refused with the server's message; one that did certifies the anchor.
     */
    @Test
    public void theRealNameGateSendsAnUncertifiedAnchorToCertification() throws Exception {
        Anchors.of(BackendServer.state()).setRealNameGate(true);
        prepare(com.obtara.easylive.appunion.R.id.pop_playation_select_video);
        d.click(R.id.live_publish_launcher);

        ZhimaAuthActivity auth = d.await(ZhimaAuthActivity.class, 5);
        assertNotNull(auth);
        assertFalse(BackendServer.state().wasCalled("startmylivenew"));
        d.settle(1);
        Studio.submitCertDetails(d);

        File delta = new File(d.app().getExternalCacheDir(), "delta");
        File image = new File(d.app().getExternalCacheDir(), "image_best.jpg");
        Files.write(delta.toPath(), "delta".getBytes(StandardCharsets.UTF_8));
        Files.write(image.toPath(), new byte[0]);
        Intent liveness = new Intent().putExtra("result",
                "{\"delta\":\"" + delta + "\",\"image_best\":\"" + image + "\"}");
        shadowOf(auth).callOnActivityResult(100, Activity.RESULT_OK, liveness);
        d.waitFor(() -> "The face check did not come through; please try again".equals(d.latestToast()));
        assertEquals(Anchors.REALNAME_NONE, Anchors.of(BackendServer.state()).realName(me.userId));

        Files.write(image.toPath(), new byte[] {1, 2, 3});
        shadowOf(auth).callOnActivityResult(100, Activity.RESULT_OK, liveness);
        d.waitFor(auth::isFinishing);
        assertEquals(Anchors.REALNAME_OK, Anchors.of(BackendServer.state()).realName(me.userId));
        assertEquals("meglive", Anchors.of(BackendServer.state()).cert(me.userId).how);
    }

    /** A certified anchor passes the gate and goes on air. */
    @Test
    public void aCertifiedAnchorPassesTheGate() throws Exception {
        Anchors.of(BackendServer.state()).setRealNameGate(true);
        me.realname = Anchors.REALNAME_OK;
        prepare(com.obtara.easylive.appunion.R.id.pop_playation_select_video);
        d.click(R.id.live_publish_launcher);

        d.waitFor(() -> anchorFragment() instanceof LiveVideoAnchorFragment);
        assertTrue(BackendServer.state().rooms().byAnchor(me.userId).isLive());
    }

    // ---- helpers ----------------------------------------------------------------------------

    private void prepare(int option) {
        studio = Studio.prepare(d, option);
    }

    private Fragment anchorFragment() {
        return studio.getSupportFragmentManager().findFragmentByTag("publish_component");
    }
}
