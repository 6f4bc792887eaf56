/*
 * Hosts a Weex page, given by the "weexUrl" intent extra, in a transparent window and adds the
 * page fragment from SchemeRouter to the container. The URL's query drives the activity:
 * "showmode" picks the theme before super.onCreate and the exit animation in finish. A
 * "cannotback" value of "1" makes the back key do nothing. A URL that throws while parsing is
 * logged and reported to analytics, and the activity closes at once.
 */
package com.obtara.easylive.weex.activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.tortavio.live.R;
import com.tortavio.weex.util.WeexUtil;
import com.umeng.analytics.MobclickAgent;
import com.obtara.easylive.base.BaseActivity;
import com.obtara.easylive.config.Logger;
import com.obtara.easylive.global.RequestManager;
import com.obtara.easylive.global.UserSession;
import com.obtara.easylive.utils.SchemeRouter;

public class WXELSchemeActivity extends BaseActivity {

    private String showMode;
    private boolean cannotBack = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setBackgroundDrawableResource(R.drawable.transparent_background);
        Uri weexUri ;
        try {
            weexUri = Uri.parse(getIntent().getStringExtra("weexUrl"));
        } catch (Exception e) {
            Logger.e("该路由存在问题:"+getIntent().getStringExtra("weexUrl"));
            MobclickAgent.reportError(this, "该路由存在问题:"+getIntent().getStringExtra("weexUrl") + "      -- userid:" + UserSession.getUserInfo().getUserId() + "   -- exception : " + e.toString());
            // super.onCreate still has to run before finish, because the Activity lifecycle
            // requires it even when the activity closes straight away.
            super.onCreate(savedInstanceState);
            finish();
            return;
        }

        // A missing showmode becomes an empty string so the case-insensitive checks below, and
        // finish's transition lookup, get a non-null value.
        showMode = weexUri.getQueryParameter("showmode");
        if (showMode == null) {
            showMode = "";
        }
        // The theme only takes effect when set before super.onCreate, so the showmode has to be
        // read first. "push" and "present", in any letter case, use the full-screen dialog style.
        if (showMode.equalsIgnoreCase("push") || showMode.equalsIgnoreCase("present")) {
            setTheme(R.style.Theme_ElActivityDialogStyleForFullScreen);
        }

        super.onCreate(savedInstanceState);

        cannotBack = "1".equals(weexUri.getQueryParameter("cannotback"));

        setContentView(R.layout.el_activity_weex_layout, false);

        // On recreation the fragment manager restores the fragment it already holds, so adding it
        // again here would stack a second page.
        if (savedInstanceState == null) {
            Fragment weexFragment = SchemeRouter.createWeexFragment(getIntent().getStringExtra("weexUrl"),"","");
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.angel_weex_container, weexFragment)
                    .commit();
        }
    }

    @Override
    public void cancelRequest() {
        RequestManager.cancelAll(getTag());
    }

    @Override
    public void finish() {
        super.finish();
        // The exit animation pair comes from the same showmode. overridePendingTransition has to
        // follow super.finish to replace the default close animation.
        int[] animations = WeexUtil.generateARouterTransition(showMode);
        overridePendingTransition(animations[0], animations[1]);
    }

    @Override
    public void onBackPressed() {
        if (cannotBack) {
            return;
        }

        super.onBackPressed();
    }

}
