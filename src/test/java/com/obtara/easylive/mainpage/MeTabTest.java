package com.obtara.easylive.mainpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.obtara.easylive.AppDriver;
import com.obtara.easylive.WithServer;
import com.obtara.easylive.api.BaseApi;
import com.obtara.easylive.api.Net;
import com.obtara.easylive.pages.personal.activity.PersonalSetActivity;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.WXSDKManager;
import com.taobao.weex.bridge.JSCallback;
import com.tortavio.live.R;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;

import server.BackendServer;
import server.UserRecord;

/**
 * The Me tab hosts the Weex page the server config names (elMyLive) for the signed-in
 * user, and the app's Weex modules answer that page's calls. (The Weex renderer is a stand-in
 * without a JS engine: the test makes the calls the page's script makes.)
 */
@RunWith(WithServer.class)
public class MeTabTest {

    @Test
    public void theMeTabHostsTheProfilePageAndAnswersItsCalls() throws Exception {
        UserRecord ann = MainScreen.signedIn("Ann");
        AppDriver d = MainScreen.open();
        d.clickText("Me");
        d.settle(1);

        WXSDKInstance page = null;
        for (WXSDKInstance i : WXSDKManager.getInstance().getAllInstances()) {
            if (i.getRootView() != null && (BackendServer.baseUrl() + "/weex/elMyLive.js").equals(i.getBundleUrl())) {
                page = i;
            }
        }
        assertNotNull("no elMyLive page rendered", page);
        assertEquals(d.find(R.id.angel_weex_container), page.getRootView().getParent());
        assertEquals(ann.userId, ((Number) ((Map<?, ?>) page.getOptions().get("params")).get("userid")).intValue());

        // the page reads the signed-in user, then fetches the profile from the server
        Object[] user = new Object[1];
        page.callModuleMethod("eluser", "getUser", (JSCallback) data -> user[0] = data);
        assertTrue(String.valueOf(user[0]), String.valueOf(user[0]).contains(String.valueOf(ann.userId)));
        Object[] profile = new Object[1];
        page.callModuleMethod("elrequest", "fetch", "{\"host\":\"" + BaseApi.apiHost + "/\",\"api\":\"api.php\","
                + "\"param\":{\"ac\":\"getuserinfo\",\"userid\":\"" + ann.userId + "\"}}", (JSCallback) data -> profile[0] = data);
        Net.until(() -> profile[0] != null);
        assertTrue(String.valueOf(profile[0]), String.valueOf(profile[0]).contains("\"Ann\""));

        // its settings entry opens the settings screen
        page.callModuleMethod("event", "openURL", "liveapp://?ac=elsetting");
        assertTrue("settings: " + d.current(), d.await(PersonalSetActivity.class, 3) != null);
    }
}
