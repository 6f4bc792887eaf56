package com.obtara.easylive.global;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortavio.live.R;
import com.obtara.easylive.live.controller.WebSocketMessageController;
import com.obtara.easylive.net.manager.ImageManager;
import com.obtara.easylive.utils.LevelIconUtils;

/**
 * 主播升级动画: a banner with the anchor's avatar, nickname and new anchor level icon. It fades in
 * with a pulsing light behind it, stays, fades out, and then tells the end listener (the caller
 * removes the view there).
 */
public class AnchorLevelUpAnimView extends FrameLayout {

    private Context context;
    //主播头像
    private ImageView avatarView;
    //主播等级图标
    private ImageView levelView;
    //背景光
    private ImageView lightView;
    //背景框
    private View frameView;
    //主播昵称
    private TextView nameView;
    //升级
    private TextView rightNameView;

    private AnimatorSet animSet;
    private AnimationHolder.AnimatorEndListener listener;

    public AnchorLevelUpAnimView(Context context) {
        super(context);
        init(context);
    }

    public AnchorLevelUpAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.el_anchor_levelup_layout, this);
        lightView = (ImageView) findViewById(R.id.anchor_levelup_light_iv);
        frameView = findViewById(R.id.anchor_levelup_frame);
        avatarView = (ImageView) findViewById(R.id.anchor_levelup_avatar_iv);
        nameView = (TextView) findViewById(R.id.anchor_levelup_name_tv);
        rightNameView = (TextView) findViewById(R.id.anchor_levelup_right_tv);
        levelView = (ImageView) findViewById(R.id.anchor_levelup_level_iv);
        // Invisible until the animation shows them.
        lightView.setAlpha(0f);
        frameView.setAlpha(0f);
    }

    private void bindMessage(WebSocketMessageController.LevelRelatedMessage message) {
        String name = message.nickname == null ? "" : message.nickname;
        SpannableStringBuilder builder = new SpannableStringBuilder(context.getString(
                R.string.anchor_levelup_animation_name_tx, name));
        // The name, at the end of the formatted text, gets the highlight colour.
        int start = builder.length() - name.length();
        builder.setSpan(new ForegroundColorSpan(context.getResources().getColor(
                R.color.el_anchor_levelup_animation_name)), start, builder.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        nameView.setText(builder);
        rightNameView.setText(TextUtils.isEmpty(message.leveltitle) ? "升级" : "升级 " + message.leveltitle);
        levelView.setImageResource(LevelIconUtils.getAnchorLevelRes(message.curlevel));
        ImageManager.loadUrlWithPlaceholder(context.getApplicationContext(), avatarView, message.headphoto,
                R.drawable.el_default_header_small, ImageManager.ImageType.TINY);
    }

    private void playAnimation() {
        if (animSet == null) {
            // Timeline in ms: frame fades in 0–500, light fades in 333–999, light pulses
            // 1000–4000, light fades out from 4000, frame fades out 4333–4999.
            ObjectAnimator frameShow = ObjectAnimator.ofFloat(frameView, "alpha", 0f, 1f).setDuration(500L);
            ObjectAnimator lightShow = ObjectAnimator.ofFloat(lightView, "alpha", 0f, 1f).setDuration(666L);
            ObjectAnimator lightDismiss = ObjectAnimator.ofFloat(lightView, "alpha", 1f, 0f).setDuration(666L);
            ObjectAnimator frameDismiss = ObjectAnimator.ofFloat(frameView, "alpha", 1f, 0f).setDuration(666L);

            ObjectAnimator scaleX = ObjectAnimator.ofFloat(lightView, "scaleX", 1f, 0.85f, 1f, 1.15f, 1f).setDuration(1000L);
            scaleX.setRepeatMode(ValueAnimator.RESTART);
            scaleX.setRepeatCount(2);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(lightView, "scaleY", 1f, 0.85f, 1f, 1.15f, 1f).setDuration(1000L);
            scaleY.setRepeatMode(ValueAnimator.RESTART);
            scaleY.setRepeatCount(2);
            AnimatorSet lightScale = new AnimatorSet();
            lightScale.setInterpolator(new LinearInterpolator());
            lightScale.play(scaleX).with(scaleY);

            animSet = new AnimatorSet();
            animSet.play(frameShow);
            animSet.play(lightShow).after(333L);
            animSet.play(lightScale).after(1000L);
            animSet.play(lightDismiss).after(4000L);
            animSet.play(frameDismiss).after(4333L);
            animSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (listener != null) {
                        listener.onAnimationEnd(animation);
                    }
                }
            });
        }
        animSet.start();
    }

    /**
     * Binds the message and plays the animation; call on the main thread.
     */
    public void showLevelUp(WebSocketMessageController.LevelRelatedMessage message) {
        bindMessage(message);
        playAnimation();
    }

    public void setAnimationEndListener(AnimationHolder.AnimatorEndListener listener) {
        this.listener = listener;
    }
}
