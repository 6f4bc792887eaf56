/*
 * Edits the profile of the user passed as a serializable extra: avatar, nickname, gender and
 * signature. The avatar is picked and cropped through CropImageHelper and then uploaded. Gender is
 * chosen from an action sheet and sent to the server. Nickname and signature are edited in
 * PersonalEditNameActivity under request codes 300 and 301, which returns the updated info under
 * newUserInfoKey. Every successful change sets infoChanged, and finish() then broadcasts the
 * latest userInfo locally. Activity and permission results are forwarded to the crop helper.
 */
package com.obtara.easylive.pages.personal.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.tortavio.volley.error.NoConnectionError;
import com.tortavio.volley.error.VolleyError;
import com.obtara.easylive.api.ApiClient;
import com.obtara.easylive.appunion.R;
import com.obtara.easylive.base.ObtaRaBaseActivity;
import com.obtara.easylive.cropimage.crop.CropImageHelper;
import com.obtara.easylive.global.UserSession;
import com.obtara.easylive.model.BaseUserInfo;
import com.obtara.easylive.model.SimpleUserInfo;
import com.obtara.easylive.net.callback.ApiResponseListener;
import com.obtara.easylive.ui.ActionSheet;
import com.obtara.easylive.ui.DialogUtils;
import com.obtara.easylive.ui.widget.InfoLayout;
import com.obtara.easylive.utils.EmptyUtils;
import com.obtara.easylive.utils.LevelIconUtils;
import com.obtara.easylive.utils.LocalBroadcastUtils;
import com.obtara.easylive.utils.StatsUtils;
import com.obtara.easylive.utils.ToastUtil;

import java.io.File;

/**
 * 编辑资料
 */
public class PersonalEditActivity extends ObtaRaBaseActivity implements View.OnClickListener {

    private BaseUserInfo userInfo;
    /**
     * True after any successful edit; it decides whether finish() broadcasts.
     */
    private boolean infoChanged;

    private static String userInfoKey = "userinfo";
    private CropImageHelper cropHelper;
    /**
     * Result key the name editor must use when returning updated info to onActivityResult.
     */
    public static String newUserInfoKey = "user_info_new";

    private InfoLayout headPhotoLayout, nickNameLayout, genderLayout, signatureLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.el_personal_edit_activity, true);
        loadUserInfo();
        initViews();
    }

    private void loadUserInfo() {
        userInfo = (BaseUserInfo) getIntent().getSerializableExtra(userInfoKey);
    }

    private void initViews() {
        getTitleBar().setSimpleMode(getString(com.tortavio.live.R.string.personal_edit_title));
        getTitleBar().getTitle().setVisibility(View.VISIBLE);
        headPhotoLayout = (InfoLayout) findViewById(R.id.personal_edit_headphoto);
        nickNameLayout = (InfoLayout) findViewById(R.id.personal_edit_nikename);
        genderLayout = (InfoLayout) findViewById(R.id.personal_edit_gender);
        signatureLayout = (InfoLayout) findViewById(R.id.personal_edit_signature);

        // With no user info, no view is filled and no click listener or crop helper is created, so
        // the rows do nothing.
        if (EmptyUtils.isNull(userInfo)) return;
        headPhotoLayout.setRightImage(userInfo.getHeadPhoto());
        LevelIconUtils.setText(nickNameLayout.getRightTextView(), userInfo.getNickName());
        nickNameLayout.getRightTextView().setVisibility(View.VISIBLE);
        genderLayout.setRightText(userInfo.getGenderName());
        signatureLayout.setRightText(userInfo.getSignature());
        headPhotoLayout.setOnClickListener(this);
        nickNameLayout.setOnClickListener(this);
        genderLayout.setOnClickListener(this);
        signatureLayout.setOnClickListener(this);

        cropHelper = new CropImageHelper(this);
        cropHelper.setFileListener(new CropImageHelper.FileResultListener() {
            @Override
            public void onFileResult(File file) {
                // Each cropped file is uploaded at once behind a loading dialog, and the dialog is
                // hidden before the error is checked.
                showLoadingDialog();
                ApiClient.getInstance().getUserApi().uploadUserPhoto(this, file, new ApiResponseListener<SimpleUserInfo>() {
                    @Override
                    public void handleResult(SimpleUserInfo response, VolleyError error) {
                        hideLoadingDialog();
                        if (error != null) {
                            // A connection failure shows a fixed message; other errors show the
                            // server or library message.
                            if (error instanceof NoConnectionError) {
                                ToastUtil.showShortToastRes(com.tortavio.live.R.string.personal_edit_error);
                            } else {
                                ToastUtil.showShortToast(error.getMessage());
                            }
                            return;
                        }
                        infoChanged = true;
                        // The upload response replaces the whole held userInfo, and the new head
                        // photo is also pushed into the session.
                        userInfo = response;
                        headPhotoLayout.setRightImage(userInfo.getHeadPhoto());
                        UserSession.getInstance().updateHeadPhoto(response.getHeadPhoto());
                    }
                });
            }
        });
    }

    public static void start(Context context, BaseUserInfo userInfo) {
        // A null user is rejected here, so the screen never opens without data to edit.
        if (userInfo == null) return;
        final Intent intent = new Intent(context, PersonalEditActivity.class);
        intent.putExtra(userInfoKey, userInfo);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.personal_edit_headphoto:
                StatsUtils.onEvent(PersonalEditActivity.this, "编辑资料_头像");
                cropHelper.showChooser();
                break;
            case R.id.personal_edit_nikename:
                StatsUtils.onEvent(PersonalEditActivity.this, "编辑资料_昵称");
                // Request code 300 routes the returned info to the nickname row in
                // onActivityResult; 301 below does the same for the signature row.
                PersonalEditNameActivity.start(PersonalEditActivity.this, userInfo, 0, 300);
                break;
            case R.id.personal_edit_gender:
                StatsUtils.onEvent(PersonalEditActivity.this, "编辑资料_性别");
                showGenderDialog();
                break;
            case R.id.personal_edit_signature:
                StatsUtils.onEvent(PersonalEditActivity.this, "编辑资料_个性签名");
                PersonalEditNameActivity.start(PersonalEditActivity.this, userInfo, 1, 301);
                break;
            default:
                break;
        }
    }

    /**
     * 展示选择性别对话框
     */
    private void showGenderDialog() {
        DialogUtils.showActionSheet(PersonalEditActivity.this, getResources().getString(com.tortavio.live.R.string.personal_edit_gender_title),
                getResources().getStringArray(R.array.select_gender), null, new ActionSheet.ActionSheetListener() {
                    @Override
                    public void onItemClick(ActionSheet actionSheet, int i) {
                        // The mapping depends on the order of the select_gender array: item 0
                        // sends gender 1, item 1 sends gender 0, and any other index does nothing.
                        switch (i) {
                            case 0:
                                updateGender(1);
                                break;
                            case 1:
                                updateGender(0);
                                break;
                            default:
                                break;
                        }
                    }
                });
    }

    private void updateGender(final int gender) {
        showLoadingDialog();
        ApiClient.getInstance().getUserApi().setGender(this, gender, new ApiResponseListener<SimpleUserInfo>() {
            @Override
            public void handleResult(SimpleUserInfo response, VolleyError error) {
                hideLoadingDialog();
                if (error != null) {
                    if (error instanceof NoConnectionError) {
                        ToastUtil.showShortToastRes(com.tortavio.live.R.string.personal_edit_error);
                    } else {
                        ToastUtil.showShortToast(error.getMessage());
                    }
                    return;
                }

                infoChanged = true;
                // Copies only the gender field from the response, keeping the rest of the held
                // info.
                userInfo.setGender(response.gender);
                genderLayout.setRightText(userInfo.getGenderName());
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For 300 and 301, the returned extra replaces userInfo entirely and refreshes the
        // matching row.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 300:
                    infoChanged = true;
                    userInfo = (BaseUserInfo) data.getSerializableExtra(newUserInfoKey);
                    nickNameLayout.setRightText(userInfo.getNickName());
                    break;
                case 301:
                    infoChanged = true;
                    userInfo = (BaseUserInfo) data.getSerializableExtra(newUserInfoKey);
                    signatureLayout.setRightText(userInfo.getSignature());
                    break;
                default:
                    break;
            }
        }
        // Called for every result, whatever its code, so the crop helper can handle its own picker
        // and crop requests.
        cropHelper.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void finish() {
        super.finish();
        // The broadcast runs after super.finish() and only when something changed, carrying the
        // latest held userInfo.
        if (infoChanged) {
            LocalBroadcastUtils.sendUserInfoUpdate(userInfo);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded so the crop helper can continue its flow after its own permission requests.
        cropHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
