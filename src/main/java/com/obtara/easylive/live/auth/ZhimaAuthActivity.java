/*
 * Runs the self-service real-name check. The auth button validates name, an 11-character phone and
 * a certificate number, asks the server to verify them, and on code 0 goes through the camera
 * permission to the liveness screen (request 100). Its result is parsed and sent to verifyFaceId,
 * and a code 1 answer broadcasts success, returns RESULT_OK and closes the screen. The underlined
 * text instead opens ZhimaAuthManActivity (request 10032), whose OK result also closes this
 * screen. licenseValid, set by a background thread started in onCreate, gates the liveness launch.
 */
package com.obtara.easylive.live.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.tortavio.live.R;
import com.tortavio.volley.error.VolleyError;
import com.megvii.a.b;
import com.megvii.livenessdetection.LivenessLicenseManager;
import com.megvii.livenesslib.LivenessActivity;
import com.obtara.easylive.api.ApiClient;
import com.obtara.easylive.base.EasyliveActivity;
import com.obtara.easylive.global.GlobalConfigManager;
import com.obtara.easylive.global.UserSession;
import com.obtara.easylive.config.Logger;
import com.obtara.easylive.model.CustomizedMsg;
import com.obtara.easylive.model.auth.CertInfo;
import com.obtara.easylive.model.auth.VerifyAuthResult;
import com.obtara.easylive.net.callback.ApiResponseListener;
import com.obtara.easylive.utils.FileHelper;
import com.obtara.easylive.utils.LocalBroadcastUtils;
import com.obtara.easylive.utils.StatsUtils;
import com.obtara.easylive.utils.ToastUtil;

import org.json.JSONObject;

public class ZhimaAuthActivity extends EasyliveActivity {
    EditText cardNumEdit;
    EditText nameEdit;
    EditText mobileEdit;
    Button authButton;
    TextView underlineText;
    /**
     * Shown or hidden in onStart, depending on the server's selfcert setting.
     */
    View authTextParent;
    private TextView authExtraText;
    /**
     * Copied from the edit texts on each auth button tap, before validation; startAuth and
     * verifyFaceId read these copies, not the live inputs.
     */
    String authName;
    String authPhone;
    String authCertNo;
    /**
     * Contents of the file named by the liveness result's delta entry, filled in onActivityResult
     * and sent to verifyFaceId together with imageBest.
     */
    String delta;
    String imageBest;
    /**
     * Written by the thread in checkLicense and read by startLiveness; it stays false until that
     * thread finishes, so a liveness launch before then only shows the face_auth_error toast.
     */
    boolean licenseValid = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        authName = null;
        authPhone = null;
        authCertNo = null;
        delta = null;
        imageBest = null;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.el_activity_auth);
        getTitleBar().setSimpleMode(getString(R.string.auth_activity_title));
        cardNumEdit = (EditText) findViewById(R.id.edt_card_num);
        nameEdit = (EditText) findViewById(R.id.edt_name);
        mobileEdit = (EditText) findViewById(R.id.edt_mobile);
        underlineText = (TextView) findViewById(R.id.underline_text);
        authExtraText = (TextView) findViewById(R.id.auth_extra_tv);
        authTextParent = findViewById(R.id.auth_text_parent);
        // Paint flag 8 is UNDERLINE_TEXT_FLAG; setFlags replaces every paint flag at once, so
        // anti-aliasing has to be switched back on in the next line.
        underlineText.getPaint().setFlags(8);
        underlineText.getPaint().setAntiAlias(true);
        // Switches to the manual review page, prefilled with the stored certification data
        this.underlineText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ZhimaAuthActivity.this.showLoadingDialog();
                ApiClient.getInstance().getCertApi().getCertInfo(ZhimaAuthActivity.this.getTag(), new ApiResponseListener<CertInfo>() {
                    public void handleResult(CertInfo certInfo, VolleyError volleyError) {
                        ZhimaAuthActivity.this.hideLoadingDialog();
                        // Only a CertInfo with no VolleyError opens the manual page; the keys
                        // name, phone, card and status are exactly those
                        // ZhimaAuthManActivity.onCreate reads back.
                        if (certInfo != null && volleyError == null) {
                            String name = certInfo.getName();
                            String phone = certInfo.getPhone();
                            String certno = certInfo.getCertno();
                            Bundle bundle = new Bundle();
                            bundle.putString("name", name);
                            bundle.putString("phone", phone);
                            bundle.putString("card", certno);
                            bundle.putInt("status", certInfo.getStatus());
                            // Request code 10032 is what onActivityResult checks to treat an
                            // accepted manual submission as finishing this screen too.
                            ZhimaAuthManActivity.launchForResult(ZhimaAuthActivity.this, 10032, bundle);
                        }
                    }
                }.enableErrorToast());
            }
        });
        this.authButton = (Button) findViewById(R.id.btn_auth);
        this.authButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // All three values are stored before validation, so even a tap that fails a check
                // overwrites the previous copies.
                ZhimaAuthActivity.this.authCertNo = ZhimaAuthActivity.this.cardNumEdit.getText().toString();
                ZhimaAuthActivity.this.authPhone = ZhimaAuthActivity.this.mobileEdit.getText().toString();
                ZhimaAuthActivity.this.authName = ZhimaAuthActivity.this.nameEdit.getText().toString();
                if (TextUtils.isEmpty(ZhimaAuthActivity.this.authName)) {
                    ToastUtil.showLongToast(R.string.auth_please_input_name);
                    ZhimaAuthActivity.this.nameEdit.requestFocus();
                    return;
                }
                // Checks run name, phone, certificate number in turn and only the first failure is
                // reported and focused; the phone is checked by length alone, so a 10- or
                // 12-character entry fails while any 11 characters pass.
                if (TextUtils.isEmpty(ZhimaAuthActivity.this.authPhone) || ZhimaAuthActivity.this.authPhone.length() != 11) {
                    ToastUtil.showLongToast(R.string.auth_please_input_phone);
                    ZhimaAuthActivity.this.mobileEdit.requestFocus();
                } else if (TextUtils.isEmpty(ZhimaAuthActivity.this.authCertNo)) {
                    ToastUtil.showLongToast(R.string.auth_please_input_certno);
                    ZhimaAuthActivity.this.cardNumEdit.requestFocus();
                } else {
                    ZhimaAuthActivity.this.startAuth();
                }
            }
        });
        checkLicense();
        loadAuthReward();
    }

    /**
     * Sends the captured inputs to verifyAuthInfo; code 0 moves on to the camera check, code -1
     * shows the server's message, and a null result or any other code stops with only the loading
     * dialog hidden.
     */
    private void startAuth() {
        showLoadingDialog();
        ApiClient.getInstance().getCertApi().verifyAuthInfo(this, this.authCertNo, this.authName, this.authPhone, new ApiResponseListener<CertInfo>() {
            public void handleResult(CertInfo certInfo, VolleyError volleyError) {
                ZhimaAuthActivity.this.hideLoadingDialog();
                if (certInfo == null) {
                    return;
                }
                if (certInfo.getCode() == 0) {
                    ZhimaAuthActivity.this.checkCameraPermission();
                } else if (certInfo.getCode() == -1) {
                    ToastUtil.showLongToast(certInfo.getMsg());
                }
            }
        }.enableErrorToast());
    }

    private void checkCameraPermission() {
        // checkSelfPermission returns 0 (PERMISSION_GRANTED) or -1 (PERMISSION_DENIED); granted
        // goes straight to startLiveness, denied asks for the camera with code 1001, which
        // onRequestPermissionsResult answers.
        switch (ActivityCompat.checkSelfPermission(this, "android.permission.CAMERA")) {
            case -1:
                // requestPermissions exists from API 23; below that a denied result ends here
                // without feedback.
                if (Build.VERSION.SDK_INT >= 23) {
                    requestPermissions(new String[]{"android.permission.CAMERA"}, 1001);
                    return;
                }
                return;
            case 0:
                startLiveness(this.authCertNo, this.authName, this.authPhone);
                return;
            default:
                return;
        }
    }

    /**
     * Fills the extra text from the server's customized message "authreward"; a null answer leaves
     * the layout text as it is, and no error toast is enabled for this request.
     */
    private void loadAuthReward() {
        ApiClient.getInstance().getUserApi().getCustomizedMsg(this, "authreward", new ApiResponseListener<CustomizedMsg>() {
            public void handleResult(CustomizedMsg customizedMsg, VolleyError volleyError) {
                if (customizedMsg != null) {
                    ZhimaAuthActivity.this.authExtraText.setText(customizedMsg.getAuthreward());
                }
            }
        });
    }

    // Registers the liveness SDK licence on a background thread and remembers whether it is usable
    private void checkLicense() {
        // The identifier is read or created on the calling thread before the worker starts, then
        // handed to the licence helper inside it.
        final String uuid = AuthUuidStore.getOrCreateUuid(this);
        new Thread(new Runnable() {
            public void run() {
                b licenseHelper = new b(ZhimaAuthActivity.this);
                LivenessLicenseManager livenessLicenseManager = new LivenessLicenseManager(ZhimaAuthActivity.this);
                licenseHelper.a(livenessLicenseManager);
                licenseHelper.c(uuid);
                // A positive value from checkCachedLicense is taken as a usable licence; zero or a
                // negative value sets the flag false.
                if (livenessLicenseManager.checkCachedLicense() > 0) {
                    ZhimaAuthActivity.this.licenseValid = true;
                    Logger.info("ZhimaAuthActivity", "checkCachedLicense passed.");
                } else {
                    ZhimaAuthActivity.this.licenseValid = false;
                    Logger.info("kal", "checkCachedLicense error.");
                }
            }
        }).start();
    }

    /**
     * Re-evaluated at each start: visibility 8 is GONE and 0 is VISIBLE, so authTextParent shows
     * only when the server config has a countrysafe block whose selfcert is 1.
     */
    protected void onStart() {
        super.onStart();
        if (GlobalConfigManager.getInstance().getServerConfig().getCountrysafe() == null || GlobalConfigManager.getInstance().getServerConfig().getCountrysafe().getSelfcert() != 1) {
            this.authTextParent.setVisibility(8);
        } else {
            this.authTextParent.setVisibility(0);
        }
    }

    /**
     * Entered from checkCameraPermission or, after a grant, from onRequestPermissionsResult;
     * without a valid licence it stops with the face_auth_error toast and the liveness screen is
     * never opened.
     */
    public void startLiveness(String content, String name, String phone) {
        if (!this.licenseValid) {
            ToastUtil.showLongToast(R.string.face_auth_error);
            return;
        }
        Logger.info("kal", "hasCameraPermission， begin to auth.");
        StatsUtils.onEvent(this, "开播_实名认证触发");
        // runOnUiThread runs the block at once when already on the main thread and posts it
        // otherwise, so the activity start always happens on the main thread.
        runOnUiThread(new Runnable() {
            public void run() {
                StatsUtils.onEvent(ZhimaAuthActivity.this, "实名认证_进入人脸识别");
                Intent intent = new Intent(ZhimaAuthActivity.this, LivenessActivity.class);
                ZhimaAuthActivity.this.startActivityForResult(intent, 100);
                Logger.info("kal", "start activity goto LivenessActivity");
            }
        });
    }

    /**
     * Used after the manual page reports success: hides the input block, shows txt_success with
     * the in-review text and relabels the button, just before this screen finishes.
     */
    private void showAuthingView() {
        findViewById(R.id.cert_cent_parent).setVisibility(8);
        ((TextView) findViewById(R.id.txt_success)).setText(R.string.personal_page_my_auth_ing);
        findViewById(R.id.txt_success).setVisibility(0);
        this.authButton.setText("完成");
    }

    /**
     * Same as showAuthingView but keeps txt_success's existing text; used when the face check
     * passes.
     */
    private void showAuthDoneView() {
        findViewById(R.id.cert_cent_parent).setVisibility(8);
        findViewById(R.id.txt_success).setVisibility(0);
        this.authButton.setText("完成");
    }

    // 100: result of the liveness detection, 10032: result of the manual review page
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode -1 is RESULT_OK, 1 is RESULT_FIRST_USER, read here as a failure whose result
        // carries an error field, and any other code is treated as a cancel.
        if (requestCode == 100) {
            if (resultCode == -1) {
                String result = data.getStringExtra("result");
                Logger.debug("ZhimaAuthActivity", "onActivityResult code:" + resultCode + " , result:" + result);
                try {
                    // The delta entry is passed to FileHelper.readFileToString and its contents
                    // kept, while image_best is kept as given; a missing key or bad JSON jumps to
                    // the catch, and since the loading dialog is shown only after parsing, no
                    // dialog is left open and no request is sent.
                    JSONObject jSONObject = new JSONObject(result);
                    this.delta = FileHelper.readFileToString(jSONObject.getString("delta"));
                    this.imageBest = jSONObject.getString("image_best");
                    showLoadingDialog();
                    ApiClient.getInstance().getCertApi().verifyFaceId(this, "meglive", authName, authPhone, authCertNo, delta, imageBest, new ApiResponseListener<VerifyAuthResult>() {
                        public void handleResult(final VerifyAuthResult verifyAuthResult, VolleyError volleyError) {
                            if (verifyAuthResult != null && volleyError == null) {
                                // Code 1 alone counts as a pass; any other code hides the dialog
                                // and shows the server message, or a fixed failure text when that
                                // message is empty.
                                if (verifyAuthResult.getCode() == 1) {
                                    // The done view is drawn first, then the inner runnable hides
                                    // the dialog, broadcasts success, returns RESULT_OK and
                                    // finishes; on the main thread the inner runOnUiThread runs
                                    // straight away, so this order holds.
                                    ZhimaAuthActivity.this.runOnUiThread(new Runnable() {
                                        public void run() {
                                            StatsUtils.onEvent(ZhimaAuthActivity.this, "开播_实名认证完成");
                                            ToastUtil.showShortToast("完成认证");
                                            ZhimaAuthActivity.this.showAuthDoneView();
                                            ZhimaAuthActivity.this.runOnUiThread(new Runnable() {
                                                public void run() {
                                                    ZhimaAuthActivity.this.hideLoadingDialog();
                                                    ZhimaAuthActivity.this.sendAuthSuccessBroadcast();
                                                    ZhimaAuthActivity.this.setResult(-1);
                                                    ZhimaAuthActivity.this.finish();
                                                }
                                            });
                                        }
                                    });
                                    return;
                                }
                                ZhimaAuthActivity.this.runOnUiThread(new Runnable() {
                                    public void run() {
                                        ZhimaAuthActivity.this.hideLoadingDialog();
                                        ToastUtil.showShortToast(TextUtils.isEmpty(verifyAuthResult.getMsg()) ? "认证失败" : verifyAuthResult.getMsg());
                                    }
                                });
                            } else {
                                // A null result or a VolleyError only hides the dialog here.
                                ZhimaAuthActivity.this.hideLoadingDialog();
                            }
                        }
                    }.enableErrorToast());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (resultCode == 1) {
                String result = data.getStringExtra("result");
                Logger.e("ZhimaAuthActivity", "onActivityResult code:" + resultCode + " , result:" + result);
                try {
                    // The error text from the liveness result is shown as is; a result without
                    // that field only has its exception printed by the catch.
                    ToastUtil.showLongToast(new JSONObject(result).getString("error"));
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            } else {
                ToastUtil.showLongToast("取消认证");
            }
        } else if (requestCode == 10032 && resultCode == -1) {
            showAuthingView();
            setResult(-1);
            finish();
        }
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Receivers must register for this exact action string; the second call publishes the current
     * UserSession user info as an account change.
     */
    private void sendAuthSuccessBroadcast() {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("AUTH_SUCCESS_BRAODCAST"));
        LocalBroadcastUtils.sendSettingAccountChange(UserSession.getUserInfo());
    }

    /**
     * Callers that need the outcome use this variant; RESULT_OK comes back after a passed face
     * check or an accepted manual submission.
     */
    public static void launchForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, ZhimaAuthActivity.class), requestCode);
    }

    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, ZhimaAuthActivity.class));
    }

    /**
     * Code 1001 comes from checkCameraPermission; a grant in the first slot starts the liveness
     * screen, a refusal shows a toast, and an empty result array, as when the request is
     * interrupted, does nothing. Other codes go to the superclass.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1001) {
            if (grantResults.length > 0) {
                if (grantResults[0] == 0) {
                    startLiveness(this.authCertNo, this.authName, this.authPhone);
                } else {
                    ToastUtil.showShortToast(R.string.permission_camera_error);
                }
                return;
            }
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
