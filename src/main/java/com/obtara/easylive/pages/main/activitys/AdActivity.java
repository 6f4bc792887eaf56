/*
 * Shows a stored splash image with a seconds countdown, then moves on to MainActivity when
 * UserSession reports a login and to LoginActivity otherwise. initSplash reads the image path,
 * display time and redirect URL from SPUtils. If the image decodes, CountdownHandler lowers the
 * countdown field once a second and calls gotoNext at zero, but only while the resumed flag is
 * set; onResume finishes the job if the count ran out while paused. Tapping the timer skips at
 * once, and tapping the image follows the redirect URL through SchemeRouter.
 */
package com.obtara.easylive.pages.main.activitys;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortavio.blankj.utilcode.util.SPUtils;
import com.obtara.easylive.appunion.R;
import com.obtara.easylive.base.ObtaRaBaseActivity;
import com.obtara.easylive.global.UserSession;
import com.obtara.easylive.pages.register.activitys.LoginActivity;
import com.obtara.easylive.utils.FileHelper;
import com.obtara.easylive.utils.ImageUtils;
import com.obtara.easylive.utils.LevelIconUtils;
import com.obtara.easylive.utils.SchemeRouter;
import com.obtara.easylive.utils.StatsUtils;

import java.lang.ref.WeakReference;

/**
 * 启动广告页
 */
public class AdActivity extends ObtaRaBaseActivity {

    private ImageView splashImage;

    private TextView timerText;

    private String redirectUrl;

    /**
     * Seconds left on screen. initSplash sets it before the first tick, CountdownHandler lowers
     * it, and onResume reads it to catch a countdown that ended while the activity was paused.
     */
    private int countdown;
    /**
     * True between onResume and onPause, so the handler never starts the next screen while the
     * activity is in the background.
     */
    private boolean resumed;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ad_pic:
                    // The image listener is attached only when the stored URL is non-empty, so
                    // redirectUrl is set here. A URL without the app scheme makes the tap do
                    // nothing, and the countdown continues.
                    if (redirectUrl.contains("xiaochangmars://")) {
                        StatsUtils.onEvent(AdActivity.this, "广告点击");
                        // The third argument is passed to SchemeRouter together with the redirect
                        // URL. The ad screen then finishes directly, without going through
                        // gotoNext.
                        SchemeRouter.handleUriWithCallback(AdActivity.this, redirectUrl, "xiaochangmars://?ac=home&index=1");
                        AdActivity.this.finish();
                    }
                    break;
                case R.id.ad_timer:
                    StatsUtils.onEvent(AdActivity.this, "跳过按钮");
                    gotoNext();
                    break;
            }
        }
    };
    /**
     * Created with this activity, so the handler holds it only through a weak reference.
     */
    private CountdownHandler handler = new CountdownHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.el_activity_ad, false);
        initViews();
        initSplash();
    }

    private void initSplash() {
        String imagePath = SPUtils.getInstance().getString("splash_screen_pic_path", "-1");
        // The display time is stored as a string and defaults to "3" seconds. The redirect URL
        // defaults to empty, which leaves the image without a click listener.
        String countdownTime = SPUtils.getInstance().getString("splash_sreen_showtime", "3");
        redirectUrl = SPUtils.getInstance().getString("splash_sreen_redirecturl", "");
        if (!TextUtils.isEmpty(redirectUrl)) {
            splashImage.setOnClickListener(clickListener);
        }
        // A non-numeric stored value such as "abc" falls back to 3 seconds.
        try {
            countdown = Integer.parseInt(countdownTime);
        } catch (NumberFormatException e) {
            countdown = 3;
        }
        if (FileHelper.pathExists(imagePath)) {
            Bitmap bitmap = ImageUtils.decodeSampledBitmap(imagePath);
            Bitmap bitmap1 = LevelIconUtils.scaleBitmap(bitmap, 0.0F, 1.0F);
            if (bitmap1 != null) {
                splashImage.setImageBitmap(bitmap1);
                timerText.setVisibility(View.VISIBLE);
                timerText.setText(getString(com.tortavio.live.R.string.ad_timer, countdown));
                SPUtils.getInstance().getString("splash_screen_pic_path_cb", "");
                // The first tick fires after one second. With a countdown of 3, the text reads 3,
                // then 2 at 1 s and 1 at 2 s, and the handler calls gotoNext at 3 s.
                handler.sendEmptyMessageDelayed(CountdownHandler.WHAT_COUNTDOWN, 1000);
                return;
            }
        }
        // Reached when the image file is missing or scaling returns null, so the ad is skipped
        // entirely.
        gotoNext();
    }

    private void initViews() {
        splashImage = (ImageView) findViewById(R.id.ad_pic);
        timerText = (TextView) findViewById(R.id.ad_timer);
        timerText.setOnClickListener(clickListener);
    }

    /**
     * Calling finish() removes the ad from the back stack, so Back on the next screen does not
     * return to it.
     */
    private void gotoNext() {
        if (UserSession.isLoggedIn()) {
            Intent intent = new Intent();
            intent.setClass(this, MainActivity.class);
            startActivity(intent);
        } else {
            LoginActivity.launch(this);
        }
        finish();
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, AdActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // Covers a countdown that reached zero while paused, when the handler skipped gotoNext.
        // With the image shown, a stored time of 0 or less also leads here on the first resume.
        if (countdown <= 0) {
            gotoNext();
        }
    }

    /**
     * Holds the activity through a WeakReference so queued messages do not keep a destroyed
     * activity reachable. A cleared reference drops the tick.
     */
    static class CountdownHandler extends Handler {
        static final int WHAT_COUNTDOWN = 104;

        WeakReference<AdActivity> activityRef;

        CountdownHandler(AdActivity adActivity) {
            activityRef = new WeakReference<>(adActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AdActivity adActivity = activityRef.get();
            if (adActivity == null) {
                return;
            }
            switch (msg.what) {
                case WHAT_COUNTDOWN:
                    adActivity.countdown--;
                    // Each tick schedules the next one only while time remains, so the chain stops
                    // with the message that brings countdown to zero.
                    if (adActivity.countdown > 0) {
                        adActivity.timerText.setText(adActivity.getString(com.tortavio.live.R.string.ad_timer, adActivity.countdown));
                        sendEmptyMessageDelayed(WHAT_COUNTDOWN, 1000);
                    } else {
                        if (adActivity.resumed) {
                            // countdown finish, so goto next page;
                            // otherwise goto next when resume;
                            adActivity.gotoNext();
                        }
                    }
                    break;
            }
        }
    }
}
