/*
 * Shows a centered popup that offers the anchor a PK punishment prop, with a use button whose
 * label counts down the seconds left. showPunish stores the punishment id, shows the popup and
 * restarts the timer. When the timer finishes it dismisses the popup, and every dismiss cancels
 * and drops the timer through the dismiss listener. Tapping use sends the stored id to the server
 * before dismissing; cancel just dismisses.
 */
package com.obtara.easylive.live.pkdialog;

import android.graphics.drawable.BitmapDrawable;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tortavio.live.R;
import com.obtara.easylive.api.ApiObserver2;
import com.obtara.easylive.api.RxTransformers;
import com.obtara.easylive.api.ApiClient;
import com.obtara.easylive.config.Logger;
import com.obtara.easylive.live.LiveBaseActivity;
import com.obtara.easylive.model.user.BaseCommonResponse;
import com.obtara.easylive.utils.EmptyUtils;
import com.obtara.easylive.utils.ResourceUtils;
import com.obtara.easylive.utils.SizeUtils;
import com.obtara.easylive.utils.StatsUtils;
import com.obtara.easylive.utils.ToastUtil;

public class PkPunishPopup extends PopupWindow implements View.OnClickListener {

    private LiveBaseActivity activity;
    private View anchorView;
    private PunishCountDownTimer countDownTimer;
    private TextView useButton;
    /**
     * Sent by usePunish and overwritten by each showPunish.
     */
    private int punishId;

    public PkPunishPopup(LiveBaseActivity activity, View anchorView) {
        this.activity = activity;
        this.anchorView = anchorView;

        View contentView = LayoutInflater.from(activity).inflate(R.layout.el_popwindow_pk_punish_prop, null);
        bindViews(contentView);

        setContentView(contentView);
        setWidth(SizeUtils.dip2px(305f));
        setHeight(SizeUtils.dip2px(265f));

        // Neither focusable nor closed by outside touches, so only a button, the timer or an
        // explicit dismiss closes it.
        setFocusable(false);
        setOutsideTouchable(false);

        BitmapDrawable colorDrawable = new BitmapDrawable();
        setBackgroundDrawable(colorDrawable);

        setAnimationStyle(R.style.pop_animation);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // Nulling the timer here means the next showPunish builds a new timer with its own length.
        setOnDismissListener(() -> {
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.pk_punish_prop_popwindow_cancel_btn) {
            Logger.info("PK_punishment_cancel");
            StatsUtils.onEvent(activity, "PK_punishment_cancel");
            dismiss();
        } else if (id == R.id.pk_punish_prop_popwindow_use_btn) {
            Logger.info("PK_punishment_use");
            StatsUtils.onEvent(activity, "PK_punishment_use");
            usePunish();
            dismiss();
        }
    }

    private void bindViews(View contentView) {
        contentView.findViewById(R.id.pk_punish_prop_popwindow_cancel_btn).setOnClickListener(this);
        useButton = (TextView) contentView.findViewById(R.id.pk_punish_prop_popwindow_use_btn);
        useButton.setOnClickListener(this);
    }

    public void showPunish(int pid, int countDown) {
        Logger.info("PK_punishwindow_show");
        StatsUtils.onEvent(activity, "PK_punishwindow_show");
        this.punishId = pid;
        // A countdown of 0 or less falls back to 10 seconds; for example, showPunish(id, 0) runs a
        // 10 000 ms timer and shows 10 on the button.
        if (countDown <= 0) {
            countDown = 10;
        }
        String format = ResourceUtils.getString(R.string.el_pk_punish_prop_popwindow_use_btn);
        useButton.setText(String.format(format, String.valueOf(countDown)));

        showAtLocation(anchorView, Gravity.CENTER, 0, 0);

        // A timer that still exists, because the popup was not dismissed since the last show,
        // keeps its original length and is only restarted.
        if (countDownTimer == null) {
            countDownTimer = new PunishCountDownTimer(countDown * 1000, 1000);
        }
        // Cancelling before start makes an existing timer restart from its full length.
        countDownTimer.cancel();
        countDownTimer.start();
    }

    /**
     * Bound to the activity's lifecycle; the reply only toasts the server message.
     */
    private void usePunish() {
        ApiClient.getInstance().getPkService().usePkPunishProp(punishId)
                .compose(RxTransformers.bind(activity))
                .subscribe(new ApiObserver2<BaseCommonResponse>() {
                    @Override
                    public void onSuccess(BaseCommonResponse response) {
                        if (EmptyUtils.isNotNull(response)) {
                            ToastUtil.showShortToast(response.msg);
                        }
                    }

                    @Override
                    public void onFailure(Throwable e1) {
                        super.onFailure(e1);
                    }
                }.setShowErrorToast(true));
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // When the activity is null or finishing, nothing is shown, but showPunish still starts
        // the timer.
        if (activity != null && !activity.isFinishing()) {
            super.showAtLocation(parent, gravity, x, y);
        }
    }

    @Override
    public void dismiss() {
        // Only dismisses while showing, so later calls are no-ops, for example one from the use
        // button followed by one from the timer.
        if (isShowing()) {
            super.dismiss();
        }
    }

    class PunishCountDownTimer extends CountDownTimer {
        PunishCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Whole seconds left, rounded down, with 0 shown as 1; for example, 9 999 ms shows 9
            // and 400 ms shows 1.
            long countdown = millisUntilFinished / 1000;
            if (countdown == 0) {
                countdown = 1;
            }

            String format = ResourceUtils.getString(R.string.el_pk_punish_prop_popwindow_use_btn);
            useButton.setText(String.format(format, String.valueOf(countdown)));
        }

        @Override
        public void onFinish() {
            dismiss();
        }
    }
}
