package com.obtara.easylive.api;

import static org.junit.Assert.assertEquals;

import com.obtara.easylive.EasyLiveManager;
import com.obtara.easylive.WithServer;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;

import server.BackendServer;

/** Every action is host + endpoint + "?ac=" + action; in SDK mode (app credentials) all go to api_openapi.php. */
@RunWith(WithServer.class)
public class UrlTest {

    @Test
    public void appModeUrlsNameTheEndpointAndTheAction() {
        String host = BackendServer.baseUrl();
        assertEquals(host + "/apis.php?ac=registerwithphone", BaseApi.liveUrl("registerwithphone"));
        assertEquals(host + "/api.php?ac=serverconfigs", BaseApi.apiUrl("serverconfigs"));
        assertEquals(host + "/api_room.php?ac=controlmic", BaseApi.roomUrl("controlmic"));
        assertEquals(host + "/payment/paymentapi.php?ac=getmypaymentinfo", BaseApi.paymentUrl("getmypaymentinfo"));
    }

    @Test
    public void sdkModeUrlsGoToTheOpenApi() throws Exception {
        Field appId = EasyLiveManager.class.getDeclaredField("appId");
        Field appSecret = EasyLiveManager.class.getDeclaredField("appSecret");
        appId.setAccessible(true);
        appSecret.setAccessible(true);
        appId.set(EasyLiveManager.getInstance(), "app");
        appSecret.set(EasyLiveManager.getInstance(), "secret");
        try {
            String openApi = BackendServer.baseUrl() + "/api_openapi.php?ac=";
            assertEquals(openApi + "registerwithphone", BaseApi.liveUrl("registerwithphone"));
            assertEquals(openApi + "controlmic", BaseApi.roomUrl("controlmic"));
            assertEquals(openApi + "getmypaymentinfo", BaseApi.paymentUrl("getmypaymentinfo"));
        } finally {
            appId.set(EasyLiveManager.getInstance(), null);
            appSecret.set(EasyLiveManager.getInstance(), null);
        }
    }
}
