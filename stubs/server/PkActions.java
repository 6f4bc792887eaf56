/*
 * Stand-in for the app's backend: PK between anchors (PkService on apis.php) and the PK room
 * messages (pkpreparemsg, pkstartmsg, pkendmsg, pkgiveupmsg, pkendpunishmsg, pkcancelrestartmsg,
 * pkinvitationupdate) in the shapes WebSocketMessageController parses.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Answers BaseCommonResponse {code, msg} unless said otherwise:
 * <ul>
 * <li>getpkrules: the rules text; pkmatchstatus: {code, msg, status 1 while the caller waits for a
 * match}.</li>
 * <li>requestpkmatch: pairs the caller with an anchor already waiting (one on air in a video room)
 * or puts the caller in the queue; a pairing sends pkpreparemsg to both rooms. cancelpkmatch
 * leaves the queue.</li>
 * <li>getpkinvitationlist: PKFriendResponse of the other anchors on air in video rooms, status 1
 * invite, 2 invited by the caller (cancel), 3 inviting the caller (accept); inviteforpk,
 * cancelpkinvitation (both send pkinvitationupdate to the target's room) and acceptpkinvitation
 * (pairs, as a match does).</li>
 * <li>readypkmatch: the side's stream is on the PK channel; when both are (a side with no app in
 * its room, such as a demo anchor, is ready at once), pkstartmsg goes to both rooms.</li>
 * <li>giveuppk: pkgiveupmsg; endpk: pkendmsg with the result; endpkpunish: pkendpunishmsg;
 * acceptpkrestart (the other side agreed too): a new pkpreparemsg; cancelpkrestart:
 * pkcancelrestartmsg; both rooms go back to their own stream (rtmp). syncpkpasstime,
 * usepkpunishprop: code 0.</li>
 * <li>getpkstatus: PKStatusInfo {code, msg, data: the room's pkstartmsg while a PK runs}.</li>
 * </ul>
 */
public final class PkActions {

    /** PK length and punishment length, seconds. */
    public static final int DURATION = 300;
    public static final int PUNISH = 60;

    private static final Map<State, PkActions> BY_STATE = new WeakHashMap<>();

    /** One PK between two anchors. */
    public static final class Match {
        public final int pkId;
        public final int a;
        public final int b;
        /** 0 random match, 1 friend invitation */
        public final int pattern;
        final Set<Integer> ready = new LinkedHashSet<>();
        final Set<Integer> restart = new LinkedHashSet<>();
        public boolean started;
        public boolean ended;

        Match(int pkId, int a, int b, int pattern) {
            this.pkId = pkId;
            this.a = a;
            this.b = b;
            this.pattern = pattern;
        }

        int other(int userId) {
            return userId == a ? b : a;
        }
    }

    private final State state;
    /** anchors waiting for a random match, in the order they asked */
    private final Set<Integer> waiting = new LinkedHashSet<>();
    /** inviter to the anchors it invited */
    private final Map<Integer, Set<Integer>> invited = new HashMap<>();
    private final Map<Integer, Match> matches = new LinkedHashMap<>();
    private int nextPkId = 501;

    private PkActions(State state) {
        this.state = state;
    }

    public static PkActions of(State state) {
        synchronized (BY_STATE) {
            PkActions p = BY_STATE.get(state);
            if (p == null) {
                p = new PkActions(state);
                BY_STATE.put(state, p);
            }
            return p;
        }
    }

    /** Puts an anchor (on air) in the random-match queue, as its own app's request does. */
    public void waitForMatch(int anchorId) {
        synchronized (state) {
            waiting.add(anchorId);
        }
    }

    /** The running (not ended) PK of an anchor, or null. */
    public Match matchOf(int anchorId) {
        synchronized (state) {
            for (Match m : matches.values()) {
                if (!m.ended && (m.a == anchorId || m.b == anchorId)) {
                    return m;
                }
            }
            return null;
        }
    }

    static void install(Registry r) {
        r.on("getpkrules", Auth.OPTIONAL, call -> Reply.ok("Random match or invite a friend; the PK lasts "
                + DURATION / 60 + " minutes and the side with more gifts wins; the loser takes a "
                + PUNISH + "-second punishment."));
        r.on("pkmatchstatus", Auth.REQUIRED, call -> {
            JsonObject o = result(0, "");
            o.addProperty("status", of(call.state()).waiting.contains(call.user().userId) ? 1 : 0);
            return Reply.ok(o);
        });
        r.on("requestpkmatch", Auth.REQUIRED, PkActions::requestMatch);
        r.on("cancelpkmatch", Auth.REQUIRED, call -> Reply.ok(
                result(of(call.state()).waiting.remove(call.user().userId) ? 0 : 1, "Matching cancelled")));
        r.on("getpkinvitationlist", Auth.REQUIRED, PkActions::invitationList);
        r.on("inviteforpk", Auth.REQUIRED, call -> invite(call, true));
        r.on("cancelpkinvitation", Auth.REQUIRED, call -> invite(call, false));
        r.on("acceptpkinvitation", Auth.REQUIRED, PkActions::acceptInvitation);
        r.on("readypkmatch", Auth.REQUIRED, PkActions::ready);
        r.on("giveuppk", Auth.REQUIRED, PkActions::giveUp);
        r.on("endpk", Auth.REQUIRED, PkActions::end);
        r.on("endpkpunish", Auth.REQUIRED, PkActions::endPunish);
        r.on("acceptpkrestart", Auth.REQUIRED, PkActions::acceptRestart);
        r.on("cancelpkrestart", Auth.REQUIRED, PkActions::cancelRestart);
        r.on("syncpkpasstime", Auth.REQUIRED, call -> Reply.ok(result(0, "")));
        r.on("usepkpunishprop", Auth.REQUIRED, call -> Reply.ok(result(0, "")));
        r.on("getpkstatus", Auth.OPTIONAL, PkActions::status);
    }

    private static JsonObject result(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        return o;
    }

    /** The anchor's live video room, or null. */
    private static Room videoRoom(State st, int anchorId) {
        Room room = st.rooms().byAnchor(anchorId);
        return room != null && room.isLive() && !room.isAudio() ? room : null;
    }

    static Reply requestMatch(Call call) {
        State st = call.state();
        PkActions pk = of(st);
        int me = call.user().userId;
        if (videoRoom(st, me) == null) {
            return Reply.ok(result(1, "PK needs a video live on air"));
        }
        if (pk.matchOf(me) != null) {
            return Reply.ok(result(1, "You are in a PK already"));
        }
        for (int other : pk.waiting) {
            if (other != me && videoRoom(st, other) != null && pk.matchOf(other) == null) {
                pk.waiting.remove(other);
                pk.waiting.remove(me);
                pk.pair(other, me, 0);
                return Reply.ok(result(0, ""));
            }
        }
        pk.waiting.add(me);
        return Reply.ok(result(0, ""));
    }

    static Reply invitationList(Call call) {
        State st = call.state();
        PkActions pk = of(st);
        int me = call.user().userId;
        JsonArray list = new JsonArray();
        for (Room room : st.rooms().live()) {
            UserRecord u = st.user(room.anchorId);
            if (u == null || u.userId == me || room.isAudio()) {
                continue;
            }
            JsonObject o = mcUser(u);
            o.addProperty("status", pk.invitedBy(u.userId, me) ? 3 : pk.invitedBy(me, u.userId) ? 2 : 1);
            list.add(o);
        }
        JsonObject o = result(0, "");
        o.add("list", list);
        return Reply.ok(o);
    }

    private boolean invitedBy(int inviter, int target) {
        Set<Integer> s = invited.get(inviter);
        return s != null && s.contains(target);
    }

    static Reply invite(Call call, boolean add) {
        State st = call.state();
        PkActions pk = of(st);
        int me = call.user().userId;
        int target = call.intParam("targetuserid", 0);
        Room room = videoRoom(st, target);
        if (add && (room == null || videoRoom(st, me) == null)) {
            return Reply.ok(result(1, "The anchor is not on air"));
        }
        Set<Integer> s = pk.invited.get(me);
        if (s == null) {
            s = new LinkedHashSet<>();
            pk.invited.put(me, s);
        }
        if (add) {
            s.add(target);
        } else {
            s.remove(target);
        }
        if (room != null) {
            JsonObject msg = new JsonObject();
            msg.addProperty("type", "pkinvitationupdate");
            msg.addProperty("userid", me);
            LiveRooms.of(st).broadcast(room.sessionId, msg);
        }
        return Reply.ok(result(0, add ? "Invitation sent" : "Invitation cancelled"));
    }

    static Reply acceptInvitation(Call call) {
        State st = call.state();
        PkActions pk = of(st);
        int me = call.user().userId;
        int inviter = call.intParam("targetuserid", 0);
        if (!pk.invitedBy(inviter, me) || videoRoom(st, inviter) == null || videoRoom(st, me) == null
                || pk.matchOf(inviter) != null || pk.matchOf(me) != null) {
            return Reply.ok(result(1, "The invitation is no longer open"));
        }
        pk.invited.get(inviter).remove(me);
        pk.waiting.remove(me);
        pk.waiting.remove(inviter);
        pk.pair(inviter, me, 1);
        return Reply.ok(result(0, "Invitation accepted"));
    }

    /** Makes the match and sends each room its pkpreparemsg (the other anchor as the target). */
    private Match pair(int a, int b, int pattern) {
        Match m = new Match(nextPkId++, a, b, pattern);
        matches.put(m.pkId, m);
        sendPrepare(m);
        return m;
    }

    private void sendPrepare(Match m) {
        for (int side : new int[] {m.a, m.b}) {
            Room room = videoRoom(state, side);
            UserRecord target = state.user(m.other(side));
            if (room == null || target == null) {
                continue;
            }
            JsonObject msg = new JsonObject();
            msg.addProperty("type", "pkpreparemsg");
            msg.addProperty("pkid", m.pkId);
            msg.addProperty("userid", side);
            msg.add("targetuserinfo", mcUser(target));
            JsonObject config = new JsonObject();
            config.addProperty("channelname", "pk" + m.pkId);
            config.addProperty("channelkey", "");
            config.addProperty("pattern", m.pattern);
            config.addProperty("platform", 2);
            config.addProperty("livetype", 1);
            config.addProperty("transcodingwidth", 720);
            config.addProperty("transcodingheight", 640);
            config.addProperty("transcodingfps", 15);
            config.addProperty("transcodingrate", 800);
            config.add("rtmp", rtmp(room));
            msg.add("config", config);
            LiveRooms.of(state).broadcast(room.sessionId, msg);
            if (!LiveRooms.of(state).isConnected(room.sessionId, side)) {
                m.ready.add(side);
            }
        }
    }

    static Reply ready(Call call) {
        State st = call.state();
        PkActions pk = of(st);
        Match m = pk.matches.get(call.intParam("pkid", 0));
        int me = call.user().userId;
        if (m == null || m.ended || (m.a != me && m.b != me)) {
            return Reply.ok(result(3, "The PK has ended"));
        }
        m.ready.add(me);
        if (!m.started && m.ready.contains(m.a) && m.ready.contains(m.b)) {
            m.started = true;
            for (int side : new int[] {m.a, m.b}) {
                Room room = videoRoom(st, side);
                if (room != null) {
                    LiveRooms.of(st).broadcast(room.sessionId, pk.startMessage(m, side));
                }
            }
        }
        return Reply.ok(result(0, ""));
    }

    private JsonObject startMessage(Match m, int side) {
        JsonObject msg = new JsonObject();
        msg.addProperty("type", "pkstartmsg");
        msg.addProperty("userid", side);
        msg.addProperty("pkid", m.pkId);
        msg.addProperty("stage", 0);
        msg.addProperty("attackseconds", 0);
        msg.addProperty("startgap", 3);
        msg.addProperty("duration", DURATION);
        msg.addProperty("passtime", 0);
        msg.addProperty("pkduration", DURATION);
        msg.addProperty("pattern", m.pattern);
        msg.add("pkuserinfo", mcUser(state.user(side)));
        msg.add("targetuserinfo", mcUser(state.user(m.other(side))));
        return msg;
    }

    /** The caller's running match named by pkid, or null. */
    private static Match own(Call call) {
        Match m = of(call.state()).matches.get(call.intParam("pkid", 0));
        int me = call.user().userId;
        return m != null && !m.ended && (m.a == me || m.b == me) ? m : null;
    }

    /** Sends a message to both rooms, each with its own stream address (rtmp) when asked. */
    private static void toBoth(State st, Match m, JsonObject msg, boolean withRtmp) {
        for (int side : new int[] {m.a, m.b}) {
            Room room = videoRoom(st, side);
            if (room != null) {
                JsonObject o = msg.deepCopy();
                if (withRtmp) {
                    o.add("rtmp", rtmp(room));
                }
                LiveRooms.of(st).broadcast(room.sessionId, o);
            }
        }
    }

    static Reply giveUp(Call call) {
        Match m = own(call);
        if (m == null) {
            return Reply.ok(result(3, "The PK has ended"));
        }
        m.ended = true;
        UserRecord me = call.user();
        JsonObject msg = new JsonObject();
        msg.addProperty("type", "pkgiveupmsg");
        msg.addProperty("pkid", m.pkId);
        msg.addProperty("giveupuserid", me.userId);
        msg.addProperty("stage", m.started ? 0 : 3);
        msg.addProperty("userid", me.userId);
        msg.addProperty("nickname", me.nickname);
        toBoth(call.state(), m, msg, true);
        return Reply.ok(result(0, ""));
    }

    static Reply end(Call call) {
        Match m = own(call);
        if (m == null || !m.started) {
            return Reply.ok(result(3, "The PK has ended"));
        }
        m.started = false;
        State st = call.state();
        Room ra = videoRoom(st, m.a);
        Room rb = videoRoom(st, m.b);
        long sa = ra == null ? 0 : ra.giftValue;
        long sb = rb == null ? 0 : rb.giftValue;
        JsonObject res = new JsonObject();
        res.addProperty("winner", sa >= sb ? m.a : m.b);
        res.addProperty("loser", sa >= sb ? m.b : m.a);
        res.addProperty("winnerscore", Math.max(sa, sb));
        res.addProperty("loserscore", Math.min(sa, sb));
        JsonObject msg = new JsonObject();
        msg.addProperty("type", "pkendmsg");
        msg.addProperty("userid", call.user().userId);
        msg.addProperty("pkid", m.pkId);
        msg.addProperty("punishduration", PUNISH);
        msg.addProperty("bforce", 0);
        msg.add("pkresult", res);
        toBoth(st, m, msg, true);
        return Reply.ok(result(0, ""));
    }

    static Reply endPunish(Call call) {
        Match m = own(call);
        if (m == null) {
            return Reply.ok(result(3, "The PK has ended"));
        }
        JsonObject msg = new JsonObject();
        msg.addProperty("type", "pkendpunishmsg");
        msg.addProperty("userid", call.user().userId);
        msg.addProperty("pkid", m.pkId);
        msg.addProperty("confirmgap", 10);
        toBoth(call.state(), m, msg, false);
        return Reply.ok(result(0, ""));
    }

    static Reply acceptRestart(Call call) {
        Match m = own(call);
        if (m == null) {
            return Reply.ok(result(3, "The PK has ended"));
        }
        PkActions pk = of(call.state());
        m.restart.add(call.user().userId);
        for (int side : new int[] {m.a, m.b}) {
            if (!LiveRooms.of(call.state()).isConnected(videoRoom(call.state(), side) == null ? 0
                    : videoRoom(call.state(), side).sessionId, side)) {
                m.restart.add(side);
            }
        }
        if (m.restart.contains(m.a) && m.restart.contains(m.b)) {
            m.ended = true;
            pk.pair(m.a, m.b, m.pattern);
        }
        return Reply.ok(result(0, ""));
    }

    static Reply cancelRestart(Call call) {
        Match m = own(call);
        if (m == null) {
            return Reply.ok(result(3, "The PK has ended"));
        }
        m.ended = true;
        JsonObject msg = new JsonObject();
        msg.addProperty("type", "pkcancelrestartmsg");
        msg.addProperty("pkid", m.pkId);
        msg.addProperty("userid", call.user().userId);
        toBoth(call.state(), m, msg, true);
        return Reply.ok(result(0, ""));
    }

    static Reply status(Call call) {
        State st = call.state();
        Room room = st.rooms().get(call.intParam("sessionid", 0));
        Match m = room == null ? null : of(st).matchOf(room.anchorId);
        JsonObject o = result(0, "");
        if (m != null && m.started) {
            o.add("data", of(st).startMessage(m, room.anchorId));
        }
        return Reply.ok(o);
    }

    /** The user as MCUser / PKFriend read it. */
    static JsonObject mcUser(UserRecord u) {
        JsonObject o = u.toJson(false, null);
        o.addProperty("nickname_blob", u.nickname);
        return o;
    }

    /** The room's own stream (Rtmp). */
    static JsonObject rtmp(Room room) {
        JsonObject o = new JsonObject();
        o.addProperty("uid", room.anchorId);
        o.addProperty("publish_url", room.publishUrl);
        o.addProperty("subscribe_url", room.playUrl);
        o.addProperty("isneedtryngb", 0);
        return o;
    }
}
