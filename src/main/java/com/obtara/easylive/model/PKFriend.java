/*
 * Represents a friend listed for a PK invitation, read from JSON, and derives the row's button
 * text, button background, text color and item background from status. For an unknown status,
 * every switch falls back to the invite look, so 0 or any value outside 1 to 3 shows as invitable.
 * The level getters read through the optional LevelInfo and return 0 when it or the requested
 * level is missing.
 */
package com.obtara.easylive.model;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.tortavio.live.R;
import com.google.gson.annotations.SerializedName;
import com.obtara.easylive.utils.ResourceUtils;

public class PKFriend {
    @SerializedName("nickname_blob")
    public String nicknameBlob;
    @SerializedName("headphoto")
    public String headPhoto;
    @SerializedName("userid")
    public int userId;
    @SerializedName("gender")
    public int gender;
    @SerializedName("levelinfo")
    public LevelInfo levelInfo;
    /**
     * Expected values are the STATE_ constants below. Any other value reaches the default
     * branches.
     */
    public int status; // 1可邀请:红色 2已取消:灰色 3赴约:白色

    public static final int STATE_INVITE = 1;
    public static final int STATE_CANCEL = 2;
    public static final int STATE_ACCEPT = 3;

    public String getRightButtonText() {
        // Example: status 2 returns the cancel string, while status 0 hits the default and returns
        // the invite string.
        switch (status) {
            case STATE_INVITE:
                return ResourceUtils.getString(R.string.el_pk_friend_mode_btn_invite);
            case STATE_CANCEL:
                return ResourceUtils.getString(R.string.cancel);
            case STATE_ACCEPT:
                return ResourceUtils.getString(R.string.el_pk_friend_mode_btn_access);
            default:
                return ResourceUtils.getString(R.string.el_pk_friend_mode_btn_invite);
        }
    }

    public Drawable getRightButtonBg() {
        // Each state gets its own background, and unknown statuses reuse the invite one.
        switch (status) {
            case STATE_INVITE:
                return ResourceUtils.getDrawable(R.drawable.el_corner_pk_invite_red_bg);
            case STATE_CANCEL:
                return ResourceUtils.getDrawable(R.drawable.el_corner_f5);
            case STATE_ACCEPT:
                return ResourceUtils.getDrawable(R.drawable.el_corner_red_bg);
            default:
                return ResourceUtils.getDrawable(R.drawable.el_corner_pk_invite_red_bg);
        }
    }

    public int getRightButtonTextColor() {
        switch (status) {
            case STATE_INVITE:
                return ResourceUtils.getColor(R.color.el_red);
            case STATE_CANCEL:
                return ResourceUtils.getColor(R.color.el_light_black);
            case STATE_ACCEPT:
                return ResourceUtils.getColor(R.color.el_white);
            default:
                return ResourceUtils.getColor(R.color.el_red);
        }
    }

    public Drawable getItemBackground() {
        // Only the accepted state gets a gray row; every other value, unknown ones included, gets
        // white. Each call builds a new ColorDrawable.
        if (status == STATE_ACCEPT) {
            return new ColorDrawable(ResourceUtils.getColor(R.color.el_background_all_gray));
        }
        return new ColorDrawable(ResourceUtils.getColor(R.color.el_white));
    }

    public int getUserLevel() {
        // Both the holder and the level are null-checked, so a friend without level data shows
        // level 0.
        if (levelInfo == null || levelInfo.getUserlevel() == null) {
            return 0;
        }
        return levelInfo.getUserlevel().getLevel();
    }

    public int getAnchorLevel() {
        if (levelInfo == null || levelInfo.getAnchorlevel() == null) {
            return 0;
        }
        return levelInfo.getAnchorlevel().getLevel();
    }

    public int getPKLevel() {
        // This is often absent, because the LevelInfo constructor leaves pklevel null.
        if (levelInfo == null || levelInfo.getPklevel() == null) {
            return 0;
        }
        return levelInfo.getPklevel().getLevel();
    }

}
