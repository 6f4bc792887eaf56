/*
 * Builds the icon decorations shown beside user names and ids. Level and status codes are clamped
 * or matched to indexes into fixed resource-id tables, and the chosen drawable is scaled to a text
 * height and wrapped in a one-space spannable so it flows inline with text. The span-building
 * getters return CharSequences that the set methods append around a nickname and push into a
 * TextView, while getUserIdText also colors and bolds a VIP id. A second group builds a Matrix
 * that scales a bitmap to cover a view of screen width and derived height, offset by a gravity
 * value. Two data-binding adapters forward image URLs to ImageManager, and every member is static,
 * with spaceText as the only non-final field.
 */
package com.obtara.easylive.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.databinding.BindingAdapter;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortavio.blankj.utilcode.util.ScreenUtils;
import com.tortavio.live.R;
import com.obtara.easylive.model.BaseUserInfo;
import com.obtara.easylive.net.manager.ImageManager;
import com.obtara.easylive.ui.widget.CenteredDrawableSpan;

public class LevelIconUtils {

    /**
     * Separator placed between an icon and the neighbouring text; because it is not final,
     * reassigning it would change every nickname built afterwards.
     */
    private static String spaceText = " ";

    /**
     * Seven entries, one per relationship level 1 to 7. getRelationshipTitleRes reads it at index
     * level - 1 via clampRelationIndex, so the five other relationship tables must keep the same
     * order and length.
     */
    private static final int[] relationshipTitleIcons = {R.drawable.el_relationship_title_1,
            R.drawable.el_relationship_title_2,
            R.drawable.el_relationship_title_3,
            R.drawable.el_relationship_title_4,
            R.drawable.el_relationship_title_5,
            R.drawable.el_relationship_title_6,
            R.drawable.el_relationship_title_7};

    /**
     * Larger counterpart of the title table, read by getRelationshipTitleBigRes with the same
     * clamped 0 to 6 index.
     */
    private static final int[] relationshipTitleBigIcons = {R.drawable.el_relationship_title_big_1,
            R.drawable.el_relationship_title_big_2,
            R.drawable.el_relationship_title_big_3,
            R.drawable.el_relationship_title_big_4,
            R.drawable.el_relationship_title_big_5,
            R.drawable.el_relationship_title_big_6,
            R.drawable.el_relationship_title_big_7};

    /**
     * Color resource ids that getRelationshipColor resolves to actual colors; same seven-slot
     * layout as the title tables.
     */
    private static final int[] relationshipColors = {R.color.el_relationship_color_1,
            R.color.el_relationship_color_2,
            R.color.el_relationship_color_3,
            R.color.el_relationship_color_4,
            R.color.el_relationship_color_5,
            R.color.el_relationship_color_6,
            R.color.el_relationship_color_7};

    /**
     * String resource ids resolved through Context.getString in getRelationshipLevelName.
     */
    private static final int[] relationshipLevelNames = {R.string.relationship_level_name_1,
            R.string.relationship_level_name_2,
            R.string.relationship_level_name_3,
            R.string.relationship_level_name_4,
            R.string.relationship_level_name_5,
            R.string.relationship_level_name_6,
            R.string.relationship_level_name_7};

    /**
     * Icons read by getRelationRes for the 12sp inline relation badge built in getRelationIcon.
     */
    private static final int[] relationIcons = {R.drawable.el_relation_1,
            R.drawable.el_relation_2,
            R.drawable.el_relation_3,
            R.drawable.el_relation_4,
            R.drawable.el_relation_5,
            R.drawable.el_relation_6,
            R.drawable.el_relation_7};

    /**
     * Icons read by getRelationHeightRes for the 14sp variant built in getRelationHeightIcon.
     */
    private static final int[] relationHeightIcons = {R.drawable.el_ic_relation_height_14_1,
            R.drawable.el_ic_relation_height_14_2,
            R.drawable.el_ic_relation_height_14_3,
            R.drawable.el_ic_relation_height_14_4,
            R.drawable.el_ic_relation_height_14_5,
            R.drawable.el_ic_relation_height_14_6,
            R.drawable.el_ic_relation_height_14_7};

    /**
     * Fifty anchor level icons. getAnchorLevelRes clamps the level to 1..50 and reads index level
     * - 1, so adding a level means growing both this table and that clamp bound.
     */
    private static final int[] anchorLevelIcons = {
            R.drawable.el_anchor_level_1,
            R.drawable.el_anchor_level_2,
            R.drawable.el_anchor_level_3,
            R.drawable.el_anchor_level_4,
            R.drawable.el_anchor_level_5,
            R.drawable.el_anchor_level_6,
            R.drawable.el_anchor_level_7,
            R.drawable.el_anchor_level_8,
            R.drawable.el_anchor_level_9,
            R.drawable.el_anchor_level_10,
            R.drawable.el_anchor_level_11,
            R.drawable.el_anchor_level_12,
            R.drawable.el_anchor_level_13,
            R.drawable.el_anchor_level_14,
            R.drawable.el_anchor_level_15,
            R.drawable.el_anchor_level_16,
            R.drawable.el_anchor_level_17,
            R.drawable.el_anchor_level_18,
            R.drawable.el_anchor_level_19,
            R.drawable.el_anchor_level_20,
            R.drawable.el_anchor_level_21,
            R.drawable.el_anchor_level_22,
            R.drawable.el_anchor_level_23,
            R.drawable.el_anchor_level_24,
            R.drawable.el_anchor_level_25,
            R.drawable.el_anchor_level_26,
            R.drawable.el_anchor_level_27,
            R.drawable.el_anchor_level_28,
            R.drawable.el_anchor_level_29,
            R.drawable.el_anchor_level_30,
            R.drawable.el_anchor_level_31,
            R.drawable.el_anchor_level_32,
            R.drawable.el_anchor_level_33,
            R.drawable.el_anchor_level_34,
            R.drawable.el_anchor_level_35,
            R.drawable.el_anchor_level_36,
            R.drawable.el_anchor_level_37,
            R.drawable.el_anchor_level_38,
            R.drawable.el_anchor_level_39,
            R.drawable.el_anchor_level_40,
            R.drawable.el_anchor_level_41,
            R.drawable.el_anchor_level_42,
            R.drawable.el_anchor_level_43,
            R.drawable.el_anchor_level_44,
            R.drawable.el_anchor_level_45,
            R.drawable.el_anchor_level_46,
            R.drawable.el_anchor_level_47,
            R.drawable.el_anchor_level_48,
            R.drawable.el_anchor_level_49,
            R.drawable.el_anchor_level_50,
    };

    /**
     * Twenty-six PK level icons, looked up by getPkLevelRes after clamping to 1..26.
     */
    private static final int[] pkLevelIcons = {
            R.drawable.el_pk_level_1,
            R.drawable.el_pk_level_2,
            R.drawable.el_pk_level_3,
            R.drawable.el_pk_level_4,
            R.drawable.el_pk_level_5,
            R.drawable.el_pk_level_6,
            R.drawable.el_pk_level_7,
            R.drawable.el_pk_level_8,
            R.drawable.el_pk_level_9,
            R.drawable.el_pk_level_10,
            R.drawable.el_pk_level_11,
            R.drawable.el_pk_level_12,
            R.drawable.el_pk_level_13,
            R.drawable.el_pk_level_14,
            R.drawable.el_pk_level_15,
            R.drawable.el_pk_level_16,
            R.drawable.el_pk_level_17,
            R.drawable.el_pk_level_18,
            R.drawable.el_pk_level_19,
            R.drawable.el_pk_level_20,
            R.drawable.el_pk_level_21,
            R.drawable.el_pk_level_22,
            R.drawable.el_pk_level_23,
            R.drawable.el_pk_level_24,
            R.drawable.el_pk_level_25,
            R.drawable.el_pk_level_26,
    };

    /**
     * Ten icons indexed directly by the streak count 0..9, unlike the level tables, which subtract
     * one. getPkWinningStreakRes sends any count outside that range to slot 0.
     */
    private static final int[] pkWinningStreakIcons = {
            R.drawable.el_pk_winning_streak_count_0,
            R.drawable.el_pk_winning_streak_count_1,
            R.drawable.el_pk_winning_streak_count_2,
            R.drawable.el_pk_winning_streak_count_3,
            R.drawable.el_pk_winning_streak_count_4,
            R.drawable.el_pk_winning_streak_count_5,
            R.drawable.el_pk_winning_streak_count_6,
            R.drawable.el_pk_winning_streak_count_7,
            R.drawable.el_pk_winning_streak_count_8,
            R.drawable.el_pk_winning_streak_count_9,
    };

    /**
     * One hundred user level icons, read by getUserLevelRes at index level - 1 after clamping to
     * 1..100.
     */
    private static final int[] userLevelIcons = {
            R.drawable.el_user_level_1,
            R.drawable.el_user_level_2,
            R.drawable.el_user_level_3,
            R.drawable.el_user_level_4,
            R.drawable.el_user_level_5,
            R.drawable.el_user_level_6,
            R.drawable.el_user_level_7,
            R.drawable.el_user_level_8,
            R.drawable.el_user_level_9,
            R.drawable.el_user_level_10,
            R.drawable.el_user_level_11,
            R.drawable.el_user_level_12,
            R.drawable.el_user_level_13,
            R.drawable.el_user_level_14,
            R.drawable.el_user_level_15,
            R.drawable.el_user_level_16,
            R.drawable.el_user_level_17,
            R.drawable.el_user_level_18,
            R.drawable.el_user_level_19,
            R.drawable.el_user_level_20,
            R.drawable.el_user_level_21,
            R.drawable.el_user_level_22,
            R.drawable.el_user_level_23,
            R.drawable.el_user_level_24,
            R.drawable.el_user_level_25,
            R.drawable.el_user_level_26,
            R.drawable.el_user_level_27,
            R.drawable.el_user_level_28,
            R.drawable.el_user_level_29,
            R.drawable.el_user_level_30,
            R.drawable.el_user_level_31,
            R.drawable.el_user_level_32,
            R.drawable.el_user_level_33,
            R.drawable.el_user_level_34,
            R.drawable.el_user_level_35,
            R.drawable.el_user_level_36,
            R.drawable.el_user_level_37,
            R.drawable.el_user_level_38,
            R.drawable.el_user_level_39,
            R.drawable.el_user_level_40,
            R.drawable.el_user_level_41,
            R.drawable.el_user_level_42,
            R.drawable.el_user_level_43,
            R.drawable.el_user_level_44,
            R.drawable.el_user_level_45,
            R.drawable.el_user_level_46,
            R.drawable.el_user_level_47,
            R.drawable.el_user_level_48,
            R.drawable.el_user_level_49,
            R.drawable.el_user_level_50,
            R.drawable.el_user_level_51,
            R.drawable.el_user_level_52,
            R.drawable.el_user_level_53,
            R.drawable.el_user_level_54,
            R.drawable.el_user_level_55,
            R.drawable.el_user_level_56,
            R.drawable.el_user_level_57,
            R.drawable.el_user_level_58,
            R.drawable.el_user_level_59,
            R.drawable.el_user_level_60,
            R.drawable.el_user_level_61,
            R.drawable.el_user_level_62,
            R.drawable.el_user_level_63,
            R.drawable.el_user_level_64,
            R.drawable.el_user_level_65,
            R.drawable.el_user_level_66,
            R.drawable.el_user_level_67,
            R.drawable.el_user_level_68,
            R.drawable.el_user_level_69,
            R.drawable.el_user_level_70,
            R.drawable.el_user_level_71,
            R.drawable.el_user_level_72,
            R.drawable.el_user_level_73,
            R.drawable.el_user_level_74,
            R.drawable.el_user_level_75,
            R.drawable.el_user_level_76,
            R.drawable.el_user_level_77,
            R.drawable.el_user_level_78,
            R.drawable.el_user_level_79,
            R.drawable.el_user_level_80,
            R.drawable.el_user_level_81,
            R.drawable.el_user_level_82,
            R.drawable.el_user_level_83,
            R.drawable.el_user_level_84,
            R.drawable.el_user_level_85,
            R.drawable.el_user_level_86,
            R.drawable.el_user_level_87,
            R.drawable.el_user_level_88,
            R.drawable.el_user_level_89,
            R.drawable.el_user_level_90,
            R.drawable.el_user_level_91,
            R.drawable.el_user_level_92,
            R.drawable.el_user_level_93,
            R.drawable.el_user_level_94,
            R.drawable.el_user_level_95,
            R.drawable.el_user_level_96,
            R.drawable.el_user_level_97,
            R.drawable.el_user_level_98,
            R.drawable.el_user_level_99,
            R.drawable.el_user_level_100,
    };

    /**
     * Five icons selected by getNobleRes, which maps five fixed codes to slots 0 to 4 instead of
     * using a level number as the index.
     */
    private static final int[] nobleIcons = {
            R.drawable.el_livemessage_noble_knight_errant_icon,
            R.drawable.el_livemessage_noble_knight_icon,
            R.drawable.el_livemessage_noble_feudal_lord_icon,
            R.drawable.el_livemessage_noble_monarch_icon,
            R.drawable.el_livemessage_noble_king_icon,
    };

    /**
     * Loads each positive resource id into a drawable and places the drawables around the text as
     * left, top, right and bottom, matching the vip, channel, user and guard parameters. A value
     * of 0 or less leaves that side empty.
     */
    public static void setTextDrawables(TextView text, int vip, int channel, int user, int guard) {
        if (text == null) {
            return;
        }

        Context context = text.getContext();
        if (context == null) {
            return;
        }

        // setCompoundDrawables draws with the bounds already set on each drawable, so each one is
        // given its own minimum size here. Without setBounds a freshly loaded drawable keeps empty
        // bounds and would not show.
        Drawable left = null;
        if (vip > 0) {
            left = context.getResources().getDrawable(vip);
            if (left != null) {
                left.setBounds(0, 0, left.getMinimumWidth(), left.getMinimumHeight());
            }
        }

        Drawable top = null;
        if (channel > 0) {
            top = context.getResources().getDrawable(channel);
            if (top != null) {
                top.setBounds(0, 0, top.getMinimumWidth(), top.getMinimumHeight());
            }
        }

        Drawable right = null;
        if (user > 0) {
            right = context.getResources().getDrawable(user);
            if (right != null) {
                right.setBounds(0, 0, right.getMinimumWidth(), right.getMinimumHeight());
            }
        }

        Drawable bottom = null;
        if (guard > 0) {
            bottom = context.getResources().getDrawable(guard);
            if (bottom != null) {
                bottom.setBounds(0, 0, bottom.getMinimumWidth(), bottom.getMinimumHeight());
            }
        }

        // Null sides clear any drawable previously set on that side of the view.
        text.setCompoundDrawables(left, top, right, bottom);
    }

    public static void setText(TextView textView, CharSequence nickname) {
        if (null != textView) {
            textView.setText(nickname);
        }
    }

    /**
     * The result is the nickname, one plain space, then a one-character span that renders as the
     * gender icon.
     */
    public static void setNicknameWithGender(Context context, TextView textView, CharSequence nickname, int gender) {
        if (null != textView) {
            SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
            stringBuilder.append(nickname);
            stringBuilder.append(spaceText);
            stringBuilder.append(getGenderIcon(context, gender, (int) textView.getTextSize()));
            textView.setText(stringBuilder);
        }
    }

    /**
     * Prefixes a guard icon only when nobleLevel is positive. getGuardIcon is called with a top
     * offset of -2, which raises the drawable's top edge two pixels above its normal position.
     */
    public static void setNicknameWithGuardAndGender(Context context, TextView textView, int nobleLevel, int gender, CharSequence nickname) {
        if (null != textView) {
            SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
            if (nobleLevel > 0) {
                stringBuilder.append(getGuardIcon(context, nobleLevel, -2));
                stringBuilder.append(spaceText);
            }
            stringBuilder.append(nickname);
            stringBuilder.append(spaceText);
            stringBuilder.append(getGenderIcon(context, gender, (int) textView.getTextSize()));
            textView.setText(stringBuilder);
        }
    }

    /**
     * Shows only the relation icon followed by a space. exp is passed as the level argument, so
     * getRelationRes clamps it to 1..7.
     */
    public static void setRelationIconText(Context context, TextView textView, int exp) {
        if (textView == null) {
            return;
        }
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        stringBuilder.append(getRelationIcon(context, exp, (int) textView.getTextSize()));
        stringBuilder.append(spaceText);
        textView.setText(stringBuilder);
    }

    /**
     * Any gender other than 0 selects the male icon, so values such as -1 or 2 also show it. The
     * drawable is scaled to a 12sp height and keeps its aspect ratio: a 30x20 intrinsic size with
     * a 12sp height of 36px gives bounds of 54x36.
     */
    public static CharSequence getGenderIcon(Context context, int gender, int size) {
        int height = (int) SizeUtils.sp2px(context.getResources(), 12);
        int rs = gender == 0 ? R.drawable.el_icon_female : R.drawable.el_icon_male;

        // A single space holds the span, and CenteredDrawableSpan stands in for that character
        // when the text is drawn. The exclusive flags stop text appended later from joining the
        // span.
        SpannableStringBuilder genderIconText = new SpannableStringBuilder(" ");
        Drawable d = context.getResources().getDrawable(rs);
        // Skips scaling when the intrinsic height is 0 or negative, which avoids a division by
        // zero; such a drawable keeps whatever bounds it already had.
        if (d.getIntrinsicHeight() > 0) {
            d.setBounds(0, 0, d.getIntrinsicWidth() * height / d.getIntrinsicHeight(), height);
        }
        CenteredDrawableSpan rankSpan = new CenteredDrawableSpan(d);
        genderIconText.setSpan(rankSpan, 0, genderIconText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return genderIconText;
    }

    /**
     * Same space-plus-centered-span pattern as getGenderIcon, using a fixed admin drawable at a
     * 14sp height.
     */
    public static CharSequence getAdminIcon(Context context) {
        int height = (int) SizeUtils.sp2px(context.getResources(), 14);

        SpannableStringBuilder adminIconText = new SpannableStringBuilder(" ");
        {
            Drawable d = context.getResources().getDrawable(R.drawable.el_ic_admin_chat_height_14_icon);
            if (d.getIntrinsicHeight() > 0) {
                d.setBounds(0, 0, d.getIntrinsicWidth() * height / d.getIntrinsicHeight(), height);
            }
            CenteredDrawableSpan adminSpan = new CenteredDrawableSpan(d);
            adminIconText.setSpan(adminSpan, 0, adminIconText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return adminIconText;
    }

    /**
     * The value is treated as a level: getUserLevelRes clamps it to 1..100 before indexing.
     */
    public static CharSequence getUserLevelIcon(Context context, int exp) {
        int height = (int) SizeUtils.sp2px(context.getResources(), 14);

        SpannableStringBuilder relationLevelIconText = new SpannableStringBuilder(" ");
        {
            Drawable d = context.getResources().getDrawable(getUserLevelRes(exp));
            if (d.getIntrinsicHeight() > 0) {
                d.setBounds(0, 0, d.getIntrinsicWidth() * height / d.getIntrinsicHeight(), height);
            }
            CenteredDrawableSpan relationLevelSpan = new CenteredDrawableSpan(d);
            relationLevelIconText.setSpan(relationLevelSpan, 0, relationLevelIconText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return relationLevelIconText;
    }

    /**
     * Builds a 16sp-tall noble icon. exp must be one of the codes getNobleRes recognises;
     * otherwise the icon in slot 0 is shown.
     */
    public static CharSequence getNobleIcon(Context context, int exp) {
        int height = (int) SizeUtils.sp2px(context.getResources(), 16);

        SpannableStringBuilder anchorLevelIconTextTemp = new SpannableStringBuilder(" ");
        {
            Drawable d = context.getResources().getDrawable(getNobleRes(exp));
            if (d.getIntrinsicHeight() > 0) {
                d.setBounds(0, 0, d.getIntrinsicWidth() * height / d.getIntrinsicHeight(), height);
            }
            CenteredDrawableSpan relationLevelSpan = new CenteredDrawableSpan(d);
            anchorLevelIconTextTemp.setSpan(relationLevelSpan, 0, anchorLevelIconTextTemp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return anchorLevelIconTextTemp;
    }

    /**
     * Fixed icon at a 14sp height, built the same way as getAdminIcon.
     */
    public static CharSequence getSecretiveNobleIcon(Context context) {
        int height = (int) SizeUtils.sp2px(context.getResources(), 14);

        SpannableStringBuilder nobleText = new SpannableStringBuilder(" ");
        {
            Drawable d = context.getResources().getDrawable(R.drawable.el_secretive_noble_icon);
            if (d.getIntrinsicHeight() > 0) {
                d.setBounds(0, 0, d.getIntrinsicWidth() * height / d.getIntrinsicHeight(), height);
            }
            CenteredDrawableSpan relationLevelSpan = new CenteredDrawableSpan(d);
            nobleText.setSpan(relationLevelSpan, 0, nobleText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return nobleText;
    }

    /**
     * 20sp streak icon. Counts outside 0..9 fall back to the count-0 icon through
     * getPkWinningStreakRes.
     */
    public static CharSequence getPkWinningStreakIcon(Context context, int exp) {
        int height = (int) SizeUtils.sp2px(context.getResources(), 20);

        SpannableStringBuilder relationLevelIconText = new SpannableStringBuilder(" ");
        {
            Drawable d = context.getResources().getDrawable(getPkWinningStreakRes(exp));
            if (d.getIntrinsicHeight() > 0) {
                d.setBounds(0, 0, d.getIntrinsicWidth() * height / d.getIntrinsicHeight(), height);
            }
            CenteredDrawableSpan relationLevelSpan = new CenteredDrawableSpan(d);
            relationLevelIconText.setSpan(relationLevelSpan, 0, relationLevelIconText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return relationLevelIconText;
    }

    public static int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel instead of truncating: 10dp
        // at density 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 获取状态栏高度
     */
    public static int getStatusBarHeight(Context context) {
        // Looks up the platform's own dimension by name. When the identifier is absent,
        // getIdentifier returns 0 and this method returns 0 rather than throwing.
        int sbHeight = 0;
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            sbHeight = resources.getDimensionPixelSize(resourceId);
        }
        return sbHeight;
    }

    /**
     * Levels 1 and 2 each pick their own drawable, and every level from 3 upwards shares the
     * third. A level of 0 or less returns an empty string, so callers can append the result
     * unconditionally.
     */
    public static CharSequence getGuardIcon(Context context, int level, int dp) {
        if (level <= 0) {
            return "";
        }

        int wh = (int) SizeUtils.sp2px(context.getResources(), 12);
        String key = "angel_level_" + level + "_" + dp;
        Spannable spannable = new SpannableString(" ");

        int id;
        if (level == 1) {
            id = R.drawable.el_guard_yin;
        } else if (level == 2) {
            id = R.drawable.el_guard_jin;
        } else {
            id = R.drawable.el_guard_zuan;
        }
        // The drawable comes from the application context held by AppContextHolder, so the context
        // argument only supplies the resources for the 12sp size computed above.
        Drawable d = AppContextHolder.getAppContext().getResources().getDrawable(id);
        if (d.getIntrinsicHeight() > 0) {
            // The top edge is set to dp while the bottom stays at the scaled height. With dp = -2
            // the bounds grow two pixels upward, lifting the top of the image relative to the
            // baseline.
            d.setBounds(0, dp, d.getIntrinsicWidth() * wh / d.getIntrinsicHeight(), wh);
        }
        // Unlike the CenteredDrawableSpan getters, this uses ImageSpan with baseline alignment, so
        // the bottom of the bounds sits on the text baseline.
        ImageSpan imageSpan = new ImageSpan(d, DynamicDrawableSpan.ALIGN_BASELINE);
        spannable.setSpan(imageSpan, 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannable;
    }

    /**
     * Same drawable selection and bounds rules as getGuardIcon, but scaled to 14sp instead of
     * 12sp.
     */
    public static CharSequence getBigGuardIcon(Context context, int level, int dp) {
        if (level <= 0) {
            return "";
        }

        int wh = (int) SizeUtils.sp2px(context.getResources(), 14);
        String key = "angel_level_" + level + "_" + dp;
        Spannable spannable = new SpannableString(" ");

        int id;
        if (level == 1) {
            id = R.drawable.el_guard_yin;
        } else if (level == 2) {
            id = R.drawable.el_guard_jin;
        } else {
            id = R.drawable.el_guard_zuan;
        }
        Drawable d = AppContextHolder.getAppContext().getResources().getDrawable(id);
        if (d.getIntrinsicHeight() > 0) {
            d.setBounds(0, dp, d.getIntrinsicWidth() * wh / d.getIntrinsicHeight(), wh);
        }
        ImageSpan imageSpan = new ImageSpan(d, DynamicDrawableSpan.ALIGN_BASELINE);
        spannable.setSpan(imageSpan, 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannable;
    }

    /**
     * Clamps to 1..100 and pre-decrements to a zero-based index: 0 reads slot 0, 100 reads slot
     * 99, and 150 also reads slot 99.
     */
    public static int getUserLevelRes(int level) {
        if (level < 1) {
            level = 1;
        } else if (level > 100) {
            level = 100;
        }
        return userLevelIcons[--level];
    }

    /**
     * Same clamp-then-decrement lookup with a ceiling of 50, so 75 yields the level-50 icon.
     */
    public static int getAnchorLevelRes(int level) {
        if (level < 1) {
            level = 1;
        } else if (level > 50) {
            level = 50;
        }
        return anchorLevelIcons[--level];
    }

    /**
     * Only five exact codes are recognised. Any other value, including 0, resolves to the same
     * icon as the first code.
     */
    public static int getNobleRes(int level) {
        int result;
        if (level == 2019001) {
            result = 0;
        } else if (level == 2019002) {
            result = 1;
        } else if (level == 2019003) {
            result = 2;
        } else if (level == 2019004) {
            result = 3;
        } else if (level == 2019005) {
            result = 4;
        } else {
            result = 0;
        }
        return nobleIcons[result];
    }

    /**
     * Clamped to 1..26, so a level of 30 returns the level-26 icon.
     */
    public static int getPkLevelRes(int level) {
        if (level < 1) {
            level = 1;
        } else if (level > 26) {
            level = 26;
        }
        return pkLevelIcons[--level];
    }

    public static int getPkWinningStreakRes(int level) {
        // Out-of-range counts reset to 0 rather than clamping to the nearest end, so 12 shows the
        // count-0 icon, not the count-9 icon.
        if (level < 0 || level > 9) {
            level = 0;
        }
        return pkWinningStreakIcons[level];
    }

    /**
     * Returns an empty string when there is no context. Non-VIP users get the numeric user id as
     * plain text. VIP users get a VIP icon followed by the show id, with both tinted in the VIP
     * color and bolded.
     */
    public static CharSequence getUserIdText(Context context, BaseUserInfo baseUserInfo) {
        if (context == null) {
            return "";
        }
        boolean isVipUser = baseUserInfo.isVipUser();
        if (!isVipUser) {
            return String.valueOf(baseUserInfo.getUserId());
        }

        int height = (int) SizeUtils.sp2px(context.getResources(), 10);
        // The icon's bounds are offset 2sp downward at both edges, so the icon keeps a 10sp height
        // but starts 2sp lower inside its span.
        int offsetHeight = (int) SizeUtils.sp2px(context.getResources(), 2);
        int iconRes = R.drawable.el_ic_vip_icon;

        SpannableStringBuilder genderIconText = new SpannableStringBuilder(" ");
        {
            Drawable d = context.getResources().getDrawable(iconRes);
            if (d.getIntrinsicHeight() > 0) {
                d.setBounds(0, offsetHeight, d.getIntrinsicWidth() * height / d.getIntrinsicHeight(), height + offsetHeight);
            }
            CenteredDrawableSpan rankSpan = new CenteredDrawableSpan(d);
            genderIconText.setSpan(rankSpan, 0, genderIconText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        {
            genderIconText.append(baseUserInfo.getUserShowId());
            // The color and bold spans are applied from index 0 after the id is appended, so they
            // cover both the icon placeholder and the whole id.
            genderIconText.setSpan(new ForegroundColorSpan(AppContextHolder.getAppContext().getResources().getColor(R.color.el_vip_color)), 0, genderIconText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            genderIconText.setSpan(new StyleSpan(Typeface.BOLD), 0, genderIconText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return genderIconText;
    }

    /**
     * A null context falls back to the application context. The level is clamped to 1..7 by
     * getRelationRes, and the icon is scaled to 12sp and aligned on the baseline.
     */
    public static CharSequence getRelationIcon(Context context, int level, int dp) {
        if (context == null) {
            context = AppContextHolder.getAppContext();
        }
        Spannable spannable = new SpannableString(" ");
        int height = (int) SizeUtils.sp2px(context.getResources(), 12);
        Drawable d = context.getResources().getDrawable(getRelationRes(level));
        if (d.getIntrinsicHeight() > 0) {
            d.setBounds(0, 0, d.getIntrinsicWidth() * height / d.getIntrinsicHeight(), height);
        }
        ImageSpan span = new ImageSpan(d, DynamicDrawableSpan.ALIGN_BASELINE);
        spannable.setSpan(span, 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannable;
    }

    /**
     * Same as getRelationIcon, except it reads the height-14 icon table and scales to 14sp.
     */
    public static CharSequence getRelationHeightIcon(Context context, int level, int dp) {
        if (context == null) {
            context = AppContextHolder.getAppContext();
        }
        Spannable spannable = new SpannableString(" ");
        int height = (int) SizeUtils.sp2px(context.getResources(), 14);
        Drawable d = context.getResources().getDrawable(getRelationHeightRes(level));
        if (d.getIntrinsicHeight() > 0) {
            d.setBounds(0, 0, d.getIntrinsicWidth() * height / d.getIntrinsicHeight(), height);
        }
        ImageSpan span = new ImageSpan(d, DynamicDrawableSpan.ALIGN_BASELINE);
        spannable.setSpan(span, 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannable;
    }

    /**
     * The string is parsed with ParseUtils.parseIntOrZero and then clamped, so "3" reads slot 2
     * and "9" reads slot 6.
     */
    public static int getRelationshipTitleRes(Context context, String relationLevel) {
        return relationshipTitleIcons[clampRelationIndex(ParseUtils.parseIntOrZero(relationLevel))];
    }

    /**
     * The card value goes through ParseUtils.toInt and clampRelationIndex, so anything above 7
     * yields the seventh big title.
     */
    public static int getRelationshipTitleBigRes(Context context, int cardExp) {
        return relationshipTitleBigIcons[clampRelationIndex(ParseUtils.toInt(cardExp))];
    }

    @SuppressLint("ResourceType")
    public static int getRelationshipColor(Context context, String relationLevel) {
        // Requires a non-null context, because the color resource id is resolved through that
        // context's resources.
        return context.getResources().getColor(relationshipColors[clampRelationIndex(ParseUtils.parseIntOrZero(relationLevel))]);
    }

    /**
     * The value is clamped directly without parsing, so 0 or a negative value shows the level-1
     * name.
     */
    public static String getRelationshipLevelName(Context context, int cardExp) {
        return context.getString(relationshipLevelNames[clampRelationIndex(cardExp)]);
    }

    /**
     * Shared by every relationship table lookup, it maps any int to an index from 0 to 6: -5
     * becomes 0, 4 becomes 3 and 12 becomes 6.
     */
    private static int clampRelationIndex(int level) {
        if (level < 1) {
            level = 1;
        } else if (level > 7) {
            level = 7;
        }
        return --level;
    }

    /**
     * Index helper for getRelationIcon; exp is treated as a level from 1 to 7.
     */
    private static int getRelationRes(int exp) {
        return relationIcons[clampRelationIndex(exp)];
    }

    /**
     * Index helper for getRelationHeightIcon, with the same clamping as getRelationRes.
     */
    private static int getRelationHeightRes(int exp) {
        return relationHeightIcons[clampRelationIndex(exp)];
    }

    /**
     * 根据屏幕尺寸缩放图片
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, float ratio, float gravity) {
        // Replaces the bitmap with a filtered copy transformed by getScaleMatrix. On any exception
        // or out-of-memory error, the stack trace is printed and the bitmap that was passed in is
        // returned unchanged.
        try {
            Matrix matrix = getScaleMatrix(bitmap, ratio, gravity);
            Bitmap temp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            bitmap = temp;
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError outofmemory) {
            outofmemory.printStackTrace();
        }
        return bitmap;
    }

    /**
     * 计算要显示的图片的矩阵
     */
    public static Matrix getScaleMatrix(Bitmap bitmap, float ratio, float gravity) {

        // The target view is the screen width wide and getViewHeight tall. The matrix scales the
        // bitmap uniformly so it covers that view, then offsets it so the overflowing dimension is
        // cropped. A null bitmap yields an identity matrix.
        Matrix matrix = new Matrix();
        if (null != bitmap) {
            int bw = bitmap.getWidth();
            int bh = bitmap.getHeight();
            int vw = ScreenUtils.getScreenWidth();

            // A ratio of 0 means the screen's own height-to-width ratio is used, making the view
            // match the full screen.
            if (ratio == 0.0F) {
                ratio = ScreenUtils.getScreenHeight() / (float) vw;
            }
            int vh = getViewHeight(ratio, bw, bh, vw);

            // Returns null instead of a matrix when any dimension is 0 or less, so the divisions
            // below never see a zero.
            if (bw <= 0 || bh <= 0 || vw <= 0 || vh <= 0)
                return null;

            float scale;
            float dy = 0.0F;
            float dx = 0.0F;
            // Compares aspect ratios by cross-multiplying. When the bitmap is relatively wider
            // than the view, it is scaled to the view height and centered horizontally. Example: a
            // 1000x500 bitmap in a 1080x540 view gives 540000 >= 540000, scale 1.08 and dx 0.
            if (bw * vh >= vw * bh) {
                scale = vh / (float) bh;
                dx = (vw - bw * scale) * 0.5F;
            } else {
                scale = vw / (float) bw;
                // Otherwise the bitmap is scaled to the view width and the vertical offset comes
                // from getOffsetRatio. Example: a 500x1000 bitmap in a 1080x1080 view scales by
                // 2.16 to 2160 pixels tall; with gravity 0 the offset ratio is 0.5, so dy = (1080
                // - 2160) * 0.5 = -540 and the middle is shown.
                gravity = getOffsetRatio(gravity, bw, bh);
                dy = (vh - bh * scale) * gravity;
            }
            matrix.setScale(scale, scale);
            // postTranslate applies after the scale, so dx and dy are measured in view pixels, not
            // bitmap pixels.
            matrix.postTranslate(dx, dy);
        }
        return matrix;
    }

    /**
     * 根据指定的gravity及原始图片宽高比，计算其在控件中的偏移比率
     */
    public static float getOffsetRatio(float gravity, int bw, int bh) {
        // An explicit gravity maps linearly: 1 gives 0 (top aligned), 0 gives 0.5 (centered) and
        // -1 gives 1 (bottom aligned).
        if (gravity != Float.MAX_VALUE) {
            return (1.0f - gravity) / 2.0f;
        }

        float ratio = (float) bh / (float) bw; //小于一说明图片是宽屏图片，否则是长屏图片
        ratio = Math.max(1.0f, Math.min(1.5f, ratio)); //最高处理到3:2的比例，超过分配一样的空间
        float offsetRatio = (1.5f - ratio) / 2.0f; //偏移比例
        // In the automatic case the result ranges from 0.25, for height/width of 1.5 or more, up
        // to 0.5 for square or wider images. For a 100x120 bitmap the ratio 1.2 gives 0.15 + 0.25
        // = 0.4.
        offsetRatio += 0.25f;
        return offsetRatio;
    }

    /**
     * Data-binding adapter for the imageGSUrl attribute. It forwards the URL to
     * ImageManager.loadBlurImage with fixed numeric arguments, the SMALL size and the default
     * header drawable.
     */
    @BindingAdapter(value = "imageGSUrl")
    public static void setGaussianBlurImage(ImageView imageView, String url) {
        ImageManager.loadBlurImage(imageView.getContext(), imageView, url, 25, 1,
                ImageManager.ImageType.SMALL, ResourceUtils.getDrawable(R.drawable.el_default_header), true);
    }

    /**
     * With requireAll false, the binding runs when any of the three attributes is set. Absent
     * attributes arrive as null or 0, and the defaults below handle both.
     */
    @BindingAdapter(value = {"imageCircleUrl", "imageResize", "placeHolder",},requireAll = false)
    public static void setCircleImage(ImageView imageView, String url, String imageResize, int placeHolder) {
        ImageManager.ImageType imageType;
        if (TextUtils.isEmpty(imageResize)) {
            imageType = ImageManager.ImageType.ORIGINAL;
        } else {
            // Matching is case-insensitive using the root locale, so "small" and "Small" both
            // select SMALL whatever the device language. Unrecognised names fall back to ORIGINAL.
            switch (imageResize.toUpperCase(java.util.Locale.ROOT)) {
                case "TINY":
                    imageType = ImageManager.ImageType.TINY;
                    break;
                case "SMALL":
                    imageType = ImageManager.ImageType.SMALL;
                    break;
                case "MEDIUM":
                    imageType = ImageManager.ImageType.MEDIUM;
                    break;
                case "LARGE":
                    imageType = ImageManager.ImageType.LARGE;
                    break;
                case "ORIGINAL":
                    imageType = ImageManager.ImageType.ORIGINAL;
                    break;
                case "CHATIMAGE":
                    imageType = ImageManager.ImageType.ChatImage;
                    break;
                default:
                    imageType = ImageManager.ImageType.ORIGINAL;
                    break;
            }
        }

        // A placeholder of 0 or less, including the 0 passed when the attribute is absent, is
        // replaced by the default header drawable.
        if (placeHolder <= 0) {
            placeHolder = R.drawable.el_default_header;
        }

        ImageManager.loadImage(imageView.getContext(), imageView, url, placeHolder, imageType);

    }

    /**
     * 根据控件宽度及宽高比获得所需高度
     */
    public static int getViewHeight(float ratio, int width, int height, int virtualWidth) {
        // A ratio of Float.MAX_VALUE means the bitmap's own height/width is used; otherwise ratio
        // is the view height per unit of width. Example: width 1080 with a 500x1000 bitmap and
        // MAX_VALUE gives 2160, while a ratio of 0.5 gives 540. The cast truncates any fraction.
        return (int) (virtualWidth * (ratio == Float.MAX_VALUE ? ((float) height / (float) width) : ratio));
    }

    /**
     * Maps the same five codes as getNobleRes to levels 1 to 5, and every other value to 0.
     */
    public static int getNobleLevel(int cardExp) {
        if (cardExp == 2019001) {
            return 1;
        } else if (cardExp == 2019002) {
            return 2;
        } else if (cardExp == 2019003) {
            return 3;
        } else if (cardExp == 2019004) {
            return 4;
        } else if (cardExp == 2019005) {
            return 5;
        }
        return 0;
    }

    /**
     * Like getNobleLevel, except the first code also maps to 0, so its result matches an
     * unrecognised value; the remaining codes map to 2 to 5.
     */
    public static int getNobleBadgeLevel(int cardExp) {
        if (cardExp == 2019001) {
            return 0;
        } else if (cardExp == 2019002) {
            return 2;
        } else if (cardExp == 2019003) {
            return 3;
        } else if (cardExp == 2019004) {
            return 4;
        } else if (cardExp == 2019005) {
            return 5;
        }
        return 0;
    }
}
