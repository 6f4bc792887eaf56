/*
 * Stand-in for the app's backend: the personal-page actions (fans and following, angels,
 * relationship rank, push preferences, feedback, phone binding, gold recharge, productions).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers, by the app's models:
 * <ul>
 * <li>getfanslist, getfollowlist, getanchorangellist ({@code userid}, {@code start}, {@code num}):
 * BaseUserInfo lists.</li>
 * <li>getrelationshipranklist ({@code anchorid}): RelationRankModel {self, list}, the users who gave
 * the anchor coins, most first; getmyrelationshipinfo ({@code anchorid}): RelationshipInfo
 * {relationshiplevel, relationshipscore, anchorheadphoto, myrelationshiptasklist {lefttitle,
 * righttitle, list}}, the caller's bond with the anchor and the task to its next level.</li>
 * <li>getlivestartpushconfig: PushConfig {acceptpush, pushmethod, ispushnight};
 * setlivestartpushconfig and feedback: an empty string.</li>
 * <li>preparebindphone, bindphone: BindPhoneInfo {phone, rephone, status}; status 1 means a code
 * went to the number to bind, status 0 that the account already has the phone in {@code phone}
 * and a new number is wanted (then bindphone). firstbindphone, verifybindphone: the bound phone.</li>
 * <li>getmypaymentinfo: PaymentInfo {coins, firstbloodaward}; getgoldcoinpricewithoutitunesv2:
 * GoldCoinPriceAndPayType {pricelist, payentries}; createweixinorder, createalipayorder,
 * createxiaomiorder: the order fields each pay SDK takes. Orders stay unpaid.</li>
 * <li>getuserwork, getgallery, uploadgallery, deletegallery, getmyvideo, getplaybacklist,
 * removemylive: the productions (replays, gallery, short videos). Replays are the user's rooms
 * left with status video; removemylive takes one of the caller's off the list.</li>
 * </ul>
 */
final class PersonalActions {

    /** The price grid: coins, yuan. */
    static final int[][] PRICES = {{60, 6}, {300, 30}, {980, 98}, {2980, 298}, {5880, 588}, {9980, 998}};
    /** PayTypeInfo ids the app shows: WeChat and Alipay. */
    static final int PAY_WEIXIN = 9000;
    static final int PAY_ALIPAY = 8001;

    private PersonalActions() {
    }

    static void install(Registry r) {
        r.on("getfanslist", Auth.OPTIONAL, call -> userList(call, call.state().follows().fans(call.intParam("userid", 0))));
        r.on("getfollowlist", Auth.OPTIONAL, call -> userList(call, call.state().follows().following(call.intParam("userid", 0))));
        r.on("getanchorangellist", Auth.OPTIONAL,
                call -> userList(call, Personal.of(call.state()).angels(call.intParam("userid", 0))));
        r.on("getrelationshipranklist", Auth.OPTIONAL, PersonalActions::relationshipRank);
        r.on("getmyrelationshipinfo", Auth.REQUIRED, PersonalActions::myRelationship);
        r.on("getlivestartpushconfig", Auth.REQUIRED, PersonalActions::getPushConfig);
        r.on("setlivestartpushconfig", Auth.REQUIRED, PersonalActions::setPushConfig);
        r.on("feedback", Auth.REQUIRED, PersonalActions::feedback);
        r.on("preparebindphone", Auth.REQUIRED, PersonalActions::prepareBindPhone);
        r.on("firstbindphone", Auth.REQUIRED, PersonalActions::firstBindPhone);
        r.on("bindphone", Auth.REQUIRED, PersonalActions::bindPhone);
        r.on("verifybindphone", Auth.REQUIRED, PersonalActions::verifyBindPhone);
        if (!r.actions().contains("getmypaymentinfo")) { // the room's recharge may answer it already
            r.on("getmypaymentinfo", Auth.REQUIRED, PersonalActions::paymentInfo);
        }
        r.on("getgoldcoinpricewithoutitunesv2", Auth.OPTIONAL, PersonalActions::prices);
        r.on("createweixinorder", Auth.REQUIRED, call -> order(call, "weixin"));
        r.on("createalipayorder", Auth.REQUIRED, call -> order(call, "alipay"));
        r.on("createxiaomiorder", Auth.REQUIRED, call -> order(call, "xiaomi"));
        r.on("getuserwork", Auth.OPTIONAL, PersonalActions::userWork);
        r.on("getgallery", Auth.OPTIONAL, PersonalActions::gallery);
        r.on("uploadgallery", Auth.REQUIRED, PersonalActions::uploadGallery);
        r.on("deletegallery", Auth.REQUIRED, PersonalActions::deleteGallery);
        r.on("getmyvideo", Auth.OPTIONAL, PersonalActions::myVideo);
        r.on("getplaybacklist", Auth.OPTIONAL, PersonalActions::playbackList);
        r.on("removemylive", Auth.REQUIRED, PersonalActions::removeMyLive);
    }

    // ---- lists --------------------------------------------------------------------------------

    private static Reply userList(Call call, List<Integer> ids) {
        State st = call.state();
        int start = Math.max(0, call.intParam("start", 0));
        int num = call.intParam("num", 20);
        if (num <= 0) {
            num = 20;
        }
        UserRecord me = call.user();
        JsonArray list = new JsonArray();
        for (int i = start; i < ids.size() && i < start + num; i++) {
            UserRecord u = st.user(ids.get(i));
            if (u != null) {
                JsonObject o = u.toJson(false, null);
                o.addProperty("isfollow", me != null && st.follows().isFollowing(me.userId, u.userId) ? 1 : 0);
                list.add(o);
            }
        }
        return Reply.ok(list);
    }

    /** The givers of coins to the anchor, most coins first, with their score. */
    static Reply relationshipRank(Call call) {
        State st = call.state();
        int anchor = call.intParam("anchorid", 0);
        final Map<Integer, Long> given = new HashMap<>();
        for (Discovery.Contribution c : st.discovery().contributions()) {
            if (c.anchorId == anchor) {
                Long v = given.get(c.userId);
                given.put(c.userId, (v == null ? 0 : v) + c.coins);
            }
        }
        List<Integer> ids = new ArrayList<>(given.keySet());
        Collections.sort(ids, (a, b) -> Long.compare(given.get(b), given.get(a)));
        JsonArray list = new JsonArray();
        JsonObject self = null;
        UserRecord me = call.user();
        for (int i = 0; i < ids.size(); i++) {
            UserRecord u = st.user(ids.get(i));
            if (u == null) {
                continue;
            }
            JsonObject o = relation(u, given.get(u.userId), i + 1);
            list.add(o);
            if (me != null && me.userId == u.userId) {
                self = o;
            }
        }
        if (me != null && self == null && me.userId != anchor) {
            self = relation(me, 0, 0);
        }
        JsonObject model = new JsonObject();
        if (self != null) {
            model.add("self", self);
        }
        model.add("list", list);
        return Reply.ok(model);
    }

    private static JsonObject relation(UserRecord u, long score, int rank) {
        JsonObject o = u.toJson(false, null);
        int level = RoomExtrasActions.relationshipLevel(score);
        o.addProperty("score", String.valueOf(score));
        o.addProperty("rs_rank", rank == 0 ? "" : String.valueOf(rank));
        o.addProperty("rs_level", level);
        o.addProperty("relationshiplevel", String.valueOf(level));
        o.addProperty("levelname", "Lv" + level);
        return o;
    }

    /**
     * The caller's bond with the anchor: level and score (the coins given), the anchor's photo and
     * one task, the coins to give for the next level (none at the top level).
     */
    static Reply myRelationship(Call call) {
        State st = call.state();
        UserRecord anchor = st.user(call.intParam("anchorid", 0));
        if (anchor == null) {
            return Reply.error("USER_NOT_EXIST", "No such user");
        }
        long score = RoomExtrasActions.givenTo(st, anchor.userId, call.user().userId);
        int level = RoomExtrasActions.relationshipLevel(score);
        JsonObject tasks = new JsonObject();
        JsonArray list = new JsonArray();
        if (level < RoomExtrasActions.MAX_RELATIONSHIP_LEVEL) {
            long need = (level + 1) * RoomExtrasActions.COINS_PER_RELATIONSHIP_LEVEL;
            tasks.addProperty("lefttitle", "Tasks to Lv" + (level + 1));
            tasks.addProperty("righttitle", "Reward");
            JsonObject task = new JsonObject();
            task.addProperty("taskname", "Give " + anchor.nickname + " gifts");
            task.addProperty("content", (need - score) + " coins to go");
            task.addProperty("taskrate", score + "/" + need);
            task.addProperty("awardgiftcnt", "Lv" + (level + 1));
            task.addProperty("awardgiftimg", "");
            list.add(task);
        } else {
            tasks.addProperty("lefttitle", "Top level");
            tasks.addProperty("righttitle", "");
        }
        tasks.add("list", list);
        JsonObject o = new JsonObject();
        o.addProperty("relationshiplevel", String.valueOf(level));
        o.addProperty("relationshipscore", String.valueOf(score));
        o.addProperty("anchorheadphoto", anchor.headphoto == null ? "" : anchor.headphoto);
        o.add("myrelationshiptasklist", tasks);
        return Reply.ok(o);
    }

    // ---- settings -----------------------------------------------------------------------------

    static Reply getPushConfig(Call call) {
        String[] c = Personal.of(call.state()).pushConfig(call.user().userId);
        JsonObject o = new JsonObject();
        o.addProperty("acceptpush", "1");
        o.addProperty("pushmethod", c[0]);
        o.addProperty("ispushnight", c[1]);
        return Reply.ok(o);
    }

    static Reply setPushConfig(Call call) {
        String method = call.param("pushmethod", "");
        String night = call.param("ispushnight", "");
        if (!method.matches("[0-3]") || !night.matches("[01]")) {
            return Reply.error("PARAM_INVALID", "pushmethod 0-3 and ispushnight 0/1");
        }
        Personal.of(call.state()).setPushConfig(call.user().userId, method, night);
        return Reply.ok("");
    }

    static Reply feedback(Call call) {
        String content = call.param("content", "").trim();
        if (content.isEmpty()) {
            return Reply.error("CONTENT_EMPTY", "feedback is empty");
        }
        Personal.of(call.state()).addFeedback(call.user().userId, content, call.param("phone", ""));
        return Reply.ok("");
    }

    // ---- phone binding ------------------------------------------------------------------------

    private static JsonObject bindInfo(String phone, String rephone, int status) {
        JsonObject o = new JsonObject();
        o.addProperty("phone", phone == null ? "" : phone);
        o.addProperty("rephone", rephone == null ? "" : rephone);
        o.addProperty("status", status);
        return o;
    }

    /** The number may be bound by the caller: valid and no other account's. */
    private static Reply checkFree(Call call, String phone) {
        if (!AccountActions.isPhone(phone)) {
            return Reply.error("PHONE_INVALID", "invalid phone number");
        }
        UserRecord owner = call.state().userByPhone(phone);
        if (owner != null && owner.userId != call.user().userId) {
            return Reply.error("PHONE_REGISTERED", "phone already bound to another account");
        }
        return null;
    }

    static Reply prepareBindPhone(Call call) {
        UserRecord me = call.user();
        if (me.phone != null && !me.phone.isEmpty()) {
            return Reply.ok(bindInfo(me.phone, "", 0));
        }
        String phone = call.param("phone");
        Reply bad = checkFree(call, phone);
        if (bad != null) {
            return bad;
        }
        call.state().sendPhoneCode(phone);
        return Reply.ok(bindInfo(phone, "", 1));
    }

    private static Reply useCode(Call call, String phone) {
        State.CodeCheck check = call.state().checkPhoneCode(phone, call.param("code"), true);
        if (check == State.CodeCheck.OK) {
            return null;
        }
        return check == State.CodeCheck.EXPIRED
                ? Reply.error("VERIFY_CODE_EXPIRED", "verification code expired")
                : Reply.error("VERIFY_CODE_ERROR", "wrong verification code");
    }

    static Reply firstBindPhone(Call call) {
        UserRecord me = call.user();
        String phone = call.param("phone");
        if (me.phone != null && !me.phone.isEmpty()) {
            return Reply.error("PHONE_BOUND", "account already has a phone");
        }
        Reply bad = checkFree(call, phone);
        if (bad == null) {
            bad = useCode(call, phone);
        }
        if (bad != null) {
            return bad;
        }
        me.phone = phone;
        return Reply.ok(phone);
    }

    static Reply bindPhone(Call call) {
        UserRecord me = call.user();
        String phone = call.param("phone");
        String rephone = call.param("rephone");
        if (me.phone == null || !me.phone.equals(phone)) {
            return Reply.error("PHONE_MISMATCH", "not the account's phone");
        }
        if (rephone != null && rephone.equals(phone)) {
            return Reply.error("PHONE_SAME", "this number is already bound");
        }
        Reply bad = checkFree(call, rephone);
        if (bad != null) {
            return bad;
        }
        call.state().sendPhoneCode(rephone);
        return Reply.ok(bindInfo(phone, rephone, 1));
    }

    static Reply verifyBindPhone(Call call) {
        UserRecord me = call.user();
        String phone = call.param("phone");
        String rephone = call.param("rephone");
        if (me.phone == null || !me.phone.equals(phone)) {
            return Reply.error("PHONE_MISMATCH", "not the account's phone");
        }
        Reply bad = checkFree(call, rephone);
        if (bad == null) {
            bad = useCode(call, rephone);
        }
        if (bad != null) {
            return bad;
        }
        me.phone = rephone;
        return Reply.ok(rephone);
    }

    // ---- gold ---------------------------------------------------------------------------------

    static Reply paymentInfo(Call call) {
        JsonObject o = new JsonObject();
        o.addProperty("coins", call.user().coins);
        o.addProperty("firstbloodaward", 0);
        return Reply.ok(o);
    }

    static Reply prices(Call call) {
        JsonArray list = new JsonArray();
        for (int[] p : PRICES) {
            JsonObject o = new JsonObject();
            o.addProperty("goldcoin", p[0]);
            o.addProperty("money", p[1]);
            o.addProperty("coin_showtip", p[0] + "星币");
            o.addProperty("money_showtip", "¥" + p[1]);
            o.addProperty("award", "");
            o.addProperty("awardcoin", "");
            list.add(o);
        }
        JsonArray entries = new JsonArray();
        JsonObject wx = new JsonObject();
        wx.addProperty("id", PAY_WEIXIN);
        wx.addProperty("desc", "微信支付");
        entries.add(wx);
        JsonObject ali = new JsonObject();
        ali.addProperty("id", PAY_ALIPAY);
        ali.addProperty("desc", "支付宝支付");
        entries.add(ali);
        JsonObject o = new JsonObject();
        o.add("pricelist", list);
        o.add("payentries", entries);
        return Reply.ok(o);
    }

    /** Creates an unpaid order for one entry of the price grid ({@code goldcoin}). */
    static Reply order(Call call, String channel) {
        int coins = call.intParam("goldcoin", 0);
        int money = -1;
        for (int[] p : PRICES) {
            if (p[0] == coins) {
                money = p[1];
            }
        }
        if (coins == RoomExtras.ONE_MONEY_PACK_COINS) {
            money = 1; // the one-yuan pack offered in the room (PayDialogController)
        }
        if (money < 0) {
            return Reply.error("PRICE_INVALID", "no such price");
        }
        UserRecord me = call.user();
        Personal.Order order = Personal.of(call.state()).addOrder(me.userId, channel, coins, money);
        JsonObject o = new JsonObject();
        if ("weixin".equals(channel)) {
            o.addProperty("retcode", 0);
            o.addProperty("retmsg", "");
            o.addProperty("partnerid", "partner");
            o.addProperty("prepayid", order.id);
            o.addProperty("noncestr", order.id);
            o.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            o.addProperty("package", "Sign=WXPay");
            o.addProperty("sign", "unsigned");
        } else if ("alipay".equals(channel)) {
            o.addProperty("orderStr", "out_trade_no=" + order.id + "&total_amount=" + money);
        } else {
            o.addProperty("cpOrderId", order.id);
            o.addProperty("cpUserInfo", String.valueOf(me.userId));
            o.addProperty("amount", money);
        }
        return Reply.ok(o);
    }

    // ---- productions --------------------------------------------------------------------------

    private static JsonObject photo(Personal.Photo p) {
        JsonObject o = new JsonObject();
        o.addProperty("id", p.id);
        o.addProperty("url", p.url);
        o.addProperty("time", String.valueOf(p.at / 1000));
        return o;
    }

    static Reply userWork(Call call) {
        int target = call.intParam("targetuserid", 0);
        JsonArray gallery = new JsonArray();
        for (Personal.Photo p : Personal.of(call.state()).photos(target)) {
            gallery.add(photo(p));
        }
        JsonObject o = new JsonObject();
        o.add("playback", replays(call.state(), target, 0, 4));
        o.add("shortvideo", ShortVideos.of(call.state()).productions(target, call.user() == null ? 0 : call.user().userId, 0, 4));
        o.add("gallery", gallery);
        return Reply.ok(o);
    }

    static Reply gallery(Call call) {
        int target = call.intParam("targetuserid", 0);
        List<Personal.Photo> all = Personal.of(call.state()).photos(target);
        int start = Math.max(0, call.intParam("start", 0));
        int num = call.intParam("num", 20);
        JsonArray list = new JsonArray();
        for (int i = start; i < all.size() && i < start + Math.max(1, num); i++) {
            list.add(photo(all.get(i)));
        }
        JsonObject o = new JsonObject();
        o.addProperty("code", 0);
        o.addProperty("msg", "");
        o.addProperty("total", all.size());
        o.addProperty("max", 100);
        o.add("list", list);
        return Reply.ok(o);
    }

    static Reply uploadGallery(Call call) {
        Call.Upload upload = null;
        for (String field : new String[] {"imagedata", "imgdata", "file", "photo", "image"}) {
            if (upload == null) {
                upload = call.file(field);
            }
        }
        JsonObject o = new JsonObject();
        if (upload == null || upload.bytes.length == 0) {
            return Reply.error("IMAGE_MISSING", "no picture sent");
        }
        Personal.of(call.state()).addPhoto(call.user().userId, call.state().storeFile(upload));
        o.addProperty("code", 0);
        o.addProperty("msg", "");
        return Reply.ok(o);
    }

    static Reply deleteGallery(Call call) {
        if (!Personal.of(call.state()).deletePhoto(call.user().userId, call.param("photoid", ""))) {
            return Reply.error("PHOTO_NOT_EXIST", "no such photo");
        }
        JsonObject o = new JsonObject();
        o.addProperty("code", 0);
        o.addProperty("msg", "");
        return Reply.ok(o);
    }

    static Reply myVideo(Call call) {
        JsonObject o = new JsonObject();
        o.addProperty("code", 0);
        o.addProperty("msg", "");
        o.add("list", ShortVideos.of(call.state()).productions(call.intParam("targetuserid", 0),
                call.user() == null ? 0 : call.user().userId, call.intParam("start", 0), call.intParam("num", 20)));
        return Reply.ok(o);
    }

    /** The user's recorded lives (rooms left as replays), latest first. */
    private static JsonArray replays(State st, int userId, int offset, int num) {
        List<Room> mine = new ArrayList<>();
        for (Room r : st.rooms().all()) {
            if (r.anchorId == userId && Room.VIDEO.equals(r.status)) {
                mine.add(0, r);
            }
        }
        JsonArray list = new JsonArray();
        for (int i = Math.max(0, offset); i < mine.size() && list.size() < num; i++) {
            list.add(mine.get(i).toJson(st.user(userId), false));
        }
        return list;
    }

    static Reply playbackList(Call call) {
        JsonObject o = new JsonObject();
        o.add("sessioninfos", replays(call.state(), call.intParam("userid", 0), call.intParam("offset", 0), call.intParam("num", 20)));
        return Reply.ok(o);
    }

    /** The owner removes a replay of its own: it is no longer listed. */
    static Reply removeMyLive(Call call) {
        Room r = call.state().rooms().get(call.intParam("sessionid", 0));
        if (r == null || r.anchorId != call.user().userId || !Room.VIDEO.equals(r.status)) {
            return Reply.error("SESSION_NOT_EXIST", "no such replay");
        }
        r.status = Room.NOT_LIVE;
        return Reply.ok("");
    }
}
