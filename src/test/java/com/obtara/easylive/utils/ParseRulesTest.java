package com.obtara.easylive.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Number and text rules that server values pass through before the screens show them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ParseRulesTest {

    @Test
    public void parseIntTrimsAndFallsBackToTheDefault() {
        assertEquals(42, ParseUtils.parseInt(" 42 ", -1));
        assertEquals(-1, ParseUtils.parseInt(null, -1));
        assertEquals(-1, ParseUtils.parseInt("   ", -1));
        assertEquals(-1, ParseUtils.parseInt("4x", -1));
        assertEquals(-1, ParseUtils.parseInt("3000000000", -1));
        assertEquals(0, ParseUtils.parseIntOrZero("abc"));
    }

    @Test
    public void parseFloatAndLongGiveZeroForBadText() {
        assertEquals(1.5f, ParseUtils.parseFloat(" 1.5 "), 0f);
        assertEquals(0f, ParseUtils.parseFloat(" "), 0f);
        assertEquals(0f, ParseUtils.parseFloat("1,5"), 0f);
        assertTrue(Float.isNaN(ParseUtils.parseFloat("NaN")));
        assertEquals(12345678901L, ParseUtils.parseLong(" 12345678901 "));
        assertEquals(0L, ParseUtils.parseLong("1.5"));
        assertEquals(0L, ParseUtils.parseLong(null));
    }

    /** The phone login and bind-phone screens refuse a number this rejects. */
    @Test
    public void phoneNumberIsElevenDigitsStartingWithOne() {
        assertTrue(CommonUtil.isPhoneNumber(" 13800138000 "));
        assertFalse(CommonUtil.isPhoneNumber("23800138000"));
        assertFalse(CommonUtil.isPhoneNumber("1380013800"));
        assertFalse(CommonUtil.isPhoneNumber("138001380001"));
        assertFalse(CommonUtil.isPhoneNumber("1380013800a"));
        assertFalse(CommonUtil.isPhoneNumber(null));
    }

    /** Audience, like and PK counts: plain below 10^4, then 万 and 亿 cut (not rounded) to one decimal. */
    @Test
    public void formatCountSwitchesUnitsAtTenThousandAndOneHundredMillion() {
        assertEquals("0", CommonUtil.formatCount(null));
        assertEquals("9999", CommonUtil.formatCount("9999"));
        assertEquals("1万", CommonUtil.formatCount("10000"));
        assertEquals("1.2万", CommonUtil.formatCount("12999"));
        assertEquals("9999.9万", CommonUtil.formatCount("99999999"));
        assertEquals("1亿", CommonUtil.formatCount("100000000"));
        assertEquals("-1.5万", CommonUtil.formatCount("-15000"));
        assertEquals("n/a", CommonUtil.formatCount("n/a"));
    }

    /** The PK countdown: minutes run past 59 and a negative remainder shows 00:00. */
    @Test
    public void formatTimeShowsMinutesAndSeconds() {
        assertEquals("00:59", CommonUtil.formatTime(59));
        assertEquals("62:05", CommonUtil.formatTime(3725));
        assertEquals("00:00", CommonUtil.formatTime(-3));
    }
}
