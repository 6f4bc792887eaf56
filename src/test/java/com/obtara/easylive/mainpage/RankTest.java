package com.obtara.easylive.mainpage;

import static org.hamcrest.CoreMatchers.hasItems;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.obtara.easylive.AppDriver;
import com.obtara.easylive.WithServer;
import com.obtara.easylive.main.ActivityRankActivity;
import com.obtara.easylive.main.RankActivity;
import com.obtara.easylive.ui.refresh.PullToRefreshView;
import com.obtara.easylive.utils.SchemeRouter;
import com.tortavio.live.R;

import org.junit.Test;
import org.junit.runner.RunWith;

import server.BackendServer;
import server.UserRecord;

/** The official rank cards of the hot tab open the rank lists. */
@RunWith(WithServer.class)
public class RankTest {

    /**
     * The rich list ranks the users by the coins they gave anchors; the anchor rank lists the
     * anchors, a live one (the demo anchors are) with its running living sign, in the top three
     * and below them; an activity's rank heads its list with its subtitle.
     */
    @Test
    public void richListShowsTheContributorsAndAnchorRankTheLiveAnchors() {
        MainScreen.signedIn("Ann");
        UserRecord bob = BackendServer.state().createUser("Bob Giver", UserRecord.MALE);
        int anchor = BackendServer.state().discovery().demoAnchors().get(0);
        BackendServer.state().discovery().addContribution(anchor, bob.userId, 520);
        AppDriver d = MainScreen.open();
        MainScreen.awaitText(d, "富豪榜");
        d.clickText("富豪榜");
        assertTrue("rank page: " + d.current(), d.await(RankActivity.class, 5) != null);
        assertThat(MainScreen.awaitText(d, "Bob Giver"), hasItems("富豪榜", "Bob Giver", "520 ★"));

        d.current().finish();
        d.settle(0.5);
        d.clickText("主播榜");
        assertTrue("rank page: " + d.current(), d.await(RankActivity.class, 5) != null);
        MainScreen.awaitText(d, "Demo Anchor 1");
        assertLiving(d, "Demo Anchor 1", R.id.rank_first_living_amin, true);
        // below the top three: the 4th anchor (live) and the 5th (not live)
        scrollTo(d, 3);
        assertLiving(d, "Demo Anchor 4", R.id.rank_common_living_amin, true);
        scrollTo(d, 4);
        assertLiving(d, "Demo Anchor 5", R.id.rank_common_living_amin, false);

        // an activity's rank (a link) heads its list with the server's subtitle
        SchemeRouter.handleUri(d.current(), "liveapp://?ac=activityrank&customized=3");
        assertTrue("activity rank: " + d.current(), d.await(ActivityRankActivity.class, 5) != null);
        assertThat(MainScreen.awaitText(d, "Demo Anchor 1"), hasItems("活动榜 3", "按收到的礼物排名", "Demo Anchor 1"));
    }

    private static void scrollTo(AppDriver d, int row) {
        RecyclerView list = ((PullToRefreshView) d.find(R.id.contribute_rank_list)).getRecyclerView();
        ((LinearLayoutManager) list.getLayoutManager()).scrollToPositionWithOffset(row, 0);
        d.settle(0.5);
    }

    /** The living sign in the row of the anchor's name: shown and running, or not shown. */
    private static void assertLiving(AppDriver d, String name, int sign, boolean live) {
        View nameView = d.findText(name);
        assertNotNull(name + " on " + d.texts(), nameView);
        View view = ((View) nameView.getParent()).findViewById(sign);
        assertEquals(name + " living sign shown", live, view.isShown());
        assertEquals(name + " living sign runs", live, ((AnimationDrawable) view.getBackground()).isRunning());
    }
}
