package com.obtara.easylive.global;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortavio.live.R;
import com.obtara.easylive.live.controller.WebSocketMessageController;
import com.obtara.easylive.utils.LevelIconUtils;
import com.obtara.easylive.utils.SizeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户升级
 * <p>
 * {@link #setUserUpgradeMsg(WebSocketMessageController.LevelRelatedMessage)}
 */
public class UserLowerLevelUpAnimView extends FrameLayout {

    /**
     * Shows the lower-level upgrade effect. Ranks 1 to 4 choose the text background and which
     * decorations animate. Any other rank gets only the fade-in, the text and the level icon.
     */
    private Context context;

    private TextView rankContentTv;
    private ImageView rankIv;

    private ImageView lightIv;          //光
    private ImageView rightAnimIv;
    private ImageView leftAnimIv;
    private ImageView glimIv;           //闪
    private ImageView sunIv;            //大光
    private ImageView smallSunIv;       //小光
    private ImageView leftWingIv;       //左边的翅膀
    private ImageView rightWingIv;      //右边的翅膀
    private ImageView rightTopCloudIv;  //右上角云运动
    private ImageView leftBottomCloudIv;//左下角云运动
    private ImageView rightBottomCloudIv;//右下角云运动
    private ImageView leftTopCloudIv;    //左上角云运动
    private ImageView rightTopCloud1Iv;  //右上角云运动

    /**
     * Shared by every rotation animator, so each turn runs at constant speed and the loop has no
     * visible change of speed where it restarts.
     */
    private LinearInterpolator linearInterpolator = new LinearInterpolator(); //LinearInterpolator为匀速效果，Accelerateinterpolator为加速效果、Decelerateinterpolator为减速效果
    private LevelUpNotifier levelUpHelper;
    private final List<Animator> rotationAnimators = new ArrayList<>();

    /**
     * Falls from 1 to 0 as v goes from 0 to 1, slowly at first: v = 0.5 gives 1 - 0.125 = 0.875,
     * and v = 0.9 gives about 0.271.
     */
    private final Interpolator bounceInterpolator = new Interpolator() {
        @Override
        public float getInterpolation(float v) {
            return 1 - v * v * v;
        }
    };

    public UserLowerLevelUpAnimView(Context context) {
        super(context);
        init(context);
    }

    public UserLowerLevelUpAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public UserLowerLevelUpAnimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The notifier is created before the views are inflated. Its callbacks use the view fields, so
     * they rely on bindViews having finished by the time a message arrives.
     */
    protected void init(Context context) {
        this.context = context;
        setupAnimCallback();
        bindViews();
    }

    private void bindViews() {
        // Inflates with this view as the parent. Every id looked up below must exist in that
        // layout, or the later calls on the field fail with a null pointer.
        View layout = inflate(context, R.layout.el_user_levelup_lower_layout, this);
        rankContentTv = (TextView) layout.findViewById(R.id.user_rank_content_tv);
        rankIv = (ImageView) layout.findViewById(R.id.user_rank_iv);

        lightIv = (ImageView) layout.findViewById(R.id.user_rank_light_iv);
        rightAnimIv = (ImageView) layout.findViewById(R.id.user_rank_right_anim_iv);
        leftAnimIv = (ImageView) layout.findViewById(R.id.user_rank_left_anim_iv);
        glimIv = (ImageView) layout.findViewById(R.id.user_rank_glim_iv);
        sunIv = (ImageView) layout.findViewById(R.id.user_rank_sun_iv);
        smallSunIv = (ImageView) layout.findViewById(R.id.user_rank_small_sun_iv);
        leftWingIv = (ImageView) layout.findViewById(R.id.user_rank_left_wing_iv);
        rightWingIv = (ImageView) layout.findViewById(R.id.user_rank_right_wing_iv);
        rightTopCloudIv = (ImageView) layout.findViewById(R.id.user_rank_right_top_clound_iv);
        leftBottomCloudIv = (ImageView) layout.findViewById(R.id.user_rank_left_bottom_clound_iv);
        rightBottomCloudIv = (ImageView) layout.findViewById(R.id.user_rank_right_bottom_clound_iv);
        leftTopCloudIv = (ImageView) layout.findViewById(R.id.user_rank_left_top_clound_iv);
        rightTopCloud1Iv = (ImageView) layout.findViewById(R.id.user_rank_right_top_clound_1_iv);
    }

    private void setupAnimCallback() {
        levelUpHelper = new LevelUpNotifier(context);
        // All display goes through these callbacks. Each one first resets every decoration, so
        // leftovers from the previous rank never show with the new one.
        levelUpHelper.setListener(new LevelUpNotifier.Callback() {
            @Override
            public void showMessage(WebSocketMessageController.LevelRelatedMessage msg, SpannableStringBuilder text, int rank, long durationTime) {
                hideAllViews();
                showRankContent(msg, rank, text, durationTime);
            }

            @Override
            public void hideMessage(WebSocketMessageController.LevelRelatedMessage msg) {
                hideAllViews();
                // GONE takes the whole view out of layout until the next fade-in makes it visible
                // again.
                setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * 设置用户升级信息
     */
    public void setUserUpgradeMsg(WebSocketMessageController.LevelRelatedMessage msg) {
        // Only hands the message to the notifier. Nothing is drawn here; display starts when the
        // notifier calls showMessage.
        levelUpHelper.notifyLevelUp(msg);
    }

    /**
     * 展示排行消息
     */
    private void showRankContent(final WebSocketMessageController.LevelRelatedMessage msg, final int rank, SpannableStringBuilder text, final long durationTime) {
        // A rank outside 1 to 4 keeps whatever background the text view had from the previous
        // message.
        if (rank == 1) {
            rankContentTv.setBackgroundResource(R.drawable.user_wealth_rank1_bg);
        } else if (rank == 2) {
            rankContentTv.setBackgroundResource(R.drawable.user_wealth_rank2_bg);
        } else if (rank == 3) {
            rankContentTv.setBackgroundResource(R.drawable.user_wealth_rank3_bg);
        } else if (rank == 4) {
            rankContentTv.setBackgroundResource(R.drawable.user_wealth_rank4_bg);
        }
        rankIv.setVisibility(View.VISIBLE);
        rankContentTv.setText(text);
        // msg must not be null here, because its curlevel selects the level icon.
        rankIv.setImageResource(LevelIconUtils.getUserLevelRes(msg.curlevel));

        // 渐显动画
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, 1f).setDuration(500);
        // Fades and scales the whole view from 0 to 1 over 500 ms before the rank effect starts.
        valueAnimator.setInterpolator(new TableInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                setScaleX(value);
                setScaleY(value);
                setAlpha(value);
            }
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The view may still be GONE after hideMessage. It becomes visible only once the
                // fade-in begins, at scale and alpha 0.
                setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The fade-in used the first 500 ms, so the rank effect gets the rest: a
                // durationTime of 3000 leaves 2500. Rank 3 needs a durationTime of at least 500,
                // because AnimatorSet.setDuration throws on a negative value.
                playRankAnimation(rank, durationTime - 500);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        valueAnimator.start();
    }

    /**
     * 开始动画
     *
     * @param rank         等级排行
     * @param durationTime 动画时长
     */
    private void playRankAnimation(int rank, long durationTime) {
        // The set is used only by ranks 2 and 3. Ranks 1 and 4 start the light animator directly.
        AnimatorSet animationSet = new AnimatorSet();
        // Turns the light endlessly, one turn per 2000 ms. Ending at 359 rather than 360 keeps the
        // first and last frame from showing the same angle, so the loop does not stall.
        ObjectAnimator animatorRank1 = ObjectAnimator.ofFloat(lightIv, "rotation", 0f, 359.0f);
        animatorRank1.setInterpolator(linearInterpolator);
        animatorRank1.setRepeatCount(ValueAnimator.INFINITE);
        animatorRank1.setDuration(2000);
        animatorRank1.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The light is INVISIBLE after hideAllViews and shows only once its rotation
                // starts.
                lightIv.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // With infinite repeats this runs only when the animator is ended or cancelled. It
                // clears view animations on this layout itself, not on lightIv.
                clearAnimation();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        // Rank 1: the light rotation plus a frame animation on the right, placed 26 dp in from the
        // right edge.
        if (rank == 1) {
            sunIv.setVisibility(View.GONE);
            smallSunIv.setVisibility(View.GONE);
            rightAnimIv.setVisibility(View.VISIBLE);
            leftAnimIv.setVisibility(View.GONE);
            glimIv.setVisibility(View.GONE);
            leftWingIv.setVisibility(View.GONE);
            rightWingIv.setVisibility(View.GONE);
            rightTopCloudIv.setVisibility(View.GONE);
            leftBottomCloudIv.setVisibility(View.GONE);
            rightBottomCloudIv.setVisibility(View.GONE);
            leftTopCloudIv.setVisibility(View.GONE);
            rightTopCloud1Iv.setVisibility(View.GONE);
            rightAnimIv.setBackgroundResource(R.drawable.live_room_user_wealth_rank_1);
            // Rank 3 reuses rightAnimIv with a 6 dp margin, so the margin is set again on every
            // show instead of relying on the layout value.
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) rightAnimIv.getLayoutParams();
            lp.rightMargin = SizeUtils.dip2px(context, 26);
            rightAnimIv.setLayoutParams(lp);
            // The background set above must be an animation list, or this cast throws.
            AnimationDrawable animationDrawable = (AnimationDrawable) rightAnimIv.getBackground();
            animationDrawable.start();
            startRotation(animatorRank1);
        } else if (rank == 2) {
            // Rank 2: the rotating light, a large and a small sun, and a single glint shake.
            sunIv.setVisibility(View.VISIBLE);
            smallSunIv.setVisibility(View.VISIBLE);
            rightAnimIv.setVisibility(View.GONE);
            leftAnimIv.setVisibility(View.GONE);
            leftWingIv.setVisibility(View.GONE);
            rightWingIv.setVisibility(View.GONE);
            rightTopCloudIv.setVisibility(View.GONE);
            leftBottomCloudIv.setVisibility(View.GONE);
            rightBottomCloudIv.setVisibility(View.GONE);
            leftTopCloudIv.setVisibility(View.GONE);
            rightTopCloud1Iv.setVisibility(View.GONE);
            glimIv.setVisibility(View.VISIBLE);
            glimIv.setImageResource(R.drawable.user_wealth_rank2_glim);
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.glim_shake_anim);
            animation.reset();
            // Without fill-after, the glint returns to its resting transform when the shake ends.
            animation.setFillAfter(false);
            glimIv.setAnimation(animation);
            // start() only marks the animation to begin on the next drawn frame, so the listener
            // attached just after still receives onAnimationEnd.
            animation.start();
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Removing the finished animation leaves getAnimation() null, so hideAllViews
                    // skips the cancel for this view.
                    glimIv.clearAnimation();
                    glimIv.setAnimation(null);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            ObjectAnimator animatorRank2 = ObjectAnimator.ofFloat(sunIv, "rotation", 0f, 359.0f);
            animatorRank2.setInterpolator(linearInterpolator);
            animatorRank2.setRepeatCount(ValueAnimator.INFINITE);
            animatorRank2.setDuration(2000);
            animatorRank2.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    sunIv.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    clearAnimation();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });

            ObjectAnimator animator2 = ObjectAnimator.ofFloat(smallSunIv, "rotation", 0f, 359.0f);
            animator2.setInterpolator(linearInterpolator);
            animator2.setRepeatCount(ValueAnimator.INFINITE);
            animator2.setDuration(2000);
            animator2.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    smallSunIv.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    clearAnimation();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });

            // All three rotations share the 2000 ms period, so the light and both suns turn in
            // step.
            animationSet.play(animatorRank2).with(animator2);
            startRotation(animationSet);
            startRotation(animatorRank1);

        } else if (rank == 3) {
            // Rank 3: the light, the left and right frame animations, and both wings shaking once.
            glimIv.setVisibility(View.GONE);
            sunIv.setVisibility(View.GONE);
            smallSunIv.setVisibility(View.GONE);
            rightAnimIv.setVisibility(View.VISIBLE);
            leftAnimIv.setVisibility(View.VISIBLE);
            leftWingIv.setVisibility(View.VISIBLE);
            leftWingIv.setImageResource(R.drawable.user_wealth_rank3_left_wing);
            rightWingIv.setVisibility(View.VISIBLE);
            rightWingIv.setImageResource(R.drawable.user_wealth_rank3_right_wing);
            rightTopCloudIv.setVisibility(View.GONE);
            leftBottomCloudIv.setVisibility(View.GONE);
            rightBottomCloudIv.setVisibility(View.GONE);
            leftTopCloudIv.setVisibility(View.GONE);
            rightTopCloud1Iv.setVisibility(View.GONE);
            rightAnimIv.setBackgroundResource(R.drawable.live_room_user_wealth_rank_3);
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) rightAnimIv.getLayoutParams();
            lp.rightMargin = SizeUtils.dip2px(context, 6);
            rightAnimIv.setLayoutParams(lp);
            AnimationDrawable animationDrawable = (AnimationDrawable) rightAnimIv.getBackground();
            animationDrawable.start();
            // Like the right side, this background must be an animation list for the cast below.
            leftAnimIv.setBackgroundResource(R.drawable.live_room_user_wealth_rank_left_3);
            AnimationDrawable animationDrawableLeft = (AnimationDrawable) leftAnimIv.getBackground();
            animationDrawableLeft.start();

            Animation animationLeft = AnimationUtils.loadAnimation(context, R.anim.left_wing_shake_anim);
            animationLeft.reset();
            animationLeft.setFillAfter(false);
            leftWingIv.setAnimation(animationLeft);
            animationLeft.start();
            animationLeft.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    leftWingIv.clearAnimation();
                    leftWingIv.setAnimation(null);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            Animation animatonRight = AnimationUtils.loadAnimation(context, R.anim.right_wing_shake_anim);
            animatonRight.reset();
            animatonRight.setFillAfter(false);
            rightWingIv.setAnimation(animatonRight);
            animatonRight.start();
            animatonRight.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    rightWingIv.clearAnimation();
                    rightWingIv.setAnimation(null);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            // Rank 3 drives the light through the set. setDuration on the set replaces the 2000 ms
            // child duration, so one turn of the light takes the remaining durationTime, for
            // example 2500 ms.
            animationSet.play(animatorRank1);
            animationSet.setDuration(durationTime);
            startRotation(animationSet);
        } else if (rank == 4) {
            // Rank 4: five clouds drift back and forth without end, plus the light rotation.
            rightTopCloudIv.setVisibility(View.VISIBLE);
            leftBottomCloudIv.setVisibility(View.VISIBLE);
            rightBottomCloudIv.setVisibility(View.VISIBLE);
            leftTopCloudIv.setVisibility(View.VISIBLE);
            rightTopCloud1Iv.setVisibility(View.VISIBLE);
            glimIv.setVisibility(View.GONE);
            sunIv.setVisibility(View.GONE);
            smallSunIv.setVisibility(View.GONE);
            leftWingIv.setVisibility(View.GONE);
            rightWingIv.setVisibility(View.GONE);
            rightAnimIv.setVisibility(View.GONE);
            leftAnimIv.setVisibility(View.GONE);
            Animation rightTopAnimation = AnimationUtils.loadAnimation(context, R.anim.clound_shake);
            rightTopAnimation.reset();
            // REVERSE with INFINITE repeats makes the cloud swing back and forth with no end. The
            // end listener below runs only after a cancel, such as the one in hideAllViews.
            rightTopAnimation.setRepeatMode(Animation.REVERSE);
            rightTopAnimation.setRepeatCount(Animation.INFINITE);
            // Fill-after keeps the cloud at its last offset if the animation stops.
            rightTopAnimation.setFillAfter(true);
            rightTopCloudIv.setAnimation(rightTopAnimation);
            rightTopAnimation.start();
            rightTopAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    rightTopCloudIv.clearAnimation();
                    rightTopCloudIv.setAnimation(null);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            // The lower clouds use a different shake resource than the upper ones.
            Animation other1 = AnimationUtils.loadAnimation(context, R.anim.clound_other_shake);
            other1.reset();
            other1.setRepeatMode(Animation.REVERSE);
            other1.setRepeatCount(Animation.INFINITE);
            other1.setFillAfter(true);
            leftBottomCloudIv.setAnimation(other1);
            other1.start();
            other1.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    leftBottomCloudIv.clearAnimation();
                    leftBottomCloudIv.setAnimation(null);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            // Loaded again rather than shared with leftBottomCloudIv, because each Animation
            // instance keeps its own timing and cancel state. Cancelling one cloud therefore
            // leaves the others running.
            Animation rightBottomAnimation = AnimationUtils.loadAnimation(context, R.anim.clound_other_shake);
            rightBottomAnimation.reset();
            rightBottomAnimation.setRepeatMode(Animation.REVERSE);
            rightBottomAnimation.setRepeatCount(Animation.INFINITE);
            rightBottomAnimation.setFillAfter(true);
            rightBottomCloudIv.setAnimation(rightBottomAnimation);
            rightBottomAnimation.start();
            rightBottomAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    rightBottomCloudIv.clearAnimation();
                    rightBottomCloudIv.setAnimation(null);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            Animation leftTop = AnimationUtils.loadAnimation(context, R.anim.clound_shake);
            leftTop.reset();
            leftTop.setRepeatMode(Animation.REVERSE);
            leftTop.setRepeatCount(Animation.INFINITE);
            leftTop.setFillAfter(true);
            leftTopCloudIv.setAnimation(leftTop);
            leftTop.start();
            leftTop.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    leftTopCloudIv.clearAnimation();
                    leftTopCloudIv.setAnimation(null);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });


            Animation rightTopAnimation1 = AnimationUtils.loadAnimation(context, R.anim.clound_xy_shake);
            rightTopAnimation1.reset();
            rightTopAnimation1.setRepeatMode(Animation.REVERSE);
            rightTopAnimation1.setRepeatCount(Animation.INFINITE);
            rightTopAnimation1.setFillAfter(true);
            rightTopCloud1Iv.setAnimation(rightTopAnimation1);
            rightTopAnimation1.start();
            rightTopAnimation1.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    rightTopCloud1Iv.clearAnimation();
                    rightTopCloud1Iv.setAnimation(null);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            startRotation(animatorRank1);
        }
    }

    private void startRotation(Animator animator) {
        rotationAnimators.add(animator);
        animator.start();
    }

    private void cancelRotations() {
        for (Animator animator : new ArrayList<>(rotationAnimators)) {
            animator.cancel();
        }
        rotationAnimators.clear();
    }

    /**
     * Resets every decoration before a new message and on hide. Only view animations attached with
     * setAnimation are cancelled through getAnimation(); rotations run as property animators and are
     * cancelled through the tracked list.
     */
    private void hideAllViews() {
        cancelRotations();
        // INVISIBLE rather than GONE keeps the icon, and the light below, taking up space, so the
        // layout does not shift between messages.
        rankIv.setVisibility(View.INVISIBLE);
        if (null != lightIv.getAnimation()) {
            lightIv.getAnimation().cancel();
        }
        lightIv.setVisibility(View.INVISIBLE);

        if (null != glimIv.getAnimation()) {
            // For the glint, wings and clouds, cancelling also runs their end listeners, which
            // detach the animation from the view.
            glimIv.getAnimation().cancel();
        }
        glimIv.setVisibility(View.GONE);

        if (null != sunIv.getAnimation()) {
            sunIv.getAnimation().cancel();
        }
        sunIv.setVisibility(View.GONE);

        if (null != smallSunIv.getAnimation()) {
            smallSunIv.getAnimation().cancel();
        }
        smallSunIv.setVisibility(View.GONE);

        if (null != rightAnimIv.getAnimation()) {
            rightAnimIv.getAnimation().cancel();
        }
        rightAnimIv.setVisibility(View.GONE);

        if (null != leftAnimIv.getAnimation()) {
            leftAnimIv.getAnimation().cancel();
        }
        leftAnimIv.setVisibility(View.GONE);

        if (null != leftWingIv.getAnimation()) {
            leftWingIv.getAnimation().cancel();
        }
        leftWingIv.setVisibility(View.GONE);

        if (null != rightWingIv.getAnimation()) {
            rightWingIv.getAnimation().cancel();
        }
        rightWingIv.setVisibility(View.GONE);

        if (null != rightTopCloudIv.getAnimation()) {
            rightTopCloudIv.getAnimation().cancel();
        }
        rightTopCloudIv.setVisibility(View.GONE);

        if (null != leftBottomCloudIv.getAnimation()) {
            leftBottomCloudIv.getAnimation().cancel();
        }
        leftBottomCloudIv.setVisibility(View.GONE);

        if (null != leftTopCloudIv.getAnimation()) {
            leftTopCloudIv.getAnimation().cancel();
        }
        leftTopCloudIv.setVisibility(View.GONE);

        if (null != leftTopCloudIv.getAnimation()) {
            leftTopCloudIv.getAnimation().cancel();
        }
        leftTopCloudIv.setVisibility(View.GONE);

        if (null != rightTopCloud1Iv.getAnimation()) {
            rightTopCloud1Iv.getAnimation().cancel();
        }
        rightTopCloud1Iv.setVisibility(View.GONE);

        if (null != rightBottomCloudIv.getAnimation()) {
            rightBottomCloudIv.getAnimation().cancel();
        }
        rightBottomCloudIv.setVisibility(View.GONE);

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The notifier is created once in init. It is cleared when the view leaves the window and
        // is not recreated if the view is attached again.
        if (levelUpHelper != null) {
            levelUpHelper.clear();
        }
        cancelRotations();
    }
}
