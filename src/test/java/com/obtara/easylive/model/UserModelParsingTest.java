package com.obtara.easylive.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.junit.Test;

/**
 * The server's user and phone-code answers as the app's models read them with Gson.
 */
public class UserModelParsingTest {

    private final Gson gson = new Gson();

    /** Levels live in the nested levelinfo object; the flat "level"/"userlevel" keys are separate fields. */
    @Test
    public void userJsonReadsLevelsFromLevelinfo() {
        String json = "{\"userid\":1001,\"nickname\":\"Ann\",\"gender\":0,\"usershowid\":\"1001\","
                + "\"level\":4,\"userlevel\":12,\"isfollow\":1,"
                + "\"levelinfo\":{\"userlevel\":{\"level\":12,\"experience\":1150,\"curlevelexp\":1100,\"nextlevelexp\":1200},"
                + "\"anchorlevel\":{\"level\":4,\"experience\":330,\"curlevelexp\":300,\"nextlevelexp\":400},"
                + "\"pklevel\":{\"level\":2,\"experience\":150}}}";
        SimpleUserInfo user = gson.fromJson(json, SimpleUserInfo.class);

        assertEquals(1001, user.getUserId());
        assertEquals(12, user.getUserLevel());
        assertEquals(1200, user.getUserNextLevelExp());
        assertEquals(4, user.getAnchorLevel());
        assertEquals(70, user.getAnchorNextLevelExp() - user.getAnchorExperience());
        assertEquals(2, user.getPKLevel());
        assertEquals(4, user.getLevel());
        assertFalse(user.isVipUser());
    }

    /** A user without levelinfo (or with only some levels) reads 0, and the show id falls back to the user id. */
    @Test
    public void missingLevelsReadZeroAndShowIdMakesAVip() {
        BaseUserInfo plain = gson.fromJson("{\"userid\":5,\"levelinfo\":{\"userlevel\":{\"level\":3}}}", BaseUserInfo.class);
        assertEquals(3, plain.getUserLevel());
        assertEquals(0, plain.getAnchorLevel());
        assertEquals(0, plain.getPKLevel());
        assertEquals("5", plain.getUserShowId());
        assertFalse(plain.isVipUser());

        BaseUserInfo bare = gson.fromJson("{\"userid\":5}", BaseUserInfo.class);
        assertEquals(0, bare.getUserLevel());
        assertEquals(0, bare.getAnchorNextLevelExp());

        BaseUserInfo vip = gson.fromJson("{\"userid\":5,\"usershowid\":\"888\"}", BaseUserInfo.class);
        assertTrue(vip.isVipUser());
        assertEquals("888", vip.getUserShowId());
    }

    /** Only stat "register" sends the phone login to the registration steps. */
    @Test
    public void registerCodeTellsRegisterFromLogin() {
        RegisterCode register = gson.fromJson("{\"code\":\"0\",\"stat\":\"register\",\"phone\":\"13800138000\"}", RegisterCode.class);
        assertTrue(register.isRegister());

        RegisterCode login = gson.fromJson("{\"code\":\"0\",\"stat\":\"login\",\"token\":\"t\"}", RegisterCode.class);
        assertFalse(login.isRegister());
        assertFalse(gson.fromJson("{\"code\":\"0\",\"stat\":\"Register\"}", RegisterCode.class).isRegister());
        assertFalse(gson.fromJson("{\"code\":\"0\"}", RegisterCode.class).isRegister());

        RegisterCode partner = gson.fromJson("{\"code\":\"1\",\"stat\":\"register\","
                + "\"userdata\":{\"userid\":0,\"nickname\":\"P\",\"cbuserid\":\"77\"}}", RegisterCode.class);
        assertEquals("77", partner.getUserdata().getCbuserid());
        assertEquals("P", partner.getUserdata().getNickName());
    }
}
