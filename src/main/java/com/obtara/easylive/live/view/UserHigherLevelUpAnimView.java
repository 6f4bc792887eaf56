/*
 * Plays a level-up banner for a user. showLevelUp fills in the nickname, avatar and level icon
 * from a LevelRelatedMessage, then runs a timed sequence that fades the banner frame and a star
 * light image in and out while the wing frame animation loops. The AnimatorSet is built on the
 * first play and kept, so later messages replay the same timeline with the new content. When the
 * set ends, the wing animation stops and the listener given to setAnimationEndListener is
 * notified.
 */
package com.obtara.easylive.live.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortavio.live.R;
import com.obtara.easylive.global.AnimationHolder;
import com.obtara.easylive.live.controller.WebSocketMessageController;
import com.obtara.easylive.net.manager.ImageManager;
import com.obtara.easylive.utils.LevelIconUtils;

import io.reactivex.annotations.NonNull;
import io.reactivex.annotations.Nullable;

public class UserHigherLevelUpAnimView extends FrameLayout {

    private Context context;
    //主播头像
    private ImageView avatarView;
    //等级图标view
    private ImageView degreeView;
    //星星闪烁动画
    private ImageView lightView;
    //翅膀动画
    private ImageView wingView;
    //背景框
    private RelativeLayout topFrame;
    //主播昵称
    private TextView userNameView;
    //升级
    private TextView rightNameView;

    private AnimatorSet animSet;
    private AnimationDrawable wingAnim;
    private AnimationHolder.AnimatorEndListener listener;
    public UserHigherLevelUpAnimView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public UserHigherLevelUpAnimView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public UserHigherLevelUpAnimView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context){
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.el_user_levelup_higher_layout,this);
        userNameView = (TextView) findViewById(R.id.userNameTV);
        lightView = (ImageView) findViewById(R.id.lightIV);
        // The light and the frame start fully transparent, so nothing shows until the fade-in
        // animators raise their alpha. The fade-outs return both to 0, so a replay starts from the
        // same state.
        lightView.setAlpha(0f);
        topFrame = (RelativeLayout) findViewById(R.id.topFrame);
        topFrame.setAlpha(0f);
        wingView = findViewById(R.id.wingIV);
        degreeView = findViewById(R.id.degreeIV);
        avatarView = findViewById(R.id.avatarIV);
        rightNameView = findViewById(R.id.userNameTV_right_tv);
    }

    private void bindMessage(WebSocketMessageController.LevelRelatedMessage message){
        setUserName(message.nickname);
        setPortrait(message.headphoto);
        setDegree(message.curlevel);
    }

    /**
     * The timeline, in milliseconds from the start: the frame fades in from 0 to 666 and the light
     * fades in from 333 to 999. The light pulses from 1000 for six 1000 ms passes, ending at 7000.
     * The light fades out from 5000 to 5666 and the frame fades out from 5333 to 5999. The set,
     * and with it the end callback, finishes at about 7000 ms, while the pulse is still running on
     * the invisible light.
     */
    private void playAnimation(){
        if (this.animSet == null) {
            ObjectAnimator lightShowAnim = getLightShowAnim();
            AnimatorSet lightScaleAnim = getLightScaleAnim();
            ObjectAnimator lightDismissAnim = getLightDismissAnim();
            ObjectAnimator wingShowAnim = getWingShowAnim();
            // The wing drawable must be an animation-list, otherwise the cast in getWingAnim
            // throws.
            wingAnim = getWingAnim();
            ObjectAnimator wingDismissAnim = getWingDismissAnim();

            this.animSet = new AnimatorSet();
            this.animSet.play(wingShowAnim);
            this.animSet.play(lightShowAnim).after(333L);
            wingAnim.start();
            this.animSet.play(lightScaleAnim).after(1000L);
            this.animSet.play(lightDismissAnim).after(5000L);
            this.animSet.play(wingDismissAnim).after(5333L);
            this.animSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The wing loop is stopped only when the set ends; cancelling the set leaves
                    // it running and does not notify the listener.
                    wingAnim.stop();
                    if (listener != null) {
                        listener.onAnimationEnd(animation);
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
        // The wing loop is started again on every play, because the end callback stops it after
        // each run.
        wingAnim.start();
        this.animSet.start();
    }

    private void setUserName(String name) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(context.getString(
                R.string.anchor_levelup_animation_name_tx, name));
        // The color span covers character 4 through the end, so the first four characters of the
        // formatted text keep the default color. For formatted text 12 characters long, characters
        // 4 to 11 are colored. If the text is shorter than 4 characters, setSpan throws.
        spannableStringBuilder.setSpan(new ForegroundColorSpan(context.getResources().getColor(
                R.color.el_anchor_levelup_animation_name)), 4, spannableStringBuilder.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        userNameView.setText(spannableStringBuilder);
        rightNameView.setText("升级");
    }

    private void setDegree(int level){
        // LevelIconUtils maps the numeric level to the drawable resource of its badge.
        degreeView.setImageResource(LevelIconUtils.getUserLevelRes(level));
    }

    private void setPortrait(String url) {
        // The avatar is requested as the TINY image type from ImageManager.
        ImageManager.loadTypedUrl(context, avatarView, url,
                ImageManager.ImageType.TINY);
    }

    private ObjectAnimator getLightShowAnim(){
        return ObjectAnimator.ofFloat(lightView, "alpha", new float[]{0.0F, 1.0F}).setDuration(666L);
    }

    private ObjectAnimator getLightDismissAnim(){
        return ObjectAnimator.ofFloat(lightView, "alpha", new float[]{1.0F, 0.0F}).setDuration(666L);
    }

    private AnimatorSet getLightScaleAnim(){
        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(lightView, "scaleX", new float[]{1.0F, 0.85F, 1.0F, 1.15F, 1.0F}).setDuration(1000L);
        scaleXAnim.setRepeatMode(ObjectAnimator.RESTART);
        // With RESTART mode and a repeat count of 5, the 1000 ms pulse of 1 → 0.85 → 1 → 1.15 → 1
        // plays six times.
        scaleXAnim.setRepeatCount(5);
        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(lightView, "scaleY", new float[]{1.0F, 0.85F, 1.0F, 1.15F, 1.0F}).setDuration(1000L);
        scaleYAnim.setRepeatMode(ObjectAnimator.RESTART);
        scaleYAnim.setRepeatCount(5);
        AnimatorSet animatorSet = new AnimatorSet();
        // The set's linear interpolator is applied to both scale animators, so each pulse changes
        // at a steady rate between its keyframes.
        animatorSet.setInterpolator(new LinearInterpolator());
        animatorSet.play(scaleXAnim).with(scaleYAnim);
        return animatorSet;
    }

    private ObjectAnimator getWingShowAnim(){
        return ObjectAnimator.ofFloat(topFrame, "alpha", new float[]{0.0F, 1.0F}).setDuration(666L);
    }

    private ObjectAnimator getWingDismissAnim(){
        return ObjectAnimator.ofFloat(topFrame, "alpha", new float[]{1.0F, 0.0F}).setDuration(666L);
    }

    private AnimationDrawable getWingAnim(){
        return (AnimationDrawable) wingView.getDrawable();
    }

    /**
     * The message fields are read directly, so the message must not be null. The content is bound
     * before the animation starts, so the first visible frame already shows this user.
     */
    public void showLevelUp(final WebSocketMessageController.LevelRelatedMessage message){
        bindMessage(message);
        playAnimation();
    }

    /**
     * The listener is called only from onAnimationEnd.
     */
    public void setAnimationEndListener(AnimationHolder.AnimatorEndListener listener){
        this.listener = listener;
    }
}
