package com.obtara.easylive.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.obtara.easylive.AppDriver;
import com.obtara.easylive.WithServer;
import com.obtara.easylive.api.Net;
import com.obtara.easylive.global.BadgeManager;
import com.obtara.easylive.global.GlobalConfigManager;
import com.obtara.easylive.golden.PersonalGoldActivity;
import com.obtara.easylive.utils.SchemeRouter;
import com.obtara.easylive.weex.activity.WXELInputActivity;
import com.obtara.easylive.weex.activity.WXELSchemeActivity;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.WXSDKManager;
import com.tortavio.live.R;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import server.BackendServer;
import server.Notice;
import server.UserRecord;

/**
 * A Weex page opened by its link (serverconfigs' weexresource) gets an instance whose
 * module calls, made as the page's JS makes them, are answered by the app: the user, requests to
 * the server through DynamicUrlApi, the page links and configs, links back into the app, the
 * notice group and the input dialog.
 */
@RunWith(WithServer.class)
public class WeexPagesTest {

    private final AppDriver d = new AppDriver();
    private UserRecord me;

    @Before
    public void signIn() throws Exception {
        me = BackendServer.state().createUser("Me", UserRecord.MALE);
        Net.logIn(me);
        GlobalConfigManager.getInstance().onConfigReady(null);
        Net.until(() -> GlobalConfigManager.getInstance().getServerConfig() != null
                && GlobalConfigManager.getInstance().getServerConfig().getWeexResource() != null);
    }

    /** Opens the page of serverconfigs' weexresource as a link does, and returns its rendered instance. */
    private WXSDKInstance openPage(String key) throws Exception {
        String link = (String) GlobalConfigManager.getInstance().getServerConfig().getWeexResourceMap().get(key);
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        SchemeRouter.handleUri(from, link + "&showmode=showBottom&height=300");
        WXELSchemeActivity page = d.await(WXELSchemeActivity.class, 3);
        assertNotNull("the weex page did not open", page);
        AtomicReference<WXSDKInstance> found = new AtomicReference<>();
        Net.until(() -> {
            for (WXSDKInstance i : WXSDKManager.getInstance().getAllInstances()) {
                if (i.getContext() == page && i.getRootView() != null) {
                    found.set(i);
                }
            }
            return found.get() != null;
        });
        assertEquals(BackendServer.baseUrl() + "/weex/" + key + ".js", found.get().getBundleUrl());
        return found.get();
    }

    /**
     * What the page's callback got. Waits for it letting the clock run: the page's layout holds
     * the main thread's plain messages until the next frame.
     */
    @SuppressWarnings("unchecked")
    private static <T> T answer(AtomicReference<Object> cb) throws Exception {
        Net.until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return cb.get() != null;
        });
        Object v = cb.get();
        cb.set(null);
        return (T) v;
    }

    @Test
    public void aPageCallsTheAppsModules() throws Exception {
        UserRecord ann = BackendServer.state().createUser("Ann", UserRecord.FEMALE);
        WXSDKInstance page = openPage("shop");
        AtomicReference<Object> cb = new AtomicReference<>();

        page.callModuleMethod("eluser", "getUser", (com.taobao.weex.bridge.JSCallback) cb::set);
        assertEquals("Me", this.<Map<String, Object>>answer(cb).get("nickname"));

        // requests through DynamicUrlApi: the old envelope as it is, the new one as code/data
        String host = BackendServer.baseUrl() + "/";
        page.callModuleMethod("elrequest", "fetch", "{\"host\":\"" + host + "\",\"api\":\"api.php/getuserinfo\","
                + "\"param\":{\"userid\":\"" + ann.userId + "\"}}", (com.taobao.weex.bridge.JSCallback) cb::set);
        Map<String, Object> old = answer(cb);
        assertEquals("ok", old.get("errorcode"));
        assertEquals("Ann", ((Map<?, ?>) old.get("result")).get("nickname"));
        page.callModuleMethod("elrequest", "fetch", "{\"host\":\"" + host + "\",\"api\":\"weex/missing\"}",
                (com.taobao.weex.bridge.JSCallback) cb::set);
        assertNotEquals("ok", this.<Map<String, Object>>answer(cb).get("errorcode")); // a failed request answers too
        page.callModuleMethod("elrequest", "fetchRequest", "{\"host\":\"" + host + "\",\"api\":\"api_new.php/getuserinfo\","
                + "\"param\":{\"userid\":\"" + ann.userId + "\"}}", (com.taobao.weex.bridge.JSCallback) cb::set);
        Map<String, Object> fresh = answer(cb);
        assertEquals(0, ((Number) fresh.get("code")).intValue());
        assertEquals("Ann", ((Map<?, ?>) fresh.get("data")).get("nickname"));
        // an error the server reports reaches the page too
        page.callModuleMethod("elrequest", "fetchRequest", "{\"host\":\"" + host + "\",\"api\":\"api_new.php/getuserinfo\","
                + "\"param\":{\"userid\":\"999999\"}}", (com.taobao.weex.bridge.JSCallback) cb::set);
        assertTrue(((Number) this.<Map<String, Object>>answer(cb).get("code")).intValue() != 0);
        page.callModuleMethod("elrequest", "fetchRequest", "{\"host\":\"" + host + "\",\"api\":\"weex/missing\"}",
                (com.taobao.weex.bridge.JSCallback) cb::set);
        assertTrue(((Number) this.<Map<String, Object>>answer(cb).get("code")).intValue() != 0); // and a failed one

        page.callModuleMethod("elserverconfig", "getWeexResource", (com.taobao.weex.bridge.JSCallback) cb::set);
        assertTrue(String.valueOf(this.<Map<String, Object>>answer(cb).get("elNotice")).contains("/weex/elNotice.js"));
        page.callModuleMethod("elActivityConfig", "getResource", (com.taobao.weex.bridge.JSCallback) cb::set);
        assertTrue(this.<Map<String, Object>>answer(cb).containsKey("checkin"));

        // a link on the page opens the app's screen
        page.callModuleMethod("event", "openURL", "liveapp://?ac=payment");
        assertNotNull(d.await(PersonalGoldActivity.class, 3));
    }

    @Test
    public void theNoticePageReadsAndClearsItsGroup() throws Exception {
        BackendServer.state().addNotice(me.userId, Notice.BIGTYPE_ACTIVITY, "Party", "Tonight at 8");
        BadgeManager.getInstance().refreshBadges(true);
        Net.until(() -> BadgeManager.getInstance().getNoticeCount(Notice.BIGTYPE_ACTIVITY) == 1);

        WXSDKInstance page = openPage("elNotice");
        AtomicReference<Object> cb = new AtomicReference<>();
        page.callModuleMethod("elnotice", "loadAndMarkRead", Notice.BIGTYPE_ACTIVITY, 20, (com.taobao.weex.bridge.JSCallback) cb::set);
        List<Map<String, Object>> messages = answer(cb);
        assertEquals(1, messages.size());
        assertTrue(String.valueOf(messages.get(0)), messages.get(0).containsValue("Tonight at 8"));
        assertEquals(0, BadgeManager.getInstance().getNoticeCount(Notice.BIGTYPE_ACTIVITY));
    }

    @Test
    public void theInputDialogHandsTheTypedTextToThePage() throws Exception {
        WXSDKInstance page = openPage("shop");
        AtomicReference<Object> cb = new AtomicReference<>();
        page.callModuleMethod("elInputDialog", "show", "{\"hint\":\"Say something\",\"limit\":\"5\"}",
                (com.taobao.weex.bridge.JSCallback) cb::set);
        WXELInputActivity input = d.await(WXELInputActivity.class, 3);
        assertNotNull(input);
        assertTrue(d.texts().toString(), d.texts().contains("[Say something]"));

        d.type(R.id.el_weex_input_et, "hello world");
        EditText field = (EditText) d.find(R.id.el_weex_input_et);
        assertEquals("hello", field.getText().toString()); // the page's limit
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Map<String, Object> typed = answer(cb);
        assertEquals("hello", typed.get("text"));
        assertEquals("1", typed.get("finished"));
        assertTrue(input.isFinishing());
    }
}
