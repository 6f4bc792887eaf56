/*
 * Stand-in for the app's backend: one account held in memory, and its JSON in the shape of the
 * app's user models (BaseUserInfo, SimpleUserInfo, TortavioUserInfo).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Fields are read and written under the State lock.
 */
public final class UserRecord {

    /** Gender as the app reads it: 1 male, 0 female. */
    public static final int MALE = 1;
    public static final int FEMALE = 0;

    public final int userId;
    public String nickname;
    /** Absolute URL of the head photo; by default a picture this server serves. */
    public String headphoto;
    public int gender;
    public String signature = "";
    /** Bound phone, or null. */
    public String phone;
    /** Account type name of the sign-up ("phone", "weixin", "qq", ... as AccountType names them). */
    public String accountType;
    /** Third-party identity for SSO accounts, or null. */
    public String openid;
    /** Partner account id, when one was sent at sign-up. */
    public String cbuserid;
    /** Partner account bound to this one (accounttype1, e.g. "tortavio"), "" for none. */
    public String accountType1 = "";
    /**
     * Account type number answered by getusertype: 0 for an ordinary account; the app treats 4 and
     * 6 as special accounts, whose replays others may not open.
     */
    public int userType;

    public int userLevel = 1;
    public long userExperience;
    public int anchorLevel = 1;
    public long anchorExperience;
    public int pkLevel = 1;
    public long pkExperience;
    /** Coin balance; payments stay unpaid, so every account starts with 1000 to spend on gifts. */
    public long coins = 1000;
    public int follownum;
    public int fannum;
    /** Current live session, 0 when not broadcasting. */
    public int sessionid;
    /** Real-name status (SimpleUserInfo.realname): 0 none, 1 under review, 2 certified, 3 refused. */
    public int realname;

    /** When set, sign-in answers carry this ban instead of a session. */
    public String forbiddenText;
    public String forbiddenButton;
    public String forbiddenUrl;

    /** Push tokens last sent with setpushdevicetoken (name to value). */
    public final Map<String, String> pushTokens = new LinkedHashMap<>();

    public final long createdAt = System.currentTimeMillis();

    UserRecord(int userId) {
        this.userId = userId;
    }

    public boolean isForbidden() {
        return forbiddenText != null;
    }

    /** The ban in the shape of the app's Forbidden model. */
    JsonObject forbiddenJson() {
        JsonObject o = new JsonObject();
        o.addProperty("text", forbiddenText);
        o.addProperty("button", forbiddenButton == null ? "" : forbiddenButton);
        o.addProperty("url", forbiddenUrl == null ? "" : forbiddenUrl);
        return o;
    }

    private static JsonObject level(int level, long experience) {
        JsonObject o = new JsonObject();
        o.addProperty("level", level);
        o.addProperty("experience", experience);
        // every level spans 100 points here: level n starts at (n-1)*100
        o.addProperty("curlevelexp", (long) (level - 1) * 100);
        o.addProperty("nextlevelexp", (long) level * 100);
        o.addProperty("title", "");
        return o;
    }

    /**
     * The user as the app's models read it. {@code self} adds the private fields (phone, openid,
     * account type); a non-null token is added as {@code token}, which BaseUserInfo keeps as the
     * session token.
     */
    public JsonObject toJson(boolean self, String token) {
        JsonObject o = new JsonObject();
        // BaseUserInfo
        o.addProperty("userid", userId);
        o.addProperty("nickname", nickname == null ? "" : nickname);
        o.addProperty("headphoto", headphoto == null ? "" : headphoto);
        o.addProperty("gender", gender);
        o.addProperty("mute", 0);
        o.addProperty("signature", signature == null ? "" : signature);
        o.addProperty("usershowid", String.valueOf(userId));
        o.addProperty("sessionid", sessionid);
        o.addProperty("follownum", follownum);
        o.addProperty("fannum", fannum);
        o.addProperty("vipid", 0);
        o.addProperty("angellevel", 0);
        o.addProperty("isInvisible", 0);
        JsonObject levelinfo = new JsonObject();
        levelinfo.add("userlevel", level(userLevel, userExperience));
        levelinfo.add("anchorlevel", level(anchorLevel, anchorExperience));
        levelinfo.add("pklevel", level(pkLevel, pkExperience));
        o.add("levelinfo", levelinfo);
        // SimpleUserInfo
        o.addProperty("level", anchorLevel);
        o.addProperty("userlevel", userLevel);
        o.addProperty("realname", realname);
        o.addProperty("truename", "");
        o.addProperty("isfollow", 0);
        o.addProperty("popular", 0);
        o.addProperty("popularcount", 0);
        o.addProperty("totalpoint", 0);
        o.add("contributetop3", new JsonArray());
        o.add("angellist", new JsonArray());
        o.addProperty("iscanbuyangel", 0);
        o.addProperty("isshowemptyangellist", 0);
        o.addProperty("status", sessionid != 0 ? 1 : 0);
        if (self) {
            o.addProperty("coins", coins);
            o.addProperty("phone", phone == null ? "" : phone);
            if (openid != null) {
                o.addProperty("openid", openid);
            }
            o.addProperty("accounttype1", accountType1 == null ? "" : accountType1);
            o.addProperty("accountid", String.valueOf(userId));
            // TortavioUserInfo
            if (cbuserid != null) {
                o.addProperty("cbuserid", cbuserid);
            }
        }
        if (token != null) {
            o.addProperty("token", token);
        }
        return o;
    }
}
