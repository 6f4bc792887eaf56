package com.obtara.easylive.mainpage;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.hamcrest.CoreMatchers.hasItems;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.obtara.easylive.AppDriver;
import com.obtara.easylive.WithServer;
import com.obtara.easylive.live.search.activity.SearchActivity;
import com.tortavio.live.R;

import org.junit.Test;
import org.junit.runner.RunWith;

import server.BackendServer;
import server.Notice;
import server.ShortVideos;
import server.UserRecord;

/** The message tab and the user search it opens. */
@RunWith(WithServer.class)
public class MessagesAndSearchTest {

    /**
     * A notice the server holds for the user shows in its group on the message tab, and the
     * likes and comments on the user's short video badge the like and comment entries.
     */
    @Test
    public void messageTabShowsTheServersNoticeAndBadges() {
        UserRecord ann = MainScreen.signedIn("Ann");
        BackendServer.state().addNotice(ann.userId, Notice.BIGTYPE_ACTIVITY, "Party", "Tonight at 8");
        ShortVideos.Video clip = ShortVideos.of(BackendServer.state()).publish(ann.userId, "My clip");
        clip.likers.add(BackendServer.state().createUser("Bob", UserRecord.MALE).userId);
        clip.comments = 2;
        AppDriver d = MainScreen.open();
        d.clickText("Messages");
        assertThat(MainScreen.awaitText(d, "Party"), hasItems("官方活动", "Party"));
        assertEquals("1", ((TextView) d.find(com.obtara.easylive.appunion.R.id.el_message_like_badge_tv)).getText().toString());
        assertEquals("2", ((TextView) d.find(com.obtara.easylive.appunion.R.id.el_message_comment_badge_tv)).getText().toString());
    }

    /** The search opened from the message tab finds a user by name and keeps the query. */
    @Test
    public void searchFindsAUser() {
        MainScreen.signedIn("Ann");
        BackendServer.state().createUser("Zelda Singer", UserRecord.FEMALE);
        AppDriver d = MainScreen.open();
        d.clickText("Messages");
        d.clickText("Search");
        assertTrue(d.await(SearchActivity.class, 5) != null);
        d.type(R.id.et_search, "Zelda");
        d.click(R.id.tv_search);
        assertThat(MainScreen.awaitText(d, "Zelda Singer"), hasItem("Zelda Singer"));
    }
}
