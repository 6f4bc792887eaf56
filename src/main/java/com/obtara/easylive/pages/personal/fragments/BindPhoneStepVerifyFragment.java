/*
 * Second step of phone binding: it shows the number a code relates to, runs a 60-second resend
 * countdown, and submits the code as soon as exactly six characters are typed. The BindPhoneInfo
 * argument sets the mode once in onViewReady. A non-empty rephone means rebinding, so resend calls
 * bindPhone and submit calls verifyBindPhone with both numbers. Otherwise resend calls
 * prepareBindPhone and submit calls firstBindPhone with the single phone. The countdown lives in
 * num and is driven by CountdownHandler through delayed message 101. A successful submit stores
 * the new phone in UserSession and finishes the host activity with RESULT_OK.
 */
package com.obtara.easylive.pages.personal.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.tortavio.volley.error.NoConnectionError;
import com.tortavio.volley.error.VolleyError;
import com.obtara.easylive.api.ApiClient;
import com.obtara.easylive.appunion.R;
import com.obtara.easylive.base.BaseFragment;
import com.obtara.easylive.global.UserSession;
import com.obtara.easylive.model.personal.BindPhoneInfo;
import com.obtara.easylive.net.callback.ApiResponseListener;
import com.obtara.easylive.pages.personal.activity.PersonalSetActivity;
import com.obtara.easylive.utils.CommonUtil;
import com.obtara.easylive.utils.ToastUtil;

import java.lang.ref.WeakReference;

/**
 * Desc: 绑定手机号 填写验证码
 */
public class BindPhoneStepVerifyFragment extends BaseFragment {
    private TextView resendView;
    private TextView phoneTextView;
    private EditText codeInput;
    private BindPhoneInfo bindInfo;
    /**
     * Set once from the arguments; it chooses rebind or first-bind calls for both resend and
     * submit.
     */
    private boolean useRephone;
    /**
     * Seconds left before resend is allowed; CountdownHandler decrements it each tick, and each
     * successful resend request resets it to 60.
     */
    private int num = 60;

    public BindPhoneStepVerifyFragment() {
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup rootView, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.el_bind_phone_fragment_step_verify, rootView, false);
        return contentView;
    }



    /**
     * 视图已经创建好, 此方法作为数据和视图绑定的入口
     */
    @Override
    protected void onViewReady(View rootView, Bundle savedInstanceState) {
        super.onViewReady(rootView, savedInstanceState);

        Bundle bundle = getArguments();
        // Requires arguments carrying "bindphoneinfo"; both the bundle and the info are
        // dereferenced without checks.
        bindInfo = (BindPhoneInfo) bundle.getSerializable("bindphoneinfo");
        useRephone = CommonUtil.isNotEmpty(bindInfo.getRephone());
        phoneTextView = (TextView) rootView.findViewById(R.id.register_step_verify_phone_tv);
        codeInput = (EditText)rootView.findViewById(R.id.register_step_verify_et);
        resendView = (TextView)rootView.findViewById(R.id.register_step_verify_tv_next);
        codeInput.setFocusable(true);
        codeInput.setFocusableInTouchMode(true);
        codeInput.requestFocus();
        resendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(useRephone) {
                    requestRebindCode();
                }else {
                    requestCode();
                }
            }
        });
        // The verify text shows the rephone when rebinding, and the phone otherwise.
        phoneTextView.setText(getString(com.tortavio.live.R.string.register_step_verify_tv, (useRephone) ?
                bindInfo.getRephone() : bindInfo.getPhone()));
        // Resend starts disabled and gray; the countdown started next turns it back on when num
        // reaches zero.
        resendView.setClickable(false);
        resendView.setTextColor(getResources().getColor(R.color.el_base_txt_gray4));
        showCountDown();
        codeInput.addTextChangedListener(codeWatcher);
    }

    private void showCountDown() {
        // Shows the current num, then queues the next tick. For example, the first call shows 60;
        // one second later the handler drops num to 59 and calls this again.
        resendView.setText(getResources().getString(com.tortavio.live.R.string.register_step_verify_resend, num));
        countdownHandler.sendEmptyMessageDelayed(101, 1000);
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
            // Only a length of exactly six submits. A seventh character does not trigger it, but
            // deleting back to six does.
            String code = codeInput.getText().toString();
            if(!TextUtils.isEmpty(code) && code.length() == 6) {
                onCodeEntered(code);
            }
        }
    };


    private void onCodeEntered(String code) {
        if(useRephone) {
            submitRebindCode(code);
        }else {
            submitCode(code);
        }
    }

    private void submitRebindCode(String code) {
        showLoadingDialog(getString(com.tortavio.live.R.string.register_code_auto));
        // Sends the current phone, the new rephone and the code; the reply string is taken as the
        // new phone.
        ApiClient.getInstance().getUserApi().verifyBindPhone(this, bindInfo.getPhone(), bindInfo.getRephone(), code, new ApiResponseListener<String>() {
            @Override
            public void handleResult(String newPhone, VolleyError error) {
                hideLoadingDialog();
                if(null != error) {
                    ToastUtil.showShortToast(error.getMessage());
                    // Clearing the field fires the watcher with empty text, which does not submit,
                    // so the user simply retypes.
                    codeInput.setText("");
                    return;
                }
                ToastUtil.showShortToast(R.string.personal_set_phone_succ);
                // The session is updated before the activity finishes, so later screens read the
                // new number.
                UserSession.getInstance().updatePhone(newPhone);
                returnPhoneResult(newPhone);
            }
        });
    }

    private void submitCode(String code) {
        showLoadingDialog(getString(com.tortavio.live.R.string.register_code_auto));
        // First-bind mode verifies against the single phone only.
        ApiClient.getInstance().getUserApi().firstBindPhone(this, bindInfo.getPhone(), code, new ApiResponseListener<String>() {
            @Override
            public void handleResult(String newPhone, VolleyError error) {
                hideLoadingDialog();
                if(null != error) {
                    ToastUtil.showShortToast(error.getMessage());
                    codeInput.setText("");
                    return;
                }
                ToastUtil.showShortToast(R.string.personal_set_phone_succ);
                UserSession.getInstance().updatePhone(newPhone);
                returnPhoneResult(newPhone);
            }
        });
    }


    private void requestRebindCode() {
        showLoadingDialog();
        // Resend is disabled while the request runs, so repeated taps cannot queue duplicate
        // requests; the error branch turns it back on in red.
        resendView.setClickable(false);
        resendView.setTextColor(getResources().getColor(R.color.el_base_txt_gray4));
        ApiClient.getInstance().getUserApi().bindPhone(this, bindInfo.getPhone(), bindInfo.getRephone(), new ApiResponseListener<BindPhoneInfo>() {
            @Override
            public void handleResult(BindPhoneInfo bindPhoneInfo, VolleyError error) {
                hideLoadingDialog();
                if(null != error) {
                    resendView.setClickable(true);
                    resendView.setTextColor(getResources().getColor(R.color.el_base_red_text_color));
                    if(error instanceof NoConnectionError) {
                        ToastUtil.showShortToast(R.string.net_error);
                    }else {
                        ToastUtil.showShortToast(error.getMessage());
                    }
                    return;
                }
                // On success the countdown restarts from 60, and the link stays disabled until the
                // handler reaches zero.
                num = 60;
                showCountDown();
                ToastUtil.showShortToast(com.tortavio.live.R.string.register_step_getcode_succ);
            }
        });

    }

    private void requestCode() {
        showLoadingDialog();

        resendView.setClickable(false);
        resendView.setTextColor(getResources().getColor(R.color.el_base_txt_gray4));
        // In first-bind mode, resend reuses prepareBindPhone with the stored phone; the reply body
        // is not read, only whether an error came back.
        ApiClient.getInstance().getUserApi().prepareBindPhone(this, bindInfo.getPhone(), new ApiResponseListener<BindPhoneInfo>() {
            @Override
            public void handleResult(BindPhoneInfo bindPhoneInfo, VolleyError error) {
                hideLoadingDialog();
                if(null != error) {
                    resendView.setClickable(true);
                    resendView.setTextColor(getResources().getColor(R.color.el_base_red_text_color));
                    if(error instanceof NoConnectionError) {
                        ToastUtil.showShortToast(R.string.net_error);
                    }else {
                        ToastUtil.showShortToast(error.getMessage());
                    }
                    return;
                }
                num = 60;
                showCountDown();
                ToastUtil.showShortToast(com.tortavio.live.R.string.register_step_getcode_succ);
            }
        });
    }





    private void returnPhoneResult(String newphone) {
        // The new number goes back to the caller as the "newphone" extra; setResult must come
        // before finish for the result to be delivered.
        Intent i = new Intent(getActivity(), PersonalSetActivity.class);
        i.putExtra("newphone", newphone);
        getActivity().setResult(Activity.RESULT_OK, i);
        getActivity().finish();
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    /**
     * Static class holding only a WeakReference, so delayed tick messages do not keep the fragment
     * reachable.
     */
    public static class CountdownHandler extends Handler {
        private WeakReference<BindPhoneStepVerifyFragment> fragmentRef;

        public CountdownHandler(BindPhoneStepVerifyFragment f) {
            fragmentRef = new WeakReference<>(f);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // If the fragment is gone, detached or its activity is finishing, the tick is dropped
            // and no further tick is queued, which ends the countdown.
            if (fragmentRef == null || fragmentRef.get() == null || !fragmentRef.get().isAdded() ||
                    fragmentRef.get().getActivity().isFinishing()) {
                return;
            }
            // 101 is the tick queued by showCountDown.
            if (msg.what == 101) {
                fragmentRef.get().num--;
                // For example, num going from 2 to 1 shows 1 and queues another tick, while 1
                // going to 0 shows the normal resend text in red and makes it clickable.
                if (fragmentRef.get().num > 0) {
                    fragmentRef.get().showCountDown();
                } else {
                    fragmentRef.get().resendView.setText(R.string.register_step_verify_resend_normal);
                    fragmentRef.get().resendView.setTextColor(fragmentRef.get().getResources().getColor(R.color.el_base_red_text_color));
                    fragmentRef.get().resendView.setClickable(true);
                }
            }
        }
    }

    /**
     * Initialised with the fragment itself when it is constructed, so it already exists when
     * onViewReady first calls showCountDown.
     */
    private CountdownHandler countdownHandler = new CountdownHandler(this);

}
