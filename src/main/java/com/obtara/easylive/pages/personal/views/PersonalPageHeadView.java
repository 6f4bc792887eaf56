/*
 * Header of the personal page. It inflates its layout into itself, keeps references to the avatar,
 * level, badge and count views, and sends their clicks through one shared listener. setUserInfo
 * stores a SimpleUserInfo and binds it: nickname, level and noble icons, gender icon, id,
 * signature, and the fans and follow counts. Only when isEdit is true does it also load the avatar
 * and background and show the contribution entry. The coin and star row is shown only for the
 * signed-in user, and the certification name and icon appear only when a certification name
 * exists. The userId field is set during binding, and the fans and follow buttons use it.
 */
package com.obtara.easylive.pages.personal.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hw.ycshareelement.transition.ShareElementInfo;
import com.hw.ycshareelement.transition.IShareElements;
import com.obtara.easylive.appunion.R;
import com.obtara.easylive.global.GlobalConfigManager;
import com.obtara.easylive.global.LiveApplication;
import com.obtara.easylive.global.UserSession;
import com.obtara.easylive.main.RankActivity;
import com.obtara.easylive.model.DiscoverSubtitle;
import com.obtara.easylive.model.SimpleUserInfo;
import com.obtara.easylive.net.manager.ImageManager;
import com.obtara.easylive.pages.personal.activity.PersonalEditActivity;
import com.obtara.easylive.pages.personal.activity.PersonalHeadphotoActivity;
import com.obtara.easylive.pages.personal.activity.PersonalPageFansActivity;
import com.obtara.easylive.utils.CommonUtil;
import com.obtara.easylive.utils.EmptyUtils;
import com.obtara.easylive.utils.LevelIconUtils;
import com.obtara.easylive.utils.SchemeRouter;
import com.obtara.easylive.utils.StatsUtils;

public class PersonalPageHeadView extends RelativeLayout {

    private ImageView photoView, backgroundView, levelView, nobleLevelView, authIconView, anchorLevelView;
    private ImageView editView, signBadgeView;
    private TextView nicknameView, useridView, signatureView, contributionView;
    private TextView fansView, followView, startView, goldView, authNameView;

    private Activity activity;
    private SimpleUserInfo userInfo;
    private RelativeLayout goldParent;
    private int userId;
    private RelativeLayout photoParent;

    public PersonalPageHeadView(Context context) {
        this(context, null);
    }

    public PersonalPageHeadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PersonalPageHeadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    protected void initView(Context context) {
        // The context must be an Activity, or this cast throws ClassCastException; the activity is
        // later used to start other screens.
        activity = (Activity) context;
        // attachToRoot is true, so the layout's views become children of this RelativeLayout.
        View contentView = LayoutInflater.from(context).inflate(R.layout.el_personal_page_headview, this, true);
        photoParent = contentView.findViewById(R.id.personal_headview_photo_rl);
        photoView = contentView.findViewById(R.id.personal_headview_photo);
        backgroundView = contentView.findViewById(R.id.personal_headview_bg);
        nicknameView = contentView.findViewById(R.id.personal_headview_username_tv);
        levelView = contentView.findViewById(R.id.personal_headview_level_img);
        useridView = contentView.findViewById(R.id.personal_headview_userid_tv);
        signatureView = contentView.findViewById(R.id.personal_headview_signature_tv);
        editView = contentView.findViewById(R.id.personal_headview_edit_userinfo_iv);
        contributionView = contentView.findViewById(R.id.personal_headview_bottom_sigure);
        signBadgeView = contentView.findViewById(R.id.el_personal_headerView_sign_headBadge);
        signBadgeView.setOnClickListener(clickListener);
        anchorLevelView = contentView.findViewById(R.id.personal_headview_anchorlevel_img);
        authNameView = contentView.findViewById(R.id.personal_headview_mars_auth_tv);
        authIconView = contentView.findViewById(R.id.personal_headview_mars_auth_iv);
        nobleLevelView = contentView.findViewById(R.id.personal_headview_noble_level_img);
        photoView.setOnClickListener(clickListener);
        editView.setOnClickListener(clickListener);
        contributionView.setOnClickListener(clickListener);
        fansView = contentView.findViewById(R.id.personal_headview_bottom_fans);
        fansView.setOnClickListener(clickListener);
        followView = contentView.findViewById(R.id.personal_headview_bottom_follow);
        followView.setOnClickListener(clickListener);
        startView = contentView.findViewById(R.id.personal_headview_gold_start);
        goldView = contentView.findViewById(R.id.personal_headview_gold);
        goldParent = contentView.findViewById(R.id.personal_headview_gold_parent);
        // These set accessibility descriptions for the icon-only views.
        editView.setContentDescription("编辑");
        signBadgeView.setContentDescription("每日福利");
        photoView.setContentDescription("头像");
    }

    /**
     * isEdit decides whether the avatar and background images load and whether the contribution
     * entry is shown.
     */
    public void setUserInfo(SimpleUserInfo uInfo, boolean isEdit) {
        userInfo = uInfo;
        bindUserInfo(isEdit);
    }

    /**
     * One listener serves every clickable header view, and the view id picks the action.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.personal_headview_photo:
                    Intent intent = new Intent(activity, PersonalHeadphotoActivity.class);
                    intent.putExtra("userinfo", userInfo);
                    // The avatar is the shared element that animates into the head-photo screen.
                    Bundle options = com.hw.ycshareelement.YcShareElement.buildOptionsBundle(activity, new IShareElements() {
                        @Override
                        public ShareElementInfo[] getShareElements() {
                            return new ShareElementInfo[]{new ShareElementInfo<>(photoView)};
                        }
                    });
                    ActivityCompat.startActivity(activity, intent, options);
                    break;
                case R.id.personal_headview_edit_userinfo_iv:
                    StatsUtils.onEvent(activity, "编辑资料按钮");
                    PersonalEditActivity.start(activity, userInfo);
                    break;
                case R.id.personal_headview_bottom_sigure:
                    // Clicks on the contribution entry are ignored until user info is bound. The
                    // analytics label tells the user's own page apart from someone else's.
                    if (EmptyUtils.isNull(userInfo)) {
                        return;
                    }
                    StatsUtils.onEventWithLabel(activity,
                            "贡献榜入口", UserSession.isSameUser(userInfo) ? "个人主页_自己" : "个人主页_他人");
                    // Opens the contribution rank for the shown user, with the
                    // "getcontributorsrank" identifier and that user's id.
                    RankActivity.startWithSubtitle(activity,
                            new DiscoverSubtitle(activity.getString(R.string.contribute_rank_title),
                                    "getcontributorsrank", "", null), userInfo.getUserId());
                    break;
                case R.id.el_personal_headerView_sign:
                case R.id.el_personal_headerView_sign_headBadge:
                    //每日福利
                    if (GlobalConfigManager.getInstance().getServerConfig().getWeexResource() != null) {
                        SchemeRouter.handleUri(activity, GlobalConfigManager.getInstance().getServerConfig().getWeexResource().checkin);
                    }
                    break;
                case R.id.personal_headview_bottom_fans:
                    // Gender falls back to 0 when no info is bound; userId is still 0 if
                    // bindUserInfo has never run. The fans button passes 0 as the list type and
                    // the follow button passes 1.
                    int genderFans = userInfo != null ? userInfo.getGender() : 0;
                    PersonalPageFansActivity.start(activity, 0, userId, genderFans);
                    break;
                case R.id.personal_headview_bottom_follow:
                    int genderFollow = userInfo != null ? userInfo.getGender() : 0;
                    PersonalPageFansActivity.start(activity, 1, userId, genderFollow);
                    break;
            }
        }
    };

    private void bindUserInfo(boolean isEdit) {
        // A null user leaves every view unchanged, including userId.
        if (EmptyUtils.isNull(userInfo)) {
            return;
        }
        userId = userInfo.getUserId();
        if (isEdit) {
            // In edit mode, a missing avatar view or context stops binding here, before any text
            // is set.
            if (photoView != null && photoView.getContext() != null) {
                ImageManager.loadImageWithDefault(activity, photoView, userInfo.getHeadPhoto(),
                        R.drawable.el_default_header, ImageManager.ImageType.TINY);
                // The blurred-style background is loaded from the same head-photo URL as the
                // avatar.
                ImageManager.loadBackgroundImage(LiveApplication.getInstance(), backgroundView,
                        userInfo.getHeadPhoto(), ImageManager.ImageType.TINY);
            } else {
                return;
            }

            contributionView.setVisibility(VISIBLE);
        }

        LevelIconUtils.setText(nicknameView, userInfo.getNickName());

        levelView.setImageResource(LevelIconUtils.getUserLevelRes(userInfo.getUserLevel()));
        anchorLevelView.setImageResource(LevelIconUtils.getAnchorLevelRes(userInfo.getAnchorLevel()));
        // A vipid of 0 hides the noble icon; any other value picks its resource.
        if (userInfo.getVipid() != 0) {
            nobleLevelView.setImageResource(LevelIconUtils.getNobleRes(userInfo.getVipid()));
            nobleLevelView.setVisibility(View.VISIBLE);
        } else {
            if (null != nobleLevelView) {
                nobleLevelView.setVisibility(View.GONE);
            }
        }
        // Gender 0 shows the female icon and any other value shows the male icon, on the right of
        // the nickname.
        nicknameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, userInfo.getGender() == 0 ?
                R.drawable.el_icon_female : R.drawable.el_icon_male, 0);
        useridView.setText(activity.getString(R.string.personal_page_head_ID, userInfo.getUserId()));
        signatureView.setText(userInfo.getSignature());
        // The fans and follow labels are format strings filled with the counts from the bound
        // user.
        fansView.setText(getResources().getString(com.tortavio.live.R.string.personal_page_head_fans_num, userInfo.getFannum()));
        followView.setText(getResources().getString(com.tortavio.live.R.string.personal_page_head_follow_num, userInfo.getFollownum()));
        // The coin and star row is shown only for the signed-in user; this method never hides it.
        if (UserSession.isCurrentUser(userId)) {
            goldParent.setVisibility(View.VISIBLE);
            goldView.setText(getResources().getString(com.tortavio.live.R.string.personal_page_head_gold_num, userInfo.getCoins()));
            startView.setText(getResources().getString(com.tortavio.live.R.string.personal_page_head_start_num, userInfo.getPopularCount()));
        }

        // An empty certification name hides both the name and the icon; otherwise both are shown.
        if (CommonUtil.isEmpty(userInfo.getAuthenname())) {
            authNameView.setVisibility(View.GONE);
            authIconView.setVisibility(View.GONE);
        } else {
            authNameView.setText(userInfo.getAuthenname());
            authIconView.setVisibility(View.VISIBLE);
            authNameView.setVisibility(View.VISIBLE);

        }
    }

}
