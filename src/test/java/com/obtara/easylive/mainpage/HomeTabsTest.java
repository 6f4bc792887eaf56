package com.obtara.easylive.mainpage;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.hamcrest.CoreMatchers.hasItems;
import static org.hamcrest.CoreMatchers.not;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThat;

import com.obtara.easylive.AppDriver;
import com.obtara.easylive.WithServer;
import com.obtara.easylive.ui.refresh.PullToRefreshView;
import com.tortavio.live.R;

import org.junit.Test;
import org.junit.runner.RunWith;

import server.BackendServer;
import server.Room;
import server.UserRecord;

/** The home tabs list the live rooms the server has. */
@RunWith(WithServer.class)
public class HomeTabsTest {


    /**
     * The hot tab (the home page's default) lists the live rooms, most watched first, and the rank cards.
     * Once no room is live, a pull empties the list and ends the refresh.
     */
    @Test
    public void hotTabListsTheLiveRooms() {
        MainScreen.signedIn("Ann");
        AppDriver d = MainScreen.open();
        assertThat(MainScreen.awaitText(d, "Demo Anchor 1"), hasItems("Demo Anchor 1", "Evening songs", "1280", "主播榜", "富豪榜"));

        for (Room room : BackendServer.state().rooms().live()) {
            BackendServer.state().rooms().end(room.sessionId);
        }
        d.pullToRefresh(R.id.hotList);
        assertFalse(((PullToRefreshView) d.find(R.id.hotList)).isRefreshing());
        assertThat(d.texts(), not(hasItem("Demo Anchor 1")));
    }

    /** An anchor the user follows who is live shows under "my follows". */
    @Test
    public void followedLiveAnchorShowsOnTheFollowTab() {
        UserRecord ann = MainScreen.signedIn("Ann");
        UserRecord third = BackendServer.state().user(BackendServer.state().discovery().demoAnchors().get(2));
        AppDriver d = MainScreen.open();
        d.clickText("关注");
        assertThat(MainScreen.awaitText(d, "我的关注"), hasItems("我的关注", "你关注的人还没有开播哦", "为你推荐"));

        BackendServer.state().follows().follow(ann.userId, third.userId);
        d.pullToRefresh(R.id.pull_to_refresh_view);
        assertThat(MainScreen.awaitText(d, third.nickname), hasItem(third.nickname));
        assertThat(d.texts(), not(hasItem("你关注的人还没有开播哦")));
    }

    /** A server-defined category tab lists its rooms (the radio tab: the audio room). */
    @Test
    public void categoryTabListsItsRooms() {
        MainScreen.signedIn("Ann");
        AppDriver d = MainScreen.open();
        d.clickText("电台");
        assertThat(MainScreen.awaitText(d, "Demo Anchor 4"), hasItem("Demo Anchor 4"));
        assertThat(d.texts(), not(hasItem("Demo Anchor 1")));
    }
}
