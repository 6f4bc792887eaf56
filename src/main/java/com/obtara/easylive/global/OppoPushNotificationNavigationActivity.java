/*
 * Turns a tapped push notification into in-app navigation without showing a screen of its own.
 * When the intent action matches case-insensitively and the "uri" extra is non-empty, it builds a
 * Redirect and launches the main activity with it. It finishes in every case.
 */
package com.obtara.easylive.global;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.obtara.easylive.base.BaseActivity;
import com.obtara.easylive.config.Logger;
import com.obtara.easylive.push.PushManager;
import com.obtara.easylive.push.Redirect;

/**
 * OPPO 通道，在通知栏收到消息后，用于界面导航。
 */
public class OppoPushNotificationNavigationActivity extends BaseActivity {
    private Context context = this;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if ("com.obtara.easylive.OppoPushMessage".equalsIgnoreCase(getIntent()
                .getAction())) {
            String oppopushcontent = getIntent().getStringExtra("uri");
            if (!TextUtils.isEmpty(oppopushcontent)) {
                Logger.log("oppopushcontent :" + oppopushcontent);
                Redirect redirect = Redirect.build(oppopushcontent);
                PushManager.launchMainActivity(context,redirect);
            }
        }
        finish();
    }

    /**
     * There are no requests to cancel, so this does nothing.
     */
    @Override
    public void cancelRequest() {

    }
}
