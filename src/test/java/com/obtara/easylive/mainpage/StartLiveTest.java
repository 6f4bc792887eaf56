package com.obtara.easylive.mainpage;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.PopupWindow;

import com.obtara.easylive.AppDriver;
import com.obtara.easylive.WithServer;
import com.obtara.easylive.live.publisher.activity.LivePublishActivity;
import com.obtara.easylive.live.view.NewComerDialog;
import com.obtara.easylive.main.RecommendFollowPersonActivity;
import com.obtara.easylive.pages.main.activitys.MainActivity;
import com.obtara.easylive.pages.main.activitys.NewFunctionGuideActivity;
import com.obtara.easylive.utils.DateUtils;
import com.obtara.easylive.utils.PrefsUtil;
import com.obtara.easylive.utils.VideoUploader;
import com.tortavio.live.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

import server.BackendServer;
import server.GiftCatalog;
import server.LiveRooms;
import server.UserRecord;

/**
 * From the main screen: the feature guide of the first open, the start-live
 * chooser, the newcomer gift and the rating prompt.
 */
@RunWith(WithServer.class)
public class StartLiveTest {

    /** The first open shows the guide (enter only on its last page); closing it leads to the main screen. */
    @Test
    public void theFirstOpenShowsTheGuideWhichClosesToTheMainScreen() {
        MainScreen.signedIn("Ann");
        AppDriver d = new AppDriver();
        d.launch();
        NewFunctionGuideActivity guide = d.await(NewFunctionGuideActivity.class, 5);
        assertNotNull("guide: " + d.current(), guide);
        assertEquals(null, d.findText("Enter"));
        ((ViewPager) d.find(R.id.el_activity_new_function_guide_page_viewpager)).setCurrentItem(2);
        d.settle(0.2);
        assertNotNull(d.findText("Enter"));

        d.clickText("Close");
        assertTrue(guide.isFinishing());
        assertTrue("main screen: " + d.current(), d.await(MainActivity.class, 3) != null);
    }

    /** After the guide a new user is offered the newcomer gift; claiming it puts it in the bag, once. */
    @Test
    public void aNewcomerClaimsTheGiftOnce() {
        UserRecord ann = MainScreen.signedIn("Ann");
        AppDriver d = new AppDriver();
        d.launch();
        d.await(NewFunctionGuideActivity.class, 5);
        d.clickText("Close");
        assertThat(MainScreen.awaitText(d, "X3"), hasItem("[NewComerDialog: X3 / 新人专享：3个Heart，领取后放入背包 / Claim]"));

        d.clickText("Claim");
        assertEquals("领取成功", d.latestToast());
        assertTrue(d.dialogs().isEmpty());
        assertEquals(3, LiveRooms.of(BackendServer.state()).bagCount(ann.userId, GiftCatalog.HEART_ID));

        // once taken, the next open offers it no more
        d.current().finish();
        d.settle(0.5);
        d.launch();
        d.settle(2);
        assertFalse(d.texts().toString(), d.texts().toString().contains("NewComerDialog"));
    }

    /** The start-live button offers video, audio and short video; a choice hands over to the publisher. */
    @Test
    public void theStartLiveChooserOpensThePublisherOfTheChosenKind() {
        MainScreen.signedIn("Ann");
        AppDriver d = MainScreen.open();
        d.click(R.id.main_tab_bottom_start_live);
        assertEquals(list("Video live", "Audio live", "Short video", "Close"), popupTexts(d));

        // no second short video while one is uploading
        VideoUploader.uploading = true;
        tapInPopup(d, "Short video");
        assertEquals(d.app().getString(R.string.el_short_video_uploading_hint), d.latestToast());
        assertTrue(d.current() instanceof MainActivity);
        VideoUploader.uploading = false;

        d.click(R.id.main_tab_bottom_start_live);
        tapInPopup(d, "Video live");
        assertFalse(popup().isShowing());
        LivePublishActivity publish = d.await(LivePublishActivity.class, 3);
        assertNotNull(publish);
        assertEquals(1, publish.getIntent().getIntExtra("extra_live_type", 0));
    }

    /** Once 20 minutes are watched in a day, back on the main screen the app asks for a rating. */
    @Test
    public void watchingLongAsksForARating() {
        MainScreen.signedIn("Ann");
        // earlier today the user watched just under 20 minutes
        PrefsUtil.putFloat(DateUtils.getCurrentDate(), 19.99f);
        AppDriver d = MainScreen.open();
        assertEquals(null, d.findText("Enjoying EasyLive?"));

        MainScreen.awaitText(d, "Demo Anchor 1");
        ((View) d.findText("Demo Anchor 1").getParent()).findViewById(R.id.user_icon_big).performClick();
        d.settle(3);
        assertFalse("a room opened", d.current() instanceof MainActivity);
        d.current().finish();
        d.settle(1);
        if (d.current() instanceof RecommendFollowPersonActivity) {
            d.current().finish();
            d.settle(1);
        }
        assertTrue(d.current() instanceof MainActivity);
        assertNotNull(d.texts().toString(), d.findText("Enjoying EasyLive?"));

        // the app store, which this device lacks, takes the intent
        d.findText("Rate now").performClick();
        Intent market = shadowOf(d.app()).getNextStartedActivity();
        assertEquals("market://details?id=" + d.app().getPackageName(), String.valueOf(market.getData()));
        assertTrue(PrefsUtil.getBoolean("market_evaluate_dialog"));
    }

    private static PopupWindow popup() {
        return shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static List<String> popupTexts(AppDriver d) {
        List<String> texts = new ArrayList<>();
        assertTrue(popup() != null && popup().isShowing());
        AppDriver.collect(popup().getContentView(), texts);
        return texts;
    }

    private static void tapInPopup(AppDriver d, String text) {
        ArrayList<View> found = new ArrayList<>();
        popup().getContentView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        assertFalse("no " + text + " in the chooser", found.isEmpty());
        found.get(0).performClick();
        d.settle(0.5);
    }

    private static List<String> list(String... s) {
        return new ArrayList<>(java.util.Arrays.asList(s));
    }
}
