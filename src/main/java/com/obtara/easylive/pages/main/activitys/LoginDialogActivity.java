/*
 * Shows a login prompt the user cannot back out of. Its confirm button clears the stored session
 * through MiPlatform, finishes every tracked activity, opens the login screen and then closes
 * itself. start() launches it from any Context.
 */
package com.obtara.easylive.pages.main.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.obtara.easylive.activity.ActivityTracker;
import com.obtara.easylive.appunion.R;
import com.obtara.easylive.pages.register.activitys.LoginActivity;
import com.obtara.easylive.social.MiPlatform;

public class LoginDialogActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.el_activity_logindialog);

        findViewById(R.id.login_dialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MiPlatform.clearSession();
                // Tracked activities are finished before the login screen is launched, so the new
                // screen starts after the old stack has been told to close.
                ActivityTracker.finishAll();
                LoginActivity.launchWithFlag(LoginDialogActivity.this, false);
                finish();
            }
        });

    }

    @Override
    public void onBackPressed() {
        //屏蔽返回键
    }

    public static void start(Context context){
        Intent intent = new Intent(context,LoginDialogActivity.class);
        // NEW_TASK is needed because the Context may not be an Activity, and Android refuses to
        // start an activity from a non-Activity Context without this flag.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
