package com.obtara.easylive.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.tortavio.live.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Level, PK, noble and relationship badges: every lookup stays inside its icon table.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LevelIconUtilsTest {

    @Test
    public void levelIconsClampToTheirRanges() {
        assertEquals(R.drawable.el_user_level_1, LevelIconUtils.getUserLevelRes(-3));
        assertEquals(R.drawable.el_user_level_1, LevelIconUtils.getUserLevelRes(1));
        assertEquals(R.drawable.el_user_level_37, LevelIconUtils.getUserLevelRes(37));
        assertEquals(R.drawable.el_user_level_100, LevelIconUtils.getUserLevelRes(100));
        assertEquals(R.drawable.el_user_level_100, LevelIconUtils.getUserLevelRes(101));

        assertEquals(R.drawable.el_anchor_level_1, LevelIconUtils.getAnchorLevelRes(0));
        assertEquals(R.drawable.el_anchor_level_50, LevelIconUtils.getAnchorLevelRes(50));
        assertEquals(R.drawable.el_anchor_level_50, LevelIconUtils.getAnchorLevelRes(51));

        assertEquals(R.drawable.el_pk_level_1, LevelIconUtils.getPkLevelRes(0));
        assertEquals(R.drawable.el_pk_level_26, LevelIconUtils.getPkLevelRes(26));
        assertEquals(R.drawable.el_pk_level_26, LevelIconUtils.getPkLevelRes(27));
    }

    /** The streak is drawn digit by digit: 0..9 index directly, anything else shows the 0 icon. */
    @Test
    public void winningStreakFallsBackToZeroInsteadOfClamping() {
        assertEquals(R.drawable.el_pk_winning_streak_count_0, LevelIconUtils.getPkWinningStreakRes(0));
        assertEquals(R.drawable.el_pk_winning_streak_count_9, LevelIconUtils.getPkWinningStreakRes(9));
        assertEquals(R.drawable.el_pk_winning_streak_count_0, LevelIconUtils.getPkWinningStreakRes(10));
        assertEquals(R.drawable.el_pk_winning_streak_count_0, LevelIconUtils.getPkWinningStreakRes(-1));
    }

    /** Noble codes 2019001..2019005; the badge number skips the lowest rank. */
    @Test
    public void nobleCodesMapToIconsLevelsAndBadges() {
        assertEquals(R.drawable.el_livemessage_noble_knight_errant_icon, LevelIconUtils.getNobleRes(2019001));
        assertEquals(R.drawable.el_livemessage_noble_king_icon, LevelIconUtils.getNobleRes(2019005));
        assertEquals(R.drawable.el_livemessage_noble_knight_errant_icon, LevelIconUtils.getNobleRes(0));

        assertEquals(1, LevelIconUtils.getNobleLevel(2019001));
        assertEquals(5, LevelIconUtils.getNobleLevel(2019005));
        assertEquals(0, LevelIconUtils.getNobleLevel(2019006));

        assertEquals(0, LevelIconUtils.getNobleBadgeLevel(2019001));
        assertEquals(2, LevelIconUtils.getNobleBadgeLevel(2019002));
        assertEquals(0, LevelIconUtils.getNobleBadgeLevel(7));
    }

    /** Relationship levels arrive as text or numbers and clamp to the seven titles. */
    @Test
    public void relationshipTitlesClampToSeven() {
        assertEquals(R.drawable.el_relationship_title_1, LevelIconUtils.getRelationshipTitleRes(null, "abc"));
        assertEquals(R.drawable.el_relationship_title_3, LevelIconUtils.getRelationshipTitleRes(null, "3"));
        assertEquals(R.drawable.el_relationship_title_7, LevelIconUtils.getRelationshipTitleRes(null, "9"));
        assertEquals(R.drawable.el_relationship_title_big_1, LevelIconUtils.getRelationshipTitleBigRes(null, 0));
        assertEquals(R.drawable.el_relationship_title_big_7, LevelIconUtils.getRelationshipTitleBigRes(null, 8));
    }
}
