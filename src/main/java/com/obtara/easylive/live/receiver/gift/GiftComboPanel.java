/*
 * Builds a fan of six combo-count buttons inside a ComboView and shows it in one of two ways: show
 * puts it in a non-focusable bottom-right dialog, and attachToLayout embeds it in a RelativeLayout
 * with margins. Each tap reports the button's count to ComboClickCallback, starts the panel's
 * progress animation, pulses the button and spreads a fading ripple behind it. onFinished is
 * reached from ComboView's exit callback and from the dialog's dismissal. It cancels the pulse,
 * notifies the dismiss listener and removes the wrapper frame. The container, pulse set and last
 * tapped button are shared across these calls.
 */
package com.obtara.easylive.live.receiver.gift;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortavio.blankj.utilcode.util.ScreenUtils;
import com.tortavio.live.R;
import com.obtara.easylive.live.receiver.view.ComboView;
import com.obtara.easylive.ui.widget.HoloCircularProgressBar;
import com.obtara.easylive.utils.SizeUtils;

/**
 * 礼物连击面板：点击按钮时把按钮上的数量回调给监听者
 */
public class GiftComboPanel implements View.OnClickListener, ComboView.ExitListener {
    /**
     * Pulse keyframes: grow to 110% and return to normal size.
     */
    private final static float[] pulseScales = { 1f, 1.1f, 1f };
    /**
     * The button whose pulse may still be running, so the next tap can reset its scale.
     */
    private View clickedView;
    private ComboClickCallback listener;
    private PopupWindow.OnDismissListener dismissListener;
    private com.nineoldandroids.animation.AnimatorSet animatorSet;
    private ComboView comboView;
    private Dialog dialog;
    /**
     * Wrapper frame around comboView. Ripple views are added to it, and it is recreated on every
     * show or attach.
     */
    private FrameLayout container;
    private final Context context;

    @SuppressLint("InflateParams")
    public GiftComboPanel(Context context, ComboClickCallback listener) {
        this.context = context;
        comboView = new ComboView(context);

        this.listener = listener;
        // Drawables and counts are parallel arrays: index i pairs the i-th background with the
        // i-th count.
        int[] resIds = new int[] { R.drawable.el_bg_comboview_btn_bg1, R.drawable.el_bg_comboview_btn_bg2,
                R.drawable.el_bg_comboview_btn_bg3, R.drawable.el_bg_comboview_btn_bg4,
                R.drawable.el_bg_comboview_btn_bg5, R.drawable.el_bg_comboview_btn_bg6 };
        int[] comboTags = new int[] { 1, 18, 99, 188, 520, 1314 };
        for (int i = 0; i < 6; i++) {
            View view = LayoutInflater.from(context).inflate(R.layout.el_live_combo_new, null);

            TextView textView = (TextView) view.findViewById(R.id.gift_comb_btn);
            textView.setText(String.valueOf(comboTags[i]));
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(12);
            textView.setTextColor(context.getResources().getColor(R.color.el_combo_btn_txt_color));
            // The count is stored as the view tag, and onClick reads it back as the value to
            // report.
            textView.setTag(comboTags[i]);
            HoloCircularProgressBar progress_wheel = (HoloCircularProgressBar) view
                    .findViewById(R.id.gift_comb_btn_progress);
            textView.setBackgroundResource(resIds[i]);
            // Only the first button (count 1) is large, at 98dp with a visible progress ring at 0.
            // The other five are 58dp with the ring hidden.
            if (i > 0) {
                progress_wheel.setVisibility(View.GONE);
                comboView.addView(view,
                        new RelativeLayout.LayoutParams(SizeUtils.dip2px(58), SizeUtils.dip2px(58)));
            } else {
                progress_wheel.setProgress(0);
                textView.setTextSize(20);
                comboView.addView(view,
                        new RelativeLayout.LayoutParams(SizeUtils.dip2px(98), SizeUtils.dip2px(98)));

            }
            // The listener sits on the inflated root, so onClick finds the text view inside the
            // clicked view.
            view.setOnClickListener(this);
        }
        comboView.setExitListener(this);
    }

    public void show(Activity parentActivity) {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(SizeUtils.dip2px(235),
                SizeUtils.dip2px(255));
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        // comboView may still be inside an earlier wrapper, and a view with a parent cannot be
        // added again.
        if (comboView.getParent() != null) {
            ((ViewGroup) comboView.getParent()).removeView(comboView);
        }
        container = new FrameLayout(context);
        container.addView(comboView, new FrameLayout.LayoutParams(SizeUtils.dip2px(235), SizeUtils.dip2px(255)));

        // The entry animation waits for the first pre-draw so child positions are laid out. The
        // listener removes itself and skips that single frame.
        comboView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                comboView.getViewTreeObserver().removeOnPreDrawListener(this);
                comboView.playEntryAnimation();
                return false;
            }
        });

        dialog = new Dialog(parentActivity, R.style.ActionSheet);
        dialog.setContentView(container);

        WindowManager.LayoutParams wlp = dialog.getWindow().getAttributes();
        // Assignment replaces any flags the dialog window already had. A not-focusable window lets
        // touches outside it reach the window behind.
        wlp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        wlp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        wlp.width = SizeUtils.dip2px(235);
        wlp.height = SizeUtils.dip2px(255);
        // Adding 0f forces float division. If dip2px(25) gives 75 on a 1920-pixel-high screen, the
        // margin is 75/1920 ≈ 0.039 of the height.
        wlp.verticalMargin = (SizeUtils.dip2px(25) - 0f) / (ScreenUtils.getScreenHeight() + 0f);
        dialog.onWindowAttributesChanged(wlp);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                // Cancel is turned into dismiss so that the dismiss listener below runs teardown.
                dialog.dismiss();
            }
        });
        if (dialog.isShowing()) {
            return;
        }
        // Every way of closing the dialog ends in onFinished, so the container and pulse are
        // always released.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(final DialogInterface dialog) {
                onFinished();
            }
        });

        // The activity behind the panel is not dimmed.
        dialog.getWindow().setDimAmount(0.0f);

        if (dialog.getWindow() != null) {
            dialog.getWindow().setLayout(SizeUtils.dip2px(235), SizeUtils.dip2px(255));
        }
        dialog.show();
    }

    public void attachToLayout(RelativeLayout parentLayout, int left, int top, int right, int bottom) {
        // Any previous panel in the layout is removed first, so repeated attaches do not stack
        // copies.
        removeExistingView(parentLayout);
        addWithMargins(parentLayout, left, top, right, bottom);
    }

    private void removeExistingView(RelativeLayout layout) {
        // Removes only the first direct ComboView child or this panel's wrapper frame.
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            if (child instanceof ComboView || child == container) {
                // The loop stops after the first match, since removing a child shifts later
                // indexes.
                layout.removeViewAt(i);
                if (child == container) {
                    // Freeing comboView from the old wrapper lets addWithMargins put it in a new
                    // one.
                    container.removeView(comboView);
                }
                break;
            }
        }
    }

    private void addWithMargins(ViewGroup parentLayout, int left, int top, int right, int bottom) {
        // The embedded size is 225x230dp, slightly smaller than the 235x255dp dialog. Margins are
        // applied in the units passed in.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(SizeUtils.dip2px(225), SizeUtils.dip2px(230));

        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        lp.rightMargin = right;
        lp.bottomMargin = bottom;
        lp.topMargin = top;
        lp.leftMargin = left;

        container = new FrameLayout(context);
        container.addView(comboView, new FrameLayout.LayoutParams(SizeUtils.dip2px(225), SizeUtils.dip2px(230)));

        parentLayout.addView(container, lp);

        comboView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                comboView.getViewTreeObserver().removeOnPreDrawListener(this);
                comboView.playEntryAnimation();
                return false;
            }
        });
    }

    @Override
    public void onFinished() {
        // Teardown can run twice, once from the exit callback and again from the resulting
        // dismiss. Any exception is printed so callers never see it.
        try {
            if (animatorSet != null) {
                // Listeners are removed before cancelling so that cancellation triggers no
                // callbacks.
                animatorSet.removeAllListeners();
                animatorSet.cancel();
            }
            if (dismissListener != null) {
                dismissListener.onDismiss();
            }
            if (comboView != null) {
                comboView.clearAnimation();
            }
            if (container != null) {
                container.setVisibility(View.GONE);
                ViewGroup parent = (ViewGroup) container.getParent();
                if (parent != null) {
                    parent.removeView(container);
                }
            }
            if (dialog != null) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // A pulse from an earlier tap is cut off, and that button's scale is forced back to 1 so
        // it does not stay enlarged mid-pulse.
        if (animatorSet != null) {
            clickedView.clearAnimation();
            clickedView.setScaleX(1.0f);
            clickedView.setScaleY(1.0f);
            animatorSet.cancel();
            clickedView.setScaleX(1.0f);
            clickedView.setScaleY(1.0f);
        }

        TextView textView = (TextView) v.findViewById(R.id.gift_comb_btn);
        v.clearAnimation();
        textView.clearAnimation();
        // The tag was set as an int in the constructor, so this unboxes to one of the six counts.
        int count = (int) textView.getTag();
        if (listener != null) {
            listener.onComboSelected(count);
        }
        comboView.startProgressAnimation();
        // A tap on the count-1 button gets the 240dp ripple, any other button the 160dp ripple.
        boolean largeEffectEffect = (count == 1);
        playClickAnimation(v, largeEffectEffect);
        animatorSet = new com.nineoldandroids.animation.AnimatorSet();
        com.nineoldandroids.animation.ObjectAnimator scaleXDos = com.nineoldandroids.animation.ObjectAnimator.ofFloat(v, "scaleX", pulseScales).setDuration(300);
        com.nineoldandroids.animation.ObjectAnimator scaleYDos = com.nineoldandroids.animation.ObjectAnimator.ofFloat(v, "scaleY", pulseScales).setDuration(300);
        animatorSet.playTogether(scaleXDos, scaleYDos);
        animatorSet.start();
        // Remembered so the next tap can cancel and reset this button's pulse.
        clickedView = v;
    }

    private void playClickAnimation(View clickedButton, boolean largeEffectView) {
        // 点击动画
        final int clickEffectViewSize = largeEffectView ? SizeUtils.dip2px(240) : SizeUtils.dip2px(160);
        // The centre is the button's midpoint in its parent. A button at left 100 and 58 wide
        // gives cx 129; with a 160-pixel effect the effect's left is 129-80 = 49.
        int clickEffectViewCx = clickedButton.getLeft() + (clickedButton.getWidth() / 2);
        int clickEffectViewCy = clickedButton.getTop() + (clickedButton.getHeight() / 2);
        final int clickEffectViewLeft = clickEffectViewCx - (clickEffectViewSize / 2);
        final int clickEffectViewTop = clickEffectViewCy - (clickEffectViewSize / 2);
        final View effectView = new View(context);
        effectView.setBackgroundResource(R.drawable.el_comboview_btn_click_bg);

        AnimationSet animationSet = new AnimationSet(false);
        // The pivot is in absolute pixels at half the effect size, so the ripple grows from its
        // own centre.
        Animation animation = new ScaleAnimation(0, 1, 0, 1, clickEffectViewSize / 2, clickEffectViewSize / 2);
        animation.setDuration(300 + 150);
        animationSet.addAnimation(animation);
        // The fade starts 75ms in. With its own 375ms duration it would end at 450ms, alongside
        // the scale.
        animation = new AlphaAnimation(1, 0);
        animation.setDuration(250 + 125);
        animation.setStartOffset(75);
        animationSet.addAnimation(animation);
        final AnimationSet finalSet = animationSet;
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                final ViewGroup parent = (ViewGroup) effectView.getParent();
                if (parent != null) {
                    // Removal is posted to the parent instead of done inside the animation
                    // callback, which runs during drawing.
                    parent.post(new Runnable() {
                        @Override
                        public void run() {
                            effectView.clearAnimation();
                            parent.removeView(effectView);
                        }
                    });
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        animationSet.setDuration(300 + 150);
        FrameLayout.LayoutParams effectLayout = new FrameLayout.LayoutParams(clickEffectViewSize, clickEffectViewSize);
        effectLayout.leftMargin = clickEffectViewLeft;
        effectLayout.topMargin = clickEffectViewTop;
        // Index 0 places the ripple behind comboView, so the buttons stay on top.
        container.addView(effectView, 0, effectLayout);

        // The ripple starts at the first pre-draw after being added, once its layout params have
        // taken effect.
        effectView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                effectView.getViewTreeObserver().removeOnPreDrawListener(this);
                effectView.startAnimation(finalSet);
                return false;
            }
        });
    }

    /**
     * Returns this so the setter can be chained after construction. The listener is invoked from
     * onFinished.
     */
    public GiftComboPanel setDismissListener(PopupWindow.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
        return this;
    }

    /**
     * Receives the count tag of the button that was tapped.
     */
    public interface ComboClickCallback {
        void onComboSelected(int finalComboCount);
    }

}
