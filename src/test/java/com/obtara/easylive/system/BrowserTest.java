package com.obtara.easylive.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obtara.easylive.AppDriver;
import com.obtara.easylive.WithServer;
import com.obtara.easylive.base.BaseActivity;
import com.obtara.easylive.global.BrowserActivity;
import com.obtara.easylive.golden.PersonalGoldActivity;
import com.obtara.easylive.utils.SchemeRouter;

import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import server.BackendServer;
import server.SystemActions;

/**
 * An H5 page opened by a link shows in the app's browser; its share button asks the server
 * for the share texts and opens the share sheet; a link back into the app goes to the scheme router.
 */
@RunWith(WithServer.class)
public class BrowserTest {

    @Test
    public void aLinkedPageLoadsSharesAndHandsAppLinksBack() throws Exception {
        AppDriver driver = new AppDriver();
        String page = BackendServer.baseUrl() + "/h5/event.html";
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        SchemeRouter.handleUri(from, "liveapp://?ac=webview&url=" + URLEncoder.encode(page, "UTF-8"));
        driver.settle(0.5);
        BrowserActivity browser = driver.await(BrowserActivity.class, 2);
        assertNotNull(browser);

        WebView web = findWebView(browser);
        assertEquals(page, shadowOf(web).getLastLoadedUrl());

        // the page finishes loading: its title shows with the share button
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageFinished(web, page);
        driver.settle(0.5);
        ((BaseActivity) browser).getTitleBar().getRightView().performClick();
        driver.settle(1);
        List<Map<String, String>> asked = SystemActions.of(BackendServer.state()).reports("webviewshare");
        assertEquals(1, asked.size());
        assertEquals(page, asked.get(0).get("url"));
        assertTrue(driver.texts().toString(), !driver.dialogs().isEmpty()); // the share sheet

        // a link into the app leaves the page alone and opens the app's screen
        assertTrue(client.shouldOverrideUrlLoading(web, "liveapp://?ac=payment"));
        assertFalse(shadowOf(web).getLastLoadedUrl().startsWith("liveapp"));
        Intent next = shadowOf(driver.app()).peekNextStartedActivity();
        assertEquals(PersonalGoldActivity.class.getName(), next.getComponent().getClassName());
    }

    private static WebView findWebView(BrowserActivity browser) {
        com.obtara.easylive.ui.widget.pulltorefresh.PullToRefreshWebView v =
                browser.findViewById(com.tortavio.live.R.id.webpageView);
        return v.getRefreshableView();
    }
}
