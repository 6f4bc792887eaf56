/*
 * Shows the room's level-up and announcement banners by inflating or building a view, adding it to
 * the container given at construction, and animating it. The relationship, noble, PK and join-fans
 * banners go through showThenFadeOut, which fades the view in, holds it for 3000 ms, fades it out
 * and removes it from the container. The angel banner runs its own slide-and-fade set with the
 * same hold and removal. Anchor, higher-level and day-rank views run their own animation and
 * report the end through AnimationHolder.AnimatorEndListener, where the view is removed and its
 * tracking field cleared. The lottery banner is shown in a dialog instead of the container and
 * dismissed after a delay.
 */
package com.obtara.easylive.live.controller;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortavio.live.R;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.obtara.easylive.global.AnchorLevelUpAnimView;
import com.obtara.easylive.global.AnimationHolder;
import com.obtara.easylive.global.DayRankFirstAnimView;
import com.obtara.easylive.global.UserLowerLevelUpAnimView;
import com.obtara.easylive.live.view.UserHigherLevelUpAnimView;
import com.obtara.easylive.net.manager.ImageManager;
import com.obtara.easylive.ui.DialogUtils;
import com.obtara.easylive.utils.LevelIconUtils;
import com.obtara.easylive.utils.SerializableUtils;
import com.obtara.easylive.utils.SizeUtils;

/**
 * 所有升级相关的动画
 */
@SuppressLint("InflateParams")
public class LevelUpAnimController {

    /**
     * Animated drawables for angel levels 1 to 3, indexed by level minus one in
     * showAngelAnimation.
     */
    private static final int[] ANGEL_LEVEL_ANIMS = {R.drawable.el_angel_level1_animation, R.drawable.el_angel_level2_animation, R.drawable.el_angel_level3_animation};
    /**
     * Parent of every banner view added here; its postDelayed also schedules each 3000 ms hold
     * before a fade-out, and its removeView detaches finished banners.
     */
    private ViewGroup mContainer;
    private Context   mContext;

    /**
     * Latest view of each kind. The anchor, higher-level and day-rank fields are replaced on every
     * call and set back to null at animation end only if no newer view has taken their place; the
     * lower-level view is created once and reused.
     */
    private AnchorLevelUpAnimView     anchorLevelUpView;
    private UserLowerLevelUpAnimView  lowerLevelUpView;
    private UserHigherLevelUpAnimView higherLevelUpView;
    private DayRankFirstAnimView      dayRankFirstView;

    public LevelUpAnimController(Context context, ViewGroup container) {
        this.mContext = context;
        this.mContainer = container;
    }

    /**
     * 显示相亲相爱升级动画
     */
    public void showRelationshipLevelup(WebSocketMessageController.RelationshipLevelup msg) {
        // The banner is centred and lifted 20dip above centre by the negative top margin. It fades
        // in over 500 ms, stays 3000 ms and fades out over 500 ms, about 4 seconds in all.
        final View view = createRelationshipView(msg);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        lp.topMargin = -(int) mContext.getResources().getDimension(R.dimen.dimen_20_dip);
        mContainer.addView(view, lp);
        showThenFadeOut(view, 500);
    }

    /**
     * Fades view from alpha 0 to 1 over duration, waits 3000 ms after that ends, fades back to 0
     * over the same duration, then removes view from mContainer. With duration 1000 the view is on
     * screen for about 5000 ms. The view must already be a child of mContainer, because that is
     * where it is removed.
     */
    private void showThenFadeOut(final View view, final long duration) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", new float[]{0f, 1f});
        animator.setDuration(duration);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mContainer.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ObjectAnimator animator1 = ObjectAnimator.ofFloat(view, "alpha", new float[]{1f, 0f});
                        animator1.setDuration(duration);
                        animator1.start();
                        animator1.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                // Removing each view when its fade-out ends keeps repeated banners
                                // from piling up in the container.
                                mContainer.removeView(view);
                            }
                        });
                    }
                }, 3000);
            }
        });
        animator.start();
    }

    /**
     * Builds the relationship banner: a large title icon for relationshiplevel, the viewer's and
     * anchor's head photos at TINY size, and two HTML lines with names in #ffc000 among white
     * text. The anchor line also names the relationship level through
     * LevelIconUtils.getRelationshipLevelName.
     */
    private View createRelationshipView(WebSocketMessageController.RelationshipLevelup msg) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.el_relationship_levelup_layout, null);
        ImageView iconIv = (ImageView) view.findViewById(R.id.relationship_levelup_icon_iv);
        ImageView viewerIv = (ImageView) view.findViewById(R.id.relationship_levelup_left_iv);
        ImageView anchorIv = (ImageView) view.findViewById(R.id.relationship_levelup_right_iv);
        TextView viewerTv = (TextView) view.findViewById(R.id.relationship_levelup_viewer_tv);
        TextView anchorTv = (TextView) view.findViewById(R.id.relationship_levelup_anchor_tv);

        iconIv.setImageResource(LevelIconUtils.getRelationshipTitleBigRes(mContext, msg.relationshiplevel));
        ImageManager.loadTypedUrl(mContext, viewerIv, msg.headphoto, ImageManager.ImageType.TINY);
        ImageManager.loadTypedUrl(mContext, anchorIv, msg.anchorheadphoto, ImageManager.ImageType.TINY);

        // Names go into the HTML as given; Html.fromHtml then turns the font tags into coloured
        // spans.
        String viewerText = String.format("<font color='#ffffff'>恭喜</font><font color='#ffc000'>%s</font>", msg.nickname);
        String anchorText = String.format("<font color='#ffffff'>已成为</font><font color='#ffc000'>%s</font><font color='#ffffff'>的%s</font>",
                msg.anchornickname, LevelIconUtils.getRelationshipLevelName(mContext, msg.relationshiplevel));
        viewerTv.setText(Html.fromHtml(viewerText));
        anchorTv.setText(Html.fromHtml(anchorText));
        return view;
    }


    /**
     * 显示真爱升级动画
     */
    public void showAngelAnimation(int nobleLevel, String nickName, String userheadUrl, String anchorname, String anchorHeadUrl, String nobleTitle) {
        // The angel banner sits 80dip below the top, horizontally centred, and is attached before
        // its children are filled in.
        final View root = LayoutInflater.from(mContext).inflate(R.layout.el_angel_animation_layout, null);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        lp.topMargin = (int) mContext.getResources().getDimension(R.dimen.dimen_80_dip);
        mContainer.addView(root, lp);

        ImageView imageviewAngel = (ImageView) root.findViewById(R.id.imageview_top);
        // Only levels 1 to 3 pick a drawable, level 1 giving index 0; any other level leaves
        // whatever image the layout sets on imageview_top.
        if (nobleLevel >= 1 && nobleLevel <= ANGEL_LEVEL_ANIMS.length) {
            imageviewAngel.setImageResource(ANGEL_LEVEL_ANIMS[nobleLevel - 1]);
        }

        RelativeLayout relativeLayout = (RelativeLayout) root.findViewById(R.id.relativelayot_frame);
        ImageView imageviewLeft = (ImageView) root.findViewById(R.id.imageview_head_left);
        ImageView imageviewRight = (ImageView) root.findViewById(R.id.imageview_head_right);
        // Both head photos load through the application context, with the small default header as
        // placeholder.
        ImageManager.loadUrlWithPlaceholder(mContext.getApplicationContext(), imageviewLeft, userheadUrl, R.drawable.el_default_header_small, ImageManager.ImageType.TINY);
        ImageManager.loadUrlWithPlaceholder(mContext.getApplicationContext(), imageviewRight, anchorHeadUrl, R.drawable.el_default_header_small, ImageManager.ImageType.TINY);

        TextView tipsTv1 = (TextView) root.findViewById(R.id.textview_animation_tips1);
        TextView tipsTv2 = (TextView) root.findViewById(R.id.textview_animation_tips2);
        tipsTv1.setText(Html.fromHtml(String.format("<font color='#ffc000'>%s</font>", anchorname)));
        tipsTv2.setText(Html.fromHtml(String.format("<font color='#ffffff'>开通了</font><font color='#ffc000'>%s</font><font color='#ffffff'>%s</font>", nobleTitle, nickName)));

        // Plays two 500 ms animators together: the angel image slides up by 20dip while the frame
        // fades in. When the set ends, a 3000 ms hold is posted, then the whole root fades out
        // over 500 ms and is removed from the container.
        AnimatorSet animatorSet = new AnimatorSet();
        final ObjectAnimator animator1 = ObjectAnimator.ofFloat(imageviewAngel, "translationY", new float[]{0f, -mContext.getResources().getDimension(R.dimen.dimen_20_dip)});
        animator1.setDuration(500);
        final ObjectAnimator animator2 = ObjectAnimator.ofFloat(relativeLayout, "alpha", new float[]{0f, 1f});
        animator2.setDuration(500);
        animatorSet.playTogether(animator1, animator2);
        // Only onAnimationEnd acts; the other callbacks are required by the full AnimatorListener
        // interface and do nothing.
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mContainer.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        final ObjectAnimator animator1 = ObjectAnimator.ofFloat(root, "alpha", new float[]{1f, 0f});
                        animator1.setDuration(500);
                        animator1.start();
                        animator1.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                mContainer.removeView(root);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }

                            @Override
                            public void onAnimationStart(Animator animation) {

                            }
                        });
                    }
                }, 3000);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationStart(Animator animation) {

            }
        });
        animatorSet.start();
    }

    /**
     * 显示等级升级动画
     */
    public void showLevelUp(WebSocketMessageController.LevelRelatedMessage levelMessage) {
        // One branch runs per message: lower-level user upgrades first, then higher-level user
        // upgrades, and any other message is shown as an anchor level-up.
        if (levelMessage.isUserLowerLevelUp()) {
            showUserLowerLevelUp(levelMessage);
        } else if (levelMessage.isUserHigherLevelUp()) {
            showUserHigherLevelUp(levelMessage);
        } else {
            showAnchorLevelUp(levelMessage);
        }
    }

    /**
     * 显示主播等级升级
     */
    private void showAnchorLevelUp(WebSocketMessageController.LevelRelatedMessage message) {
        // A new view is created on every call, so overlapping anchor level-ups each get their own
        // view, 85dip from the top.
        anchorLevelUpView = new AnchorLevelUpAnimView(mContext);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        lp.topMargin = (int) mContext.getResources().getDimension(R.dimen.dimen_85_dip);
        mContainer.addView(anchorLevelUpView, lp);
        anchorLevelUpView.showLevelUp(message);

        // The local copy lets the end listener remove the view made by this call even after a
        // later level-up has replaced the field; the field is cleared only when it still points to
        // this view.
        final AnchorLevelUpAnimView anchorView = anchorLevelUpView;
        anchorLevelUpView.setAnimationEndListener(new AnimationHolder.AnimatorEndListener() {
            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                mContainer.removeView(anchorView);
                if (anchorLevelUpView == anchorView) {
                    anchorLevelUpView = null;
                }
            }
        });
    }

    /**
     * 显示用户低等级升级，复用同一个视图
     */
    private void showUserLowerLevelUp(WebSocketMessageController.LevelRelatedMessage message) {
        // The lower-level view is created and added at 250dip from the top on first use only;
        // later messages go to the same view, which stays attached.
        if (lowerLevelUpView == null) {
            lowerLevelUpView = new UserLowerLevelUpAnimView(mContext);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            lp.topMargin = (int) mContext.getResources().getDimension(R.dimen.dimen_250_dip);
            mContainer.addView(lowerLevelUpView, lp);
        }
        lowerLevelUpView.setUserUpgradeMsg(message);
    }

    /**
     * 显示用户等级升级
     */
    private void showUserHigherLevelUp(WebSocketMessageController.LevelRelatedMessage message) {
        // Same pattern as showAnchorLevelUp: a fresh view per message, removed on its own end
        // callback through the captured reference.
        higherLevelUpView = new UserHigherLevelUpAnimView(mContext);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        lp.topMargin = (int) mContext.getResources().getDimension(R.dimen.dimen_85_dip);
        mContainer.addView(higherLevelUpView, lp);
        higherLevelUpView.showLevelUp(message);

        final UserHigherLevelUpAnimView higherView = higherLevelUpView;
        higherLevelUpView.setAnimationEndListener(new AnimationHolder.AnimatorEndListener() {
            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                mContainer.removeView(higherView);
                if (higherLevelUpView == higherView) {
                    higherLevelUpView = null;
                }
            }
        });
    }


    /**
     * Centres the notice and lifts it 220dip above centre; the side margins of 10 are raw pixels,
     * not dip. It fades in over 1000 ms, stays 3000 ms and fades out over 1000 ms.
     */
    public void showNobleNotice(String notice) {
        View barrageNoticeView = createNobleNoticeView(notice);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        lp.topMargin = -(int) mContext.getResources().getDimension(R.dimen.dimen_220_dip);
        lp.leftMargin = 10;
        lp.rightMargin = 10;
        mContainer.addView(barrageNoticeView, lp);
        showThenFadeOut(barrageNoticeView, 1000);
    }

    /**
     * Inflates the notice background layout and puts the plain notice text in it.
     */
    private View createNobleNoticeView(String notice) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.el_liveroom_buy_noble_notice_bg, null);
        TextView noticeContentTxt = (TextView) v.findViewById(R.id.el_liveroom_buy_noble_notice_tv);
        noticeContentTxt.setText(notice);
        return v;
    }

    /**
     * Unlike the other banners the PK view has a fixed size of 220 by 150 dip, converted through
     * SizeUtils.dip2px, and is centred without margins.
     */
    public void showPkLevelup(WebSocketMessageController.PKLevelupMsg pkLevelupMsg){
        View pkLevelupView = createPkLevelupView(pkLevelupMsg);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(SizeUtils.dip2px(220), SizeUtils.dip2px(150));
        lp.gravity = Gravity.CENTER;
        mContainer.addView(pkLevelupView, lp);
        showThenFadeOut(pkLevelupView, 1000);
    }

    private View createPkLevelupView(WebSocketMessageController.PKLevelupMsg pkLevelupMsg){
        View v = LayoutInflater.from(mContext).inflate(R.layout.el_pk_levelup_layout, null);
        ImageView levelupHeadIcon = (ImageView) v.findViewById(R.id.pk_levelup_headphoto);
        ImageManager.loadUrlWithPlaceholder(mContext.getApplicationContext(), levelupHeadIcon, pkLevelupMsg.headphoto, R.drawable.el_default_header_small, ImageManager.ImageType.TINY);
        TextView levelupNickName = (TextView) v.findViewById(R.id.pk_levelup_name);
        String nickname = String.format("<font color='#ffffff'>恭喜</font><font color='#ffc000'>%s</font>", pkLevelupMsg.nickname);
        levelupNickName.setText(Html.fromHtml(nickname));
        ImageView levelIcon = (ImageView)v.findViewById(R.id.pk_levelup_pk_level_icon);
        // pklevel must be present, since its level value selects the PK level icon.
        levelIcon.setImageResource(LevelIconUtils.getPkLevelRes(pkLevelupMsg.pklevel.getLevel()));
        return v;
    }

    /**
     * 正在直播间 出现日榜第一动画
     */
    public void showDayRankFirst(WebSocketMessageController.GeneralAnimationMessage msg) {
        // Same lifecycle as the anchor and higher level-up views: a new DayRankFirstAnimView per
        // message, removed on its end callback, with the field cleared only if it still holds this
        // view.
        dayRankFirstView = new DayRankFirstAnimView(mContext);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        lp.topMargin = (int) mContext.getResources().getDimension(R.dimen.dimen_85_dip);
        mContainer.addView(dayRankFirstView, lp);
        dayRankFirstView.show(msg);

        final DayRankFirstAnimView rankView = dayRankFirstView;
        dayRankFirstView.setAnimationEndListener(new AnimationHolder.AnimatorEndListener() {
            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                mContainer.removeView(rankView);
                if (dayRankFirstView == rankView) {
                    dayRankFirstView = null;
                }
            }
        });
    }

    public void showJoinFansAnimation(String leftHeadUrl, String rightHeadUrl, String richName, String content) {
        // The join-fans banner spans the container width less 70dip on each side, sits 230dip from
        // the top, and fades in, holds and fades out with 500 ms fades.
        View view = LayoutInflater.from(mContext).inflate(R.layout.el_join_fans_animation_layout, null);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.topMargin = SizeUtils.dip2px(230);
        lp.leftMargin = SizeUtils.dip2px(70);
        lp.rightMargin = SizeUtils.dip2px(70);
        mContainer.addView(view, lp);

        ImageView imageviewLeft = view.findViewById(R.id.fans_imageview_head_left);
        ImageView imageviewRight = view.findViewById(R.id.fans_imageview_head_right);
        ImageManager.loadUrlWithPlaceholder(mContext.getApplicationContext(), imageviewLeft, leftHeadUrl, R.drawable.el_default_header_small, ImageManager.ImageType.TINY);
        ImageManager.loadUrlWithPlaceholder(mContext.getApplicationContext(), imageviewRight, rightHeadUrl, R.drawable.el_default_header_small, ImageManager.ImageType.TINY);

        TextView contentTxt = view.findViewById(R.id.fans_animation_content);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(content);
        // Colours the first occurrence of richName in content with el_chat_at; when richName is
        // absent indexOf returns -1 and the text stays plain. For content "Tom joined" and
        // richName "Tom", index is 0 and the span covers 0 to 3.
        int index = content.indexOf(richName);
        if (index >= 0 && content.length() >= richName.length() + index) {
            spannableStringBuilder.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.el_chat_at)), index, index + richName.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        contentTxt.setText(spannableStringBuilder);

        showThenFadeOut(view, 500);
    }

    public void showLotteryAnimation(String headUrl, String nickName, String productName, int count) {
        // Unlike the other banners, this view is handed to showDialog rather than added to the
        // container.
        View lotteryAnim = LayoutInflater.from(mContext).inflate(R.layout.el_lottery_animation_layout, null);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        lp.leftMargin = SizeUtils.dip2px(70);
        lp.rightMargin = SizeUtils.dip2px(70);
        ImageView headIv = lotteryAnim.findViewById(R.id.lottery_iv);
        ImageManager.loadUrlWithPlaceholder(mContext.getApplicationContext(), headIv, headUrl, R.drawable.el_default_header_small, ImageManager.ImageType.TINY);

        TextView nameTv = lotteryAnim.findViewById(R.id.lottery_content);
        // The string resource receives the nickname, product name and count in that order.
        String notifyText = mContext.getString(R.string.el_lottery_small_award_msg, nickName, productName, count);
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(notifyText);
        // Colours nickName.length() characters starting at offset 2 of the formatted text; flag 33
        // is the value of Spannable.SPAN_EXCLUSIVE_EXCLUSIVE. setSpan throws if the text is
        // shorter than 2 plus the nickname length.
        stringBuilder.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.el_chat_at)), 2, 2 + nickName.length(), 33);
        nameTv.setText(stringBuilder);
        showDialog(lotteryAnim);
    }

    /**
     * Shows root in a dialog from DialogUtils.createDialog with dim amount 0, so the room behind
     * is not darkened, and schedules dismiss after 3000 ms through SerializableUtils.postDelayed.
     */
    private void showDialog(View root) {
        Dialog dialog = DialogUtils.createDialog(mContext, root, false);
        dialog.getWindow().setDimAmount(0f);
        dialog.show();
        SerializableUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
            }
        }, 3000);
    }
}
