/*
 * Stand-in for the app's backend: the account actions (phone codes, phone and third-party
 * sign-in, sign-up, the user's own profile).
 */
package server;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/**
 * Answers, by the app's models:
 * <ul>
 * <li>registerwithphone, registerwithphoneverify: RegisterCode {code, msg, token, phone, stat,
 * userdata, forbidden}; stat "register" means the phone has no account yet. The verify answer's
 * token is a one-time sign-up ticket the app sends back to userregister as verify_code.</li>
 * <li>loginwithphoneverify, userregister: BaseUserInfo with a fresh session token.</li>
 * <li>sso_entry: TempUser {stat, userdata, recommend_data, forbidden}.</li>
 * <li>getuserinfo, setuserinfo, uploaduserphoto: SimpleUserInfo.</li>
 * <li>getusertype: the account type number of {@code userid} (an Integer).</li>
 * <li>llogout: ""; the caller's session ends (its token stops working).</li>
 * </ul>
 * Error codes (the text the app's callbacks pass on as the error message): PHONE_INVALID,
 * VERIFY_CODE_ERROR, VERIFY_CODE_EXPIRED, USER_NOT_REGISTERED, PHONE_REGISTERED, USER_FORBIDDEN,
 * NICKNAME_INVALID, SIGNATURE_INVALID, GENDER_INVALID, TYPE_INVALID, SSO_INVALID,
 * ACCOUNT_EXISTS, USER_NOT_EXIST, IMAGE_MISSING.
 */
final class AccountActions {

    static final int NICKNAME_MAX = 20;
    static final int SIGNATURE_MAX = 60;

    private AccountActions() {
    }

    static void install(Registry r) {
        r.on("registerwithphone", Auth.NONE, AccountActions::registerWithPhone);
        r.on("registerwithphoneverify", Auth.NONE, AccountActions::registerWithPhoneVerify);
        r.on("loginwithphoneverify", Auth.NONE, AccountActions::loginWithPhoneVerify);
        r.on("userregister", Auth.NONE, AccountActions::userRegister);
        r.on("sso_entry", Auth.NONE, AccountActions::ssoEntry);
        r.on("getuserinfo", Auth.OPTIONAL, AccountActions::getUserInfo);
        r.on("setuserinfo", Auth.REQUIRED, AccountActions::setUserInfo);
        r.on("uploaduserphoto", Auth.REQUIRED, AccountActions::uploadUserPhoto);
        r.on("getusertype", Auth.OPTIONAL, AccountActions::getUserType);
        r.on("llogout", Auth.NONE, AccountActions::logout);
    }

    /** Log-out: a known token's session ends; an unknown or missing one has nothing left to end. */
    static Reply logout(Call call) {
        UserRecord user = call.user();
        if (user != null) {
            call.state().invalidateTokens(user.userId);
        }
        return Reply.ok("");
    }

    // ---- phone --------------------------------------------------------------------------------

    static boolean isPhone(String phone) {
        return phone != null && phone.matches("\\+?[0-9]{6,15}");
    }

    private static JsonObject registerCode(String phone, String stat, String token, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", "0");
        o.addProperty("msg", msg == null ? "" : msg);
        o.addProperty("token", token == null ? "" : token);
        o.addProperty("phone", phone);
        o.addProperty("stat", stat);
        return o;
    }

    private static Reply codeError(State.CodeCheck check) {
        return check == State.CodeCheck.EXPIRED
                ? Reply.error("VERIFY_CODE_EXPIRED", "verification code expired")
                : Reply.error("VERIFY_CODE_ERROR", "wrong verification code");
    }

    /** Sends a code to the phone; the answer says whether the phone still needs an account. */
    static Reply registerWithPhone(Call call) {
        String phone = call.param("phone");
        if (!isPhone(phone)) {
            return Reply.error("PHONE_INVALID", "invalid phone number");
        }
        State st = call.state();
        UserRecord user = st.userByPhone(phone);
        if (user != null && user.isForbidden()) {
            JsonObject o = registerCode(phone, "login", "", "");
            o.add("forbidden", user.forbiddenJson());
            return Reply.ok(o);
        }
        st.sendPhoneCode(phone);
        if (user == null) {
            return Reply.ok(registerCode(phone, "register", "", ""));
        }
        return Reply.ok(registerCode(phone, "login", "", "欢迎回来，" + user.nickname));
    }

    /** Checks the code of a phone without an account and hands out a sign-up ticket. */
    static Reply registerWithPhoneVerify(Call call) {
        String phone = call.param("phone");
        if (!isPhone(phone)) {
            return Reply.error("PHONE_INVALID", "invalid phone number");
        }
        State st = call.state();
        State.CodeCheck check = st.checkPhoneCode(phone, call.param("code"), false);
        if (check != State.CodeCheck.OK) {
            return codeError(check);
        }
        if (st.userByPhone(phone) != null) {
            return Reply.error("PHONE_REGISTERED", "phone already has an account");
        }
        st.checkPhoneCode(phone, call.param("code"), true);
        String ticket = st.issueRegisterTicket(phone);
        return Reply.ok(registerCode(phone, "register", ticket, ""));
    }

    /** Right code of a phone with an account: that user with a fresh token. */
    static Reply loginWithPhoneVerify(Call call) {
        String phone = call.param("phone");
        if (!isPhone(phone)) {
            return Reply.error("PHONE_INVALID", "invalid phone number");
        }
        State st = call.state();
        State.CodeCheck check = st.checkPhoneCode(phone, call.param("code"), false);
        if (check != State.CodeCheck.OK) {
            return codeError(check);
        }
        UserRecord user = st.userByPhone(phone);
        if (user == null) {
            return Reply.error("USER_NOT_REGISTERED", "no account for this phone");
        }
        if (user.isForbidden()) {
            return Reply.error("USER_FORBIDDEN", user.forbiddenText);
        }
        st.checkPhoneCode(phone, call.param("code"), true);
        String token = st.login(user);
        return Reply.ok(user.toJson(true, token));
    }

    // ---- sign-up ------------------------------------------------------------------------------

    static String cleanNickname(String nickname) {
        if (nickname == null) {
            return null;
        }
        String n = nickname.trim();
        if (n.isEmpty() || n.codePointCount(0, n.length()) > NICKNAME_MAX) {
            return null;
        }
        return n;
    }

    /**
     * Creates the account: by phone (sso_type "phone", verify_code = the ticket of
     * registerwithphoneverify) or by a third-party sign-in (sso_code and sso_openid of a pending
     * sso_entry). imgdata, when sent, becomes the head photo.
     */
    static Reply userRegister(Call call) {
        String nickname = cleanNickname(call.param("nickname"));
        if (nickname == null) {
            return Reply.error("NICKNAME_INVALID", "nickname must have 1 to " + NICKNAME_MAX + " characters");
        }
        int gender = call.intParam("gender", -1);
        if (gender != UserRecord.MALE && gender != UserRecord.FEMALE) {
            return Reply.error("GENDER_INVALID", "gender must be 0 or 1");
        }
        String ssoType = call.param("sso_type", "");
        State st = call.state();
        UserRecord user;
        if ("phone".equals(ssoType)) {
            String phone = call.param("phone");
            if (!isPhone(phone)) {
                return Reply.error("PHONE_INVALID", "invalid phone number");
            }
            if (st.userByPhone(phone) != null) {
                return Reply.error("PHONE_REGISTERED", "phone already has an account");
            }
            if (!st.useRegisterTicket(call.param("verify_code"), phone)) {
                return Reply.error("VERIFY_CODE_ERROR", "phone not verified");
            }
            user = st.createPhoneUser(phone, nickname, gender);
            if (call.has("cbuserid")) {
                user.cbuserid = call.param("cbuserid");
            }
        } else {
            String openid = call.param("sso_openid");
            String code = call.param("sso_code");
            if (ssoType.isEmpty() || openid == null || openid.isEmpty() || code == null || code.isEmpty()) {
                return Reply.error("SSO_INVALID", "third-party sign-in missing");
            }
            if (st.userBySso(ssoType, openid) != null) {
                return Reply.error("ACCOUNT_EXISTS", "account already exists");
            }
            if (!st.usePendingSso(ssoType, openid, code)) {
                return Reply.error("SSO_INVALID", "third-party sign-in not found");
            }
            user = st.createUser(nickname, gender);
            user.accountType = ssoType;
            user.openid = openid;
        }
        Call.Upload photo = call.file("imgdata");
        if (photo != null && photo.bytes.length > 0) {
            user.headphoto = st.storeFile(photo);
        }
        st.addNotice(user.userId, Notice.BIGTYPE_NOTICE, "欢迎", "欢迎你，" + user.nickname + "！");
        String token = st.login(user);
        return Reply.ok(user.toJson(true, token));
    }

    /**
     * Third-party sign-in. A known account gets a session (stat "login", userdata); an unknown one
     * is remembered for userregister (stat "register", recommend_data with its openid).
     */
    static Reply ssoEntry(Call call) {
        String ssoType = call.param("sso_type");
        String ssoCode = call.param("sso_code");
        if (ssoType == null || ssoType.isEmpty() || ssoCode == null || ssoCode.isEmpty()) {
            return Reply.error("SSO_INVALID", "third-party sign-in missing");
        }
        State st = call.state();
        String openid = State.openidFor(ssoType, call.param("sso_uid"), ssoCode);
        UserRecord user = st.userBySso(ssoType, openid);
        JsonObject temp = new JsonObject();
        if (user == null) {
            st.rememberPendingSso(ssoType, openid, ssoCode);
            JsonObject recommend = new JsonObject();
            recommend.addProperty("userid", 0);
            recommend.addProperty("nickname", "");
            recommend.addProperty("headphoto", "");
            recommend.addProperty("gender", UserRecord.MALE);
            recommend.addProperty("openid", openid);
            temp.addProperty("stat", "register");
            temp.add("recommend_data", recommend);
        } else if (user.isForbidden()) {
            temp.addProperty("stat", "forbidden");
            temp.add("forbidden", user.forbiddenJson());
        } else {
            String token = st.login(user);
            temp.addProperty("stat", "login");
            temp.add("userdata", user.toJson(true, token));
        }
        return Reply.ok(temp);
    }

    // ---- profile ------------------------------------------------------------------------------

    /** The user of {@code userid}, or the caller when it is missing or 0. */
    static Reply getUserInfo(Call call) {
        UserRecord caller = call.user();
        int id = call.intParam("userid", 0);
        UserRecord target;
        if (id == 0) {
            if (caller == null) {
                return Reply.tokenInvalid();
            }
            target = caller;
        } else {
            target = call.state().user(id);
            if (target == null) {
                return Reply.error("USER_NOT_EXIST", "no such user");
            }
        }
        boolean self = caller != null && caller.userId == target.userId;
        return Reply.ok(target.toJson(self, self ? call.token() : null));
    }

    /** type = nickname | signature | gender; the new value comes under the key of the same name. */
    static Reply setUserInfo(Call call) {
        UserRecord user = call.user();
        String type = call.param("type", "");
        if ("nickname".equals(type)) {
            String nickname = cleanNickname(call.param("nickname"));
            if (nickname == null) {
                return Reply.error("NICKNAME_INVALID", "nickname must have 1 to " + NICKNAME_MAX + " characters");
            }
            user.nickname = nickname;
        } else if ("signature".equals(type)) {
            String signature = call.param("signature", "").trim();
            if (signature.codePointCount(0, signature.length()) > SIGNATURE_MAX) {
                return Reply.error("SIGNATURE_INVALID", "signature longer than " + SIGNATURE_MAX + " characters");
            }
            user.signature = signature;
        } else if ("gender".equals(type)) {
            int gender = call.intParam("gender", -1);
            if (gender != UserRecord.MALE && gender != UserRecord.FEMALE) {
                return Reply.error("GENDER_INVALID", "gender must be 0 or 1");
            }
            user.gender = gender;
        } else {
            return Reply.error("TYPE_INVALID", "unknown field: " + type);
        }
        return Reply.ok(user.toJson(true, call.token()));
    }

    /** imgdata becomes the caller's head photo. */
    static Reply uploadUserPhoto(Call call) {
        UserRecord user = call.user();
        Call.Upload photo = call.file("imgdata");
        if (photo == null || photo.bytes.length == 0) {
            return Reply.error("IMAGE_MISSING", "no picture sent");
        }
        user.headphoto = call.state().storeFile(photo);
        return Reply.ok(user.toJson(true, call.token()));
    }

    /** The account type number of {@code userid}, or of the caller when it is missing or 0. */
    static Reply getUserType(Call call) {
        int id = call.intParam("userid", 0);
        UserRecord target = id == 0 ? call.user() : call.state().user(id);
        if (target == null) {
            return id == 0 ? Reply.tokenInvalid() : Reply.error("USER_NOT_EXIST", "no such user");
        }
        return Reply.ok(new JsonPrimitive(target.userType));
    }
}
