/*
 * Stand-in for the app's backend: the actions of the room extras as a viewer (song request, the
 * one-yuan gift, red packets, replay reports, the mic room's queue, mic-link requests).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/**
 * Answers, by the app's models and callers:
 * <ul>
 * <li>getsonggiftinfo (GiftApi): LiveGift of the song gift (id 20001).</li>
 * <li>getsonglistbyaudiencerequest (SongApi, sessionid): the songs viewers requested in the room;
 * getsonglistbybroadcasterfrequent (uid): the anchor's frequent songs. Both a list of Song.</li>
 * <li>givegiftincbliveroom with giftid 20001 (SongGiftDialog): a song request of songid, giftnum
 * times, at {@link RoomExtras#SONG_GIFT_COINS} each; code 2 when the coins do not reach; the room
 * hears a "gift" message naming the song. Other gifts go to {@link RoomActions#giveGift}; when one
 * raises the giver's relationship level with the anchor (coins given / 100, at most 10), the room
 * hears "relationshiplevelup".</li>
 * <li>openredpacket (api_new.php, sessionid, anchorid, redpacketid): RedPacketInfo; a packet is
 * shared in {@link RoomExtras#RED_PACKET_PARTS} parts, one part a user (code 1001 when it is
 * the second time); the part's coins go to the user.</li>
 * <li>replayreport (keeptime, sessionid): accepted and kept.</li>
 * <li>mic room (api_room.php): controlmic queues the caller for the mic, giveupmic / cancelmic /
 * finishmic take it off the queue, readymymic is accepted; the room hears "micinfolist";
 * getmicinfolist: BaseUserInfo list of the queue. A mic room's SessionInfo (lists, getsessioninfo)
 * names the first of the queue in curmicinfo.</li>
 * <li>mic-link (apis.php): requestformultilive (type 1 audio, 2 video): MCBaseResult;
 * cancelmultiliverequest; getmultilivelist: MCUserListResult {max, waiting, list}.</li>
 * <li>getanchorangellistnew (anchorid): AnchorAngelInfo {online, offline}: the anchor's angels,
 * online while they watch the anchor's live room.</li>
 * <li>getroomviplist (api_new.php, sessionid): SimpleUserInfo list of the nobles bought in the
 * session's room, each with its noble as vipid.</li>
 * <li>acceptmultilive (sessionid, targetid): by the anchor, for a viewer who asked: the room hears
 * "mlreadyconnect" naming the viewer; by that viewer, confirming: ChannelInfoResult with the
 * channel: Agora (platform 2) in a video room, an OWT conference (platform 1) in an audio room.
 * readymultilive (the viewer joined the channel): the link is on, the viewer takes the lowest free
 * seat and the room hears "mljoinchannel" with the kind asked for (livetype), the seat (position)
 * and its heart-beat score. rejectmultilive: the viewer declines.</li>
 * <li>getentrypoints (api_new.php, anchorid): EntryPoint list {entrylink, entryicon,
 * isshowreddot} of the anchor's room.</li>
 * <li>opentreasurebox (api_new.php, userid, anchorid, sessionid, treasureboxlevel, treasureid):
 * OpenTreasureBoxSuccResult {name, imageurl}, the prize of the box's level; code 103 (opened,
 * nothing won) when the user opened that box before, 1002 when no such box was dropped.</li>
 * </ul>
 */
final class RoomExtrasActions {

    /** Songs an anchor sings often (getsonglistbybroadcasterfrequent). */
    static final String[][] FREQUENT_SONGS = {{"9101", "Moonlight Lane", "Demo Artist A"},
            {"9102", "Summer Rain", "Demo Artist B"}};
    /** Mic-link places an anchor takes at once. */
    static final int LINK_MAX = 4;

    private RoomExtrasActions() {
    }

    static void install(Registry r) {
        r.on("getsonggiftinfo", Auth.OPTIONAL, call -> Reply.ok(songGift(call.baseUrl())));
        r.on("getsonglistbyaudiencerequest", Auth.OPTIONAL, RoomExtrasActions::requestedSongs);
        r.on("getsonglistbybroadcasterfrequent", Auth.OPTIONAL, call -> {
            JsonArray list = new JsonArray();
            for (String[] s : FREQUENT_SONGS) {
                list.add(song(call.baseUrl(), Long.parseLong(s[0]), s[1], s[2], 0));
            }
            return Reply.ok(list);
        });
        r.on("givegiftincbliveroom", Auth.REQUIRED, RoomExtrasActions::giveGift);
        r.on("openredpacket", Auth.REQUIRED, RoomExtrasActions::openRedPacket);
        r.on("replayreport", Auth.OPTIONAL, call -> {
            RoomExtras.of(call.state()).reportReplay(call.intParam("sessionid", 0), call.intParam("keeptime", 0));
            return Reply.ok("");
        });
        r.on("controlmic", Auth.REQUIRED, call -> micQueue(call, true));
        r.on("giveupmic", Auth.REQUIRED, call -> micQueue(call, false));
        r.on("cancelmic", Auth.REQUIRED, call -> micQueue(call, false));
        r.on("finishmic", Auth.REQUIRED, call -> micQueue(call, false));
        r.on("readymymic", Auth.REQUIRED, call -> Reply.ok(""));
        r.on("getmicinfolist", Auth.OPTIONAL, call -> Reply.ok(micList(call.state(), call.intParam("sessionid", 0))));
        r.on("requestformultilive", Auth.REQUIRED, RoomExtrasActions::requestLink);
        r.on("cancelmultiliverequest", Auth.REQUIRED, call -> {
            RoomExtras.of(call.state()).linkRequestsOf(call.intParam("sessionid", 0)).remove(call.user().userId);
            return Reply.ok("");
        });
        r.on("getmultilivelist", Auth.OPTIONAL, RoomExtrasActions::linkList);
        r.on("getanchorangellistnew", Auth.OPTIONAL, RoomExtrasActions::angelList);
        r.on("getroomviplist", Auth.OPTIONAL, RoomExtrasActions::vipList);
        r.on("acceptmultilive", Auth.REQUIRED, RoomExtrasActions::acceptLink);
        r.on("readymultilive", Auth.REQUIRED, RoomExtrasActions::readyLink);
        r.on("getentrypoints", Auth.OPTIONAL, call -> {
            JsonArray list = new JsonArray();
            for (String[] e : RoomExtras.of(call.state()).entryPoints(call.intParam("anchorid", 0))) {
                JsonObject o = new JsonObject();
                o.addProperty("entrylink", e[0]);
                o.addProperty("entryicon", e[1]);
                o.addProperty("isshowreddot", "1".equals(e[2]));
                list.add(o);
            }
            return Reply.ok(list);
        });
        r.on("opentreasurebox", Auth.REQUIRED, RoomExtrasActions::openTreasureBox);
        r.on("rejectmultilive", Auth.REQUIRED, call -> {
            RoomExtras.of(call.state()).linkRequestsOf(call.intParam("sessionid", 0)).remove(call.user().userId);
            return Reply.ok("");
        });
    }

    // ---- songs ----------------------------------------------------------------------------------

    static JsonObject songGift(String baseUrl) {
        JsonObject o = new JsonObject();
        o.addProperty("id", RoomExtras.SONG_GIFT_ID);
        o.addProperty("name", "Song");
        o.addProperty("imgurl", baseUrl + "/img/gift/" + RoomExtras.SONG_GIFT_ID + ".png");
        o.addProperty("coins", RoomExtras.SONG_GIFT_COINS);
        o.addProperty("quantifier", "song");
        o.addProperty("type", 3);
        o.addProperty("iscombo", 1);
        return o;
    }

    static JsonObject song(String baseUrl, long id, String name, String artist, int count) {
        JsonObject o = new JsonObject();
        o.addProperty("songid", id);
        o.addProperty("name", name);
        o.addProperty("artist", artist);
        o.addProperty("icon", baseUrl + "/img/song/" + id + ".png");
        o.addProperty("count", count);
        return o;
    }

    private static String[] songById(long id) {
        for (String[] s : FREQUENT_SONGS) {
            if (Long.parseLong(s[0]) == id) {
                return s;
            }
        }
        return null;
    }

    static Reply requestedSongs(Call call) {
        JsonArray list = new JsonArray();
        for (RoomExtras.SongRequest r : RoomExtras.of(call.state()).songRequests(call.intParam("sessionid", 0))) {
            String[] s = songById(r.songId);
            list.add(song(call.baseUrl(), r.songId, s == null ? "Song " + r.songId : s[1], s == null ? "" : s[2], r.count));
        }
        return Reply.ok(list);
    }

    static Reply giveGift(Call call) {
        if (call.intParam("giftid", 0) != RoomExtras.SONG_GIFT_ID) {
            Room room = call.state().rooms().get(call.intParam("sessionid", 0));
            long before = room == null ? 0 : givenTo(call.state(), room.anchorId, call.user().userId);
            Reply r = RoomActions.giveGift(call);
            if (room != null) {
                announceLevelUp(call.state(), room, call.user(), before);
            }
            return r;
        }
        State st = call.state();
        UserRecord me = call.user();
        Room room = st.rooms().get(call.intParam("sessionid", 0));
        long songId = call.intParam("songid", 0);
        if (room == null || !room.isLive()) {
            return RoomActions.giftResult(3, "The live has ended", me.coins);
        }
        if (songId <= 0) {
            return RoomActions.giftResult(4, "No song chosen", me.coins);
        }
        int num = Math.max(1, call.intParam("giftnum", 1));
        long worth = (long) RoomExtras.SONG_GIFT_COINS * num;
        if (me.coins < worth) {
            return RoomActions.giftResult(2, "Not enough coins", me.coins);
        }
        me.coins -= worth;
        LiveRooms lr = LiveRooms.of(st);
        lr.bookGift(room, me.userId, room.anchorId, worth, num, (int) worth);
        RoomExtras.of(st).addSongRequest(room.sessionId, me.userId, songId, num);
        String[] s = songById(songId);
        JsonObject o = lr.userFields("gift", me);
        o.addProperty("giftid", String.valueOf(RoomExtras.SONG_GIFT_ID));
        o.addProperty("giftname", s == null ? "Song " + songId : s[1]);
        o.addProperty("amount", num);
        o.addProperty("quantifier", "song");
        o.addProperty("gift_image", call.baseUrl() + "/img/gift/" + RoomExtras.SONG_GIFT_ID + ".png");
        o.addProperty("iscombo", 0);
        o.addProperty("showtype", 1);
        o.addProperty("msgbody", "requested " + (s == null ? "a song" : s[1]));
        o.addProperty("target_userid", String.valueOf(room.anchorId));
        o.addProperty("sessionid", room.sessionId);
        o.addProperty("receivetime", System.currentTimeMillis());
        lr.broadcast(room.sessionId, o);
        return RoomActions.giftResult(0, "", me.coins);
    }

    /** Coins the user gave the anchor so far (the relationship score). */
    static long givenTo(State st, int anchorId, int userId) {
        long sum = 0;
        for (Discovery.Contribution c : st.discovery().contributions()) {
            if (c.anchorId == anchorId && c.userId == userId) {
                sum += c.coins;
            }
        }
        return sum;
    }

    /** A relationship level for every 100 coins given, up to level 10. */
    static final long COINS_PER_RELATIONSHIP_LEVEL = 100;
    static final int MAX_RELATIONSHIP_LEVEL = 10;

    /** Relationship level of a score, as getrelationshipranklist and getmyrelationshipinfo give it. */
    static int relationshipLevel(long score) {
        return (int) Math.min(MAX_RELATIONSHIP_LEVEL, score / COINS_PER_RELATIONSHIP_LEVEL);
    }

    /** When a gift raised the giver's relationship level, the room hears "relationshiplevelup". */
    static void announceLevelUp(State st, Room room, UserRecord giver, long before) {
        int level = relationshipLevel(givenTo(st, room.anchorId, giver.userId));
        if (level <= relationshipLevel(before)) {
            return;
        }
        UserRecord anchor = st.user(room.anchorId);
        JsonObject o = new JsonObject();
        o.addProperty("type", "relationshiplevelup");
        o.addProperty("targetuserid", room.anchorId);
        o.addProperty("userid", String.valueOf(giver.userId));
        o.addProperty("nickname", giver.nickname);
        o.addProperty("headphoto", giver.headphoto);
        o.addProperty("anchornickname", anchor == null ? "" : anchor.nickname);
        o.addProperty("anchorheadphoto", anchor == null ? "" : anchor.headphoto);
        o.addProperty("relationshiplevel", level);
        o.addProperty("level", level);
        o.addProperty("angellevel", 0);
        o.addProperty("color", "#ffc000");
        LiveRooms.of(st).broadcast(room.sessionId, o);
    }

    // ---- red packets ----------------------------------------------------------------------------

    static Reply openRedPacket(Call call) {
        State st = call.state();
        UserRecord me = call.user();
        String id = call.param("redpacketid", "");
        if (id.isEmpty()) {
            return newResponse(1002, null, "No such red packet");
        }
        GiftCatalog.Gift packet = GiftCatalog.get(GiftCatalog.RED_PACKET_ID);
        long part = RoomExtras.of(st).takeRedPacketPart(id, packet.coins, me.userId);
        if (part < 0) {
            return newResponse(1001, null, "You already opened this red packet");
        }
        me.coins += part;
        Room room = st.rooms().get(call.intParam("sessionid", 0));
        UserRecord anchor = room == null ? null : st.user(room.anchorId);
        JsonObject o = new JsonObject();
        o.addProperty("coins", part);
        o.addProperty("sendname", anchor == null ? "" : anchor.nickname);
        o.addProperty("headphoto", anchor == null ? "" : anchor.headphoto);
        o.addProperty("senderid", anchor == null ? "" : String.valueOf(anchor.userId));
        return newResponse(0, o, "");
    }

    private static Reply newResponse(int code, JsonObject data, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.add("data", data == null ? com.google.gson.JsonNull.INSTANCE : data);
        o.addProperty("msg", msg);
        return Reply.raw(200, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
    }

    // ---- mic room -------------------------------------------------------------------------------

    static Reply micQueue(Call call, boolean join) {
        State st = call.state();
        Room room = st.rooms().get(call.intParam("sessionid", 0));
        if (room == null || !room.isLive()) {
            return Reply.error("SESSION_NOT_EXIST", "This live does not exist");
        }
        List<Integer> queue = RoomExtras.of(st).micQueueOf(room.sessionId);
        Integer me = call.user().userId;
        if (join) {
            if (!queue.contains(me)) {
                queue.add(me);
            }
        } else {
            queue.remove(me);
        }
        LiveRooms.of(st).broadcast(room.sessionId, micListMessage(st, room.sessionId));
        return Reply.ok("1");
    }

    /** Adds SessionInfo.curmicinfo (MicInfo) to a mic room's session: the one on the mic, first of the queue. */
    static void addMicHolder(State st, Room room, JsonObject session) {
        List<Integer> queue = RoomExtras.of(st).micQueue(room.sessionId);
        UserRecord holder = room.sessionType == Room.SESSION_MIC && !queue.isEmpty() ? st.user(queue.get(0)) : null;
        if (holder != null) {
            JsonObject mic = new JsonObject();
            mic.addProperty("type", "controlmic");
            mic.add("userinfo", holder.toJson(false, null));
            session.add("curmicinfo", mic);
        }
    }

    /** The "micinfolist" room message (MicInfoListModel): the queue, the one on the mic first. */
    static JsonObject micListMessage(State st, int sessionId) {
        JsonObject o = new JsonObject();
        o.addProperty("type", "micinfolist");
        o.addProperty("angellevel", 0);
        o.add("miclist", micList(st, sessionId));
        return o;
    }

    /**
     * The server gives the mic of a mic room to a user: the room hears "changemic" naming them,
     * and their app asks them to take it (controlmic).
     */
    public static void offerMic(State st, int sessionId, int userId) {
        synchronized (st) {
            UserRecord u = st.user(userId);
            JsonObject o = new JsonObject();
            o.addProperty("type", "changemic");
            o.addProperty("angellevel", 0);
            o.addProperty("userid", userId);
            o.addProperty("nickname", u.nickname);
            o.addProperty("headphoto", u.headphoto);
            o.addProperty("sessionid", sessionId);
            o.addProperty("msg_body", u.nickname + " is up next on the mic");
            LiveRooms.of(st).broadcast(sessionId, o);
        }
    }

    // ---- treasure boxes -------------------------------------------------------------------------

    /** The prizes of the treasure boxes, by level (1 to 3). */
    static final String[] TREASURE_PRIZES = {"Lucky Star", "Golden Bell", "Crystal Crown"};

    static void dropTreasureBox(State st, int sessionId, int level) {
        synchronized (st) {
            Room room = st.rooms().get(sessionId);
            JsonObject o = new JsonObject();
            o.addProperty("type", "treasureboxmsg");
            o.addProperty("anchorid", room == null ? 0 : room.anchorId);
            o.addProperty("sessionid", sessionId);
            o.addProperty("msgbody", "The anchor passed a task: a treasure box is coming");
            o.addProperty("color", "#FFC000");
            o.addProperty("level", level);
            o.addProperty("treasureid", RoomExtras.of(st).newTreasureId());
            LiveRooms.of(st).broadcast(sessionId, o);
        }
    }

    static Reply openTreasureBox(Call call) {
        java.util.Set<Integer> openers = RoomExtras.of(call.state()).treasureOpeners(call.intParam("treasureid", 0));
        if (openers == null) {
            return newResponse(1002, null, "No such treasure box");
        }
        if (!openers.add(call.user().userId)) {
            return newResponse(103, null, "You already opened this treasure box");
        }
        int level = Math.max(1, Math.min(TREASURE_PRIZES.length, call.intParam("treasureboxlevel", 1)));
        JsonObject o = new JsonObject();
        o.addProperty("name", TREASURE_PRIZES[level - 1]);
        o.addProperty("imageurl", call.baseUrl() + "/img/treasure/" + level + ".png");
        return newResponse(0, o, "");
    }

    static JsonArray micList(State st, int sessionId) {
        JsonArray list = new JsonArray();
        for (Integer id : RoomExtras.of(st).micQueue(sessionId)) {
            UserRecord u = st.user(id);
            if (u != null) {
                JsonObject j = u.toJson(false, null);
                j.addProperty("micid", id);
                list.add(j);
            }
        }
        return list;
    }

    // ---- mic-link -------------------------------------------------------------------------------

    static Reply requestLink(Call call) {
        State st = call.state();
        Room room = st.rooms().get(call.intParam("sessionid", 0));
        JsonObject o = new JsonObject();
        if (room == null || !room.isLive()) {
            o.addProperty("code", 3);
            o.addProperty("msg", "The live has ended");
            return Reply.ok(o);
        }
        int type = call.intParam("type", 1);
        Map<Integer, Integer> requests = RoomExtras.of(st).linkRequestsOf(room.sessionId);
        requests.put(call.user().userId, type == 2 ? 2 : 1);
        o.addProperty("code", 0);
        o.addProperty("msg", "");
        JsonObject update = new JsonObject();
        update.addProperty("type", "mllistupdate");
        update.addProperty("angellevel", 0);
        update.addProperty("waiting", requests.size());
        LiveRooms.of(st).broadcast(room.sessionId, update);
        return Reply.ok(o);
    }

    static Reply angelList(Call call) {
        State st = call.state();
        int anchorId = call.intParam("anchorid", 0);
        UserRecord anchor = st.user(anchorId);
        List<Integer> watching = anchor == null || anchor.sessionid == 0
                ? new java.util.ArrayList<Integer>() : LiveRooms.of(st).audience(anchor.sessionid);
        JsonArray online = new JsonArray();
        JsonArray offline = new JsonArray();
        for (Map.Entry<Integer, Integer> e : RoomExtras.of(st).angels(anchorId).entrySet()) {
            UserRecord u = st.user(e.getKey());
            if (u == null) {
                continue;
            }
            JsonObject g = new JsonObject();
            g.addProperty("userid", u.userId);
            g.addProperty("nickname", u.nickname);
            g.addProperty("headphoto", u.headphoto);
            g.addProperty("angellevel", 1);
            g.addProperty("remaindays", e.getValue());
            (watching.contains(u.userId) ? online : offline).add(g);
        }
        JsonObject o = new JsonObject();
        o.add("online", online);
        o.add("offline", offline);
        return Reply.ok(o);
    }

    static Reply vipList(Call call) {
        State st = call.state();
        JsonArray list = new JsonArray();
        for (Map.Entry<Integer, Integer> e : RoomExtras.of(st).nobles(call.intParam("sessionid", 0)).entrySet()) {
            UserRecord u = st.user(e.getKey());
            if (u != null) {
                JsonObject o = u.toJson(false, null);
                o.addProperty("vipid", e.getValue());
                list.add(o);
            }
        }
        return Reply.ok(list);
    }

    static Reply acceptLink(Call call) {
        State st = call.state();
        Room room = st.rooms().get(call.intParam("sessionid", 0));
        int target = call.intParam("targetid", 0);
        JsonObject o = new JsonObject();
        RoomExtras x = RoomExtras.of(st);
        if (room == null || !room.isLive() || !x.linkRequestsOf(room.sessionId).containsKey(target)) {
            o.addProperty("code", 3);
            o.addProperty("msg", "No such mic-link request");
            return Reply.ok(o);
        }
        o.addProperty("code", 0);
        o.addProperty("msg", "");
        // both ends join the same channel: Agora for a video room, an OWT conference (its token, STUN server) for audio
        JsonObject channel = new JsonObject();
        channel.addProperty("platform", room.isAudio() ? 1 : 2);
        channel.addProperty("channelname", "live_" + room.sessionId);
        channel.addProperty("channelkey", room.isAudio() ? "owt_" + room.sessionId : "");
        channel.addProperty("stunserver", "stun:127.0.0.1:3478");
        channel.addProperty("transcodingwidth", 360);
        channel.addProperty("transcodingheight", 640);
        channel.addProperty("transcodingrate", 800);
        channel.addProperty("transcodingfps", 15);
        channel.addProperty("livetype", room.liveType);
        if (call.user().userId == room.anchorId) {
            JsonObject ready = new JsonObject();
            ready.addProperty("type", "mlreadyconnect");
            ready.addProperty("angellevel", 0);
            ready.addProperty("targetid", target);
            ready.addProperty("anchorid", room.anchorId);
            LiveRooms.of(st).broadcast(room.sessionId, ready);
            channel.add("rtmp", PkActions.rtmp(room));
            o.add("param", channel);
        } else if (call.user().userId == target) {
            o.add("param", channel);
            x.handedChannel(room.sessionId).add(target);
        }
        return Reply.ok(o);
    }

    static Reply readyLink(Call call) {
        State st = call.state();
        Room room = st.rooms().get(call.intParam("sessionid", 0));
        UserRecord me = call.user();
        JsonObject o = new JsonObject();
        if (room == null || !room.isLive() || !RoomExtras.of(st).linkRequestsOf(room.sessionId).containsKey(me.userId)) {
            o.addProperty("code", 3);
            o.addProperty("msg", "No such mic-link request");
            return Reply.ok(o);
        }
        RoomExtras.Guest guest = RoomExtras.of(st).seat(room.sessionId, me.userId);
        JsonObject joined = new JsonObject();
        joined.addProperty("type", "mljoinchannel");
        joined.addProperty("angellevel", 0);
        joined.addProperty("userid", me.userId);
        joined.addProperty("nickname", me.nickname);
        joined.addProperty("headphoto", me.headphoto);
        // the kind the viewer asked for (1 voice, 2 video), the seat and its heart-beat score
        joined.addProperty("livetype", RoomExtras.of(st).linkRequestsOf(room.sessionId).get(me.userId));
        joined.addProperty("position", guest.seat);
        joined.addProperty("heartbeatvalue", guest.heartbeat);
        LiveRooms.of(st).broadcast(room.sessionId, joined);
        o.addProperty("code", 0);
        o.addProperty("msg", "");
        return Reply.ok(o);
    }

    static Reply linkList(Call call) {
        State st = call.state();
        Map<Integer, Integer> requests = RoomExtras.of(st).linkRequests(call.intParam("sessionid", 0));
        JsonArray list = new JsonArray();
        for (Map.Entry<Integer, Integer> e : requests.entrySet()) {
            UserRecord u = st.user(e.getKey());
            if (u != null) {
                JsonObject j = u.toJson(false, null);
                j.addProperty("type", e.getValue());
                list.add(j);
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("max", LINK_MAX);
        o.addProperty("waiting", requests.size());
        o.add("list", list);
        return Reply.ok(o);
    }
}
