/*
 * Feedback screen where the user types feedback text and a phone number and submits both through
 * the user API. One TextWatcher on both fields recomputes content, phone and canSubmit after every
 * edit and colors the title bar's submit action red or gray. The action's click calls
 * submitFeedback only when canSubmit is true, so the request sends the values the watcher last
 * stored.
 */
package com.obtara.easylive.pages.personal.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tortavio.volley.error.VolleyError;
import com.obtara.easylive.api.ApiClient;
import com.obtara.easylive.base.ObtaRaBaseActivity;
import com.obtara.easylive.model.ActionItem;
import com.obtara.easylive.net.callback.ApiResponseListener;
import com.obtara.easylive.utils.CommonUtil;
import com.obtara.easylive.utils.StatsUtils;
import com.obtara.easylive.utils.ToastUtil;

import com.tortavio.live.R;

/**
 * 设置-意见反馈
 */
public class PersonalSuggestActivity extends ObtaRaBaseActivity {
    private EditText contentEdit, phoneEdit;
    /**
     * Snapshots of the two fields, refreshed by the watcher and read by submitFeedback.
     */
    private String content, phone;
    /**
     * True only when both fields are non-empty as judged by CommonUtil.isNotEmpty; false until the
     * first edit.
     */
    private boolean canSubmit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(com.obtara.easylive.appunion.R.layout.el_personal_suggestion_activity, true);

        getTitleBar().setSimpleMode(getString(com.tortavio.live.R.string.personal_set_feedback), new ActionItem(getString(com.tortavio.live.R.string.register_step_userinfo_tv_submit), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(canSubmit){
                    submitFeedback();
                }
            }
        }));
        // Starts gray because both fields begin empty, which matches canSubmit's initial false.
        getTitleBar().getRightView().setTextColor(getResources().getColor(R.color.el_base_txt_gray4));

        contentEdit = (EditText) findViewById(com.obtara.easylive.appunion.R.id.personal_suggestion_content_et);
        phoneEdit = (EditText) findViewById(com.obtara.easylive.appunion.R.id.personal_suggestion_phone_et);

        // The same watcher serves both fields, so editing either one rechecks both.
        contentEdit.addTextChangedListener(watcher);
        phoneEdit.addTextChangedListener(watcher);
    }

    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            content = contentEdit.getText().toString();
            phone = phoneEdit.getText().toString();

            // For example, content "slow" with an empty phone gives false, so the action stays
            // gray and tapping it does nothing.
            canSubmit = CommonUtil.isNotEmpty(content) && CommonUtil.isNotEmpty(phone);

            TextView rightView = getTitleBar().getRightView();
            rightView.setTextColor(canSubmit ? getResources().getColor(R.color.el_base_red_text_color) : getResources().getColor(R.color.el_base_txt_gray4));

        }
    };

    /**
     * Sends the stored content and phone. On error it shows the failure toast and keeps the screen
     * open so the user can retry; on success it toasts and closes the screen.
     */
    private void submitFeedback() {
        StatsUtils.onEvent(this, "设置_意见反馈_提交");

        ApiClient.getInstance().getUserApi().feedback(PersonalSuggestActivity.this, content, phone, new ApiResponseListener<String>() {
            @Override
            public void handleResult(String s, VolleyError error) {
                if (error != null) {
                    ToastUtil.showShortToast(com.tortavio.live.R.string.personal_set_feedback_error);
                } else {
                    ToastUtil.showShortToast(com.tortavio.live.R.string.personal_set_feedback_succ);
                    finish();
                }
            }
        });
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, PersonalSuggestActivity.class);
        context.startActivity(intent);
    }


}
