package com.obtara.easylive.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obtara.easylive.WithServer;
import com.obtara.easylive.model.RegisterCode;
import com.obtara.easylive.net.callback.ApiResponseListener;
import com.tortavio.utils.JNIUtils;
import com.tortavio.volley.error.VolleyError;

import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;

import server.BackendServer;
import server.Notice;
import server.UserRecord;

/**
 * The signing interceptors: OkGo and createRetrofit's clients add "seret", createRetrofitWithoutCache's
 * adds "secret"; all add "_userinfo", the session of the caller (the only one Retrofit requests carry).
 */
@RunWith(WithServer.class)
public class SigningTest {

    private static String userinfo(UserRecord user) {
        return "curuserid=" + user.userId + "&token=" + BackendServer.state().tokenOf(user.userId);
    }

    /** The signature the interceptor computed over the parameters the server received. */
    private static String signatureOf(Map<String, String> params) {
        StringBuilder url = new StringBuilder("x?");
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            url.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        return JNIUtils.getSecretKey(url.toString());
    }

    @Test
    public void okGoRequestsAreSigned() throws Exception {
        UserRecord ann = BackendServer.state().createUser("Ann", UserRecord.FEMALE);
        Net.logIn(ann);
        final Object[] answer = {null};
        ApiClient.getInstance().getRegisterApi().registerWithPhone(this, "13800000002", new ApiResponseListener<RegisterCode>() {
            @Override
            public void handleResult(RegisterCode response, VolleyError error) {
                answer[0] = response != null ? response : error;
            }
        });
        Net.until(() -> answer[0] != null);

        Map<String, String> sent = BackendServer.state().lastParams("registerwithphone");
        assertEquals(userinfo(ann), sent.get("_userinfo"));
        String seret = sent.remove("seret");
        sent.remove("_userinfo");
        assertEquals(signatureOf(sent), seret);
    }

    @Test
    public void retrofitRequestsCarryTheSessionInUserinfo() {
        UserRecord ann = BackendServer.state().createUser("Ann", UserRecord.FEMALE);
        Net.logIn(ann);
        BackendServer.state().addNotice(ann.userId, Notice.BIGTYPE_NOTICE, "Hi", "Hello Ann");

        RetrofitResponse<?> notices = NoticeApi.getService().getUserNotices().blockingFirst();
        assertEquals("ok", notices.errorcode);
        assertEquals(1, ((java.util.List<?>) notices.result).size());
        Map<String, String> sent = BackendServer.state().lastParams("getusernotice");
        assertEquals("getusernotice", sent.get("ac")); // PhpPathInterceptor: api.php/getusernotice -> ?ac=
        assertEquals(userinfo(ann), sent.get("_userinfo"));
        assertTrue(sent.get("seret").matches("[0-9a-f]{32}"));

        ApiClient.getInstance().getLiveApiService().getVideoTopics().blockingFirst();
        sent = BackendServer.state().lastParams("getvideotopic");
        assertEquals(userinfo(ann), sent.get("_userinfo"));
        assertTrue(sent.get("secret").matches("[0-9a-f]{32}"));
    }
}
