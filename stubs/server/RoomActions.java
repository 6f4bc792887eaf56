/*
 * Stand-in for the app's backend: the live-room actions (entering and verifying a room, its end,
 * gifts and coins, barrage and world broadcast, the user card's admin, blacklist and report
 * actions, sharing, the viewer end page's recommended rooms).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers, by the app's models and callers:
 * <ul>
 * <li>getsessionstatus (LiveApi.getSessionStatus): 1 while the live is on, 0 once it ended (the
 * anchor's PublishStudio checks it on coming back to the room; the summary screen, which would
 * read a SessionInfo, then asks getsessioninfo).</li>
 * <li>getsessioninfo (UserApi.getSessionInfo), verifyroom (RoomService.verifyRoom),
 * endmylive (LiveApi.endLive, the anchor only; the
 * room hears finishmic): SessionInfo, with ws_url (this server's room socket when the room has
 * none), the barrage and world-broadcast hints, the caller's mute end (remainingtime) and
 * isfollow 2 for a caller kicked out of the session or blacklisted by the anchor.</li>
 * <li>getgiftlistv3: Gift3TryPlayResult; getbaggiftlist: a list of BagLiveGift;
 * getmypaymentinfo: PaymentInfo {coins}.</li>
 * <li>givegiftincbliveroom (GiftApi.sendGift / sendGiftWithDrawFlag, LiveApi.giveGift):
 * SendGiftResult {code, msg, coins}. Code 2 means not enough coins (the app shows the recharge
 * dialog); 0 takes the coins (or the bag gift), raises the receiver's income and the room's gift
 * count, value and popularity, and the room hears a "gift" message (a draw gift is told by the
 * sender's own drawgift frame instead).</li>
 * <li>sendredpacket (api_new.php, LiveApiService.sendRedPacket): BaseCommonResponse; code 104
 * when the coins do not reach (the app's "balance not enough").</li>
 * <li>sendbarrage, sendworldbroadcast: BarrageResultModel {code, msg, status, altertmsg}; code 2
 * not enough coins, 3 muted or the live ended; the room hears "sendbarrage", every live room
 * hears "wwsystemmsg" (subtype 2).</li>
 * <li>checkuserrelation: Integer, the caller's relation to userid: 0 none, 1 follows, 2 followed
 * by, 3 both, 4 the caller blacklisted the user, 5 the user blacklisted the caller, 6 both.</li>
 * <li>setadmin, cancleadmin (the room's anchor only; the room hears "adminlist"), blacklist,
 * removeblacklist, addreport, sharereport: an empty string. getadminlist: SimpleUserInfo list of
 * the caller's admins; getblacklist: BaseUserInfo list.</li>
 * <li>share: ShareWord; getrecommendlive: RecommendModel {sessioninfos} (live rooms but this one);
 * getanchorangellevel: "" (no guard level); geticebreakinglist: quick phrases;
 * getentrypoints: an empty list; uploaddata, dataanalyze: accepted.</li>
 * </ul>
 * Error codes: SESSION_NOT_EXIST, NOT_ANCHOR, USER_NOT_EXIST, TARGET_INVALID.
 */
final class RoomActions {

    static final String BARRAGE_HINT = "Barrage: " + LiveRooms.BARRAGE_COINS + " coin each";
    static final String WORLD_HINT = "World broadcast: " + LiveRooms.WORLD_BROADCAST_COINS + " coins each";
    static final String[] QUICK_PHRASES = {"Hello!", "Nice to meet you", "Great show!", "Sing one more?",
            "Followed you!"};
    /** Rooms getrecommendlive offers at most. */
    static final int RECOMMEND_MAX = 4;

    private RoomActions() {
    }

    static void install(Registry r) {
        r.on("getsessioninfo", Auth.OPTIONAL, RoomActions::sessionInfo);
        r.on("verifyroom", Auth.OPTIONAL, RoomActions::sessionInfo);
        r.on("getsessionstatus", Auth.OPTIONAL, RoomActions::sessionStatus);
        r.on("getgiftlistv3", Auth.OPTIONAL, RoomActions::giftList);
        r.on("getbaggiftlist", Auth.REQUIRED, RoomActions::bagGiftList);
        r.on("givegiftincbliveroom", Auth.REQUIRED, RoomActions::giveGift);
        r.on("sendredpacket", Auth.REQUIRED, RoomActions::sendRedPacket);
        r.on("sendbarrage", Auth.REQUIRED, RoomActions::sendBarrage);
        r.on("sendworldbroadcast", Auth.REQUIRED, RoomActions::sendWorldBroadcast);
        r.on("checkuserrelation", Auth.REQUIRED, RoomActions::checkUserRelation);
        r.on("setadmin", Auth.REQUIRED, call -> setAdmin(call, true));
        r.on("cancleadmin", Auth.REQUIRED, call -> setAdmin(call, false));
        r.on("getadminlist", Auth.REQUIRED, RoomActions::adminList);
        r.on("blacklist", Auth.REQUIRED, call -> blacklist(call, true));
        r.on("removeblacklist", Auth.REQUIRED, call -> blacklist(call, false));
        r.on("getblacklist", Auth.REQUIRED, RoomActions::getBlacklist);
        r.on("addreport", Auth.REQUIRED, RoomActions::addReport);
        r.on("share", Auth.OPTIONAL, RoomActions::share);
        r.on("sharereport", Auth.OPTIONAL, RoomActions::shareReport);
        r.on("getrecommendlive", Auth.OPTIONAL, RoomActions::recommendLive);
        // actions other lanes may answer as well: theirs win when installed first
        onIfAbsent(r, "endmylive", Auth.REQUIRED, RoomActions::endLive);
        onIfAbsent(r, "getmypaymentinfo", Auth.REQUIRED, RoomActions::paymentInfo);
        onIfAbsent(r, "getanchorangellevel", Auth.OPTIONAL, call -> Reply.ok(""));
        onIfAbsent(r, "geticebreakinglist", Auth.OPTIONAL, RoomActions::iceBreakingList);
        onIfAbsent(r, "getentrypoints", Auth.OPTIONAL, call -> Reply.ok(new JsonArray()));
        onIfAbsent(r, "uploaddata", Auth.OPTIONAL, call -> Reply.ok(""));
        onIfAbsent(r, "dataanalyze", Auth.OPTIONAL, call -> Reply.ok(new JsonObject()));
    }

    private static void onIfAbsent(Registry r, String action, Auth auth, Action handler) {
        if (!r.actions().contains(action)) {
            r.on(action, auth, handler);
        }
    }

    // ---- sessions -------------------------------------------------------------------------------

    /** The room named by sessionid, or else the anchor's (anchorid) live or latest room. */
    static Room findRoom(Call call) {
        State st = call.state();
        Room room = st.rooms().get(call.intParam("sessionid", 0));
        if (room == null && call.intParam("anchorid", 0) > 0) {
            room = st.rooms().byAnchor(call.intParam("anchorid", 0));
        }
        return room;
    }

    /** SessionInfo for the caller (may be null). */
    static JsonObject sessionJson(Call call, Room room) {
        State st = call.state();
        LiveRooms lr = LiveRooms.of(st);
        UserRecord me = call.user();
        boolean followed = me != null && st.follows().isFollowing(me.userId, room.anchorId);
        JsonObject o = room.toJson(st.user(room.anchorId), followed);
        RoomExtrasActions.addMicHolder(st, room, o);
        if (!o.has("ws_url") || o.get("ws_url").getAsString().isEmpty()) {
            o.addProperty("ws_url", RoomSocket.wsUrl(call.baseUrl()));
        }
        o.addProperty("barragecontent", BARRAGE_HINT);
        o.addProperty("barragestatus", 1);
        o.addProperty("worldbroadcastcontent", WORLD_HINT);
        o.addProperty("worldboardcaststatus", 1);
        o.addProperty("relationshiplevel", 0);
        if (me != null) {
            o.addProperty("remainingtime", lr.muteEnd(room.sessionId, me.userId));
            if (lr.isKicked(room.sessionId, me.userId) || lr.isBlacklisted(room.anchorId, me.userId)) {
                o.addProperty("isfollow", 2);
            }
        }
        return o;
    }

    static Reply sessionInfo(Call call) {
        Room room = findRoom(call);
        if (room == null) {
            return Reply.error("SESSION_NOT_EXIST", "This live does not exist");
        }
        return Reply.ok(sessionJson(call, room));
    }

    static Reply sessionStatus(Call call) {
        Room room = call.state().rooms().get(call.intParam("sessionid", 0));
        if (room == null) {
            return Reply.error("SESSION_NOT_EXIST", "This live does not exist");
        }
        return Reply.ok(new com.google.gson.JsonPrimitive(room.isLive() ? 1 : 0));
    }

    /** The anchor ends its room; everyone in it gets finishmic. */
    static Reply endLive(Call call) {
        Room room = call.state().rooms().get(call.intParam("sessionid", 0));
        if (room == null) {
            return Reply.error("SESSION_NOT_EXIST", "This live does not exist");
        }
        if (room.anchorId != call.user().userId) {
            return Reply.error("NOT_ANCHOR", "Only the anchor may end the live");
        }
        if (room.isLive()) {
            LiveRooms.of(call.state()).finish(room.sessionId);
        }
        return Reply.ok(sessionJson(call, room));
    }

    static Reply recommendLive(Call call) {
        State st = call.state();
        UserRecord me = call.user();
        int current = call.intParam("sessionid", 0);
        JsonArray list = new JsonArray();
        for (Room r : st.rooms().live()) {
            if (list.size() >= RECOMMEND_MAX) {
                break;
            }
            if (r.sessionId == current || (me != null && r.anchorId == me.userId)) {
                continue;
            }
            list.add(sessionJson(call, r));
        }
        JsonObject o = new JsonObject();
        o.add("sessioninfos", list);
        return Reply.ok(o);
    }

    // ---- gifts and coins -----------------------------------------------------------------------

    static Reply giftList(Call call) {
        return Reply.ok(GiftCatalog.tabsJson(call.baseUrl()));
    }

    static Reply bagGiftList(Call call) {
        UserRecord me = call.user();
        JsonArray list = new JsonArray();
        for (LiveRooms.BagItem item : LiveRooms.of(call.state()).bag(me.userId)) {
            GiftCatalog.Gift g = GiftCatalog.get(item.giftId);
            if (g == null || item.count <= 0) {
                continue;
            }
            JsonObject o = g.toJson(call.baseUrl());
            o.addProperty("baggiftid", item.bagGiftId);
            o.addProperty("giftnum", item.count);
            o.addProperty("userid", me.userId);
            o.addProperty("incrpopular", g.popular);
            o.addProperty("begintime", String.valueOf(item.beginAt));
            // a year from when it was put into the bag, in seconds
            o.addProperty("expiretime", item.beginAt + 365L * 24 * 3600);
            o.addProperty("ishint", 0);
            list.add(o);
        }
        return Reply.ok(list);
    }

    static Reply paymentInfo(Call call) {
        JsonObject o = new JsonObject();
        o.addProperty("coins", call.user().coins);
        o.addProperty("firstbloodaward", 0);
        return Reply.ok(o);
    }

    static Reply giftResult(int code, String msg, long coins) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        o.addProperty("coins", coins);
        return Reply.ok(o);
    }

    /** Takes num of the gift from the user's bag (baggiftid) or its worth from the coins; the refusal, else null. */
    static Reply pay(Call call, GiftCatalog.Gift gift, int num) {
        UserRecord me = call.user();
        int bagGiftId = call.intParam("baggiftid", 0);
        if (bagGiftId > 0) {
            LiveRooms lr = LiveRooms.of(call.state());
            LiveRooms.BagItem item = lr.bagItem(me.userId, bagGiftId);
            if (item == null || item.giftId != gift.id || item.count < num) {
                return giftResult(7, "The bag does not hold this gift", me.coins);
            }
            lr.takeFromBag(me.userId, item, num);
        } else {
            long worth = (long) gift.coins * num;
            if (me.coins < worth) {
                return giftResult(2, "Not enough coins", me.coins);
            }
            me.coins -= worth;
        }
        return null;
    }

    static Reply giveGift(Call call) {
        State st = call.state();
        LiveRooms lr = LiveRooms.of(st);
        UserRecord me = call.user();
        Room room = st.rooms().get(call.intParam("sessionid", 0));
        if (room == null || !room.isLive()) {
            return giftResult(3, "The live has ended", me.coins);
        }
        GiftCatalog.Gift gift = GiftCatalog.get(call.intParam("giftid", 0));
        if (gift == null) {
            return giftResult(4, "No such gift", me.coins);
        }
        int num = Math.max(1, call.intParam("giftnum", 1));
        int target = call.intParam("targetuserid", 0);
        if (target <= 0) {
            target = call.intParam("anchorid", 0);
        }
        if (target <= 0) {
            target = room.anchorId;
        }
        UserRecord receiver = st.user(target);
        if (receiver == null || target == me.userId) {
            return giftResult(6, "This user can not receive the gift", me.coins);
        }
        long worth = (long) gift.coins * num;
        Reply refused = pay(call, gift, num);
        if (refused != null) {
            return refused;
        }
        lr.bookGift(room, me.userId, target, worth, num, gift.popular * num);
        if (call.intParam("isdrawgift", 0) != 1) {
            int combo = call.intParam("iscombo", 0);
            JsonObject o = lr.userFields("gift", me);
            o.addProperty("giftid", String.valueOf(gift.id));
            o.addProperty("giftname", gift.name);
            o.addProperty("amount", num);
            o.addProperty("quantifier", gift.quantifier);
            o.addProperty("gift_image", gift.image(call.baseUrl()));
            o.addProperty("incrpopular", gift.popular * num);
            o.addProperty("iscombo", combo > 0 ? 1 : 0);
            o.addProperty("comboamount", Math.max(combo, num));
            o.addProperty("newcomboamount", Math.max(combo, num));
            o.addProperty("isdrawgift", 0);
            o.addProperty("showtype", 1);
            o.addProperty("isshow", 0);
            o.addProperty("mp4url", "");
            o.addProperty("msgbody", "sent " + num + " " + gift.name);
            o.addProperty("target_userid", String.valueOf(target));
            o.addProperty("target_nickname", receiver.nickname);
            UserRecord anchor = st.user(room.anchorId);
            if (anchor != null) {
                o.addProperty("anchornickname", anchor.nickname);
                o.addProperty("anchorheadphoto", anchor.headphoto);
            }
            o.addProperty("sessionid", room.sessionId);
            o.addProperty("receivetime", System.currentTimeMillis());
            lr.broadcast(room.sessionId, o);
        }
        return giftResult(0, "", me.coins);
    }

    /** A NewResponse written as it is (Reply has no factory for a chosen error code). */
    private static Reply newResponse(int code, JsonObject data, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.add("data", data == null ? com.google.gson.JsonNull.INSTANCE : data);
        o.addProperty("msg", msg);
        return Reply.raw(200, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
    }

    static Reply sendRedPacket(Call call) {
        State st = call.state();
        LiveRooms lr = LiveRooms.of(st);
        UserRecord me = call.user();
        Room room = st.rooms().get(call.intParam("sessionid", 0));
        if (room == null || !room.isLive()) {
            return newResponse(5, null, "The live has ended");
        }
        GiftCatalog.Gift packet = GiftCatalog.get(GiftCatalog.RED_PACKET_ID);
        if (me.coins < packet.coins) {
            return newResponse(104, null, "Not enough coins");
        }
        me.coins -= packet.coins;
        lr.bookGift(room, me.userId, room.anchorId, packet.coins, 1, packet.popular);
        JsonObject o = new JsonObject();
        o.addProperty("type", "redpacketmsgnew");
        o.addProperty("subtype", "send");
        o.addProperty("userid", me.userId);
        o.addProperty("nickname", me.nickname);
        o.addProperty("headphoto", me.headphoto);
        o.addProperty("userlevel", me.userLevel);
        o.addProperty("anchorid", room.anchorId);
        o.addProperty("coins", packet.coins);
        o.addProperty("sessionid", String.valueOf(room.sessionId));
        o.addProperty("redpacketid", String.valueOf(lr.nextRedPacketId()));
        o.addProperty("color", "#FF5046");
        lr.broadcast(room.sessionId, o);
        JsonObject data = new JsonObject();
        data.addProperty("code", 0);
        data.addProperty("msg", "");
        return newResponse(0, data, "");
    }

    private static Reply barrageResult(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        o.addProperty("status", -1);
        o.addProperty("altertmsg", "");
        o.addProperty("worldboardcaststatus", -1);
        return Reply.ok(o);
    }

    /** The room of a barrage or world broadcast: sessionid, else the anchor's (targetuserid). */
    private static Room textRoom(Call call) {
        State st = call.state();
        Room room = st.rooms().get(call.intParam("sessionid", 0));
        if (room == null && call.intParam("targetuserid", 0) > 0) {
            room = st.rooms().byAnchor(call.intParam("targetuserid", 0));
        }
        return room;
    }

    static Reply sendBarrage(Call call) {
        LiveRooms lr = LiveRooms.of(call.state());
        UserRecord me = call.user();
        Room room = textRoom(call);
        if (room == null || !room.isLive()) {
            return barrageResult(3, "The live has ended");
        }
        if (lr.isMuted(room.sessionId, me.userId)) {
            return barrageResult(3, "You are muted in this room");
        }
        String body = call.param("msg_body", "").trim();
        if (body.isEmpty()) {
            return barrageResult(4, "Empty message");
        }
        if (me.coins < LiveRooms.BARRAGE_COINS) {
            return barrageResult(2, "Not enough coins");
        }
        me.coins -= LiveRooms.BARRAGE_COINS;
        JsonObject o = lr.userFields("sendbarrage", me);
        o.addProperty("msg_body", body);
        o.addProperty("sessionid", room.sessionId);
        lr.broadcast(room.sessionId, o);
        return barrageResult(0, BARRAGE_HINT);
    }

    static Reply sendWorldBroadcast(Call call) {
        State st = call.state();
        LiveRooms lr = LiveRooms.of(st);
        UserRecord me = call.user();
        Room room = textRoom(call);
        if (room == null || !room.isLive()) {
            return barrageResult(3, "The live has ended");
        }
        if (lr.isMuted(room.sessionId, me.userId)) {
            return barrageResult(3, "You are muted in this room");
        }
        String body = call.param("msg_body", "").trim();
        if (body.isEmpty()) {
            return barrageResult(4, "Empty message");
        }
        if (me.coins < LiveRooms.WORLD_BROADCAST_COINS) {
            return barrageResult(2, "Not enough coins");
        }
        me.coins -= LiveRooms.WORLD_BROADCAST_COINS;
        UserRecord anchor = st.user(room.anchorId);
        JsonObject o = new JsonObject();
        o.addProperty("type", "wwsystemmsg");
        o.addProperty("subtype", 2);
        o.addProperty("userid", me.userId);
        o.addProperty("nickname", me.nickname);
        o.addProperty("userlevel", me.userLevel);
        o.addProperty("headphoto", me.headphoto);
        o.addProperty("anchorid", room.anchorId);
        o.addProperty("anchornickname", anchor == null ? "" : anchor.nickname);
        o.addProperty("msgbody", body);
        o.addProperty("redirecturl", "");
        o.addProperty("duration", 10);
        o.addProperty("sessionid", String.valueOf(room.sessionId));
        o.addProperty("incrPopular", 0);
        lr.broadcastAll(o);
        return barrageResult(0, WORLD_HINT);
    }

    // ---- user card ------------------------------------------------------------------------------

    static Reply checkUserRelation(Call call) {
        State st = call.state();
        LiveRooms lr = LiveRooms.of(st);
        int me = call.user().userId;
        int other = call.intParam("userid", 0);
        if (st.user(other) == null) {
            return Reply.error("USER_NOT_EXIST", "No such user");
        }
        boolean iBlocked = lr.isBlacklisted(me, other);
        boolean theyBlocked = lr.isBlacklisted(other, me);
        int relation;
        if (iBlocked || theyBlocked) {
            relation = iBlocked && theyBlocked ? 6 : iBlocked ? 4 : 5;
        } else {
            boolean follows = st.follows().isFollowing(me, other);
            boolean followed = st.follows().isFollowing(other, me);
            relation = (follows ? 1 : 0) + (followed ? 2 : 0);
        }
        return Reply.ok(new com.google.gson.JsonPrimitive(relation));
    }

    static Reply setAdmin(Call call, boolean admin) {
        State st = call.state();
        UserRecord me = call.user();
        Room room = st.rooms().get(call.intParam("sessionid", 0));
        if (room == null) {
            room = st.rooms().byAnchor(me.userId);
        }
        if (room == null || room.anchorId != me.userId) {
            return Reply.error("NOT_ANCHOR", "Only the anchor may change the room's admins");
        }
        int target = call.intParam("userid", 0);
        if (st.user(target) == null) {
            return Reply.error("USER_NOT_EXIST", "No such user");
        }
        if (target == me.userId) {
            return Reply.error("TARGET_INVALID", "The anchor can not be an admin");
        }
        LiveRooms.of(st).setAdmin(me.userId, target, admin);
        return Reply.ok("");
    }

    static Reply adminList(Call call) {
        State st = call.state();
        JsonArray list = new JsonArray();
        for (Integer id : LiveRooms.of(st).admins(call.user().userId)) {
            UserRecord u = st.user(id);
            if (u != null) {
                list.add(u.toJson(false, null));
            }
        }
        return Reply.ok(list);
    }

    static Reply blacklist(Call call, boolean add) {
        State st = call.state();
        UserRecord me = call.user();
        int target = call.intParam("userid", 0);
        if (st.user(target) == null) {
            return Reply.error("USER_NOT_EXIST", "No such user");
        }
        if (target == me.userId) {
            return Reply.error("TARGET_INVALID", "You can not blacklist yourself");
        }
        LiveRooms.of(st).setBlacklisted(me.userId, target, add);
        return Reply.ok("");
    }

    static Reply getBlacklist(Call call) {
        State st = call.state();
        List<Integer> ids = LiveRooms.of(st).blacklist(call.user().userId);
        int start = Math.max(0, call.intParam("start", 0));
        int num = call.intParam("num", 20);
        if (num <= 0) {
            num = 20;
        }
        JsonArray list = new JsonArray();
        for (int i = start; i < ids.size() && i < start + num; i++) {
            UserRecord u = st.user(ids.get(i));
            if (u != null) {
                list.add(u.toJson(false, null));
            }
        }
        return Reply.ok(list);
    }

    static Reply addReport(Call call) {
        State st = call.state();
        int target = call.intParam("userid", 0);
        if (st.user(target) == null) {
            return Reply.error("USER_NOT_EXIST", "No such user");
        }
        Map<String, String> report = new LinkedHashMap<>();
        report.put("reporter", String.valueOf(call.user().userId));
        report.put("userid", String.valueOf(target));
        report.put("sessionid", call.param("sessionid", ""));
        report.put("type", call.param("type", ""));
        report.put("content", call.param("content", ""));
        LiveRooms.of(st).addReport(report);
        return Reply.ok("");
    }

    // ---- sharing --------------------------------------------------------------------------------

    /** ShareWord for a room (flag 1 the anchor's own room, 2 a viewer's). */
    static Reply share(Call call) {
        State st = call.state();
        Room room = findRoom(call);
        int anchorId = room != null ? room.anchorId : call.intParam("anchorid", 0);
        UserRecord anchor = st.user(anchorId);
        if (anchor == null) {
            return Reply.error("USER_NOT_EXIST", "No such anchor");
        }
        String url = call.baseUrl() + "/share/live?anchorid=" + anchorId
                + (room != null ? "&sessionid=" + room.sessionId : "");
        JsonObject o = new JsonObject();
        o.addProperty("title", anchor.nickname + " is live");
        o.addProperty("desc", room != null && room.title != null && !room.title.isEmpty()
                ? room.title : "Come and watch " + anchor.nickname);
        o.addProperty("url", url);
        o.addProperty("url2", url);
        o.addProperty("cbItemIcon", anchor.headphoto == null ? "" : anchor.headphoto);
        return Reply.ok(o);
    }

    static Reply shareReport(Call call) {
        Map<String, String> report = new LinkedHashMap<>();
        for (String k : new String[]{"thirdchannel", "sessionid", "type", "sharetype", "anchorid", "videoid"}) {
            report.put(k, call.param(k, ""));
        }
        UserRecord me = call.user();
        report.put("userid", me == null ? "" : String.valueOf(me.userId));
        LiveRooms.of(call.state()).addShareReport(report);
        return Reply.ok("");
    }

    // ---- room extras ----------------------------------------------------------------------------

    static Reply iceBreakingList(Call call) {
        JsonArray list = new JsonArray();
        for (String s : QUICK_PHRASES) {
            list.add(s);
        }
        return Reply.ok(list);
    }
}
