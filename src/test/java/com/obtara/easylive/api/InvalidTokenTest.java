package com.obtara.easylive.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.obtara.easylive.WithServer;
import com.obtara.easylive.dao.NoticeMessage;
import com.obtara.easylive.global.UserSession;
import com.obtara.easylive.model.SimpleUserInfo;
import com.obtara.easylive.net.callback.ApiResponseListener;
import com.obtara.easylive.pages.main.activitys.LoginDialogActivity;
import com.tortavio.volley.error.VolleyError;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import server.BackendServer;
import server.UserRecord;

/**
 * An ACCESS_TOKEN_INVALID answer becomes the InvalidToken event; EasyLiveManager then ends the
 * session and LiveApplication's SessionListener opens LoginDialogActivity.
 */
@RunWith(WithServer.class)
public class InvalidTokenTest {

    private void assertSentToLoginDialog() throws Exception {
        Net.until(() -> !UserSession.isLoggedIn());
        Net.until(() -> true);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginDialogActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void anOkGoAnswerEndsTheSession() throws Exception {
        UserRecord ann = BackendServer.state().createUser("Ann", UserRecord.FEMALE);
        Net.logIn(ann);
        BackendServer.state().invalidateTokens(ann.userId);

        final VolleyError[] error = {null};
        ApiClient.getInstance().getUserApi().getUserInfo(this, 0, new ApiResponseListener<SimpleUserInfo>() {
            @Override
            public void handleResult(SimpleUserInfo response, VolleyError e) {
                error[0] = e;
            }
        });
        Net.until(() -> error[0] != null);
        assertEquals("ACCESS_TOKEN_INVALID", error[0].getMessage());
        assertSentToLoginDialog();
    }

    @Test
    public void aRetrofitAnswerEndsTheSession() throws Exception {
        UserRecord ann = BackendServer.state().createUser("Ann", UserRecord.FEMALE);
        Net.logIn(ann);
        BackendServer.state().invalidateTokens(ann.userId);

        final Throwable[] failure = {null};
        NoticeApi.getService().getUserNotices().subscribe(new ApiObserver2<List<NoticeMessage>>() {
            @Override
            public void onSuccess(List<NoticeMessage> result) {
            }

            @Override
            public void onFailure(Throwable e) {
                failure[0] = e;
            }
        });
        assertNotNull(failure[0]);
        assertSentToLoginDialog();
    }
}
