/*
 * Keeps an activity for live-room screens and offers a low-balance dialog. Its confirm button logs
 * a "live_charge" event, dismisses the dialog and opens PersonalGoldActivity.
 */
package com.obtara.easylive.pages.main.charge;

import android.app.Activity;
import android.content.DialogInterface;

import com.obtara.easylive.golden.PersonalGoldActivity;
import com.obtara.easylive.live.controller.base.LiveControllerBase;
import com.obtara.easylive.ui.DialogUtils;
import com.obtara.easylive.utils.StatsUtils;

import java.lang.ref.WeakReference;

/**
 * 充值控制器类
 */

public class ChargeController extends LiveControllerBase {

    protected int chargeCount = 0;

    protected ChargeController(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
        this.activity = activityRef.get();
    }

    protected WeakReference<Activity> activityRef;
    protected Activity activity;

    protected void showLowBalanceDialog() {
        // Reads through the weak reference and shows nothing if the activity has been collected.
        // The cancel button only dismisses the dialog.
        final Activity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        DialogUtils.showDialog(activity, "火星币不足", "", null, "取消", "去充值", false, new DialogInterface
                .OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        }, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                StatsUtils.onEvent(activity, "live_charge");
                dialog.dismiss();
                goToCharge();
            }
        });
    }


    protected void goToCharge() {
        // Uses the activity field captured at construction, not the weak reference.
        PersonalGoldActivity.start(activity);
    }

    public void release() {
    }

}
