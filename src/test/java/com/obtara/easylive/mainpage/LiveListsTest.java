package com.obtara.easylive.mainpage;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.hamcrest.CoreMatchers.hasItems;
import static org.hamcrest.CoreMatchers.not;
import static org.hamcrest.CoreMatchers.startsWith;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;

import com.obtara.easylive.AppDriver;
import com.obtara.easylive.WithServer;
import com.obtara.easylive.main.MoreFollowPersonActivity;
import com.obtara.easylive.main.TopicHotLiveActivity;
import com.obtara.easylive.pages.main.activitys.AudioLivingGridViewActivity;
import com.obtara.easylive.pages.main.activitys.LivingGridViewActivity;
import com.obtara.easylive.pages.main.activitys.NearLivingGridViewActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

import server.BackendServer;
import server.Discovery;
import server.UserRecord;

/**
 * The room and talent lists reached from the main screen (by the app's links,
 * or started directly where nothing in the code links to them) show what the server has.
 */
@RunWith(WithServer.class)
public class LiveListsTest {

    /** A topic link lists that topic's rooms; another tag of the cloud lists its own. */
    @Test
    public void aTopicListsItsRoomsAndTheTagsSwitchTopic() {
        MainScreen.signedIn("Ann");
        AppDriver d = MainScreen.open();
        link(d, "livetag&customized=102");
        assertTrue(d.current() instanceof TopicHotLiveActivity);
        List<String> texts = MainScreen.awaitText(d, "Demo Anchor 2");
        assertThat(texts, hasItems("Chat", "Talk with the anchor", "Singing", "Music", "Demo Anchor 2"));
        assertThat(texts, not(hasItem("Demo Anchor 1")));

        d.clickText("Music");
        texts = MainScreen.awaitText(d, "Demo Anchor 3");
        assertThat(texts, hasItems("Instruments and songs", "Demo Anchor 3"));
        assertThat(texts, not(hasItem("Demo Anchor 2")));
    }

    /** The hot voice rooms link lists the audio rooms only. */
    @Test
    public void theHotVoiceRoomsListShowsAudioRoomsOnly() {
        MainScreen.signedIn("Ann");
        AppDriver d = MainScreen.open();
        link(d, "getaudiohotrank");
        assertTrue(d.current() instanceof AudioLivingGridViewActivity);
        List<String> texts = MainScreen.awaitText(d, "Demo Anchor 4");
        assertThat(texts, hasItems("Hot voice rooms", "Demo Anchor 4", "Audio: piano hour"));
        assertThat(texts, not(hasItem("Demo Anchor 1")));
    }

    /** The discovery grid lists the live video rooms; the nearby grid, the rooms nearest the phone first. */
    @Test
    public void discoveryListsVideoRoomsAndNearbyListsTheNearestFirst() {
        MainScreen.signedIn("Ann");
        AppDriver d = MainScreen.open();
        d.open(new Intent(d.app(), LivingGridViewActivity.class));
        List<String> texts = MainScreen.awaitText(d, "Demo Anchor 1");
        assertThat(texts, hasItems("Live now", "Demo Anchor 1", "Demo Anchor 3"));
        assertThat(texts, not(hasItem("Demo Anchor 4")));
        d.current().finish();
        d.settle(0.5);

        // the phone, allowed to locate, is just south of the fourth demo room
        shadowOf(d.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(Discovery.DEMO_LATITUDE + 0.035);
        here.setLongitude(Discovery.DEMO_LONGITUDE);
        here.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) d.app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        d.open(new Intent(d.app(), NearLivingGridViewActivity.class));
        texts = MainScreen.awaitText(d, "0.6km");
        assertThat(texts, hasItems("Nearby", "0.6km", "1.7km"));
        assertTrue(texts.toString(), texts.indexOf("0.6km") < texts.indexOf("1.7km"));
    }

    /** The talents link lists anchors to follow; Follow follows one on the server. Closed, the list stops listening. */
    @Test
    public void theTalentsListFollowsAnAnchor() throws Exception {
        UserRecord ann = MainScreen.signedIn("Ann");
        int first = BackendServer.state().discovery().demoAnchors().get(0);
        AppDriver d = MainScreen.open();
        link(d, "recommendusers");
        assertTrue(d.current() instanceof MoreFollowPersonActivity);
        List<String> texts = MainScreen.awaitText(d, "Demo Anchor 1");
        assertThat(texts, hasItems("Recommended talents", "Demo Anchor 1", "Follow"));

        d.clickText("Follow");
        assertTrue(BackendServer.state().follows().isFollowing(ann.userId, first));
        assertEquals("Following", d.texts().get(d.texts().indexOf("Demo Anchor 1") + 1));

        d.current().finish();
        d.settle(1);
        for (String receiver : d.localReceivers()) {
            assertThat(receiver, not(startsWith(MoreFollowPersonActivity.class.getName())));
        }
    }

    /** A link opened from outside the app (a browser), which the running main screen routes. */
    private static void link(AppDriver d, String query) {
        d.open(new Intent(Intent.ACTION_VIEW, Uri.parse("liveapp://?ac=" + query)));
        d.settle(1);
    }
}
