/*
 * Shows the app version, an underlined agreement link opened through SchemeRouter, and contact
 * text fetched from the server into the contacts view. The tips view also hides a tap counter. Six
 * quick taps enable AppFlags and show debug info. Once enabled, nine taps turn on logging and
 * fifteen taps delete the Lua resource directory. A tap that comes one second or more after the
 * previous one resets the sequence.
 */
package com.obtara.easylive.pages.personal.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.tortavio.volley.error.VolleyError;
import com.obtara.easylive.api.ApiClient;
import com.obtara.easylive.appunion.R;
import com.obtara.easylive.base.ObtaRaBaseActivity;
import com.obtara.easylive.global.AppFlags;
import com.obtara.easylive.config.Logger;
import com.obtara.easylive.model.CustomizedMsg;
import com.obtara.easylive.net.callback.ApiResponseListener;
import com.obtara.easylive.utils.DeviceUtils;
import com.obtara.easylive.utils.FileHelper;
import com.obtara.easylive.utils.SchemeRouter;
import com.obtara.easylive.utils.StorageUtils;
import com.obtara.easylive.utils.ToastUtil;

public class PersonalAboutusActivity extends ObtaRaBaseActivity implements View.OnClickListener {

    private TextView contactsView;
    /**
     * Zero means no sequence is running, which lets the first tap be counted without a time check.
     */
    private long lastTapTime;
    /**
     * Taps in the current quick sequence; each threshold fires only on the exact count.
     */
    private int tapCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.el_personal_about_activity, true);
        getTitleBar().setSimpleMode(getString(com.tortavio.live.R.string.personal_set_about));
        TextView view = (TextView) findViewById(R.id.personal_about_agreement_tv);
        view.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        view.getPaint().setAntiAlias(true);
        ((TextView) findViewById(R.id.peronal_about_version)).setText("" + DeviceUtils.getVersionName());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SchemeRouter.handleUri(PersonalAboutusActivity.this, getString(R.string.personal_about_agreement_url));
            }
        });
        findViewById(R.id.tips).setOnClickListener(this);
        contactsView = (TextView) findViewById(R.id.contacts);

        loadAboutPage();
    }

    private void loadAboutPage() {
        ApiClient.getInstance().getUserApi().getCustomizedMsg(this, "aboutpage", new ApiResponseListener<CustomizedMsg>() {
            @Override
            public void handleResult(CustomizedMsg response, VolleyError error) {
                // Keeps the layout's default text when the request fails or returns empty text;
                // the error is not shown.
                if (response != null && !TextUtils.isEmpty(response.getAboutpage())) {
                    contactsView.setText(response.getAboutpage());
                }
            }
        });
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, PersonalAboutusActivity.class));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tips:
                // taps less than a second apart count towards the hidden debug modes
                if (System.currentTimeMillis() - lastTapTime < 1000 || lastTapTime == 0) {
                    lastTapTime = System.currentTimeMillis();
                    tapCount++;
                    // Reaching six in one sequence also sets the flag that the nine and fifteen
                    // thresholds check below.
                    if (tapCount == 6) {
                        ToastUtil.showLongToast("您已进入开发者模式：" + DeviceUtils.getDebugInfo(this));
                        AppFlags.enabled = true;
                    }

                    if (AppFlags.enabled) {
                        if (tapCount == 9) {
                            Logger.init();
                            Logger.level = 8;
                            ToastUtil.showLongToast("您已进入Log模式");
                        }
                        if (tapCount == 15) {
                            FileHelper.deletePath(StorageUtils.getLuaDir());
                            ToastUtil.showLongToast("您的动态礼物资源已经清空，请重新启动应用");
                        }
                    }

                } else {
                    // The slow tap itself is not counted; it only clears state, so the next tap
                    // starts a fresh sequence from one.
                    lastTapTime = 0;
                    tapCount = 0;
                }

                break;
            default:
                break;
        }
    }
}
