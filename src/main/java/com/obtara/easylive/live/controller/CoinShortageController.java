/*
 * Shows a dialog telling the user their balance is too low, with a cancel button and a button that
 * opens the gold recharge screen. The activity is held through a weak reference for the dialog,
 * and also as a plain field used to launch recharge. The no-argument constructor leaves both
 * unset, so showCoinShortageDialog then returns at once. getAdapter and onFinish do nothing here.
 */
package com.obtara.easylive.live.controller;

import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;

import com.obtara.easylive.golden.PersonalGoldActivity;
import com.obtara.easylive.live.LiveBaseActivity;
import com.obtara.easylive.live.controller.base.LiveControllerBase;
import com.obtara.easylive.ui.DialogUtils;
import com.obtara.easylive.utils.StatsUtils;

import java.lang.ref.WeakReference;

public class CoinShortageController extends LiveControllerBase {
    protected WeakReference<LiveBaseActivity> activityRef;
    protected LiveBaseActivity activity;
    protected int pendingCount;

    protected CoinShortageController(LiveBaseActivity el) {
        this.activityRef = new WeakReference<>(el);
        this.activity = activityRef.get();
    }

    public CoinShortageController() {
    }

    protected void showCoinShortageDialog() {
        final LiveBaseActivity el = this.activityRef.get();
        if (el == null) return;
        // The recharge button logs the "live_charge" event, closes the dialog, and then opens the
        // recharge screen.
        DialogUtils.showConfirmDialog(el,
                "火星币不足",
                "",
                null, "取消", "去充值", false, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        StatsUtils.onEvent(el, "live_charge");
                        dialog.dismiss();
                        openGoldRecharge();
                    }
                });
    }

    protected void openGoldRecharge() {
                PersonalGoldActivity.start(activity);
    }

    public RecyclerView.Adapter getAdapter() {
        return null;
    }

    public void onFinish() {

    }

}
