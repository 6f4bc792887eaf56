/*
 * Shows a centered popup card for one user in a live room and hands the actions taken on it to a
 * ProfileCardListener. showProfile sets the role flags and starts up to three network loads: user
 * info, follow relation, and guard level unless skipGuard is set. It then shows the card at once,
 * and each response fills in fields and views later. relationState, isBlacklisted and the role
 * flags pick both the more-menu string array and the ActionSheet listener that handles a pick.
 * Every forwarded action needs userInfo to be loaded, and dismissing the card calls
 * RequestManager.cancelAll with this dialog.
 */
package com.obtara.easylive.live.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tortavio.live.R;
import com.tortavio.volley.error.VolleyError;
import com.tortavio.volley.toolbox.multipart.UrlEncodingHelper;
import com.obtara.easylive.api.ApiClient;
import com.obtara.easylive.config.Logger;
import com.obtara.easylive.dao.WXELNoticeModule;
import com.obtara.easylive.global.GlobalConfigManager;
import com.obtara.easylive.global.RequestManager;
import com.obtara.easylive.global.UserSession;
import com.obtara.easylive.live.LiveBaseActivity;
import com.obtara.easylive.model.SimpleUserInfo;
import com.obtara.easylive.net.callback.ApiResponseListener;
import com.obtara.easylive.net.manager.ImageManager;
import com.obtara.easylive.net.okhttp.GsonUtils;
import com.obtara.easylive.ui.ActionSheet;
import com.obtara.easylive.ui.DialogUtils;
import com.obtara.easylive.ui.widget.DrawableCenterTextView;
import com.obtara.easylive.utils.CommonUtil;
import com.obtara.easylive.utils.LevelIconUtils;
import com.obtara.easylive.utils.ResourceUtils;
import com.obtara.easylive.utils.SchemeRouter;
import com.obtara.easylive.utils.SizeUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Dialog subclass that owns every view on the card and keeps the target user's loaded state
 * between the async callbacks and the click handlers.
 */
public class UserCardDialog extends Dialog {
    private static final String TAG = "l";
    private LiveBaseActivity activity;

    private UserCardDialog.ProfileCardListener listener;

    private TextView atButton;
    private TextView idText;
    private ImageView levelIcon;
    private ImageView headImage;
    private ImageView genderIcon;
    private TextView nicknameText;
    private TextView signatureText;
    private TextView privateChatButton;

    private ImageView reportButton;
    private ImageView moreButton;
    private DrawableCenterTextView followButton;

    private View bottomLineOne;
    private View bottomLineTwo;
    private TextView anchorLevelCurText;
    private TextView anchorLevelNextText;
    private TextView levelNextText;
    private ProgressBar levelProgress;
    private ImageView anchorLevelIcon;
    private ImageView pkLevelIcon;
    private TextView authNameText;
    private ImageView authIcon;
    private FrameLayout parentLayout;
    private TextView popularText;
    private LinearLayout bottomLayout;
    private SimpleUserInfo userInfo;

    private boolean isAnchorView;
    private boolean isAdminView;
    private boolean isCompact;
    /**
     * Last relation code from checkUserRelation. setFollowed reads it later to choose between the
     * one-way and mutual follow labels.
     */
    private int relationState;
    /**
     * Picks the blacklist confirm text and the "isblack" or "notblack" menu arrays. It is set from
     * relation codes 4 or 6, or by setBlacklisted.
     */
    private boolean isBlacklisted;
    private boolean isForbidden;

    /**
     * Chooses between the cancel-admin and add-admin menu arrays in the anchor view. setPrivileged
     * can change it after construction.
     */
    private boolean isRoomAdmin;
    /**
     * When true, the anchor view uses the mic menu array, and every item in it opens the mute
     * confirm.
     */
    private boolean isMicAnchor;
    private boolean isSelfUser;
    /**
     * Compared with the target id to decide which level track bindLevelInfo shows and whether the
     * admin view gets the self-user menu.
     */
    private int selfUserId;

    private FrameLayout guardLabelLayout;
    private TextView guardLabelText;
    private ImageView guardLabelIcon;
    /**
     * Background colours indexed by guard level minus one, so level 1 uses index 0 and level 3
     * uses index 2; guardNames follows the same indexing.
     */
    private int[] guardColors = new int[]{Color.parseColor("#c5ccd7"),
            Color.parseColor("#e0c489"),
            Color.parseColor("#aacdf3")};
    /**
     * ResourceUtils is called while the dialog is being constructed, so these labels are fixed
     * when the card is created.
     */
    private final String[] guardNames = {ResourceUtils.getString(R.string.guard_yin)
            , ResourceUtils.getString(R.string.guard_jin)
            , ResourceUtils.getString(R.string.guard_zuan)};

    /**
     * When true, loadUserInfo does not request the guard level and the guard label stays in its
     * layout state.
     */
    private boolean skipGuard;

    /**
     * Saved by showProfile before any load starts, because loadGuardLevel, openNoticePage and the
     * head-photo click read this field rather than a parameter.
     */
    private int targetUserId;

    public UserCardDialog(LiveBaseActivity context, int selfUserId, boolean isRoomAdmin, boolean skipGuard, boolean isMicAnchor,
                          ProfileCardListener listener) {
        // Field initializers, including itemClickListener, run after this super call and before
        // the statements below, so the listener already exists when initViews attaches it.
        super(context, R.style.ProfileCardActionSheet);
        activity = context;
        this.listener = listener;
        this.skipGuard = skipGuard;
        this.isMicAnchor = isMicAnchor;
        this.isRoomAdmin = isRoomAdmin;
        // Window setup must come before setContentView in initViews, and selfUserId is assigned
        // last because neither of those steps reads it.
        initWindow();
        initViews();
        this.selfUserId = selfUserId;
    }

    /**
     * @description 操做弹窗布局参数控制
     */
    private void initWindow() {
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, and gravity 17 is Gravity.CENTER, so the
        // card spans the screen width, is as tall as its content, and sits in the middle.
        WindowManager.LayoutParams attrs = this.getWindow().getAttributes();
        attrs.x = 0;
        attrs.width = -1;
        attrs.height = -2;
        attrs.gravity = 17;

        this.onWindowAttributesChanged(attrs);
        this.setCanceledOnTouchOutside(true);
        // A cancel, such as a touch outside the card, is turned into an explicit dismiss so the
        // dismiss listener below runs on that path too.
        this.setOnCancelListener(new OnCancelListener() {
            public void onCancel(DialogInterface dialogInterface) {
                UserCardDialog.this.dismiss();
            }
        });
        this.setOnDismissListener(new OnDismissListener() {
            public void onDismiss(DialogInterface dialogInterface) {
                // This dialog is the same object every ApiClient call in this class receives as
                // its first argument, so requests are cancelled under the card's identity when it
                // closes.
                RequestManager.cancelAll(UserCardDialog.this);
            }
        });
    }

    /**
     * @description 界面绑定
     */
    private void initViews() {
        this.setContentView(R.layout.el_live_layout_actionsheet_profile_new);
        this.headImage = (ImageView) this.findViewById(R.id.live_actionsheet_profile_headphoto);
        this.nicknameText = (TextView) this.findViewById(R.id.live_actionsheet_profile_nickname);
        this.genderIcon = (ImageView) this.findViewById(R.id.live_actionsheet_profile_gender);
        this.signatureText = (TextView) this.findViewById(R.id.live_actionsheet_profile_signature);
        this.reportButton = (ImageView) this.findViewById(R.id.live_actionsheet_profile_report);
        this.followButton = (DrawableCenterTextView) this.findViewById(R.id.live_actionsheet_profile_follow);
        this.privateChatButton = (TextView) this.findViewById(R.id.live_actionsheet_profile_private_chat);
        this.atButton = (TextView) this.findViewById(R.id.live_actionsheet_profile_at);
        this.bottomLineOne = this.findViewById(R.id.live_actionsheet_profile_bottom_lineone);
        this.bottomLineTwo = this.findViewById(R.id.live_actionsheet_profile_bottom_linetwo);
        this.idText = (TextView) this.findViewById(R.id.live_actionsheet_profile_id);
        this.levelIcon = (ImageView) this.findViewById(R.id.live_actionsheet_profile_level);

        this.guardLabelLayout = (FrameLayout) this.findViewById(R.id.guard_label_fl);
        this.guardLabelIcon = (ImageView) this.findViewById(R.id.guard_label_iv);
        this.guardLabelText = (TextView) this.findViewById(R.id.guard_label_tv);

        // All clickable views share one listener that branches on the view id. The root frame
        // below is included so a tap on the empty area around the card dismisses it.
        this.headImage.setOnClickListener(this.itemClickListener);
        this.reportButton.setOnClickListener(this.itemClickListener);
        this.followButton.setOnClickListener(this.itemClickListener);
        this.privateChatButton.setOnClickListener(this.itemClickListener);
        this.atButton.setOnClickListener(this.itemClickListener);
        this.anchorLevelCurText = (TextView) this.findViewById(R.id.live_actionsheet_profile_anchorlevel_cur);
        this.anchorLevelNextText = (TextView) this.findViewById(R.id.live_actionsheet_profile_anchorlevel_next);
        this.levelNextText = (TextView) this.findViewById(R.id.live_actionsheet_profile_level_next_tv);
        this.levelProgress = (ProgressBar) this.findViewById(R.id.personal_profile_level_levelup_progress);
        this.anchorLevelIcon = (ImageView) this.findViewById(R.id.live_actionsheet_profile_level_anchorlevel);
        this.authNameText = (TextView) this.findViewById(R.id.live_actionsheet_profile_anth_tv);
        this.authIcon = (ImageView) this.findViewById(R.id.live_actionsheet_profile_mars_auth);
        this.parentLayout = (FrameLayout) this.findViewById(R.id.el_profilesheet_parent_fl);
        FrameLayout rootLayout = (FrameLayout) this.findViewById(R.id.el_profilesheet_root);
        rootLayout.setOnClickListener(this.itemClickListener);
        this.popularText = (TextView) this.findViewById(R.id.personal_profile_total_popular_value);
        this.pkLevelIcon = (ImageView) this.findViewById(R.id.live_actionsheet_profile_level_pk);
        this.moreButton = (ImageView) this.findViewById(R.id.live_actionsheet_profile_more);
        this.moreButton.setOnClickListener(this.itemClickListener);
        this.bottomLayout = (LinearLayout) this.findViewById(R.id.personal_headview_bottom_ly);
    }

    /**
     * Only levels 1 to 3 change the label. Any other value, including 0, leaves the label's
     * visibility and content as they were.
     */
    private void showGuardLabel(int guardLevel) {
        // The label's background must be a GradientDrawable, set in the layout, so its colour can
        // be swapped per level without replacing the shape.
        GradientDrawable bg = (GradientDrawable) guardLabelText.getBackground();
        if (guardLevel >= 1 && guardLevel <= 3) {
            guardLabelLayout.setVisibility(View.VISIBLE);
            bg.setColor(guardColors[guardLevel - 1]);
            guardLabelText.setText(guardNames[guardLevel - 1]);
            guardLabelIcon.setImageResource(getGuardIconRes(guardLevel));
        }
    }

    /**
     * Falls back to the level-1 icon for out-of-range values, but showGuardLabel only calls this
     * for levels 1 to 3.
     */
    private int getGuardIconRes(int level) {
        if (level == 1) {
            return R.drawable.el_guard_yin;
        } else if (level == 2) {
            return R.drawable.el_guard_jin;
        } else if (level == 3) {
            return R.drawable.el_guard_zuan;
        }
        return R.drawable.el_guard_yin;
    }

    private void loadGuardLevel() {
        // The server returns the guard level that links the viewing user (selfUserId) and the
        // card's user (targetUserId) as a string.
        ApiClient.getInstance().getUserApi().getAnchorAngelLevel(this, selfUserId, targetUserId, new ApiResponseListener<String>() {
            @Override
            public void handleResult(String guardLevelStr, VolleyError error) {
                // A null or empty reply leaves the guard label untouched. A non-empty reply is
                // parsed as a decimal int, so "2" selects the second colour, name and icon.
                if (!TextUtils.isEmpty(guardLevelStr)) {
                    int guardLevel = Integer.parseInt(guardLevelStr);
                    showGuardLabel(guardLevel);
                }
            }
        });
    }


    /**
     * @description 点击更多中的拉黑弹窗，
     */
    private void showBlacklistDialog() {
        // The message and button text flip on the current isBlacklisted, and that same flag is
        // passed to the listener so it knows which way to toggle.
        String message = isBlacklisted ? "取消该用户的黑名单？" : "拉黑后你们将解除关注关系，并且不能再相互关注？";
        String operation = isBlacklisted ? "解除拉黑" : "拉黑";

        DialogUtils.showConfirmDialog(getContext(), message, "", operation, "取消", (dialog, which) -> {
            if (listener != null && userInfo != null) {
                listener.onBlacklistChange(isBlacklisted, UserCardDialog.this, userInfo);
            }
        }, (dialog, which) -> dialog.dismiss());
    }
     /**
      * The listener performs the mute itself. The dialog only asks for confirmation, and the
      * cancel button just closes the confirm.
      */
     private void showMuteDialog() {
        DialogUtils.showConfirmDialog(getContext(), "确定30分钟内禁止该用户说话？", "", "确定", "取消", (dialog, which) -> {
            if (listener != null && userInfo != null) {
                listener.onMute(UserCardDialog.this, userInfo);
            }
        }, (dialog, which) -> dialog.dismiss());
    }

    /**
     * Delegates adding or removing the admin role to the listener, which decides from its own
     * state. The menu text for this entry comes from isRoomAdmin.
     */
    private void onAdminAction() {
        if (listener != null && userInfo != null) {
            listener.onAdminChange(UserCardDialog.this, userInfo);
        }
    }

    private void openNoticePage() {
        if (userInfo == null) {
            return;
        }
        // The route is built only once the global server config is ready, because the notice page
        // URL comes from getWeexResource().
        GlobalConfigManager.getInstance().onConfigReady((Callable<Void>) () -> {
            // Params are serialized to JSON, for example {"bigtypeid":"123"} for user 123, then
            // URL-encoded as UTF-8 and appended as the params query value.
            Map<String, String> params = new HashMap<>();
            params.put("bigtypeid", String.valueOf(targetUserId));
            // Sets a static title on WXELNoticeModule, shared by every caller, before routing so
            // the opened page can read the target's nickname.
            WXELNoticeModule.title = userInfo.nickName;
            String encodeParams = UrlEncodingHelper.encode(GsonUtils.toJson(params), "utf-8");
            String url = GlobalConfigManager.getInstance().getServerConfig().getWeexResource().elNotice + "&params=" + encodeParams;
            SchemeRouter.handleUri(activity, url);
            return null;
        });
    }

    private void loadRelationState(int targetUserId) {
        ApiClient.getInstance().getUserApi().checkUserRelation(this, targetUserId, new ApiResponseListener<Integer>() {
            @Override
            public void handleResult(Integer relationState, VolleyError error) {
                // On error, relationState, isBlacklisted and the follow button keep their previous
                // values.
                if (error == null) {
                    UserCardDialog.this.relationState = relationState;
                    // Codes 4 and 6 mark the target as blacklisted; code 1 shows the
                    // already-followed label and code 3 the mutual label. Any other code, 2
                    // included, shows the not-followed label and an unfollowed icon.
                    UserCardDialog.this.isBlacklisted = relationState == 4 || relationState == 6;
                    String cue = relationState == 1 ?
                            getContext().getString(R.string.relation_follow_already) : relationState == 3 ?
                            getContext().getString(R.string.relation_follow_both) : getContext()
                            .getString(R.string.relation_follow_none);
                    boolean isFollow = relationState == 1 || relationState == 3;
                    UserCardDialog.this.followButton.setText(cue);
                    UserCardDialog.this.updateFollowButton(isFollow);
                }
            }
        });
    }

    /**
     * type 1 opens the anchor view, type 2 the admin view, and any other value the ordinary viewer
     * view. The role decides the action row and the more menu.
     */
    public void showProfile(int targetUserId, int type) {
        if (type == 1) {
            Logger.log(TAG, "showProfileCardByAnchor:" + targetUserId);
            this.isAnchorView = true;
            this.isAdminView = false;
        } else if (type == 2) {
            Logger.log(TAG, "showProfileCardByAdmin:" + targetUserId);
            this.isAnchorView = false;
            this.isAdminView = true;
        } else {
            Logger.log(TAG, "showProfileCardByViewer:" + targetUserId);
            this.isAnchorView = false;
            this.isAdminView = false;
        }

        // isForbidden comes from the session's current user while isSelfUser compares with the
        // constructor's selfUserId. The first hides the action row, the second switches the admin
        // menu.
        this.isForbidden = UserSession.isCurrentUser(targetUserId);
        this.isSelfUser = targetUserId == this.selfUserId;
        this.targetUserId = targetUserId;
        // The loads are only started here. displayCard shows the card before any response arrives,
        // so the text and images are filled in later by the callbacks.
        this.loadUserInfo(targetUserId);
        this.loadRelationState(targetUserId);
        this.displayCard();
    }

    private void loadUserInfo(int targetUserId) {
        ApiClient.getInstance().getUserApi().getUserInfo(this, targetUserId, new ApiResponseListener<SimpleUserInfo>() {
            public void handleResult(SimpleUserInfo data, VolleyError error) {
                if (error == null) {
                    // bindLevelInfo runs before bindUserInfo and does not check whether the card
                    // is still showing, so the level texts and progress are written on every
                    // successful response.
                    UserCardDialog.this.userInfo = data;
                    bindLevelInfo(targetUserId);
                    UserCardDialog.this.bindUserInfo();
                }
            }
        }.enableErrorToast());
        // The guard request is sent together with the user info request rather than after it,
        // because it needs only the two ids.
        if (!skipGuard) {
            loadGuardLevel();
        }
    }

    private void bindUserInfo() {
        // A response can arrive after the card is dismissed, so binding is skipped when userInfo
        // is missing or the dialog is no longer showing.
        if (null == userInfo || !this.isShowing()) {
            return;
        }

        ImageManager.loadTypedUrl(this.getContext().getApplicationContext(), headImage, userInfo.getHeadPhoto(),
                ImageManager.ImageType.TINY);
        nicknameText.setText(userInfo.getNickName());
        // Gender 1 shows the male icon, and every other value, 0 included, shows the female icon.
        genderIcon.setImageResource(1 == userInfo.getGender() ? R.drawable.el_icon_male : R.drawable.el_icon_female);
        if (TextUtils.isEmpty(userInfo.getSignature())) {
            signatureText.setVisibility(View.GONE);
        } else {
            signatureText.setVisibility(View.VISIBLE);
            signatureText.setText(userInfo.getSignature());
        }
        // VIP users get an id text built by LevelIconUtils, and everyone else gets the plain
        // formatted user id string.
        idText.setText(userInfo.isVipUser() ? LevelIconUtils.getUserIdText(activity, userInfo) : getContext().getString(R.string.personal_page_head_ID, userInfo.getUserId()));

        levelIcon.setImageResource(LevelIconUtils.getUserLevelRes(userInfo.getUserLevel()));
        anchorLevelIcon.setImageResource(LevelIconUtils.getAnchorLevelRes(userInfo.getAnchorLevel()));

        // enablepkranktime is a millisecond timestamp. A positive value later than now hides the
        // PK level icon, while 0 or a time already passed lets it show.
        long enablepkranktime = GlobalConfigManager.getInstance().getServerConfig().enablepkranktime;
        boolean shouldHidePKLevel = enablepkranktime > 0 && new Date(enablepkranktime).after(new Date(System.currentTimeMillis()));

        // The PK icon also needs level 1 or higher and positive experience. For example, level 3
        // with experience 0 stays hidden.
        if (userInfo.getPKLevel() >= 1 && userInfo.getPKExperience() > 0 && !shouldHidePKLevel) {
            pkLevelIcon.setImageResource(LevelIconUtils.getPkLevelRes(userInfo.getPKLevel()));
            pkLevelIcon.setVisibility(View.VISIBLE);
        } else {
            pkLevelIcon.setVisibility(View.GONE);
        }

        if (CommonUtil.isNotEmpty(userInfo.getAuthenname())) {
            authIcon.setVisibility(View.VISIBLE);
            authNameText.setText(userInfo.getAuthenname());
            authNameText.setVisibility(View.VISIBLE);
        } else {
            authNameText.setVisibility(View.GONE);
            authIcon.setVisibility(View.GONE);
        }

        // setVipBorder changes the background only for known ids, so an unknown id keeps whatever
        // border the card already had.
        setVipBorder(userInfo.getVipid());
        popularText.setText(activity.getString(R.string.profile_total_popular_value, userInfo.getTotalpoint()));
    }

    // Picks the card border for the user's vip id; unknown ids keep the current background
    private void setVipBorder(int vipid) {
        if (vipid == 0) {
            parentLayout.setBackgroundResource(R.drawable.el_corner_white);
        } else if (vipid == 2019001) {
            parentLayout.setBackgroundResource(R.drawable.el_profilesheet_knight_errant_border);
        } else if (vipid == 2019002) {
            parentLayout.setBackgroundResource(R.drawable.el_profilesheet_knight_border);
        } else if (vipid == 2019003) {
            parentLayout.setBackgroundResource(R.drawable.el_profilesheet_feudal_lord_border);
        } else if (vipid == 2019004) {
            parentLayout.setBackgroundResource(R.drawable.el_profilesheet_monarch_border);
        } else if (vipid == 2019005) {
            parentLayout.setBackgroundResource(R.drawable.el_profilesheet_king_border);
        }
    }

    /**
     * Does nothing until user info has loaded. It also updates the local isfollow flag so later
     * reads of userInfo match the button.
     */
    public void setFollowed(boolean isFollowed) {
        if (null == this.userInfo) {
            return;
        }

        this.userInfo.setIsfollow(isFollowed ? 1 : 0);
        String cue = isFollowed ? this.getContext().getString(R.string.relation_follow_already) : this.getContext().getString(R.string.relation_follow_none);
        // relationState 2 combined with a new follow becomes a mutual follow, so the mutual label
        // replaces the one-way label.
        if (this.relationState == 2 && isFollowed) {
            cue = this.getContext().getString(R.string.relation_follow_both);
        }

        this.followButton.setText(cue);
        this.updateFollowButton(isFollowed);
    }

    /**
     * Only updates the flag. The new value takes effect the next time the more menu is opened, not
     * on the card already showing.
     */
    public void setPrivileged(boolean isPrivileged) {
        this.isRoomAdmin = isPrivileged;
    }

    private void updateFollowButton(boolean isFollowed) {
        Drawable drawable = this.getContext().getResources().getDrawable(isFollowed ? R.drawable
                .live_actionsheet_profile_followed : R.drawable.live_actionsheet_profile_unfollowed);
        // setCompoundDrawables draws nothing without bounds, so the drawable is sized to its
        // minimum width and height first.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        this.followButton.setCompoundDrawables(drawable, null, null, null);
        this.followButton.setCompoundDrawablePadding(SizeUtils.dip2px(3.0F));
        this.followButton.setTextColor(isFollowed ? this.activity.getResources().getColor(R.color.el_gray_1) : this.activity
                .getResources().getColor(R.color.el_red));
    }

    /**
     * Lets the owner update the flag after it handles a blacklist change, so the next more menu
     * and confirm text use the new state.
     */
    public void setBlacklisted(boolean isBlacklisted) {
        this.isBlacklisted = isBlacklisted;
    }

    /**
     * Viewing your own card shows the anchor level track, and viewing someone else's shows their
     * user level track.
     */
    private void bindLevelInfo(int targetUserId) {
        if (this.selfUserId == targetUserId) {
            // userInfo must be non-null here. Both labels use the same format: the current level
            // and the current level plus one.
            anchorLevelCurText.setText(this.activity.getString(R.string.profile_level_cur_and_next_tx, this.userInfo.getAnchorLevel()));
            anchorLevelNextText.setText(this.activity.getString(R.string.profile_level_cur_and_next_tx, this.userInfo.getAnchorLevel() + 1));
            // The remaining amount is next-level exp minus current exp, for example 5000 - 3200 =
            // 1800, formatted by CommonUtil.formatCount.
            levelNextText.setText(this.activity.getString(R.string.profile_anchor_level_next,
                    CommonUtil.formatCount(String.valueOf(this.userInfo.getAnchorNextLevelExp() - this.userInfo.getAnchorExperience()))));
            levelProgress.setMax(this.calcLevelProgress(this.userInfo.getAnchorNextLevelExp(), this.userInfo.getAnchorExperience(),
                    this.userInfo.getAnchorCurLevelExp(), true));
            levelProgress.setProgress(this.calcLevelProgress(this.userInfo.getAnchorNextLevelExp(), this.userInfo.getAnchorExperience(),
                    this.userInfo.getAnchorCurLevelExp(), false));
        } else {
            anchorLevelCurText.setText(this.activity.getString(R.string.profile_level_cur_and_next_tx, this.userInfo.getUserLevel()));
            anchorLevelNextText.setText(this.activity.getString(R.string.profile_level_cur_and_next_tx, this.userInfo.getUserLevel() + 1));
            levelNextText.setText(this.activity.getString(R.string.profile_user_level_next,
                    CommonUtil.formatCount(String.valueOf(this.userInfo.getUserNextLevelExp() - this.userInfo.getUserExperience()))));
            levelProgress.setMax(this.calcLevelProgress(this.userInfo.getUserNextLevelExp(), this.userInfo.getUserExperience(),
                    this.userInfo.getUserCurLevelExp(), true));
            levelProgress.setProgress(this.calcLevelProgress(this.userInfo.getUserNextLevelExp(), this.userInfo.getUserExperience(),
                    this.userInfo.getUserCurLevelExp(), false));
        }
    }

    /**
     * Measures against the level's starting exp. With min 2000, max 5000 and exp 3200, the bar max
     * is 3000 and the progress is 1200.
     */
    private int calcLevelProgress(long levelMaxExp, long experience, long levelMinExp, boolean isMax) {
        long tempExp = isMax ? levelMaxExp : experience;
        long levelExp = tempExp - levelMinExp;
        // The scale-down test reads levelMaxExp in both calls, so max and progress are always
        // divided together. With max 3,000,000,000 and min 2,900,000,000, the bar max becomes
        // 1,000,000 and still fits in an int.
        boolean isGreaterThanIntMax = levelMaxExp > (long) Integer.MAX_VALUE;
        return (int) (isGreaterThanIntMax ? levelExp / 100 : levelExp);
    }

    @Override
    public void show() {
        super.show();
        // The enter animation runs on the inner card frame only after super.show has attached the
        // window.
        Animation anim = AnimationUtils.loadAnimation(this.activity, R.anim.el_profile_card_enter_anim);
        // A repeat count of 1 makes the animation play twice in total.
        anim.setRepeatCount(1);
        parentLayout.startAnimation(anim);
    }

    /**
     * Chooses the action layout from isForbidden, then shows the card. It runs right after the
     * loads start, so the card first appears with the layout's default content.
     */
    private void displayCard() {
        if (this.isForbidden) {
            this.hideForSelf();
        } else {
            this.showActions();
        }
        this.show();
    }

    /**
     * Hides report, more and the bottom action row, and turns off the head photo's click so it no
     * longer opens the profile page.
     */
    private void hideForSelf() {
        this.reportButton.setVisibility(View.GONE);
        this.moreButton.setVisibility(View.GONE);
        this.headImage.setClickable(false);
        bottomLayout.setVisibility(View.GONE);
    }

    private void showActions() {
        this.reportButton.setVisibility(View.VISIBLE);
        this.moreButton.setVisibility(View.VISIBLE);
        // The at button and the first divider are hidden in the anchor view. Follow, private chat
        // and the second divider are shown in every non-self view.
        this.atButton.setVisibility(isAnchorView ? View.GONE : View.VISIBLE);
        this.followButton.setVisibility(View.VISIBLE);
        this.privateChatButton.setVisibility(View.VISIBLE);
        this.bottomLineOne.setVisibility(this.isAnchorView ? View.GONE : View.VISIBLE);
        this.bottomLineTwo.setVisibility(View.VISIBLE);
    }

    /**
     * @description 显示主播，助手，普通观众的弹框
     */
    private void showMoreMenu() {
        // Each branch pairs a string array with the listener that reads its indexes, so the two
        // must change together. The mic anchor array is handled by muteListener, and the admin
        // view of the self user by blacklistListener.
        if (this.isAnchorView) {
            DialogUtils.showActionSheet(activity, this.anchorMoreOptions(), isMicAnchor ? muteListener : anchorMoreListener);
        } else if (this.isAdminView) {
            DialogUtils.showActionSheet(activity, this.adminMoreOptions(), isSelfUser ? blacklistListener : adminMoreListener);
        } else {
            DialogUtils.showActionSheet(activity, this.normalMoreOptions(), blacklistListener);
        }
    }

    private String[] anchorMoreOptions() {
        // Nested choice: mic anchor first, then isRoomAdmin decides cancel-admin or add-admin,
        // then isBlacklisted picks the isblack or notblack variant.
        return this.activity.getResources().getStringArray(isMicAnchor ? R.array.profile_more_anchor_mic :
                isRoomAdmin ?
                        isBlacklisted ? R.array.profile_more_anchor_cancel_admin_isblack : R.array.profile_more_anchor_cancel_admin_notblack :
                        isBlacklisted ? R.array.profile_more_anchor_add_admin_isblack : R.array.profile_more_anchor_add_admin_notblack);
    }

    private String[] adminMoreOptions() {
        // For the self user the admin view reuses the normal-viewer arrays. Otherwise it uses the
        // manager arrays, each picked by isBlacklisted.
        return this.activity.getResources().getStringArray(this.isSelfUser ? this.isBlacklisted ?
                R.array.profile_more_normal_isblack : R.array.profile_more_normal_notblack : this.isBlacklisted ? R.array
                .profile_more_manager_isblack : R.array.profile_more_manager_notblack);
    }

    private String[] normalMoreOptions() {
        return this.activity.getResources().getStringArray(this.isBlacklisted ? R.array.profile_more_normal_isblack : R
                .array.profile_more_normal_notblack);
    }

    public void setCompact(boolean isCompact) {
        this.isCompact = isCompact;
    }

    /**
     * Click ids other than the ones listed fall through with no effect. The head photo opens the
     * target's page through SchemeRouter and then closes the card.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            int tempId = v.getId();
            if (tempId == R.id.live_actionsheet_profile_private_chat) {
                openNoticePage();
            } else if (tempId == R.id.live_actionsheet_profile_follow) {
                if (listener != null && userInfo != null) {
                    listener.onFollow(UserCardDialog.this, UserCardDialog.this.userInfo);
                }
            } else if (tempId == R.id.live_actionsheet_profile_report) {
                if (listener != null && userInfo != null) {
                    listener.onReport(UserCardDialog.this.userInfo);
                }
            } else if (tempId == R.id.live_actionsheet_profile_headphoto) {
                SchemeRouter.openMyLiveWeex(activity, targetUserId);
                UserCardDialog.this.dismiss();
            } else if (tempId == R.id.live_actionsheet_profile_at) {
                if (listener != null && userInfo != null) {
                    listener.onAt(userInfo);
                }
            } else if (tempId == R.id.el_profilesheet_root) {
                UserCardDialog.this.dismiss();
            } else if (tempId == R.id.live_actionsheet_profile_more) {
                showMoreMenu();
            }

        }
    };



    /**
     * Any item index opens the blacklist confirm, so it suits menus whose only action is
     * blacklisting.
     */
    private ActionSheet.ActionSheetListener blacklistListener = new ActionSheet.ActionSheetListener() {
        @Override
        public void onItemClick(ActionSheet actionSheet, int index) {
            showBlacklistDialog();
        }
    };
    private ActionSheet.ActionSheetListener muteListener = new ActionSheet.ActionSheetListener() {
        @Override
        public void onItemClick(ActionSheet actionSheet, int index) {
            showMuteDialog();
        }
    };

    /**
     * Indexes 0, 1 and 2 must match the item order of the anchor admin arrays: admin toggle, mute,
     * then blacklist. Higher indexes do nothing.
     */
    private ActionSheet.ActionSheetListener anchorMoreListener = new ActionSheet.ActionSheetListener() {
        @Override
        public void onItemClick(ActionSheet actionSheet, int index) {
            switch (index) {
                case 0:
                    onAdminAction();
                    break;
                case 1:
                    showMuteDialog();
                    break;
                case 2:
                    showBlacklistDialog();
            }

        }
    };

    /**
     * Index 0 mutes and index 1 toggles the blacklist, matching the order of the manager arrays.
     * Higher indexes do nothing.
     */
    private ActionSheet.ActionSheetListener adminMoreListener = new ActionSheet.ActionSheetListener() {
        @Override
        public void onItemClick(ActionSheet actionSheet, int index) {
            switch (index) {
                case 0:
                    showMuteDialog();
                    break;
                case 1:
                    showBlacklistDialog();
            }

        }
    };

    /**
     * Callbacks the owner implements to act on the card's choices. Each one receives the loaded
     * SimpleUserInfo and, where the owner may need to update the card, the dialog itself.
     */
    public interface ProfileCardListener {
        void onFollow(UserCardDialog dialog, SimpleUserInfo userInfo);

        void onReport(SimpleUserInfo userInfo);

        void onBlacklistChange(boolean isBlacklisted, UserCardDialog dialog, SimpleUserInfo userInfo);

        void onMute(UserCardDialog dialog, SimpleUserInfo userInfo);

        void onAt(SimpleUserInfo userInfo);

        void onAdminChange(UserCardDialog dialog, SimpleUserInfo userInfo);
    }
}
