package com.obtara.easylive.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obtara.easylive.WithServer;
import com.obtara.easylive.model.AccountType;
import com.obtara.easylive.model.BaseUserInfo;
import com.obtara.easylive.model.RegisterCode;
import com.obtara.easylive.net.callback.ApiResponseListener;
import com.tortavio.volley.error.VolleyError;

import org.junit.Test;
import org.junit.runner.RunWith;

import server.BackendServer;
import server.UserRecord;

/**
 * In PhoneLoginActivity's order: registerwithphone sends a code; a phone with an account
 * then logs in with loginwithphoneverify, a new phone checks it with registerwithphoneverify and
 * signs up with userregister (RegisterActivity's last step).
 */
@RunWith(WithServer.class)
public class PhoneLoginTest {

    private static final String PHONE = "13800000001";

    private Object answer;
    private VolleyError error;

    private void done(Object response, VolleyError e) {
        Net.onMainThread();
        answer = response;
        error = e;
    }

    private void await() throws Exception {
        Net.until(() -> answer != null || error != null);
    }

    private RegisterCode sendCode() throws Exception {
        answer = error = null;
        ApiClient.getInstance().getRegisterApi().registerWithPhone(this, PHONE, new ApiResponseListener<RegisterCode>() {
            @Override
            public void handleResult(RegisterCode response, VolleyError e) {
                done(response, e);
            }
        });
        await();
        return (RegisterCode) answer;
    }

    private void login(String code) throws Exception {
        answer = error = null;
        ApiClient.getInstance().getUserApi().loginWithPhoneVerify(this, PHONE, code, new ApiResponseListener<BaseUserInfo>() {
            @Override
            public void handleResult(BaseUserInfo response, VolleyError e) {
                done(response, e);
            }
        });
        await();
    }

    @Test
    public void theCodeSentToAPhoneLogsItsUserIn() throws Exception {
        UserRecord ann = BackendServer.state().createPhoneUser(PHONE, "Ann", UserRecord.FEMALE);
        assertFalse(sendCode().isRegister());

        login(BackendServer.phoneCode(PHONE));
        BaseUserInfo user = (BaseUserInfo) answer;
        assertEquals(ann.userId, user.getUserId());
        assertEquals("Ann", user.getNickName());
        assertEquals(BackendServer.state().tokenOf(ann.userId), user.getToken());
    }

    @Test
    public void aNewPhoneIsVerifiedAndSignsUp() throws Exception {
        assertTrue(sendCode().isRegister());

        answer = error = null;
        ApiClient.getInstance().getRegisterApi().registerWithPhoneVerify(this, PHONE, BackendServer.phoneCode(PHONE),
                new ApiResponseListener<RegisterCode>() {
                    @Override
                    public void handleResult(RegisterCode response, VolleyError e) {
                        done(response, e);
                    }
                });
        await();
        String ticket = ((RegisterCode) answer).getToken();

        answer = error = null;
        ApiClient.getInstance().getRegisterApi().userRegister(this, "Bo", UserRecord.MALE, AccountType.ACCOUNT_TYPE_PHONE,
                ticket, PHONE, null, null, null, null, new ApiResponseListener<BaseUserInfo>() {
                    @Override
                    public void handleResult(BaseUserInfo response, VolleyError e) {
                        done(response, e);
                    }
                });
        await();
        BaseUserInfo user = (BaseUserInfo) answer;
        assertEquals("Bo", user.getNickName());
        assertEquals(PHONE, BackendServer.state().user(user.getUserId()).phone);
        assertEquals(BackendServer.state().tokenOf(user.getUserId()), user.getToken());
    }

    @Test
    public void aWrongCodeIsRefused() throws Exception {
        BackendServer.state().createPhoneUser(PHONE, "Ann", UserRecord.FEMALE);
        sendCode();
        String wrong = BackendServer.phoneCode(PHONE).equals("000000") ? "111111" : "000000";

        login(wrong);
        assertNull(answer);
        assertEquals("VERIFY_CODE_ERROR", error.getMessage());
    }
}
