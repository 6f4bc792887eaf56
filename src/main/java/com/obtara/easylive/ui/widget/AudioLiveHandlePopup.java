/*
 * A bottom popup whose action button and status line follow an apply state set by the caller.
 * setState stores the state and redraws both views. A tap on the button hands that stored state to
 * ApplyActionListener, which decides what happens next. startTimer overwrites the status line
 * every second with the time elapsed since a given start, and dismissing the popup disposes of
 * that timer's subscription.
 */
package com.obtara.easylive.ui.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tortavio.live.R;
import com.obtara.easylive.global.UserSession;
import com.obtara.easylive.net.manager.ImageManager;
import com.obtara.easylive.utils.ResourceUtils;
import com.obtara.easylive.utils.SizeUtils;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

public class AudioLiveHandlePopup extends PopupWindow {


    private final Context context;
    private ApplyActionListener applyListener;
    private TextView actionButton;
    private TextView toastView;
    /**
     * The last value passed to setState. Each tap sends it to the listener unchanged.
     */
    private int applyState;
    /**
     * The subscription from the most recent startTimer call, kept so onDismiss can dispose of it.
     */
    private Disposable timerDisposable;


    public AudioLiveHandlePopup(Context context) {
        this.context = context;
        View content = LayoutInflater.from(context).inflate(R.layout.el_pop_audio_live_handle, null);

        // Runs before any setState or startTimer call can happen, because both write to the views
        // that it looks up.
        bindViews(content);

        setContentView(content);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(SizeUtils.dip2px(220));
        setFocusable(true);
        setOutsideTouchable(false);
        setBackgroundDrawable(new BitmapDrawable());
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setAnimationStyle(R.style.ActionSheetAnimation);
        // Stops the ticks when the sheet closes. Without this, the interval would keep firing and
        // writing to toastView.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                if (timerDisposable != null && !timerDisposable.isDisposed()) {
                    timerDisposable.dispose();
                }
            }
        });
    }

    /**
     * startTime is a System.currentTimeMillis value. The first tick arrives one second after the
     * call, so the status line keeps its previous text until then.
     */
    public void startTimer(final long startTime) {
        // Interval emits on a background scheduler. observeOn moves the ticks to the main thread
        // because updateTimer sets text on a TextView.
        Observable.interval(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        timerDisposable = d;
                    }

                    @Override
                    public void onNext(Long aLong) {
                        updateTimer(aLong);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    public void updateTimer(Long aLong) {
                        // Elapsed time is read from the clock, not from the tick count aLong, so a
                        // late tick still shows the correct time. For example, 3725 s gives hour
                        // 1, min 2, second 5.
                        long timeSpendSecond = (System.currentTimeMillis() - startTime) / 1000L;
                        int hour = (int) (timeSpendSecond / 60 / 60L);
                        int min = (int) (timeSpendSecond / 60L % 60L);
                        int second = (int) (timeSpendSecond % 60);
                        // The numbers are passed as plain strings without zero padding, so 5
                        // seconds prints as 5.
                        String text = String.format(ResourceUtils.getString(R.string.el_live_audio_room_toast_3), String.valueOf(hour), String.valueOf(min), String.valueOf(second));
                        toastView.setText(text);
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    private void bindViews(View content) {
        ImageView headPhoto = (ImageView) content.findViewById(R.id.audio_live_apply_head_iv);
        toastView = (TextView) content.findViewById(R.id.audio_live_apply_toast_tv);
        actionButton = (TextView) content.findViewById(R.id.audio_live_apply_tv);
        // The avatar is the signed-in user's head photo from UserSession, loaded once when the
        // popup is constructed.
        ImageManager.loadTypedUrl(context, headPhoto, UserSession.getUserInfo().getHeadPhoto(), ImageManager.ImageType.TINY);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap is ignored while the button is selected or while no listener is set.
                if (!actionButton.isSelected() && applyListener != null) {
                    applyListener.onApplyAction(applyState);
                }
            }
        });
    }

    public void setState(int state) {
        this.applyState = state;
        updateButton(state);
    }

    public void setListener(ApplyActionListener listener) {
        this.applyListener = listener;
    }


    /**
     * Receives the state that was current when the tap happened.
     */
    public interface ApplyActionListener {
        public void onApplyAction(int applyState);
    }

    // states: 0 not applied, 1 application under review, 3 approved
    public void updateButton(int applyState) {
        // Any value other than 0, 1 or 3 leaves both views unchanged. State 3 keeps the previous
        // status text and changes only its colour.
        switch (applyState) {
            case 0:
                actionButton.setBackgroundResource(R.drawable.el_corner_3_red);
                actionButton.setText(ResourceUtils.getString(R.string.el_live_audio_room_apply));
                toastView.setText(ResourceUtils.getString(R.string.el_live_audio_room_toast_1));
                toastView.setTextColor(ResourceUtils.getColor(R.color.el_follow_btn_bg));
                break;
            case 1:
                actionButton.setBackgroundResource(R.drawable.el_corner_gray_bg);
                actionButton.setText(ResourceUtils.getString(R.string.el_live_audio_room_cancel_apply));
                toastView.setText(ResourceUtils.getString(R.string.el_live_audio_room_toast_2));
                toastView.setTextColor(ResourceUtils.getColor(R.color.el_screen_share_tv));
                break;
            case 3:
                actionButton.setBackgroundResource(R.drawable.el_corner_3_red);
                actionButton.setText(ResourceUtils.getString(R.string.el_live_audio_room_exit));
                toastView.setTextColor(ResourceUtils.getColor(R.color.el_screen_share_tv));
                break;
        }
    }
}
