/*
 * Shows a user's head photo, nickname and level icon in an inflated card, then plays a
 * property-animation timeline of about 7.7 seconds over it. A caller invokes show(), which binds
 * the message, makes the five child views visible and calls playAnimation(); the AnimatorSet is
 * built on first use and restarted on each later call. The opening animator drives the scale and
 * alpha of the whole view, and the other animators drive only the light image. When the set ends,
 * resetViews() hides the children and the listener given to setAnimationEndListener() is told.
 */
package com.obtara.easylive.global;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortavio.live.R;
import com.obtara.easylive.live.controller.WebSocketMessageController;
import com.obtara.easylive.net.manager.ImageManager;
import com.obtara.easylive.utils.LevelIconUtils;

import io.reactivex.annotations.NonNull;
import io.reactivex.annotations.Nullable;

public class DayRankFirstAnimView extends FrameLayout {

    public DayRankFirstAnimView(@NonNull Context context) {
        super(context);
        init(context);

    }

    public DayRankFirstAnimView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DayRankFirstAnimView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }



    private ImageView lightBgImage;
    private ImageView headImage;
    private ImageView bgImage;
    private TextView nameText;
    private ImageView levelIcon;

    private Context context;
    /**
     * The layout is inflated with this view as parent, so the children attach directly to it.
     * Starting the light image at alpha 0 keeps it unseen until lightShowAnim fades it in.
     */
    private void init(Context context) {
        this.context = context;
        View view = inflate(this.context,R.layout.el_audio_room_dayrankfirst_animation_layout,this);
        lightBgImage = view.findViewById(R.id.audio_live_room_dayrankfirst_anim_light_bg);
        lightBgImage.setAlpha(0f);
        headImage = view.findViewById(R.id.audio_live_room_dayrankfirst_anim_imageview_head);
        bgImage = view.findViewById(R.id.audio_live_room_dayrankfirst_anim_bg);
        nameText = view.findViewById(R.id.audio_live_room_dayrankfirst_anim_name_tv);
        levelIcon = view.findViewById(R.id.audio_live_room_dayrankfirst_anim_level_icon_img);
    }
    /**
     * The head photo loads from message.headphoto with the small default avatar as placeholder,
     * and userlevel is mapped to a drawable by LevelIconUtils.
     */
    private void bindMessage(WebSocketMessageController.GeneralAnimationMessage message) {
        ImageManager.loadUrlWithPlaceholder(context.getApplicationContext(), headImage, message.headphoto, R.drawable.el_default_header_small,
                ImageManager.ImageType.TINY);
        nameText.setText(message.nickname);
        levelIcon.setImageResource(LevelIconUtils.getUserLevelRes(message.userlevel));
    }
    /**
     * Built lazily by playAnimation() and then kept, so its end listener is attached once and
     * every show() restarts the same timeline.
     */
    private AnimatorSet animatorSet;

    /**
     * Times are counted from the start of the set. From 0 to 500 ms the whole view grows and fades
     * in, and from 333 to 999 ms the light fades in. From 1000 to 7000 ms the light pulses in six
     * 1000 ms cycles, and from 7000 to 7666 ms it fades out; onAnimationEnd fires after that.
     */
    private void playAnimation() {
        if (animatorSet == null) {
            ValueAnimator backgroundLightAnim = getBackgroundLightAnim();
            ObjectAnimator lightShowAnim = getLightShowAnim();
            AnimatorSet lightScaleAnim = getLightScaleAnim();
            ObjectAnimator lightDismissAnim = getLightDismissAnim();
            animatorSet = new AnimatorSet();
            animatorSet.play(backgroundLightAnim);
            animatorSet.play(lightShowAnim).after(333);
            animatorSet.play(lightShowAnim);
            animatorSet.play(lightScaleAnim).after(1000);
            // after(7000) counts from the start of the set, which matches the pulse ending at 1000
            // + 6 × 1000 ms.
            animatorSet.play(lightDismissAnim).after(7000);
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The children are set to INVISIBLE before the callback runs, so a listener
                    // that calls show() straight away has them made visible again by show()
                    // itself. The listener field is read at end time, so a listener set after the
                    // first show() is still notified.
                    resetViews();
                    if (animationEndListener!=null) {
                        animationEndListener.onAnimationEnd(animation);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }

        animatorSet.start();
    }

    private ObjectAnimator getLightShowAnim() {
        // Fades alpha from 0 to 1 over 666 ms. Because it starts 333 ms into the set, the light is
        // fully on at about 999 ms, just before the pulse begins.
        return ObjectAnimator.ofFloat(lightBgImage, "alpha", 0f, 1f).setDuration(666);
    }

    private ObjectAnimator getLightDismissAnim() {
        // Reverses the fade over 666 ms and leaves alpha at 0, the same state init() sets.
        return ObjectAnimator.ofFloat(lightBgImage, "alpha", 1f, 0f).setDuration(666);
    }

    /**
     * Each axis runs the keyframes 1 → 0.85 → 1 → 1.15 → 1 over 1000 ms. With the linear
     * interpolator each step takes 250 ms, so the light is smallest at 250 ms and largest at 750
     * ms.
     */
    private AnimatorSet getLightScaleAnim() {

        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(lightBgImage, "scaleX",
                new float[]{1f, 0.85f, 1f, 1.15f, 1f}).setDuration(1000);
        scaleXAnimator.setRepeatMode(ValueAnimator.RESTART);
        // A repeat count of 5 gives six runs, or 6000 ms. The Y axis uses the same values and
        // timing, so the light scales evenly.
        scaleXAnimator.setRepeatCount(5);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(lightBgImage, "scaleY",
                new float[]{1f, 0.85f, 1f, 1.15f, 1f}).setDuration(1000);

        scaleYAnimator.setRepeatMode(ValueAnimator.RESTART);
        scaleYAnimator.setRepeatCount(5);

        AnimatorSet scaleAnim = new AnimatorSet();
        // The interpolator set on the AnimatorSet is passed to both child animators, so the
        // keyframes are spaced evenly in time.
        scaleAnim.setInterpolator(new LinearInterpolator());
        scaleAnim.play(scaleXAnimator).with(scaleYAnimator);
        return scaleAnim;
    }

    /**
     * A single value from 0 to 1 drives scaleX, scaleY and alpha of this whole view over 500 ms,
     * so the card grows from nothing as it fades in. TableInterpolator shapes the curve.
     */
    private ValueAnimator getBackgroundLightAnim() {
        ValueAnimator backgroundLightAnim = ValueAnimator.ofFloat(0, 1f).setDuration(500);
        backgroundLightAnim.setInterpolator(new TableInterpolator());
        backgroundLightAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                DayRankFirstAnimView.this.setScaleX(value);
                DayRankFirstAnimView.this.setScaleY(value);
                DayRankFirstAnimView.this.setAlpha(value);
            }
        });
        backgroundLightAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Visibility is set when this animator starts, so a caller may hide the view
                // between runs and the next show() still brings it back.
                DayRankFirstAnimView.this.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        return backgroundLightAnim;
    }

    public void show(WebSocketMessageController.GeneralAnimationMessage message) {
        bindMessage(message);
        // The children must be made visible here because resetViews() left them INVISIBLE after
        // the previous run.
        lightBgImage.setVisibility(View.VISIBLE);
        headImage.setVisibility(View.VISIBLE);
        bgImage.setVisibility(View.VISIBLE);
        nameText.setVisibility(View.VISIBLE);
        levelIcon.setVisibility(View.VISIBLE);
        playAnimation();
    }

    private void resetViews() {
        // Cancels any legacy view Animation on each child; this is separate from the property
        // animators above. INVISIBLE keeps the layout's size. The root view's own scale, alpha and
        // visibility stay as the last run left them.
        if (lightBgImage.getAnimation() != null) {
            lightBgImage.getAnimation().cancel();
        }
        lightBgImage.setVisibility(View.INVISIBLE);
        if (headImage.getAnimation() != null) {
            headImage.getAnimation().cancel();
        }
        headImage.setVisibility(View.INVISIBLE);
        if (bgImage.getAnimation() != null) {
            bgImage.getAnimation().cancel();
        }
        bgImage.setVisibility(View.INVISIBLE);

        if (nameText.getAnimation() != null) {
            nameText.getAnimation().cancel();
        }
        nameText.setVisibility(View.INVISIBLE);

        if (levelIcon.getAnimation() != null) {
            levelIcon.getAnimation().cancel();
        }
        levelIcon.setVisibility(View.INVISIBLE);
    }
    /**
     * Receives the whole AnimatorSet when it ends. When it is null, only the reset happens.
     */
    private AnimationHolder.AnimatorEndListener animationEndListener;

    public void setAnimationEndListener(AnimationHolder.AnimatorEndListener animationEndListener) {
        this.animationEndListener = animationEndListener;
    }
}
