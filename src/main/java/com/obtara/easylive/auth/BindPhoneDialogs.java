/*
 * Shows a non-cancelable dialog that binds a phone number to the signed-in user. The user enters a
 * phone number and asks for a verification code. After a code request succeeds, a Handler counts
 * down from 60 seconds, and while it runs the get-code control cannot be clicked. Submitting the
 * phone and code calls firstBindPhone. On success the session's phone is updated and the dialog
 * closes. The countdown state lives in the dialog fragment, and the handler reaches it through a
 * weak reference.
 */
package com.obtara.easylive.auth;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tortavio.blankj.utilcode.util.ActivityUtils;
import com.tortavio.live.R;
import com.tortavio.volley.error.NoConnectionError;
import com.tortavio.volley.error.VolleyError;
import com.obtara.easylive.api.ApiClient;
import com.obtara.easylive.global.UserSession;
import com.obtara.easylive.model.personal.BindPhoneInfo;
import com.obtara.easylive.net.callback.ApiResponseListener;
import com.obtara.easylive.utils.CommonUtil;
import com.obtara.easylive.utils.ToastUtil;

import java.lang.ref.WeakReference;

public class BindPhoneDialogs {
    /**
     * Does nothing if ActivityUtils reports the activity as not valid. The transaction is
     * committed with state loss allowed, so it does not throw when the activity has already saved
     * its state.
     */
    public static void showBindPhoneDialog(Activity activity) {
        if (!ActivityUtils.isActivityValid(activity))
            return;
        FragmentManager fm = activity.getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        final String eula = "dialog_eula";
        // Any dialog still showing under the same tag is removed in the same transaction, so only
        // one bind dialog is ever attached.
        Fragment prev = fm.findFragmentByTag(eula);
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        // Fragment.instantiate builds the dialog by class name through its public no-argument
        // constructor. That constructor is also what the framework uses to recreate the fragment.
        DialogFragment newFragment = (DialogFragment) BindPhoneDialog.instantiate(activity, BindPhoneDialog.class.getName());
        ft.add(newFragment, eula);
        ft.commitAllowingStateLoss();
    }

    public static class BindPhoneDialog extends DialogFragment {
        private TextView getCodeView;
        /**
         * The handler holds the dialog only weakly, so messages still queued do not keep a closed
         * dialog in memory.
         */
        private BindPhoneCountDownHandler countDownHandler = new BindPhoneCountDownHandler(this);
        /**
         * Seconds left before another code can be requested. It is reset to 60 each time a code
         * request succeeds.
         */
        private int countDown = 60;

        private void requestVerifyCode(String phone) {
            // The get-code control stays unclickable until the request fails or the countdown
            // reaches zero.
            getCodeView.setClickable(false);
            ApiClient.getInstance().getUserApi().prepareBindPhone(this, phone,
                    new ApiResponseListener<BindPhoneInfo>() {

                        @Override
                        public void handleResult(BindPhoneInfo data, VolleyError error) {
                            if (error != null) {
                                getCodeView.setClickable(true);
                                if (error instanceof NoConnectionError) {
                                    ToastUtil.showShortToast(R.string.net_error);
                                } else {
                                    ToastUtil.showShortToast(error.getMessage());
                                }
                            } else {
                                // On success the countdown restarts at 60. updateCountDown shows
                                // 60 at once and schedules the first tick.
                                countDown = 60;
                                updateCountDown();
                            }
                        }
                    });
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            LayoutInflater factory = LayoutInflater.from(getActivity());
            final View view = factory.inflate(R.layout.el_fragment_auth_phone, null);
            final TextView phoneView = (TextView) view.findViewById(R.id.edit_phone);

            final EditText editText = (EditText) view.findViewById(R.id.edit_code);

            getCodeView = (TextView) view.findViewById(R.id.txt_get_code);
            // Checks run in order: phone present, phone format, code present. The first check that
            // fails shows its toast and stops the submit.
            view.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String phone = phoneView.getText().toString();
                    if (TextUtils.isEmpty(phone)) {
                        ToastUtil.showShortToast(R.string.register_phone_error_null);
                        return;
                    }
                    if(!CommonUtil.isPhoneNumber(phone)){
                        ToastUtil.showShortToast(R.string.register_phone_error);
                        return;
                    }
                    String code = editText.getText().toString();
                    if (TextUtils.isEmpty(code)) {
                        ToastUtil.showShortToast(R.string.register_code_error_null);
                        return;
                    }
                    ApiClient.getInstance().getUserApi().firstBindPhone(this, phone, code, new ApiResponseListener<String>() {
                        @Override
                        public void handleResult(String data, VolleyError error) {
                            if (error != null) {
                                ToastUtil.showShortToast(error.getMessage());
                            } else {
                                // Drops the pending countdown tick so it cannot touch the view
                                // after the dialog closes. UserSession gets the phone string the
                                // server returned, not the text typed in the field.
                                countDownHandler.removeMessages(101);
                                ToastUtil.showShortToast(R.string.personal_set_phone_succ);
                                UserSession.getInstance().updatePhone(data);
                                dismiss();
                            }
                        }
                    });

                }
            });
            getCodeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String phone = phoneView.getText().toString();
                    if (TextUtils.isEmpty(phone)) {
                        ToastUtil.showShortToast(R.string.register_phone_error_null);
                        return;
                    }
                    if(!CommonUtil.isPhoneNumber(phone)){
                        ToastUtil.showShortToast(R.string.register_phone_error);
                        return;
                    }
                    requestVerifyCode(phone);
                }
            });
            // With setCancelable(false), the back key and outside touches cannot close the dialog.
            // Only a successful bind dismisses it.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setView(view).setCancelable(false);
            return builder.create();
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            // Removing message 101 stops the countdown once the dialog is closed by any means.
            countDownHandler.removeMessages(101);
        }


        /**
         * Shows the current count and posts message 101 one second later. The handler then
         * decrements the count and calls back here. From 60 the text reads 60, 59, and so on down
         * to 1. On the tick that brings the count to 0, the control is re-enabled and shows the
         * resend text, about 60 seconds after the start.
         */
        private void updateCountDown() {
            if (!isAdded())
                return;
            getCodeView.setText(getResources().getString(R.string.auth_dialog_count_down, countDown));
            countDownHandler.sendEmptyMessageDelayed(101, 1000);
        }

        public static class BindPhoneCountDownHandler extends Handler {
            private WeakReference<BindPhoneDialog> dialogRef;

            public BindPhoneCountDownHandler(BindPhoneDialog dialog) {
                this.dialogRef = new WeakReference<>(dialog);
            }

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Ticks are dropped once the dialog is gone, detached, or its activity is
                // finishing. This keeps the view updates below from running on a dead fragment.
                if (dialogRef == null || dialogRef.get() == null || !dialogRef.get().isAdded() || dialogRef.get().getActivity().isFinishing())
                    return;
                if (msg.what == 101) {
                    dialogRef.get().countDown--;
                    if (dialogRef.get().countDown > 0) {
                        dialogRef.get().updateCountDown();
                    } else {
                        dialogRef.get().getCodeView.setClickable(true);
                        dialogRef.get().getCodeView.setText(R.string.register_step_verify_resend_normal);
                    }
                }
            }
        }
    }
}
