/*
 * Runs phone-number sign-in in two dialogs. LoginDialog asks for a phone number and fetches a
 * RegisterCode along with a verification code. On submit, that RegisterCode decides between
 * logging in with the code and verifying the phone for a new account. The new-account path then
 * opens RegistDialog, which collects a nickname, gender and avatar and registers the user. Both
 * dialogs report to the one static loginCallback set by showLoginDialog. Each clears it after its
 * final result, so a single callback hears at most one success or failure.
 */
package com.obtara.easylive.auth;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortavio.blankj.utilcode.util.ScreenUtils;
import com.tortavio.live.R;
import com.tortavio.volley.error.VolleyError;
import com.obtara.easylive.ResultCallback;
import com.obtara.easylive.api.ApiClient;
import com.obtara.easylive.base.BaseDialogFragment;
import com.obtara.easylive.cropimage.crop.CropImageHelper;
import com.obtara.easylive.model.AccountType;
import com.obtara.easylive.model.BaseUserInfo;
import com.obtara.easylive.model.RegisterCode;
import com.obtara.easylive.net.callback.ApiResponseListener;
import com.obtara.easylive.net.manager.ImageManager;
import com.obtara.easylive.utils.EmptyUtils;
import com.obtara.easylive.utils.CommonUtil;
import com.obtara.easylive.utils.ToastUtil;
import com.obtara.easylive.utils.StorageUtils;

import java.io.File;
import java.lang.ref.WeakReference;

public class LoginManager {
    public static String REQUEST_LOGIN_ACTION = "com.obtara.easylive.RequestLogin";
    /**
     * Shared by LoginDialog and RegistDialog, and set to null after the login or registration
     * result is delivered. When it is null, results are only shown as toasts.
     */
    private static ResultCallback<Object> loginCallback;

    /**
     * Opens the phone login dialog over the activity (a host's UserSessionHandler does this when
     * EasyLiveManager.requestUser asks for a user). The callback hears the signed-in or registered
     * user, or the failure; it replaces any callback still waiting. Any dialog already under the
     * same tag is removed first, as showRegistDialog does.
     */
    public static void showLoginDialog(FragmentActivity activity, ResultCallback<Object> callback) {
        if (activity == null)
            return;
        loginCallback = callback;
        FragmentManager fm = activity.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag(LoginDialog.TAG);
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        ft.add(new LoginDialog(), LoginDialog.TAG);
        ft.commitAllowingStateLoss();
    }


    /**
     * The RegisterCode travels in the fragment arguments, so it survives recreation. Any earlier
     * registration dialog under the same tag is removed first.
     */
    private static void showRegistDialog(FragmentActivity activity, RegisterCode registerCode) {
        if (activity == null)
            return;
        FragmentManager fm = activity.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag("tag_dialog_regist");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        Bundle arguments = new Bundle();
        arguments.putSerializable("registerCode", registerCode);
        RegistDialog instantiate = (RegistDialog) RegistDialog.instantiate(activity, RegistDialog.class.getName(), arguments);
        ft.add(instantiate, "tag_dialog_regist");
        ft.commitAllowingStateLoss();
    }


    /**
     * Final registration step. The nickname, gender and avatar are prefilled from the RegisterCode
     * user data, then sent with the code's token and phone through userRegister.
     */
    public static class RegistDialog extends BaseDialogFragment implements View.OnClickListener {
        RegisterCode registerCode;
        ImageView femaleChecked;
        ImageView maleChecked;
        /**
         * 1 means male and 0 means female, as set by onClick. The initial value comes from the
         * RegisterCode user data, or 0 when there is none.
         */
        int gender;
        String headPhoto;
        String nickName;
        ImageView avatarView;
        EditText nameEdit;
        TextView submitView;

        /**
         * The image that will be uploaded. It starts as the cache path for the existing head photo
         * and is replaced by the cropped file when the user picks a new avatar. It is sent only if
         * it exists as a file at submit time.
         */
        File avatarFile;

        CropImageHelper avatarCropper;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Bundle args;
            // Saved state takes priority over the arguments, because onSaveInstanceState stores
            // registerCode under the same key after a recreation.
            if (savedInstanceState != null) {
                args = savedInstanceState;
            } else {
                args = getArguments();
            }

            registerCode = (RegisterCode) args.getSerializable("registerCode");
            if (registerCode != null && registerCode.getUserdata() != null) {
                nickName = registerCode.getUserdata().getNickName();
                headPhoto = registerCode.getUserdata().getHeadPhoto();
                gender = registerCode.getUserdata().getGender();
            }

            // The cropper is built once per fragment instance. A cropped result is shown as a
            // circle, and only then becomes avatarFile. If decoding throws, the previous avatar
            // and file are kept.
            if (avatarCropper == null) {
                avatarCropper = new CropImageHelper(this);
                avatarCropper.setFileListener(new CropImageHelper.FileResultListener() {
                    @Override
                    public void onFileResult(File f) {

                        try {
                            RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(getActivity().getResources(), f.getAbsolutePath());
                            drawable.setCircular(true);
                            avatarView.setImageDrawable(drawable);
                            avatarFile = f;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
                avatarCropper.setPickStartListener(new CropImageHelper.PickStartListener() {
                    @Override
                    public void onPickStart() {
                        ToastUtil.showLongToast("cameraClicked");
                    }
                });
            }

        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            outState.putSerializable("registerCode", registerCode);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            if (avatarCropper != null) {
                avatarCropper.onActivityResult(requestCode, resultCode, data);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            if (avatarCropper != null) {
                avatarCropper.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }

        @Override
        public void onStart() {
            super.onStart();
            Dialog dialog = getDialog();
            if (dialog != null) {
                int width = ScreenUtils.getScreenWidth();
                // The dialog takes 90% of the screen width. On a 1080-pixel-wide screen that is
                // (int)(1080 * 0.9f) = 972 pixels, with the height wrapping its content.
                dialog.getWindow().setLayout((int) ((float) width * 0.9f), WindowManager.LayoutParams.WRAP_CONTENT);
            }
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            LayoutInflater factory = LayoutInflater.from(getActivity());
            View view = factory.inflate(R.layout.el_sdk_layout_register_dialog, null);
            //注册信息部分初始化
            avatarFile = new File(StorageUtils.getTmpDir() + File.separator + StorageUtils.md5Hex(headPhoto));
            avatarView = (ImageView) view.findViewById(R.id.register_step_userinfo_iv);
            ImageManager.loadCircleAndSave(getActivity(), avatarView,headPhoto, avatarFile.getAbsolutePath());
            avatarView.setOnClickListener(this);
            nameEdit = (EditText) view.findViewById(R.id.register_step_userinfo_name_et);
            if (nickName != null) {
                nameEdit.setText(nickName);
                nameEdit.setSelection(nickName.length());
            }
            submitView = (TextView) view.findViewById(R.id.register_step_userinfo_submit_tv);
            submitView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // cbuserid is sent only when the RegisterCode's code is "1" and it carries
                    // user data. Otherwise an empty string is sent.
                    String cbuserid = "";
                    if ("1".equals(registerCode.getCode()) && EmptyUtils.isNotNull(registerCode.getUserdata())) {
                        cbuserid = registerCode.getUserdata().getCbuserid();
                    }
                    // The nickname is trimmed and stored back into the field before the request,
                    // so a rebuilt dialog shows the submitted value.
                    nickName = nameEdit.getText().toString().trim();
                    showLoadingDialog();
                    ApiClient.getInstance().getRegisterApi().userRegister(RegistDialog.this, nickName, gender,
                            AccountType.ACCOUNT_TYPE_PHONE, registerCode.getToken(), registerCode.getPhone(), cbuserid, "", "", avatarFile.isFile() ? avatarFile : null, new ApiResponseListener<BaseUserInfo>() {
                                @Override
                                public void handleResult(BaseUserInfo data, VolleyError error) {

                                    // An error calls onFailure, and non-null data calls onSuccess.
                                    // If there is neither, no callback runs. In every case the
                                    // callback is cleared and the dialog closes, so a retry needs
                                    // another showLoginDialog call.
                                    hideLoadingDialog();
                                    if (error != null) {
                                        ToastUtil.showLongToast("error:" + error.getMessage());
                                        if (loginCallback != null) {
                                            loginCallback.onFailure(error.errorCode, error.getMessage());
                                        }
                                    } else if (EmptyUtils.isNotNull(data)) {
                                        ToastUtil.showLongToast("userid:" + data.getUserId());
                                        if (loginCallback != null) {
                                            loginCallback.onSuccess(data);
                                        }
                                    }
                                    loginCallback = null;
                                    dismiss();
                                }
                            });
                }
            });

            view.findViewById(R.id.register_step_userinfo_man).setOnClickListener(this);
            view.findViewById(R.id.register_step_userinfo_woman).setOnClickListener(this);

            maleChecked = (ImageView) view.findViewById(R.id.register_step_userinfo_man_checked);
            femaleChecked = (ImageView) view.findViewById(R.id.register_step_userinfo_woman_checked);
            // Gender 0 shows the female check mark, and any other value shows the male one.
            if (gender == 0) {
                maleChecked.setVisibility(View.INVISIBLE);
                femaleChecked.setVisibility(View.VISIBLE);
            } else {
                maleChecked.setVisibility(View.VISIBLE);
                femaleChecked.setVisibility(View.INVISIBLE);
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setView(view);
            return builder.create();
        }

        @Override
        public void onClick(View v) {

            // Shared handler for the two gender rows and the avatar image. Choosing a gender
            // updates both the stored value and the two check marks together.
            if (v.getId() == R.id.register_step_userinfo_man) {
                gender = 1;
                maleChecked.setVisibility(View.VISIBLE);
                femaleChecked.setVisibility(View.INVISIBLE);

            } else if (v.getId() == R.id.register_step_userinfo_woman) {
                gender = 0;
                maleChecked.setVisibility(View.INVISIBLE);
                femaleChecked.setVisibility(View.VISIBLE);
            } else if (v.getId() == R.id.register_step_userinfo_iv) {
                avatarCropper.showChooser();
            }
        }


    }

    /**
     * 登录弹框
     */
    public static class LoginDialog extends BaseDialogFragment {

        /**
         * Tag that showLoginDialog uses to find and replace an existing login dialog.
         */
        public static String TAG = "tag_dialog_login";
        TextView phoneView;
        EditText codeEdit;
        /**
         * Filled in by the code request's response and null until one returns data. Its isRegister
         * flag picks the submit path, and its phone is used for login.
         */
        RegisterCode registerCode;
        private TextView getCodeView;

        private LoginCountDownHandler countDownHandler = new LoginCountDownHandler(this);

        /**
         * Seconds left before another code can be requested. It is reset to 60 after every code
         * request.
         */
        private int countDown = 60;

        @Override
        public void onStart() {
            super.onStart();
            Dialog dialog = getDialog();
            if (dialog != null) {
                int width = ScreenUtils.getScreenWidth();
                dialog.getWindow().setLayout((int) ((float) width * 0.9f), WindowManager.LayoutParams.WRAP_CONTENT);
            }
        }

        private void requestVerifyCode(String phone) {
            // The control is disabled before the request. Whether the response has data or an
            // error, the countdown restarts from 60, which is what re-enables it.
            getCodeView.setClickable(false);
            showLoadingDialog();
            ApiClient.getInstance().getRegisterApi().registerWithPhone(this, phone, new ApiResponseListener<RegisterCode>() {
                @Override
                public void handleResult(RegisterCode data, VolleyError error) {
                    hideLoadingDialog();
                    // A response without data leaves any earlier registerCode in place.
                    if (data != null) {
                        registerCode = data;
                    }
                    countDown = 60;
                    showCountDown();
                }
            }.enableErrorToast());
        }


        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            LayoutInflater factory = LayoutInflater.from(getActivity());
            View view = factory.inflate(R.layout.el_sdk_layout_login_dialog, null);
            phoneView = (TextView) view.findViewById(R.id.edit_phone);
            codeEdit = (EditText) view.findViewById(R.id.edit_code);
            getCodeView = (TextView) view.findViewById(R.id.txt_get_code);
            // Submit requires a non-empty phone in valid format, a non-empty code, and a
            // registerCode from an earlier code request. Each check that fails shows its own
            // toast.
            view.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String phone = phoneView.getText().toString();
                    if (TextUtils.isEmpty(phone)) {
                        ToastUtil.showShortToast(R.string.register_phone_error_null);
                        return;
                    }
                    if (!CommonUtil.isPhoneNumber(phone)) {
                        ToastUtil.showShortToast(R.string.register_phone_error);
                        return;
                    }
                    String authCode = codeEdit.getText().toString();
                    if (TextUtils.isEmpty(authCode)) {
                        ToastUtil.showShortToast(R.string.register_code_error_null);
                        return;
                    }
                    if (registerCode == null) {
                        ToastUtil.showLongToast(R.string.sdk_login_get_register_code_first);
                        return;
                    }
                    showLoadingDialog();
                    // A new account verifies the phone typed now, then moves to the registration
                    // dialog. loginCallback is left set there so RegistDialog can report the final
                    // result. An existing account logs in with the phone stored in registerCode,
                    // together with the typed code.
                    if (registerCode.isRegister()) {
                        ApiClient.getInstance().getRegisterApi().registerWithPhoneVerify(this, phone, codeEdit.getText().toString(), new ApiResponseListener<RegisterCode>() {

                            @Override
                            public void handleResult(RegisterCode data, VolleyError error) {
                                hideLoadingDialog();
                                if (error != null) {
                                    ToastUtil.showShortToast(error.getMessage());
                                } else if (EmptyUtils.isNull(data)) {

                                } else {
                                    // The login dialog closes before the registration dialog
                                    // opens. A null response with no error keeps the login dialog
                                    // open with nothing shown.
                                    dismiss();
                                    showRegistDialog(getActivity(), data);
                                    ToastUtil.showLongToast("显示注册信息");

                                }
                            }
                        });

                    } else {
                        ApiClient.getInstance().getUserApi().loginWithPhoneVerify(this, registerCode.getPhone(), authCode, new ApiResponseListener<BaseUserInfo>() {
                            @Override
                            public void handleResult(BaseUserInfo data, VolleyError error) {
                                hideLoadingDialog();
                                if (error != null) {
                                    ToastUtil.showShortToast(error.getMessage());
                                    if (loginCallback != null) {
                                        loginCallback.onFailure(error.errorCode, error.getMessage());
                                    }
                                } else if (EmptyUtils.isNotNull(data)) {
                                    ToastUtil.showLongToast("登录成功!");
                                    if (loginCallback != null) {
                                        loginCallback.onSuccess(data);
                                    }
                                }
                                // Same delivery rule as registration: error leads to onFailure and
                                // non-null data to onSuccess. The callback is then cleared and the
                                // dialog closes.
                                loginCallback = null;
                                dismiss();
                            }
                        });
                    }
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
                    if (!CommonUtil.isPhoneNumber(phone)) {
                        ToastUtil.showShortToast(R.string.register_phone_error);
                        return;
                    }
                    requestVerifyCode(phone);
                }
            });
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setView(view);
            return builder.create();
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            // Passing null removes every pending message and callback, so no countdown tick
            // reaches the dialog after it closes.
            countDownHandler.removeCallbacksAndMessages(null);
        }

        /**
         * Shows the current count and posts message 101 one second later. For example, starting at
         * 60 the ticks show 59 down to 1, and the tick that reaches 0 re-enables the control and
         * shows the resend text.
         */
        private void showCountDown() {
            if (!isAdded())
                return;
            getCodeView.setText(getResources().getString(R.string.auth_dialog_count_down, countDown));
            countDownHandler.sendEmptyMessageDelayed(101, 1000);
        }


        public static class LoginCountDownHandler extends Handler {
            private WeakReference<LoginDialog> dialogRef;

            public LoginCountDownHandler(LoginDialog dialog) {
                this.dialogRef = new WeakReference<>(dialog);
            }

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Ticks are ignored once the dialog is collected, detached, or its activity is
                // finishing, so the view updates below run only on a live dialog.
                if (dialogRef == null || dialogRef.get() == null || !dialogRef.get().isAdded() || dialogRef.get().getActivity().isFinishing())
                    return;
                if (msg.what == 101) {
                    dialogRef.get().countDown--;
                    if (dialogRef.get().countDown > 0) {
                        dialogRef.get().showCountDown();
                    } else {
                        dialogRef.get().getCodeView.setClickable(true);
                        dialogRef.get().getCodeView.setText(R.string.register_step_verify_resend_normal);
                    }
                }
            }
        }


    }


}
