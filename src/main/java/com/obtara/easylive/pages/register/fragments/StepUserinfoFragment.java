/*
 * Collects the last registration step (nickname, gender, avatar and agreement acceptance) and
 * submits it as a new account. Arguments carry either a phone-verification result ("registercode")
 * or a token plus a third-party profile ("ssouserinfo"), and either can prefill the form through
 * fillUserInfo. Clicks on the gender labels, the avatar and the submit button change the shared
 * fields gender, sexSelected and tempFile, which actionNext validates before calling one of two
 * userRegister variants. Submitting needs the agreement checkbox ticked and a storage-permission
 * check, whose later grant re-enters actionNext from onRequestPermissionsResult. Permission and
 * activity results are forwarded to the CropImageHelper, which reports the chosen picture back
 * through its file listener.
 */
package com.obtara.easylive.pages.register.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortavio.volley.error.VolleyError;
import com.obtara.easylive.api.ApiClient;
import com.obtara.easylive.appunion.R;
import com.obtara.easylive.base.BaseFragment;
import com.obtara.easylive.base.ObtaRaBaseActivity;
import com.obtara.easylive.cropimage.crop.CropImageHelper;
import com.obtara.easylive.EasyLiveManager;
import com.obtara.easylive.model.AccountType;
import com.obtara.easylive.model.BaseUserInfo;
import com.obtara.easylive.model.RegisterCode;
import com.obtara.easylive.net.callback.ApiResponseListener;
import com.obtara.easylive.net.manager.ImageManager;
import com.obtara.easylive.push.PushManager;
import com.obtara.easylive.utils.EmptyUtils;
import com.obtara.easylive.utils.CommonUtil;
import com.obtara.easylive.utils.ToastUtil;
import com.obtara.easylive.utils.StatsUtils;
import com.obtara.easylive.utils.SchemeRouter;
import com.obtara.easylive.utils.FileHelper;
import com.obtara.easylive.utils.StorageUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class StepUserinfoFragment extends BaseFragment implements android.view.View.OnClickListener {
    private ImageView headImage;
    private TextView manText, womanText, submitText;
    private TextView agreementText;
    private ImageView manChecked, womanChecked;
    /**
     * 1 means the man option and 0 the woman option, as set in onClick and fillUserInfo; it starts
     * at 0 but only counts once sexSelected is true.
     */
    private int gender = 0;
    /**
     * actionNext refuses to submit until a gender comes from a click or from prefilled profile
     * data.
     */
    private boolean sexSelected = false;
    private RegisterCode registerCode;
    private String token;
    private String accountTypeName;
    private EditText nameEdit;
    /**
     * Avatar to upload: either the cropped picture from imagePicker or a cached copy of a
     * prefilled profile photo; null means no avatar has been chosen yet.
     */
    private File tempFile;
    private CheckBox agreementCheckBox;
    private CropImageHelper imagePicker;
    /**
     * Defaults to phone registration when the arguments carry no accountType.
     */
    private AccountType accountType = AccountType.ACCOUNT_TYPE_PHONE;
    private BaseUserInfo ssoUserInfo;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.el_register_fragment_step_userinfo, container, false);
    }

    @Override
    protected void onViewReady(View contentView, Bundle savedInstanceState) {
        super.onViewReady(contentView, savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // Each key is optional, and fields left unset keep their defaults; whether
            // registerCode stays null later decides which registration call actionNext makes.
            if (bundle.containsKey("registercode")) {
                registerCode = (RegisterCode) bundle.getSerializable("registercode");
            }
            if (bundle.containsKey("token")) {
                token = bundle.getString("token");
            }
            if (bundle.containsKey("accountType")) {
                accountTypeName = bundle.getString("accountType");
                accountType = AccountType.getTypeByName(accountTypeName);
            }

            if (bundle.containsKey("ssouserinfo")) {
                ssoUserInfo = (BaseUserInfo) bundle.getSerializable("ssouserinfo");
            }
        }

        headImage = (ImageView) contentView.findViewById(R.id.register_step_userinfo_iv);
        nameEdit = (EditText) contentView.findViewById(R.id.register_step_userinfo_name_et);
        manText = (TextView) contentView.findViewById(R.id.register_step_userinfo_man);
        womanText = (TextView) contentView.findViewById(R.id.register_step_userinfo_woman);
        submitText = (TextView) contentView.findViewById(R.id.register_step_userinfo_submit_tv);
        agreementText = (TextView) contentView.findViewById(R.id.register_step_userinfo_agreement_tv);
        manChecked = (ImageView) contentView.findViewById(R.id.register_step_userinfo_man_checked);
        womanChecked = (ImageView) contentView.findViewById(R.id.register_step_userinfo_woman_checked);
        agreementCheckBox = (CheckBox) contentView.findViewById(R.id.register_step_userinfo_checkbtn);

        manChecked.setVisibility(View.INVISIBLE);
        womanChecked.setVisibility(View.INVISIBLE);

        headImage.setOnClickListener(this);
        manText.setOnClickListener(this);
        womanText.setOnClickListener(this);
        submitText.setOnClickListener(this);
        agreementText.setOnClickListener(this);
        // Underlines the agreement link text.
        agreementText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        agreementText.getPaint().setAntiAlias(true);
        // Submit starts disabled and greyed out, and only the agreement checkbox listener below
        // enables it, so the form cannot be sent before the agreement is ticked.
        submitText.setClickable(false);
        submitText.setTextColor(getResources().getColor(R.color.el_base_txt_gray4));

        agreementCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    submitText.setClickable(true);
                    submitText.setTextColor(getResources().getColor(R.color.el_base_red_text_color));
                } else {
                    submitText.setClickable(false);
                    submitText.setTextColor(getResources().getColor(R.color.el_base_txt_gray4));
                }
            }
        });

        // The third-party profile is applied first, so when the verification result also carries
        // user data with code "1", that data overwrites the name, gender and avatar.
        if (ssoUserInfo != null) {
            fillUserInfo(ssoUserInfo);
        }

        if (registerCode != null) {
            if ("1".equals(registerCode.getCode()) && EmptyUtils.isNotNull(registerCode.getUserdata())) {
                fillUserInfo(registerCode.getUserdata());
            }
        }

        // The picker needs an Activity; when none is attached, imagePicker stays null.
        if (getActivity() != null) {
            imagePicker = new CropImageHelper(getActivity());
            imagePicker.setFileListener(new CropImageHelper.FileResultListener() {
                @Override
                public void onFileResult(File file) {
                    // Storing the cropped file here makes it the avatar actionNext uploads,
                    // replacing any prefilled photo copy.
                    tempFile = file;
                    ImageManager.loadCircleFile(getActivity(), headImage, file.getAbsoluteFile());
                }
            });
        }
    }

    private void fillUserInfo(BaseUserInfo baseUserInfo) {
        nameEdit.setText(baseUserInfo.getNickName());
        // Reads back the text just set so the cursor can be placed after it; an empty name leaves
        // the selection alone.
        String name = nameEdit.getText().toString();
        if (CommonUtil.isNotEmpty(name)) {
            nameEdit.setSelection(name.length());
        }
        sexSelected = true;
        gender = baseUserInfo.getGender();
        // Collapses any non-zero gender to 1: a profile gender of 2 becomes 1 and shows the man
        // check mark, while 0 stays 0 and shows the woman check mark.
        gender = gender == 0 ? 0 : 1;
        if (baseUserInfo.getGender() == 0) {
            womanChecked.setVisibility(View.VISIBLE);
        } else {
            manChecked.setVisibility(View.VISIBLE);
        }
        // Without an Activity the photo is not loaded, so tempFile stays unset and actionNext asks
        // for an avatar unless ssoUserInfo is present.
        if (getActivity() == null) {
            return;
        }

        if (!CommonUtil.isEmpty(baseUserInfo.getHeadPhoto())) {
            // The cache file is named by the MD5 hex of the photo URL, so the same photo always
            // maps to the same file in the temporary directory; actionNext checks that this file
            // exists before submitting.
            tempFile = new File(StorageUtils.getTmpDir() + File.separator + StorageUtils.md5Hex(baseUserInfo.getHeadPhoto()));
            ImageManager.loadCircleAndSave(getActivity(), headImage, baseUserInfo.getHeadPhoto(), tempFile.getAbsolutePath());
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.register_step_userinfo_iv:
                if (getActivity() == null) {
                    return;
                }
                // imagePicker exists only if an Activity was attached during onViewReady.
                imagePicker.showChooser();
                break;
            case R.id.register_step_userinfo_man:
                // Logs the choice as a statistics event, then shows this option's check mark and
                // hides the other one so only one is visible.
                onEventSex("男");
                sexSelected = true;
                gender = 1;
                manChecked.setVisibility(View.VISIBLE);
                womanChecked.setVisibility(View.INVISIBLE);
                break;
            case R.id.register_step_userinfo_woman:
                onEventSex("女");
                sexSelected = true;
                gender = 0;
                manChecked.setVisibility(View.INVISIBLE);
                womanChecked.setVisibility(View.VISIBLE);
                break;
            case R.id.register_step_userinfo_submit_tv:
                if (getActivity() == null) {
                    return;
                }
                // 203: storage permission request code, handled in onRequestPermissionsResult
                if (((ObtaRaBaseActivity) getActivity()).checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE,
                        203)) {
                    // Runs at once only when the permission is already held; otherwise the answer
                    // to the request arrives in onRequestPermissionsResult, which calls actionNext
                    // if it is granted.
                    actionNext();
                }
                break;
            case R.id.register_step_userinfo_agreement_tv:
                // Opens the user agreement address through the app's URI router.
                SchemeRouter.handleUri(getActivity(), getString(R.string.personal_user_agreement_url));
                break;
        }
    }

    private void onEventSex(String param) {
        // A single "type" entry carrying the label passed in.
        Map<String, String> eventMap = new HashMap<String, String>();
        eventMap.put("type", param);
        StatsUtils.onEventWithMap(getActivity(), "注册性别按钮", eventMap);
    }

    private void actionNext() {
        StatsUtils.onEvent(getActivity(), "提交按钮");
        // Checks run in this order: name, gender, attached Activity, avatar; the first failure
        // shows its message and stops without any network call.
        String name = nameEdit.getText().toString();
        if (CommonUtil.isEmpty(name)) {
            ToastUtil.showShortToast(com.tortavio.live.R.string.register_step_userinfo_tv_name);
            return;
        }

        if (!sexSelected) {
            ToastUtil.showShortToast(com.tortavio.live.R.string.register_step_userinfo_tv_sex);
            return;
        }

        if (getActivity() == null) {
            return;
        }

        // A missing avatar is accepted only for third-party sign-ups, where ssoUserInfo is set;
        // otherwise the user must choose a picture.
        if (tempFile == null) {
            if (ssoUserInfo == null) {
                ToastUtil.showShortToast(com.tortavio.live.R.string.register_step_userinfo_set_headphoto);
                return;
            }
        } else {
            //如果默认头像保存失败的话
            if (!FileHelper.fileExists(tempFile)) {
                ToastUtil.showShortToast(com.tortavio.live.R.string.register_step_userinfo_set_headphoto);
                return;
            }
        }
        // Each response callback hides this dialog first, whether the call failed or succeeded.
        showLoadingDialog();
        // With no verification result this is the token-based sign-up: the phone token, phone
        // number and cooperation user id are sent empty, and the token field plus the third-party
        // openid identify the account.
        if (registerCode == null) {
            ApiClient.getInstance().getRegisterApi().userRegister(this,
                    name, gender, accountType, "", "", "", token, ssoUserInfo.getOpenid(), tempFile, new ApiResponseListener<BaseUserInfo>() {
                        @Override
                        public void handleResult(BaseUserInfo baseUserInfo, VolleyError error) {
                            hideLoadingDialog();
                            if (error != null) {
                                ToastUtil.showShortToast(error.getMessage());
                                return;
                            }
                            if (baseUserInfo != null) {
                                // On success the returned user becomes the current user, push
                                // device tokens are synchronised, and the hosting activity closes
                                // with RESULT_OK; a null result with no error leaves the form
                                // open.
                                EasyLiveManager.getInstance().setUserInfo(baseUserInfo);
                                PushManager.syncDeviceTokens();

                                if (getActivity() != null) {
                                    getActivity().setResult(Activity.RESULT_OK);
                                    getActivity().finish();
                                }
                            }
                        }
                    });
        } else {
            // 合作用户Id
            String coopUserId = "";
            // The cooperation user id is sent only when the verification result has code "1" and
            // carries user data; otherwise it stays empty.
            if ("1".equals(registerCode.getCode()) && EmptyUtils.isNotNull(registerCode.getUserdata())) {
                coopUserId = registerCode.getUserdata().getCbuserid();
            }
            // On the phone path the verification token and phone number come from registerCode,
            // and the token and openid arguments are sent empty.
            ApiClient.getInstance().getRegisterApi().userRegister(this, name, gender, accountType
                    , registerCode.getToken(), registerCode.getPhone(), coopUserId, "", "", tempFile,
                    new ApiResponseListener<BaseUserInfo>() {
                        @Override
                        public void handleResult(BaseUserInfo baseUserInfo, VolleyError error) {
                            hideLoadingDialog();
                            if (error != null) {
                                ToastUtil.showShortToast(error.getMessage());
                                return;
                            }
                            if (baseUserInfo != null) {
                                EasyLiveManager.getInstance().setUserInfo(baseUserInfo);
                                PushManager.syncDeviceTokens();

                                if (getActivity() != null) {
                                    getActivity().setResult(Activity.RESULT_OK);
                                    getActivity().finish();
                                }
                            }
                        }
                    });
        }
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The picker gets the result first so it can act on its own permission requests; this
        // fragment then handles only request code 203.
        imagePicker.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 203) {
            // An empty result array, as when the request is interrupted, does nothing, and the
            // user has to press submit again.
            if (grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    actionNext();
                } else {
                    ToastUtil.showShortToast(R.string.permission_storage_error);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker consumes its own chooser and crop results and reports the final file through
        // the listener set in onViewReady.
        imagePicker.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the form choices so a recreated fragment keeps its gender, selection flag, account
        // type and avatar file.
        outState.putInt("mSex", gender);
        outState.putBoolean("isSelected", sexSelected);
        outState.putSerializable("mAccountType", accountType);
        outState.putSerializable("tempFile", tempFile);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            // The int and boolean fall back to the current field values when a key is missing,
            // while accountType and tempFile take whatever the bundle holds, including null.
            gender = savedInstanceState.getInt("mSex", gender);
            sexSelected = savedInstanceState.getBoolean("isSelected", sexSelected);
            accountType = (AccountType) savedInstanceState.getSerializable("mAccountType");
            tempFile = (File) savedInstanceState.getSerializable("tempFile");
        }
    }
}
