/*
 * Lets the user edit either their nickname or their signature on one screen, with the mode picked
 * by the "edittype" extra: 0 for the name field, 1 for the signature field. start() packs the user
 * info and mode into the intent, readIntentData() unpacks them, and initViews() shows the matching
 * field and wires the title bar's cancel and save actions. Save sends the trimmed text through the
 * user API, and a successful reply writes the returned value into userInfo. The activity then
 * hands it back with RESULT_OK under PersonalEditActivity.newUserInfoKey and finishes.
 */
package com.obtara.easylive.pages.personal.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortavio.volley.error.NoConnectionError;
import com.tortavio.volley.error.VolleyError;
import com.obtara.easylive.api.ApiClient;
import com.obtara.easylive.appunion.R;
import com.obtara.easylive.base.ObtaRaBaseActivity;
import com.obtara.easylive.global.UserSession;
import com.obtara.easylive.model.ActionItem;
import com.obtara.easylive.model.BaseUserInfo;
import com.obtara.easylive.model.SimpleUserInfo;
import com.obtara.easylive.net.callback.ApiResponseListener;
import com.obtara.easylive.pages.personal.views.DisplayLengthFilter;
import com.obtara.easylive.ui.widget.ClearEditText;
import com.obtara.easylive.utils.CommonUtil;
import com.obtara.easylive.utils.EmptyUtils;
import com.obtara.easylive.utils.ToastUtil;

public class PersonalEditNameActivity extends ObtaRaBaseActivity {

    private ClearEditText nameEditText;
    private EditText signatureEditText;
    private TextView signatureCountTextView;
    private RelativeLayout signatureLayout;
    /**
     * Chosen mode: 0 edits the nickname and 1 edits the signature; any other value shows neither
     * title nor field setup, and save does nothing.
     */
    private int editType;
    /**
     * Deserialized copy from the intent; on success it receives the server's value and is returned
     * whole as the result extra.
     */
    private BaseUserInfo userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.el_personal_edit_name_activity, true);
        // Must run before initViews(), which reads editType and userInfo to decide which field to
        // show and what text to preload.
        readIntentData();
        initViews();
    }

    private void initViews() {
        nameEditText = (ClearEditText) findViewById(R.id.personal_edit_name_et);
        signatureLayout = (RelativeLayout) findViewById(R.id.personal_edit_signature_rl);
        signatureEditText = (EditText) findViewById(R.id.personal_edit_signature_et);
        signatureCountTextView = (TextView) findViewById(R.id.personal_edit_signature_count_tv);
        String title = null;
        // Only one field stays visible per mode; the other is set to GONE, but its watcher below
        // is still attached.
        if (editType == 0) {
            title = getString(com.tortavio.live.R.string.personal_edit_name);
            signatureLayout.setVisibility(View.GONE);
            nameEditText.setText(userInfo.getNickName());
            moveCursorToEnd(nameEditText);
        } else if (editType == 1) {
            title = getString(com.tortavio.live.R.string.personal_edit_signature);
            nameEditText.setVisibility(View.GONE);
            signatureEditText.setText(userInfo.getSignature());

            // The text watchers are added later in this method, so the setText above does not
            // trigger them; the save button's initial state and the counter must therefore be set
            // here by hand.
            if (CommonUtil.isEmpty(userInfo.getSignature())) {
                getTitleBar().getRightView().setEnabled(false);
                getTitleBar().setRightTextColor(getResources().getColor(R.color.el_base_txt_gray4));
                signatureCountTextView.setText(getString(com.tortavio.live.R.string.personal_edit_signature_et_count, 0));
            } else {
                // The counter shows the trimmed length, so a signature of "  hi " displays 2.
                signatureCountTextView.setText(getString(com.tortavio.live.R.string.personal_edit_signature_et_count, userInfo.getSignature().trim().length()));
            }

            moveCursorToEnd(signatureEditText);
        }

        // Cancel closes without setting a result; save dispatches on editType to the matching
        // submit method.
        getTitleBar().setSimpleMode(title, new ActionItem(getString(com.tortavio.live.R.string.title_cancel), 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }), new ActionItem(getString(com.tortavio.live.R.string.title_save), 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editType == 0) {
                    submitName();
                } else if (editType == 1) {
                    submitSignature();
                }
            }
        }));
        getTitleBar().getLeftView().setTextColor(getResources().getColor(R.color.el_base_txt_gray1));

        // Enables the save action and colours it red only while the name text is non-empty by
        // CommonUtil.isEmpty; otherwise it is disabled and greyed.
        nameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (CommonUtil.isEmpty(s.toString())) {
                    getTitleBar().getRightView().setEnabled(false);
                    getTitleBar().setRightTextColor(getResources().getColor(R.color.el_base_txt_gray4));
                } else {
                    getTitleBar().getRightView().setEnabled(true);
                    getTitleBar().setRightTextColor(getResources().getColor(R.color.el_base_red_text_color));
                }
            }
        });
        // Filters typed input through DisplayLengthFilter with an argument of 16; it is set after
        // the initial setText above.
        nameEditText.setFilters(new InputFilter[]{new DisplayLengthFilter(16)});

        // Same enable/grey rule as the name watcher, and it also refreshes the counter with the
        // trimmed length after every edit.
        signatureEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString();
                if (CommonUtil.isEmpty(s.toString())) {
                    getTitleBar().getRightView().setEnabled(false);
                    getTitleBar().setRightTextColor(getResources().getColor(R.color.el_base_txt_gray4));
                } else {
                    getTitleBar().getRightView().setEnabled(true);
                    getTitleBar().setRightTextColor(getResources().getColor(R.color.el_base_red_text_color));
                }
                signatureCountTextView.setText(getString(com.tortavio.live.R.string.personal_edit_signature_et_count, str.trim().length()));
            }
        });
    }

    private void submitName() {
        final String name = nameEditText.getText().toString();
        // Guards the path where save is triggered with empty text, so no request or loading dialog
        // is started.
        if (CommonUtil.isEmpty(name)) {
            return;
        }
        showLoadingDialog();
        // Sends the trimmed name, while UserSession below receives the untrimmed text as typed and
        // userInfo takes the nickname returned by the server.
        ApiClient.getInstance().getUserApi()
                .setNickname(this, name.trim(), new ApiResponseListener<SimpleUserInfo>() {

                    @Override
                    public void handleResult(SimpleUserInfo object, VolleyError error) {
                        // The dialog is hidden on every reply, so a failed request leaves the
                        // screen open for another try.
                        hideLoadingDialog();
                        if (error != null) {
                            // A missing connection shows a fixed resource message; any other error
                            // shows the error's own message text.
                            if (error instanceof NoConnectionError) {
                                ToastUtil.showShortToast(com.tortavio.live.R.string.personal_edit_error);
                            } else {
                                ToastUtil.showShortToast(error.getMessage());
                            }
                            return;
                        }

                        // A reply with no error and no object closes nothing and sets no result,
                        // leaving the user on this screen.
                        if (object != null) {
                            UserSession.getInstance().updateNickName(name);
                            Intent intent = new Intent(PersonalEditNameActivity.this, PersonalEditActivity.class);
                            userInfo.setNickName(object.getNickName());
                            intent.putExtra(PersonalEditActivity.newUserInfoKey, userInfo);
                            // The caller started this screen with startActivityForResult in
                            // start(), so it reads the updated userInfo from this result in
                            // onActivityResult.
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        }
                    }
                });
    }

    private void submitSignature() {
        final String signature = signatureEditText.getText().toString();
        if (CommonUtil.isEmpty(signature)) {
            return;
        }
        showLoadingDialog();
        ApiClient.getInstance().getUserApi()
                .setSignature(this, signature.trim(), new ApiResponseListener<SimpleUserInfo>() {

                    @Override
                    public void handleResult(SimpleUserInfo object, VolleyError error) {
                        hideLoadingDialog();
                        if (error != null) {
                            if (error instanceof NoConnectionError) {
                                ToastUtil.showShortToast(com.tortavio.live.R.string.personal_edit_error);
                            } else {
                                ToastUtil.showShortToast(error.getMessage());
                            }
                            return;
                        }

                        if (object != null) {
                            Intent intent = new Intent(PersonalEditNameActivity.this, PersonalEditActivity.class);
                            userInfo.setSignature(object.getSignature());
                            intent.putExtra(PersonalEditActivity.newUserInfoKey, userInfo);
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        }
                    }
                });
    }

    /**
     * Places the caret after the preloaded text so typing appends; empty text is skipped because
     * there is nothing to move past.
     */
    private void moveCursorToEnd(EditText editText) {
        String str = editText.getText().toString();
        if (str.length() > 0) {
            editText.setSelection(str.length());
        }
    }

    private void readIntentData() {
        Intent intent = getIntent();
        // Missing "edittype" defaults to 0, the nickname mode.
        editType = intent.getIntExtra("edittype", 0);
        userInfo = (BaseUserInfo) intent.getSerializableExtra("userinfo");
        // On missing user info it shows a toast and calls finish(); onCreate still continues into
        // initViews() afterwards.
        if (EmptyUtils.isNull(userInfo)) {
            ToastUtil.showShortToast("数据异常，请重新进入");
            finish();
        }
    }

    /**
     * Returns silently with no screen opened when userInfo is null; the extra keys written here
     * must match those read in readIntentData().
     */
    public static void start(Activity activity, BaseUserInfo userInfo,
                             int edittype, int requestcode) {
        if (EmptyUtils.isNull(userInfo)) {
            return;
        }
        Intent intent = new Intent(activity, PersonalEditNameActivity.class);
        intent.putExtra("userinfo", userInfo);
        intent.putExtra("edittype", edittype);
        activity.startActivityForResult(intent, requestcode);
    }
}
