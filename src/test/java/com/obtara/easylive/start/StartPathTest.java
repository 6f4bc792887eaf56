package com.obtara.easylive.start;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtara.easylive.AppDriver;
import com.obtara.easylive.WithServer;
import com.obtara.easylive.global.UserSession;
import com.obtara.easylive.live.receiver.activity.LiveViewerActivity;
import com.obtara.easylive.main.RecommendFollowPersonActivity;
import com.obtara.easylive.pages.main.activitys.AdActivity;
import com.obtara.easylive.pages.main.activitys.GuideActivity;
import com.obtara.easylive.pages.main.activitys.LoginDialogActivity;
import com.obtara.easylive.pages.main.activitys.MainActivity;
import com.obtara.easylive.pages.register.activitys.LoginActivity;
import com.obtara.easylive.pages.register.activitys.PhoneLoginActivity;
import com.obtara.easylive.pages.register.activitys.RegisterActivity;
import com.obtara.easylive.utils.SchemeRouter;
import com.tortavio.blankj.utilcode.util.SPUtils;
import com.tortavio.live.R;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.IntConsumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import server.BackendServer;
import server.SystemActions;
import server.UserRecord;

/**
 * The start path through the app as it is joined: each test is a fresh
 * app process started from the launcher with the backend stand-in running, driven as a user would.
 */
@RunWith(WithServer.class)
public class StartPathTest {

    private static final String PHONE = "13800000000";

    private final AppDriver d = new AppDriver();

    @Test
    public void firstRunReachesTheGuideThenLogin() {
        d.launch();
        reach(GuideActivity.class, 3);
        d.click(R.id.el_activity_guide_colse_btn);
        reach(LoginActivity.class, 3);
        assertTrue(d.texts().contains(d.app().getString(R.string.login_tip)));
    }

    /**
     * The way in on a 360x740 dp phone, by touch alone: every control tapped has a size, lies on
     * the screen and takes the touch (no other view over it), from the guide through login to the
     * main screen's tabs and a live room and back.
     */
    @Test
    @Config(qualifiers = "w360dp-h740dp-xhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theWayInWorksByTouchOnAPhoneScreen() throws Exception {
        BackendServer.state().createPhoneUser(PHONE, "Demo", 1);
        toLogin(d::touch);
        loginByPhone(PHONE, d::touch);
        reach(MainActivity.class, 5);
        d.waitFor(() -> d.find(R.id.close_img) != null); // the newcomer's gift
        d.touch(R.id.close_img);
        assertTrue(d.dialogs().isEmpty());
        String[] tabs = {"Hot", "Video", "Messages", "Me"};
        for (int tab : new int[] {1, 2, 3, 0}) {
            d.touchText(tabs[tab]);
            assertEquals(tabs[tab], tab, ((ViewPager) d.find(R.id.container)).getCurrentItem());
        }
        d.touch(R.id.user_icon_big); // the first live room's cover
        reach(LiveViewerActivity.class, 5);
        d.touch(R.id.right_top_close_icon);
        if (d.await(RecommendFollowPersonActivity.class, 2) != null) {
            d.touch(R.id.cancel_btn);
        }
        reach(MainActivity.class, 3);
    }

    @Test
    public void firstRunWithTheStoragePermissionDeniedStillGoesOnToTheGuide() {
        d.deny(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        d.launch();
        reach(GuideActivity.class, 3);
        assertEquals(d.app().getString(R.string.permission_storage_error), d.latestToast());
    }

    @Test
    public void phoneLoginReachesTheMainScreenAndANewStartGoesStraightThere() throws Exception {
        UserRecord user = BackendServer.state().createPhoneUser(PHONE, "Demo", 1);
        // A splash ad running now, whose picture the app fetches for its next start
        byte[] picture = png(40, 60);
        long now = System.currentTimeMillis();
        SystemActions.of(BackendServer.state())
                .publishSplashAd(BackendServer.state(), picture, "", 5, now - 60000, now + 3600000);
        toLogin();
        loginByPhone(PHONE);
        Activity main = reach(MainActivity.class, 5);
        for (String tab : new String[] {"Hot", "Video", "Messages", "Me"}) {
            assertNotNull(tab, d.findText(tab));
        }
        assertTrue(UserSession.isLoggedIn());
        assertEquals(user.userId, UserSession.getUserInfo().getUserId());
        assertEquals(BackendServer.state().tokenOf(user.userId), UserSession.getUserInfo().getToken());
        d.waitFor(() -> !"-1".equals(SPUtils.getInstance().getString("splash_screen_pic_path", "-1")));
        String downloaded = SPUtils.getInstance().getString("splash_screen_pic_path", "-1");
        assertArrayEquals(picture, Files.readAllBytes(Paths.get(downloaded)));

        // a new start: the app's memory is gone (a new process), the stored session is read back;
        // the splash ad shows first
        finishAll();
        forgetSessionInMemory();
        d.newScreens();
        d.launch();
        AdActivity ad = reach(AdActivity.class, 3);
        assertNotNull(((ImageView) ad.findViewById(com.obtara.easylive.appunion.R.id.ad_pic)).getDrawable());
        TextView timer = ad.findViewById(com.obtara.easylive.appunion.R.id.ad_timer);
        assertTrue(timer.getText().toString(), timer.getText().toString().startsWith("Skip "));
        reach(MainActivity.class, 5);
        for (Activity a : d.newScreens()) {
            assertFalse(a.toString(), a instanceof LoginActivity || a instanceof GuideActivity);
        }
        assertEquals(user.userId, UserSession.getUserInfo().getUserId());
    }

    @Test
    public void aNewPhoneRegistersWithANicknameAndAPhoto() throws Exception {
        String phone = "13800000009";
        toLogin();
        d.click(R.id.register_login_phone_btn);
        d.type(R.id.el_phone, phone);
        d.click(R.id.el_send);
        d.type(R.id.el_code, awaitCode(phone));
        d.click(R.id.login_btn);
        reach(RegisterActivity.class, 3);

        d.type(R.id.register_step_userinfo_name_et, "Newcomer");
        d.click(R.id.register_step_userinfo_woman);
        // the device turns: the step keeps what was entered and still takes the photo's result
        d.recreate();
        ((CompoundButton) d.find(R.id.register_step_userinfo_checkbtn)).setChecked(true);
        // the photo, chosen in the gallery and cropped by the app
        File picture = new File(d.app().getExternalCacheDir(), "picked.png");
        Files.write(picture.toPath(), png(300, 200));
        d.answerOutside(Intent.ACTION_PICK, new Intent().setData(Uri.fromFile(picture)));
        d.click(R.id.register_step_userinfo_iv);
        d.clickText(d.app().getResources().getStringArray(R.array.photo_up_flag)[1]);
        d.settle(1);
        d.click(R.id.register_step_userinfo_submit_tv);
        d.settle(2);
        if (d.find(R.id.el_activity_new_function_guide_page_colse_btn) != null) {
            d.click(R.id.el_activity_new_function_guide_page_colse_btn);
        }

        reach(MainActivity.class, 5);
        UserRecord user = BackendServer.state().userByPhone(phone);
        assertNotNull(user);
        assertEquals("Newcomer", user.nickname);
        assertEquals(0, user.gender);
        assertEquals(user.userId, UserSession.getUserInfo().getUserId());
        assertEquals("Newcomer", UserSession.getUserInfo().getNickName());
    }

    @Test
    public void aWrongCodeShowsTheErrorAndKeepsThePhoneLoginScreen() {
        BackendServer.state().createPhoneUser(PHONE, "Demo", 1);
        toLogin();
        d.click(R.id.register_login_phone_btn);
        d.type(R.id.el_phone, PHONE);
        d.click(R.id.el_send);
        String sent = awaitCode(PHONE);
        String wrong = sent.equals("111111") ? "222222" : "111111";
        d.type(R.id.el_code, wrong);
        d.click(R.id.login_btn);
        d.settle(1);
        assertEquals("VERIFY_CODE_ERROR", d.latestToast()); // the stand-in's error text, as the app shows it
        assertTrue(d.current() instanceof PhoneLoginActivity);
        assertEquals("", ((android.widget.TextView) d.find(R.id.el_code)).getText().toString());
        assertFalse(UserSession.isLoggedIn());
    }

    @Test
    public void anInvalidTokenAnswerOpensTheLoginDialog() {
        UserRecord user = BackendServer.state().createPhoneUser(PHONE, "Demo", 1);
        toLogin();
        loginByPhone(PHONE);
        reach(MainActivity.class, 5);
        // the same account signs in on another device: this device's token stops working
        BackendServer.state().login(user);
        finishAll();
        d.launch();
        reach(LoginDialogActivity.class, 5);
        assertFalse(UserSession.isLoggedIn());
        d.clickText(d.app().getString(R.string.el_login_dialog_ok));
        reach(LoginActivity.class, 3);
    }

    @Test
    public void logOutReturnsToLogin() {
        UserRecord user = BackendServer.state().createPhoneUser(PHONE, "Demo", 1);
        toLogin();
        loginByPhone(PHONE);
        Activity main = reach(MainActivity.class, 5);
        assertNotNull(BackendServer.state().tokenOf(user.userId));
        // the "Me" page's settings link
        SchemeRouter.handleUri(main, "liveapp://router?ac=elsetting");
        d.settle(1);
        d.click(com.obtara.easylive.appunion.R.id.personal_set_exit);
        d.clickText(d.app().getString(android.R.string.ok));
        reach(LoginActivity.class, 3);
        assertFalse(UserSession.isLoggedIn());
        assertNull(BackendServer.state().tokenOf(user.userId)); // the session ended at the server too

        // and a new start stays at login
        finishAll();
        forgetSessionInMemory();
        d.newScreens();
        d.launch();
        reach(LoginActivity.class, 3);
        for (Activity a : d.newScreens()) {
            assertFalse(a.toString(), a instanceof MainActivity);
        }
    }

    // ---- the user's steps -----------------------------------------------------------------

    /** A PNG picture of the size, as a gallery or the server holds one. */
    private static byte[] png(int width, int height) {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private <T extends Activity> T reach(Class<T> screen, int seconds) {
        T a = d.await(screen, seconds);
        assertNotNull("expected " + screen.getSimpleName() + ", at " + d.current() + " showing " + d.texts()
                + " (toast: " + d.latestToast() + ")", a);
        return a;
    }

    /** First run: the guide, closed, leads to login. */
    private void toLogin() {
        toLogin(d::click);
    }

    /** toLogin, each control tapped by tap. */
    private void toLogin(IntConsumer tap) {
        d.launch();
        if (d.await(GuideActivity.class, 3) != null) {
            tap.accept(R.id.el_activity_guide_colse_btn);
        }
        reach(LoginActivity.class, 3);
        if (d.find(R.id.live_secret_ok) != null) {
            tap.accept(R.id.live_secret_ok);
        }
    }

    /** Phone login with the code the stand-in sent. */
    private void loginByPhone(String phone) {
        loginByPhone(phone, d::click);
    }

    /** loginByPhone, each control tapped by tap. */
    private void loginByPhone(String phone, IntConsumer tap) {
        tap.accept(R.id.register_login_phone_btn);
        assertTrue(d.current() instanceof PhoneLoginActivity);
        d.type(R.id.el_phone, phone);
        tap.accept(R.id.el_send);
        d.type(R.id.el_code, awaitCode(phone));
        tap.accept(R.id.login_btn);
        d.settle(2);
        if (d.find(R.id.el_activity_new_function_guide_page_colse_btn) != null) {
            tap.accept(R.id.el_activity_new_function_guide_page_colse_btn);
        }
    }

    /** The SMS: the code the stand-in sent to the phone. */
    private String awaitCode(String phone) {
        for (int i = 0; i < 50 && BackendServer.phoneCode(phone) == null; i++) {
            d.settle(0.1);
        }
        String code = BackendServer.phoneCode(phone);
        assertNotNull("no code sent to " + phone, code);
        return code;
    }

    private void finishAll() {
        for (Activity a = d.current(); a != null; a = d.current()) {
            a.finish();
            d.settle(0.1);
        }
    }

    /** What ending the process does to the session the app holds in memory. */
    private static void forgetSessionInMemory() {
        try {
            Field instance = UserSession.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
