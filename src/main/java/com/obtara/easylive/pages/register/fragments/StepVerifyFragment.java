/*
 * Second registration step: the user types the SMS code sent to the phone held in registerCode,
 * and a complete six-character entry is submitted automatically. New numbers go to
 * registerWithPhoneVerify and, on success, open StepUserinfoFragment with the returned
 * RegisterCode; existing numbers log in directly through loginWithPhoneVerify and close the
 * activity with RESULT_OK. FragmentHandler holds the fragment weakly and drives both a
 * once-per-second resend countdown and the staggered welcome animation shown to returning users.
 * The resend link stays disabled until the countdown ends, and resendCode restarts the countdown
 * after a successful re-request.
 */
package com.obtara.easylive.pages.register.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortavio.volley.error.VolleyError;
import com.obtara.easylive.api.ApiClient;
import com.obtara.easylive.appunion.R;
import com.obtara.easylive.base.BaseFragment;
import com.obtara.easylive.EasyLiveManager;
import com.obtara.easylive.model.BaseUserInfo;
import com.obtara.easylive.model.RegisterCode;
import com.obtara.easylive.net.callback.ApiResponseListener;
import com.obtara.easylive.pages.register.activitys.RegisterActivity;
import com.obtara.easylive.push.PushManager;
import com.obtara.easylive.utils.EmptyUtils;
import com.obtara.easylive.utils.ToastUtil;
import com.obtara.easylive.utils.StatsUtils;

import java.lang.ref.WeakReference;

public class StepVerifyFragment extends BaseFragment {
    private TextView welcomeText;
    private EditText codeEdit;
    private TextView resendText;
    private TextView phoneText;
    private ImageView emojiImage;
    private LinearLayout welcomeLayout;
    private RegisterCode registerCode;
    /**
     * Seconds left before the resend link becomes active; FragmentHandler decrements it and
     * resendCode resets it to 60.
     */
    private int countdownSeconds = 60;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.el_register_fragment_step_verify, container, false);
        return contentView;
    }

    @Override
    protected void onViewReady(View contentView, Bundle savedInstanceState) {
        super.onViewReady(contentView, savedInstanceState);
        // The arguments must contain "registercode"; the phone number and the new-versus-existing
        // flag are read from it throughout.
        registerCode = (RegisterCode) getArguments().getSerializable("registercode");
        welcomeText = (TextView) contentView.findViewById(R.id.register_step_verify_welcome_tv);
        phoneText = (TextView) contentView.findViewById(R.id.register_step_verify_phone_tv);
        codeEdit = (EditText) contentView.findViewById(R.id.register_step_verify_et);
        resendText = (TextView) contentView.findViewById(R.id.register_step_verify_tv_next);
        emojiImage = (ImageView) contentView.findViewById(R.id.register_step_verify_iv);
        welcomeLayout = (LinearLayout) contentView.findViewById(R.id.register_step_verify_ll);

        //设置edittext焦点
        codeEdit.setFocusable(true);
        codeEdit.setFocusableInTouchMode(true);
        codeEdit.requestFocus();

        resendText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resendCode();
            }
        });
        phoneText.setText(getString(com.tortavio.live.R.string.register_step_verify_tv, registerCode.getPhone()));
        // New registrations skip the welcome; existing users see the emoji at 100 ms, the layout
        // at 600 ms and the text at 1200 ms, each revealed with its animation by FragmentHandler.
        if (registerCode.isRegister()) {
            welcomeText.setVisibility(View.GONE);
            emojiImage.setVisibility(View.GONE);
        } else {
            if (!TextUtils.isEmpty(registerCode.getMsg())) {
                welcomeText.setText(registerCode.getMsg());
            }
            handler.sendEmptyMessageDelayed(FragmentHandler.WHAT_WELCOME_TEXT_IMAGE_SHOW, 100);
            handler.sendEmptyMessageDelayed(FragmentHandler.WHAT_WELCOME_TEXT_LAYOUT_SHOW, 600);
            handler.sendEmptyMessageDelayed(FragmentHandler.WHAT_WELCOME_TEXT_SHOW, 1200);
        }
        // Resend starts disabled, and the countdown started below re-enables it when it reaches
        // zero.
        resendText.setClickable(false);
        resendText.setTextColor(getResources().getColor(R.color.el_base_txt_gray4));
        updateCountdown();

        codeEdit.addTextChangedListener(codeWatcher);

    }

    /**
     * 更新重发验证码
     */
    private void updateCountdown() {
        // Ends the chain once the fragment is detached, so no further ticks are posted.
        if (!isAdded())
            return;
        // Shows the remaining seconds and schedules the next tick; the handler decrements and
        // calls back here while the count is above zero, so starting from 60 the link is enabled
        // on the 60th tick, about one minute later.
        resendText.setText(getResources().getString(com.tortavio.live.R.string.register_step_verify_resend, countdownSeconds));
        handler.sendEmptyMessageDelayed(FragmentHandler.WHAT_COUNTDOWN_UPDATE, 1000);
    }

    //跳转到用户信息完善页面
    private void verifyRegisterCode(String code) {
        showLoadingDialog(getString(com.tortavio.live.R.string.register_code_auto));

        // Although named baseUserInfo, the callback value is the RegisterCode returned by the
        // server, which becomes the next step's "registercode" argument.
        ApiClient.getInstance().getRegisterApi().registerWithPhoneVerify(this, registerCode.getPhone(), code, new ApiResponseListener<RegisterCode>() {
            @Override
            public void handleResult(RegisterCode baseUserInfo, VolleyError error) {
                hideLoadingDialog();
                if (error != null) {
                    ToastUtil.showShortToast(error.getMessage());
                    // Clearing the field lets the user type a fresh code; the empty text triggers
                    // no new request because the watcher needs six characters.
                    codeEdit.setText("");
                    return;
                }
                if (EmptyUtils.isNull(baseUserInfo)) {
                    return;
                }
                // The next step opens only while this fragment is still active.
                if (isFragmentActive()) {
                    StepUserinfoFragment fragment = new StepUserinfoFragment();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("registercode", baseUserInfo);
                    RegisterActivity.showFragment(fragment, bundle);
                }
            }
        });
    }

    /**
     * 重发验证码
     */
    private void resendCode() {
        StatsUtils.onEvent(getActivity(), "重发验证码按钮");
        // Disabled before the request so it cannot be sent twice; an error re-enables it, while
        // success leaves it disabled until the restarted countdown ends.
        resendText.setClickable(false);
        resendText.setTextColor(getResources().getColor(R.color.el_base_txt_gray4));
        showLoadingDialog();
        ApiClient.getInstance().getRegisterApi().registerWithPhone(this, registerCode.getPhone(), new ApiResponseListener<RegisterCode>() {
            @Override
            public void handleResult(RegisterCode baseUserInfo, VolleyError error) {
                hideLoadingDialog();
                if (error != null) {
                    resendText.setClickable(true);
                    if (StepVerifyFragment.this != null) {
                        if (getActivity() != null)
                            resendText.setTextColor(getResources().getColor(R.color.el_base_red_text_color));
                    }
                    return;
                }
                if (EmptyUtils.isNull(baseUserInfo)) {
                    return;
                }
                // Restarting from 60 begins a new countdown chain.
                countdownSeconds = 60;
                updateCountdown();
                ToastUtil.showShortToast(com.tortavio.live.R.string.register_step_getcode_succ);
            }
        }.enableErrorToast());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        skipNextChange = true;
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    private TextWatcher codeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Reads the field instead of s; both hold the same text here.
            String verifyCode = codeEdit.getText().toString();
            // Only an entry of exactly six characters submits; shorter or longer text does
            // nothing.
            if (!TextUtils.isEmpty(verifyCode) && verifyCode.length() == 6) {
                // After onDestroyView, the first six-character entry is swallowed and the flag
                // cleared, so the next complete entry submits normally.
                if (skipNextChange) {
                    skipNextChange = false;
                    return;
                }
                // The registration flag picks the path: new numbers verify and continue to the
                // profile step, and others log in with the code.
                if (registerCode.isRegister()) {
                    verifyRegisterCode(verifyCode);
                } else {
                    loginByVerifyCode();
                }
            }
        }
    };

    // Set when the view is destroyed so that the next complete code is ignored once
    private boolean skipNextChange;

    /**
     * 免注册手机号校验
     */
    public void loginByVerifyCode() {
        String code = codeEdit.getText().toString();
        // This public method checks the six-character rule itself and shows an error instead of
        // calling the server.
        if (TextUtils.isEmpty(code) || code.length() != 6) {
            ToastUtil.showShortToast(R.string.register_code_error_null);
            return;
        }
        showLoadingDialog();
        ApiClient.getInstance().getUserApi().loginWithPhoneVerify(this, registerCode.getPhone(), code, new ApiResponseListener<BaseUserInfo>() {
            @Override
            public void handleResult(BaseUserInfo baseUserInfo, VolleyError error) {
                hideLoadingDialog();
                if (error != null) {
                    ToastUtil.showShortToast(error.getMessage());
                    codeEdit.setText("");
                    return;
                }
                // A missing result or a detached fragment stops here, before the user is stored.
                if (EmptyUtils.isNull(baseUserInfo) || getActivity() == null) {
                    return;
                }
                //老用户直接登录
                EasyLiveManager.getInstance().setUserInfo(baseUserInfo);
                PushManager.syncDeviceTokens();

                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }
        });
    }

    /**
     * Static and holding the fragment only through a WeakReference, so queued delayed messages do
     * not keep a destroyed fragment reachable.
     */
    public static class FragmentHandler extends Handler {

        static final int WHAT_COUNTDOWN_UPDATE = 101;
        static final int WHAT_WELCOME_TEXT_SHOW = 303;
        static final int WHAT_WELCOME_TEXT_LAYOUT_SHOW = 302;
        static final int WHAT_WELCOME_TEXT_IMAGE_SHOW = 301;

        private WeakReference<StepVerifyFragment> fragmentRef;

        public FragmentHandler(StepVerifyFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Drops messages once the fragment is collected or detached, or its activity is
            // finishing, so late ticks and animations touch no stale views.
            if (null == fragmentRef || null == fragmentRef.get() || !fragmentRef.get().isAdded() || fragmentRef.get().getActivity().isFinishing()) {
                return;
            }
            switch (msg.what) {
                case WHAT_COUNTDOWN_UPDATE:
                    // Each tick removes one second; at zero the link switches to its normal text,
                    // turns red and becomes clickable, which ends the chain.
                    fragmentRef.get().countdownSeconds--;
                    if (fragmentRef.get().countdownSeconds > 0) {
                        fragmentRef.get().updateCountdown();
                    } else {
                        fragmentRef.get().resendText.setText(R.string.register_step_verify_resend_normal);
                        fragmentRef.get().resendText.setTextColor(fragmentRef.get().getResources()
                                .getColor(R.color.el_base_red_text_color));
                        fragmentRef.get().resendText.setClickable(true);
                    }
                    break;
                case WHAT_WELCOME_TEXT_IMAGE_SHOW:
                    fragmentRef.get().emojiImage.setVisibility(View.VISIBLE);
                    Animation animation = AnimationUtils.loadAnimation(fragmentRef.get().getActivity(), R.anim.el_welcom_emoji_ani);
                    fragmentRef.get().emojiImage.startAnimation(animation);
                    break;
                case WHAT_WELCOME_TEXT_LAYOUT_SHOW:
                    fragmentRef.get().welcomeLayout.setVisibility(View.VISIBLE);
                    Animation animation1 = AnimationUtils.loadAnimation(fragmentRef.get().getActivity(), R.anim.el_welcome_textview_ani);
                    fragmentRef.get().welcomeLayout.startAnimation(animation1);
                    break;
                case WHAT_WELCOME_TEXT_SHOW:
                    fragmentRef.get().welcomeText.setVisibility(View.VISIBLE);
                    Animation animation2 = AnimationUtils.loadAnimation(fragmentRef.get().getActivity(), R.anim.el_welcome_textview_ani);
                    fragmentRef.get().welcomeText.startAnimation(animation2);
                    break;
            }
        }
    }

    /**
     * Created along with the fragment, so it is bound to the Looper of the constructing thread and
     * exists before onViewReady posts the first messages.
     */
    private FragmentHandler handler = new FragmentHandler(this);
}
