package com.obtara.easylive.mainpage;

import static org.hamcrest.CoreMatchers.hasItems;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;

import com.obtara.easylive.AppDriver;
import com.obtara.easylive.WithServer;
import com.obtara.easylive.main.RankActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

import server.BackendServer;
import server.UserRecord;

/** Job B13: the official rank cards of the hot tab open the rank lists. */
@RunWith(WithServer.class)
public class RankTest {

    /** The rich list ranks the users by the coins they gave anchors. */
    @Test
    public void richListShowsTheContributors() {
        MainScreen.signedIn("Ann");
        UserRecord bob = BackendServer.state().createUser("Bob Giver", UserRecord.MALE);
        int anchor = BackendServer.state().discovery().demoAnchors().get(0);
        BackendServer.state().discovery().addContribution(anchor, bob.userId, 520);
        AppDriver d = MainScreen.open();
        MainScreen.awaitText(d, "富豪榜");
        d.clickText("富豪榜");
        assertTrue("rank page: " + d.current(), d.await(RankActivity.class, 5) != null);
        assertThat(MainScreen.awaitText(d, "Bob Giver"), hasItems("富豪榜", "Bob Giver"));
        assertThat(d.texts(), hasItems("520 ★")); // the coins Bob gave, from the server's row
    }
}
