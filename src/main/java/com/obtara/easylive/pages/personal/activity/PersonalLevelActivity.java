/*
 * Shows two level panels, one for the user level and one for the anchor level, built from a
 * BaseUserInfo passed in the "userinfo" extra. Each panel shows the current and next level icons
 * and a line with the experience still needed. It also shows the experience values at both ends of
 * the current level and a progress bar. calcProgress turns the long experience values into the
 * bar's int max and progress.
 */
package com.obtara.easylive.pages.personal.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obtara.easylive.appunion.R;
import com.obtara.easylive.base.ObtaRaBaseActivity;
import com.obtara.easylive.model.BaseUserInfo;
import com.obtara.easylive.net.manager.ImageManager;
import com.obtara.easylive.utils.DeviceUtils;
import com.obtara.easylive.utils.LevelIconUtils;

public class PersonalLevelActivity extends ObtaRaBaseActivity {
    private BaseUserInfo userInfo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personal_my_level_layout_new, true);
        getTitleBar().setSimpleMode(getString(com.tortavio.live.R.string.personal_page_my_level));
        // userInfo is used directly in initViews() without a null check, so callers must supply
        // the "userinfo" extra.
        userInfo = (BaseUserInfo) getIntent().getSerializableExtra("userinfo");

        initViews();
    }

    private void initViews() {
        ImageView userLevelCurIcon = (ImageView) findViewById(R.id.personal_level_levelup_cur_icon);
        ImageView userLevelNextIcon = (ImageView) findViewById(R.id.personal_level_levelup_next_icon);
        TextView userLevelNext = (TextView) findViewById(R.id.personal_level_levelup_next);
        TextView userLevelCurTv = (TextView) findViewById(R.id.personal_level_levelup_cur_tv);
        TextView userLevelNextTv = (TextView) findViewById(R.id.personal_level_levelup_next_tv);
        ProgressBar userLevelProgress = (ProgressBar) findViewById(R.id.personal_level_levelup_progress);
        ImageView headPhotoView = (ImageView) findViewById(R.id.personal_headview_level_photo);

        userLevelCurIcon.setImageResource(LevelIconUtils.getUserLevelRes(userInfo.getUserLevel()));
        // The next icon is resolved from level + 1, so the icon lookup handles one level past the
        // current one.
        userLevelNextIcon.setImageResource(LevelIconUtils.getUserLevelRes(userInfo.getUserLevel() + 1));

        // The remaining experience is next-level threshold minus current experience; for example,
        // 1500 - 1200 gives 300.
        SpannableStringBuilder builder = new SpannableStringBuilder(getString(com.tortavio.live.R.string.personal_level_levelup_next,
                userInfo.getUserNextLevelExp() - userInfo.getUserExperience()));
        //ForegroundColorSpan 为文字前景色，BackgroundColorSpan为文字背景色
        ForegroundColorSpan redSpan = new ForegroundColorSpan(getResources().getColor(com.tortavio.live.R.color.el_personal_userlevel_color));
        // Colours characters from index 2 up to 2 plus the digit count of the remaining value,
        // e.g. 300 gives the range [2, 5). It lines up with the number only if the formatted
        // string places it at index 2.
        builder.setSpan(redSpan, 2, String.valueOf(userInfo.getUserNextLevelExp() - userInfo.getUserExperience()).length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        userLevelNext.setText(builder);
        userLevelCurTv.setText(String.valueOf(userInfo.getUserCurLevelExp()));
        userLevelNextTv.setText(String.valueOf(userInfo.getUserNextLevelExp()));
        // The bar spans the current level's range, so max is the next threshold minus the current
        // level start and progress is experience minus that start.
        userLevelProgress.setMax(calcProgress(userInfo.getUserNextLevelExp(), userInfo.getUserExperience(),
                userInfo.getUserCurLevelExp(), true));
        userLevelProgress.setProgress(calcProgress(userInfo.getUserNextLevelExp(), userInfo.getUserExperience(),
                userInfo.getUserCurLevelExp(), false));
        ImageManager.loadUrlWithPlaceholder(this, headPhotoView, userInfo.getHeadPhoto(), R.drawable.el_default_header, ImageManager.ImageType.TINY);
        DeviceUtils.adjustViewSize(this, headPhotoView.getLayoutParams(), headPhotoView);
        LevelIconUtils.setText((TextView) findViewById(R.id.personal_headview_level_username_tv), userInfo.getNickName());

        /**
         *主播等级
         */
        ImageView anchorLevelCurIcon = (ImageView) findViewById(R.id.personal_level_levelup_cur_icon_anchor);
        ImageView anchorLevelNextIcon = (ImageView) findViewById(R.id.personal_level_levelup_next_icon_anchor);
        TextView anchorLevelNext = (TextView) findViewById(R.id.personal_level_levelup_next_anchor);
        TextView anchorLevelCurTv = (TextView) findViewById(R.id.personal_level_levelup_cur_tv_anchor);
        TextView anchorLevelNextTv = (TextView) findViewById(R.id.personal_level_levelup_next_tv_anchor);
        ProgressBar anchorLevelProgress = (ProgressBar) findViewById(R.id.personal_level_levelup_progress_anchor);

        anchorLevelCurIcon.setImageResource(LevelIconUtils.getAnchorLevelRes(userInfo.getAnchorLevel()));
        anchorLevelNextIcon.setImageResource(LevelIconUtils.getAnchorLevelRes(userInfo.getAnchorLevel() + 1));

        SpannableStringBuilder anchorSpannableStringBuilder = new SpannableStringBuilder(getString(com.tortavio.live.R.string.personal_level_levelup_next,
                userInfo.getAnchorNextLevelExp() - userInfo.getAnchorExperience()));
        // Uses the same span range as the user panel but with a fixed red instead of the colour
        // resource.
        ForegroundColorSpan anchorLevelTextColor = new ForegroundColorSpan(Color.RED);
        anchorSpannableStringBuilder.setSpan(anchorLevelTextColor, 2, String.valueOf(userInfo.getAnchorNextLevelExp() - userInfo.getAnchorExperience()).length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        anchorLevelNext.setText(anchorSpannableStringBuilder);
        anchorLevelCurTv.setText(String.valueOf(userInfo.getAnchorCurLevelExp()));
        anchorLevelNextTv.setText(String.valueOf(userInfo.getAnchorNextLevelExp()));
        anchorLevelProgress.setMax(calcProgress(userInfo.getAnchorNextLevelExp(), userInfo.getAnchorExperience(),
                userInfo.getAnchorCurLevelExp(), true));
        anchorLevelProgress.setProgress(calcProgress(userInfo.getAnchorNextLevelExp(), userInfo.getAnchorExperience(),
                userInfo.getAnchorCurLevelExp(), false));
    }

    /**
     * Example: next 1500, level start 1000 and experience 1200 give a max of 500 and progress of
     * 200, so the bar is 40% full.
     */
    private int calcProgress(long nextLevelExp, long curExp,
                             long levelCurExp, boolean isMax) {
        long rtn;
        if (isMax) {
            rtn = nextLevelExp - levelCurExp;
        } else {
            rtn = curExp - levelCurExp;
        }
        // When the next threshold exceeds the int range, both max and progress are divided by 100
        // so they fit in an int and keep their ratio. For example, a range of 1,000,000,000 above
        // a start of 2,000,000,000 becomes a max of 10,000,000.
        if (nextLevelExp > Integer.MAX_VALUE) {
            rtn /= 100;
        }
        return (int) rtn;
    }

}
