package com.obtara.easylive.mainpage;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.obtara.easylive.AppDriver;
import com.obtara.easylive.WithServer;
import com.obtara.easylive.main.RecommendFollowPersonActivity;
import com.obtara.easylive.pages.main.activitys.MainActivity;
import com.tortavio.live.R;

import org.junit.Test;
import org.junit.runner.RunWith;

import server.BackendServer;
import server.UserRecord;

/** Leaving the first room visited offers anchors to follow; following them all follows them. */
@RunWith(WithServer.class)
public class RecommendFollowTest {

    @Test
    public void leavingTheFirstRoomOffersAnchorsToFollow() {
        UserRecord ann = MainScreen.signedIn("Ann");
        int first = BackendServer.state().discovery().demoAnchors().get(0);
        AppDriver d = MainScreen.open();
        MainScreen.awaitText(d, "Demo Anchor 1");
        // the room's cover, in the card that shows the anchor's name
        ((View) d.findText("Demo Anchor 1").getParent()).findViewById(R.id.user_icon_big).performClick();
        d.settle(3);
        assertFalse("a room opened", d.current() instanceof MainActivity);
        d.current().finish();
        assertTrue("recommendations: " + d.current(), d.await(RecommendFollowPersonActivity.class, 5) != null);
        assertThat(MainScreen.awaitText(d, "Demo Anchor 1"), hasItem("Demo Anchor 1"));

        // back on the screen when the server has no one left to offer, Follow asks to choose
        for (UserRecord user : BackendServer.state().users()) {
            BackendServer.state().follows().follow(ann.userId, user.userId);
        }
        leaveAndReturn(d);
        d.click(R.id.button_follow);
        assertEquals(d.app().getString(R.string.choose_anchor_to_follow), d.latestToast());

        BackendServer.state().follows().unfollow(ann.userId, first);
        leaveAndReturn(d);
        assertThat(MainScreen.awaitText(d, "Demo Anchor 1"), hasItem("Demo Anchor 1"));
        d.click(R.id.button_follow);
        assertTrue(BackendServer.state().follows().isFollowing(ann.userId, first));
    }

    /** Another screen opens over this one and closes again. */
    private static void leaveAndReturn(AppDriver d) {
        d.current().startActivity(new Intent(d.app(), Activity.class));
        d.settle(1);
        d.current().finish();
        d.settle(1);
    }
}
