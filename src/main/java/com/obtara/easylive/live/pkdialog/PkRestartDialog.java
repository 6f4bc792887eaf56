/*
 * Asks the user whether to restart the PK identified by pkId, with a countdown of
 * restartWaitingTime seconds. show reuses one dialog, restyles the shared interrupt-confirm layout
 * for this use and starts a fresh timer. Confirm sends acceptPkRestart. Cancel, or the timer
 * running out, sends cancelPkRestart. Either path dismisses the dialog, which also stops the
 * timer. Every response uses the pkId from the latest show.
 */
package com.obtara.easylive.live.pkdialog;

import android.app.Dialog;
import android.databinding.DataBindingUtil;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.tortavio.blankj.utilcode.util.ActivityUtils;
import com.tortavio.live.R;
import com.tortavio.live.databinding.ElDialogInterruptPkConfirmBinding;
import com.obtara.easylive.api.ApiClient;
import com.obtara.easylive.api.ApiObserver2;
import com.obtara.easylive.api.RxTransformers;
import com.obtara.easylive.live.LiveBaseActivity;
import com.obtara.easylive.model.user.BaseCommonResponse;
import com.obtara.easylive.ui.DialogUtils;
import com.obtara.easylive.utils.ResourceUtils;
import com.obtara.easylive.utils.SizeUtils;

public class PkRestartDialog {

    private ElDialogInterruptPkConfirmBinding binding;
    private Dialog dialog;
    private final LiveBaseActivity activity;
    /**
     * Written at the start of every show, before the validity check, and read by
     * sendRestartResponse.
     */
    private int pkId;
    private RestartCountDownTimer restartTimer;

    public PkRestartDialog(LiveBaseActivity activity) {
        this.activity = activity;
    }

    public void show(final int pkId, final int restartWaitingTime) {
        this.pkId = pkId;

        if (!ActivityUtils.isActivityValid(activity)) {
            return;
        }

        // The layout is inflated once; later shows reuse the same binding and dialog.
        if (dialog == null) {
            binding = DataBindingUtil.inflate(LayoutInflater.from(activity), R.layout.el_dialog_interrupt_pk_confirm, null, false);
            dialog = DialogUtils.createDialog(activity, binding.getRoot());
            WindowManager.LayoutParams windowParams = dialog.getWindow().getAttributes();
            windowParams.height = SizeUtils.dip2px(170);
            windowParams.width = SizeUtils.dip2px(278);
            windowParams.gravity = Gravity.CENTER;
        }

        // Rebound on each show. It only forwards the user's choice to sendRestartResponse.
        binding.setListener(new InterruptPkDialog.InterruptConfirmListener() {
            @Override
            public void onConfirm(View view) {
                sendRestartResponse(true);
            }

            @Override
            public void onCancel(View view) {
                sendRestartResponse(false);
            }
        });
        // The layout is shared with the interrupt-PK confirm dialog. The title text, margins,
        // countdown visibility and button labels are overwritten here on every show.
        binding.elTempTitle.setText(ResourceUtils.getString(R.string.el_pk_restart_pk_title));
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) binding.elTempTitle.getLayoutParams();
        layoutParams.topMargin = SizeUtils.dip2px(20);
        layoutParams.bottomMargin = SizeUtils.dip2px(8);
        binding.elTempTitle.setLayoutParams(layoutParams);
        binding.elRestartDowntimeTv.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams btnLLParams = (RelativeLayout.LayoutParams) binding.elButtonLl.getLayoutParams();
        btnLLParams.topMargin = SizeUtils.dip2px(12);
        binding.elButtonLl.setLayoutParams(btnLLParams);
        binding.elCancelTv.setText(ResourceUtils.getString(R.string.el_pk_restart_pk_cancel));
        binding.setConfirmText(ResourceUtils.getString(R.string.el_pk_restart_pk_ok));
        dialog.show();

            // Cancelling the old timer keeps two countdowns from running at once; otherwise a
            // stale onFinish would send a cancel for the new PK.
            if (restartTimer != null) {
                restartTimer.cancel();
            }
            // Example: a restartWaitingTime of 10 gives 10000 ms with ticks every 1000 ms. The
            // product is computed in int before being widened to long.
            restartTimer = new RestartCountDownTimer(restartWaitingTime * 1000, 1000);
            restartTimer.start();
        }


    /**
     * False before the first show.
     */
    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    /**
     * The request result is not awaited. Success does nothing, and a failure goes to ApiObserver2
     * with its error toast turned on.
     */
    public void sendRestartResponse(boolean accept) {

        if (accept) {
            ApiClient.getInstance().getPkService().acceptPkRestart(pkId)
                    .compose(RxTransformers.<BaseCommonResponse>bindToLifecycle(activity))
                    .subscribe(new ApiObserver2<BaseCommonResponse>() {
                        @Override
                        public void onSuccess(BaseCommonResponse data) {

                        }

                        @Override
                        public void onFailure(Throwable e) {
                            super.onFailure(e);
                        }
                    }.setShowErrorToast(true));
        } else {
            ApiClient.getInstance().getPkService().cancelPkRestart(pkId)
                    .compose(RxTransformers.<BaseCommonResponse>bindToLifecycle(activity))
                    .subscribe(new ApiObserver2<BaseCommonResponse>() {
                        @Override
                        public void onSuccess(BaseCommonResponse data) {

                        }

                        @Override
                        public void onFailure(Throwable e) {
                            super.onFailure(e);
                        }
                    }.setShowErrorToast(true));
        }


        // Runs right after the request is sent, so the dialog closes whatever the server answers.
        dismiss();
    }

    /**
     * Stops the countdown before closing, so a dismissed dialog never sends a late automatic
     * cancel.
     */
    public void dismiss() {

        if (restartTimer != null) {
            restartTimer.cancel();
            restartTimer = null;
        }
        if (dialog != null) {
            dialog.dismiss();
        }
    }


    class RestartCountDownTimer extends CountDownTimer {

        public RestartCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division: 9500 ms left shows 9, and anything under 1000 ms shows 0.
            long sec = millisUntilFinished / 1000;
            binding.elRestartDowntimeTv.setText(String.valueOf(sec));
        }

        @Override
        public void onFinish() {
            // Running out of time counts as declining. It sends cancelPkRestart and then
            // dismisses.
            sendRestartResponse(false);
        }
    }
}
