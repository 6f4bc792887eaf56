package com.obtara.easylive.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ProgressBar;

import com.obtara.easylive.AppDriver;
import com.obtara.easylive.WithServer;
import com.obtara.easylive.api.Net;
import com.obtara.easylive.global.GlobalConfigManager;
import com.obtara.easylive.global.UserSession;
import com.obtara.easylive.golden.PersonalGoldActivity;
import com.obtara.easylive.pages.personal.activity.PersonalBindPhoneActivity;
import com.obtara.easylive.pages.personal.activity.PersonalEditActivity;
import com.obtara.easylive.pages.personal.activity.PersonalEditNameActivity;
import com.obtara.easylive.pages.personal.activity.PersonalLevelActivity;
import com.obtara.easylive.pages.personal.activity.PersonalPageActivity;
import com.obtara.easylive.pages.personal.activity.PersonalPageAngelsActivity;
import com.obtara.easylive.pages.personal.activity.PersonalPageFansActivity;
import com.obtara.easylive.pages.personal.activity.PersonalPageRelationshipActivity;
import com.obtara.easylive.pages.personal.activity.PersonalSetActivity;
import com.obtara.easylive.pages.personal.activity.PersonalSuggestActivity;
import com.obtara.easylive.pages.register.activitys.LoginActivity;
import com.obtara.easylive.utils.SchemeRouter;
import com.obtara.easylive.weex.activity.WXELSchemeActivity;
import com.obtara.easylive.weex.module.WXELUserModule;
import com.tortavio.live.R;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import server.BackendServer;
import server.LiveRooms;
import server.Personal;
import server.UserRecord;

/**
 * The personal pages as a signed-in user reaches them: each page is opened with
 * the intent its route or scheme builds, the user taps and types, the app talks to the stand-in.
 */
@RunWith(WithServer.class)
public class PersonalPagesTest {

    private final AppDriver d = new AppDriver();
    private UserRecord me;
    private UserRecord ann;

    @Before
    public void signIn() throws Exception {
        me = BackendServer.state().createUser("Me", UserRecord.MALE);
        ann = BackendServer.state().createUser("Ann", UserRecord.FEMALE);
        Net.logIn(me);
        // the app fetches its server config at start; the pages read it
        GlobalConfigManager.getInstance().onConfigReady(null);
        Net.until(() -> GlobalConfigManager.getInstance().getServerConfig() != null
                && GlobalConfigManager.getInstance().getServerConfig().getWeexResource() != null);
    }

    /** Opens a page with the intent its route builds (extras as ARouter passes them). */
    private Activity open(Class<? extends Activity> page, Intent extras) {
        return d.open(new Intent(extras).setClass(d.app(), page));
    }

    private Intent withUserInfo() {
        return new Intent().putExtra("userinfo", UserSession.getUserInfo());
    }

    private void has(String text) {
        assertTrue(text + " not in " + d.texts(), d.texts().contains(text));
    }

    @Test
    public void f1_personalPageHostsTheUsersWeexPage() throws Exception {
        FragmentActivity page = (FragmentActivity) open(PersonalPageActivity.class, new Intent().putExtra("userId", ann.userId));
        Fragment weex = page.getSupportFragmentManager().findFragmentByTag("PersonalPageFragment");
        assertNotNull(weex);
        assertTrue(weex.getArguments().getString("weexUrl").contains("{\"userid\":" + ann.userId + "}"));

        // another user's avatar link: liveapp://?ac=userinfo&uid=
        SchemeRouter.handleUri(page, "liveapp://?ac=userinfo&uid=" + ann.userId);
        d.settle(1);
        Activity weexPage = d.current();
        assertTrue(String.valueOf(weexPage), weexPage instanceof WXELSchemeActivity);
        String url = Uri.decode(weexPage.getIntent().getStringExtra("weexUrl"));
        assertTrue(url, url.contains("\"userid\":" + ann.userId));

        // opened before the app has its server config (a fresh start), the page comes with the config
        Field config = GlobalConfigManager.class.getDeclaredField("serverConfig");
        config.setAccessible(true);
        config.set(GlobalConfigManager.getInstance(), null);
        FragmentActivity early = (FragmentActivity) open(PersonalPageActivity.class, new Intent().putExtra("userId", ann.userId));
        d.waitFor(() -> early.getSupportFragmentManager().findFragmentByTag("PersonalPageFragment") != null);
        assertTrue(early.getSupportFragmentManager().findFragmentByTag("PersonalPageFragment").getUserVisibleHint());
    }

    @Test
    public void f2_nicknameAndGenderEditsAreSeenWhenTheProfileOpensAgain() {
        open(PersonalEditActivity.class, withUserInfo());
        has("Me");
        d.click(R.id.personal_edit_nikename);
        assertTrue(d.current() instanceof PersonalEditNameActivity);
        d.type(R.id.personal_edit_name_et, "Neo");
        d.clickText("Save");
        d.settle(1);
        assertTrue(d.current() instanceof PersonalEditActivity);
        has("Neo");

        d.click(R.id.personal_edit_gender);
        d.clickText("Female");
        d.settle(1);
        d.current().finish();
        d.settle(0.5);

        assertEquals("Neo", BackendServer.state().user(me.userId).nickname);
        assertEquals(UserRecord.FEMALE, BackendServer.state().user(me.userId).gender);
        open(PersonalEditActivity.class, withUserInfo());
        has("Neo");
    }

    @Test
    public void f3_fansFollowingAndTheBlacklist() {
        BackendServer.state().follows().follow(ann.userId, me.userId);
        open(PersonalPageFansActivity.class, new Intent().putExtra("datamodel", 0).putExtra("userid", me.userId));
        has("Ann");
        d.current().finish();
        open(PersonalPageFansActivity.class, new Intent().putExtra("datamodel", 1).putExtra("userid", me.userId));
        assertFalse(d.texts().contains("Ann"));
        d.current().finish();

        LiveRooms.of(BackendServer.state()).setBlacklisted(me.userId, ann.userId, true);
        open(PersonalPageFansActivity.class, new Intent().putExtra("datamodel", 2).putExtra("userid", me.userId));
        has("Ann");
        View row = d.findText("Ann");
        while (!row.isLongClickable()) {
            row = (View) row.getParent();
        }
        row.performLongClick();
        d.settle(0.5);
        d.clickText("OK");
        d.settle(1);
        assertFalse(d.texts().contains("Ann"));
        assertTrue(LiveRooms.of(BackendServer.state()).blacklist(me.userId).isEmpty());
    }

    @Test
    public void f4_angelsRelationshipRankAndLevel() {
        Personal.of(BackendServer.state()).addAngel(me.userId, ann.userId);
        open(PersonalPageAngelsActivity.class, new Intent().putExtra("userid", me.userId));
        has("Ann");
        d.current().finish();

        BackendServer.state().discovery().addContribution(me.userId, ann.userId, 500);
        open(PersonalPageRelationshipActivity.class, new Intent().putExtra("userid", me.userId));
        has("Ann");

        // the Me page hands over the profile it fetched; its level link opens the level page
        me.userLevel = 3;
        me.userExperience = 250;
        new WXELUserModule().setUser(me.toJson(false, null).toString());
        SchemeRouter.handleUri(d.current(), "liveapp://?ac=elmylevel");
        d.settle(1);
        assertTrue(String.valueOf(d.current()), d.current() instanceof PersonalLevelActivity);
        has("↑ 50 XP to the next level");
        ProgressBar bar = (ProgressBar) d.find(R.id.personal_level_levelup_progress);
        assertEquals(100, bar.getMax());
        assertEquals(50, bar.getProgress());
    }

    @Test
    public void f6_feedbackReachesTheServer() {
        open(PersonalSetActivity.class, withUserInfo());
        d.click(R.id.personal_set_feedback);
        assertTrue(d.current() instanceof PersonalSuggestActivity);
        d.type(R.id.personal_suggestion_content_et, "More songs please");
        d.type(R.id.personal_suggestion_phone_et, "13900000003");
        d.clickText("Submit");
        d.settle(1);
        assertTrue(d.current() instanceof PersonalSetActivity);
        assertEquals("More songs please", Personal.of(BackendServer.state()).feedback().get(0).get("content"));
    }

    @Test
    public void f6_pushPreferencesAreKeptByTheServer() {
        open(PersonalSetActivity.class, withUserInfo());
        d.click(R.id.personal_set_msg);
        d.settle(1);
        assertEquals("1", Personal.of(BackendServer.state()).pushConfig(me.userId)[1]);
        d.click(R.id.personal_msgtip_harass);
        d.settle(1);
        assertEquals("0", Personal.of(BackendServer.state()).pushConfig(me.userId)[1]);
    }

    @Test
    public void f6_logOutEndsTheSessionAndOpensLogin() {
        open(PersonalSetActivity.class, withUserInfo());
        d.click(R.id.personal_set_exit);
        d.clickText("OK");
        d.settle(1);
        assertFalse(UserSession.isLoggedIn());
        assertNotNull(d.await(LoginActivity.class, 3));
    }

    @Test
    public void a10_bindingAPhoneWithTheCodeSentToIt() {
        String phone = "13900000002";
        open(PersonalBindPhoneActivity.class, new Intent());
        d.type(R.id.register_step_phone_et, phone);
        d.click(R.id.register_step_phone_tv_next);
        d.settle(1);
        d.type(R.id.register_step_verify_et, BackendServer.phoneCode(phone));
        d.settle(1);
        assertEquals(phone, BackendServer.state().user(me.userId).phone);
        assertEquals(phone, UserSession.getUserInfo().getPhone());
        assertFalse(d.current() instanceof PersonalBindPhoneActivity);
    }

    @Test
    public void f7_aPriceGoesToPaymentWhichStaysUnpaid() {
        open(PersonalGoldActivity.class, new Intent());
        has("1000");
        d.clickText("60星币");
        d.settle(1);
        assertEquals(1, Personal.of(BackendServer.state()).orders().size());
        assertEquals(60, Personal.of(BackendServer.state()).orders().get(0).goldcoin);
        assertEquals(1000, BackendServer.state().user(me.userId).coins);
        has("1000");
    }
}
