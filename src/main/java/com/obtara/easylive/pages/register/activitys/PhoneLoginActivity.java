/*
 * Signs a user in with a phone number and a six-digit SMS code. The two text watchers copy the
 * phone and code fields into `phone` and `verifyCode` on every edit, and the network calls read
 * those fields. Tapping send checks the number and calls `registerWithPhone`; the `RegisterCode`
 * it returns either opens a forbidden dialog or starts a 60-second resend countdown. That same
 * response later decides which path login takes. It either verifies through the register API and
 * opens `RegisterActivity` for result, or logs in through the user API and finishes with
 * `RESULT_OK`.
 */
package com.obtara.easylive.pages.register.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortavio.volley.error.NetworkError;
import com.tortavio.volley.error.VolleyError;
import com.obtara.easylive.api.ApiClient;
import com.obtara.easylive.api.RxTransformers;
import com.obtara.easylive.appunion.R;
import com.obtara.easylive.base.ObtaRaBaseActivity;
import com.obtara.easylive.EasyLiveManager;
import com.obtara.easylive.model.AccountType;
import com.obtara.easylive.model.BaseUserInfo;
import com.obtara.easylive.model.Forbidden;
import com.obtara.easylive.model.RegisterCode;
import com.obtara.easylive.net.callback.ApiResponseListener;
import com.obtara.easylive.push.PushManager;
import com.obtara.easylive.ui.DialogUtils;
import com.obtara.easylive.utils.EmptyUtils;
import com.obtara.easylive.utils.CommonUtil;
import com.obtara.easylive.utils.ToastUtil;
import com.obtara.easylive.utils.PrefsUtil;
import com.obtara.easylive.utils.SchemeRouter;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class PhoneLoginActivity extends ObtaRaBaseActivity implements View.OnClickListener {
    private TextView sendCodeView;
    private EditText phoneInput, codeInput;
    /**
     * Assigned from each send-code response before the error check, so it holds whatever the last
     * callback passed; `login` reads it to pick the register or login path.
     */
    private RegisterCode registerCode;
    /**
     * Kept in sync with the phone field by `phoneWatcher`; the API calls send this value, while
     * `sendVerifyCode` validates the field text itself.
     */
    private String phone;
    String verifyCode;
    /**
     * Seconds left before the send button is enabled again; set to 60 on subscribe and lowered by
     * one per tick.
     */
    private int countdown = 0;
    private Disposable countdownDisposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_login, false);
        initViews();
    }

    private void initViews() {
        phoneInput = (EditText) findViewById(R.id.el_phone);
        codeInput = (EditText) findViewById(R.id.el_code);
        sendCodeView = (TextView) findViewById(R.id.el_send);
        final ImageView iv_back = (ImageView) findViewById(R.id.el_iv_back);
        TextView loginBtn = (TextView) findViewById(R.id.login_btn);
        loginBtn.setOnClickListener(this);
        sendCodeView.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        phoneInput.addTextChangedListener(phoneWatcher);
        codeInput.addTextChangedListener(codeWatcher);
    }

    /**
     * Only `afterTextChanged` does work here, so `phone` always mirrors the field's full current
     * text.
     */
    TextWatcher phoneWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            phone=s.toString();
        }
    };

    /**
     * Mirrors the code field into `verifyCode`, including the empty string after `login` clears
     * the field.
     */
    TextWatcher codeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            verifyCode=s.toString();
        }
    };

    /**
     * The loading dialog is hidden at the start of the callback, so it closes for every outcome.
     * The countdown starts only when there is no error, the response is not null and it carries no
     * `Forbidden`.
     */
    private void requestVerifyCode() {
        showLoadingDialog();
        ApiClient.getInstance().getRegisterApi().registerWithPhone(this, phone, new ApiResponseListener<RegisterCode>() {
            @Override
            public void handleResult(RegisterCode response, VolleyError error) {
                hideLoadingDialog();
                registerCode = response;
                if (error != null) {
                    // A `NetworkError` gets a fixed message; any other error shows its own message
                    // inside the template.
                    ToastUtil.showShortToast(error instanceof NetworkError ? getString(com.tortavio.live.R.string.register_login_net_error) : getString(com.tortavio.live.R.string.register_login_other_error, error.getMessage()));
                } else {
                    if (EmptyUtils.isNull(response)) {
                        ToastUtil.showShortToast(com.tortavio.live.R.string.register_login_server_error);
                    } else {
                        Forbidden forbidden = response.getForbidden();
                        if (EmptyUtils.isNotNull(forbidden)) {
                            showForbiddenDialog(forbidden.getText(), forbidden.getButton(), forbidden.getUrl());
                        } else {
                            // Records the phone as the account type, saved asynchronously.
                            PrefsUtil.putIntAsync("SSO_LOGIN_TYPE", AccountType.ACCOUNT_TYPE_PHONE.getIntType());
                            ToastUtil.showShortToast("验证码发送成功");
                            // `interval` first emits after one second, and `bindToActivity` ties
                            // the stream to this activity. For example, `onSubscribe` shows 60,
                            // the first tick shows 59, and the sixtieth tick brings the count to 0
                            // and restores the button.
                            Observable.interval(1, TimeUnit.SECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).compose(RxTransformers.bindToActivity(PhoneLoginActivity.this)).subscribe(new Observer<Long>() {
                                @Override
                                public void onSubscribe(Disposable d) {
                                    countdownDisposable = d;
                                    countdown = 60;
                                    sendCodeView.setEnabled(false);
                                    sendCodeView.setTextColor(getResources().getColor(R.color.el_base_txt_gray4));
                                    sendCodeView.setText(getString(R.string.el_phone_login_codetext, countdown));

                                }

                                @Override
                                public void onNext(Long aLong) {
                                    countdown--;
                                    sendCodeView.setText(getString(R.string.el_phone_login_codetext, countdown));
                                    if (countdown <= 0) {
                                        // Disposing stops further ticks, so `countdown` never goes
                                        // below zero.
                                        countdownDisposable.dispose();
                                        sendCodeView.setEnabled(true);
                                        sendCodeView.setTextColor(getResources().getColor(R.color.el_color_ff5046));
                                        sendCodeView.setText(getString(R.string.el_phone_login_codetext_default));
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {

                                }

                                @Override
                                public void onComplete() {

                                }
                            });
                        }
                    }
                }
            }
        });
    }

    /**
     * With no button text, only a message dialog is shown. Otherwise the first listener routes
     * `owtUrl` through `SchemeRouter` and the second just dismisses.
     */
    private void showForbiddenDialog(String text, String owtText, String owtUrl) {
        if (CommonUtil.isEmpty(owtText)) {
            DialogUtils.showMessageDialog(this, text);
        } else {
            DialogUtils.showConfirmDialog(this, text, "", owtText, getString(R.string.ok),
                    (dialog, which) -> SchemeRouter.handleUri(PhoneLoginActivity.this, owtUrl),
                    (dialog, which) -> dialog.dismiss());
        }
    }

    /**
     * Only the code is checked here, and it must be non-empty and exactly 6 characters: "12345" or
     * "1234567" gets the error toast and clears the field. The phone is not revalidated.
     */
    private void login() {
        if (!TextUtils.isEmpty(verifyCode)&&verifyCode.length()==6){
            showLoadingDialog();
            // A null `registerCode`, from no send or a failed send, falls through to the plain
            // login path.
            if (registerCode!=null&&registerCode.isRegister()){
                ApiClient.getInstance().getRegisterApi().registerWithPhoneVerify(this, phone, verifyCode, new ApiResponseListener<RegisterCode>() {
                    @Override
                    public void handleResult(RegisterCode registerCode, VolleyError error) {
                        hideLoadingDialog();
                        if (error != null) {
                            ToastUtil.showShortToast(error.getMessage());
                            // Clearing the field also resets `verifyCode` through `codeWatcher`,
                            // which forces a fresh entry.
                            codeInput.setText("");
                            return;
                        }
            
                        if (EmptyUtils.isNotNull(registerCode)) {
                            // `start` launches with request code 100, which `onActivityResult`
                            // below waits for.
                            RegisterActivity.start(PhoneLoginActivity.this, registerCode,"",null,"");
                        }

                    }
                });
            }else {
                ApiClient.getInstance().getUserApi().loginWithPhoneVerify(this, phone, verifyCode, new ApiResponseListener<BaseUserInfo>() {
                    @Override
                    public void handleResult(BaseUserInfo baseUserInfo, VolleyError error) {
                        hideLoadingDialog();
                        if (error != null) {
                            ToastUtil.showShortToast(error.getMessage());
                            codeInput.setText("");
                            return;
                        }
                        // With no error and a null user, only the dialog is hidden and the screen
                        // stays open.
                        if (EmptyUtils.isNotNull(baseUserInfo)) {
                            EasyLiveManager.getInstance().setUserInfo(baseUserInfo);
                            // Device tokens are synced after the user info is stored.
                            PushManager.syncDeviceTokens();
                            setResult(Activity.RESULT_OK);
                            finish();
                        }
                    }
                });
            }
        }else {
            ToastUtil.showShortToast("请输入正确的验证码");
            codeInput.setText("");
        }

    }

    private void sendVerifyCode() {

        // Empty text is rejected before the format check, so each case gets its own message.
        if (TextUtils.isEmpty(phoneInput.getText().toString())) {
            ToastUtil.showShortToast(R.string.register_phone_error_null);
            return;
        }

        if (!CommonUtil.isPhoneNumber(phoneInput.getText().toString())) {
            ToastUtil.showShortToast(R.string.register_phone_error);
            return;
        }
        requestVerifyCode();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.el_iv_back) {
            finish();
        } else if (id == R.id.el_send) {
            sendVerifyCode();
        } else if (id == R.id.login_btn) {
            login();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 100 matches the request code used by `RegisterActivity.start`; a successful registration
        // closes this screen with OK too.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }
}
