/*
 * Stand-in for the app's backend: what goes on inside the live rooms (who is connected to a room's
 * WebSocket and who has joined, chat, gifts, admins, mutes, kicks, blacklists, coins spent and
 * anchors' income) and the room messages, in the shapes WebSocketMessageController parses.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import okhttp3.WebSocket;

/**
 * One per server State ({@link #of}); every method locks that State, like the actions do. The
 * rooms themselves (session id, anchor, status, audience count, gift count and value) are the
 * State's {@link RoomDirectory}; this class keeps the rest.
 * <p>
 * Frames sent to the app are {@code {"result":[message]}}; each message carries its {@code type}
 * (WebSocketMessageController.dispatchMessage). Frames from the app are one JSON object whose
 * {@code type} is joinroom, exitroom, publicchat, getaudiencelist, kickoff, disablemsg, share,
 * drawgift, pause or resume; all but exitroom end with a {@code signature} field,
 * md5(object without it + "secretkey") (WebSocketManager.sendTextMessage), which is checked.
 */
public final class LiveRooms {

    /** How long a mute (disablemsg) lasts: the app sends no duration, its menu says 30 minutes. */
    public static final int BAN_SECONDS = 30 * 60;
    /** Price of one barrage (sendbarrage) and of one world broadcast (sendworldbroadcast). */
    public static final long BARRAGE_COINS = 1;
    public static final long WORLD_BROADCAST_COINS = 100;
    /** Every account's bag starts with this many of this gift (getbaggiftlist). */
    public static final int STARTER_BAG_GIFT = GiftCatalog.ROSE_ID;
    public static final int STARTER_BAG_COUNT = 3;
    /** The key WebSocketManager signs outgoing frames with. */
    static final String SIGN_KEY = "secretkey";
    /** Room messages kept per session for {@link #messages}. */
    private static final int MESSAGE_LOG = 300;

    private static final Map<State, LiveRooms> BY_STATE = new WeakHashMap<>();

    /** The live-room data of a server state (made on first use). */
    public static LiveRooms of(State state) {
        synchronized (BY_STATE) {
            LiveRooms l = BY_STATE.get(state);
            if (l == null) {
                l = new LiveRooms(state);
                BY_STATE.put(state, l);
            }
            return l;
        }
    }

    /** One WebSocket connection to a room. */
    static final class Member {
        final WebSocket socket;
        final int sessionId;
        /** 0 for a guest (a client that is not signed in: uid "uid:&lt;uuid&gt;"). */
        final int userId;
        final String guestId;
        boolean joined;
        boolean open = true;

        Member(WebSocket socket, int sessionId, int userId, String guestId) {
            this.socket = socket;
            this.sessionId = sessionId;
            this.userId = userId;
            this.guestId = guestId;
        }

        /** Key of the viewer in the audience: "u&lt;id&gt;" or "g&lt;uuid&gt;". */
        String key() {
            return userId > 0 ? "u" + userId : "g" + guestId;
        }
    }

    /** The live part of one room. */
    static final class Live {
        final int sessionId;
        final List<Member> members = new ArrayList<>();
        /** Joined viewers by key, in join order (the anchor is not one of them). */
        final LinkedHashMap<String, Integer> audience = new LinkedHashMap<>();
        /** user id to the end of its mute, in seconds since the epoch */
        final Map<Integer, Long> mutedUntil = new HashMap<>();
        final Set<Integer> kicked = new HashSet<>();
        long popular;
        final Deque<JsonObject> log = new ArrayDeque<>();

        Live(int sessionId) {
            this.sessionId = sessionId;
        }
    }

    /** A gift in a user's bag (BagLiveGift). */
    static final class BagItem {
        final int bagGiftId;
        final int giftId;
        int count;
        final long beginAt = System.currentTimeMillis() / 1000;

        BagItem(int bagGiftId, int giftId, int count) {
            this.bagGiftId = bagGiftId;
            this.giftId = giftId;
            this.count = count;
        }
    }

    private final State state;
    private final Map<Integer, Live> live = new HashMap<>();
    /** anchor to its admins, in the order made */
    private final Map<Integer, Set<Integer>> admins = new HashMap<>();
    /** user to the users it blacklisted, in the order added */
    private final Map<Integer, Set<Integer>> blacklists = new HashMap<>();
    /** anchor to the coins its gifts were worth */
    private final Map<Integer, Long> income = new HashMap<>();
    private final Map<Integer, List<BagItem>> bags = new HashMap<>();
    private final List<Map<String, String>> reports = new ArrayList<>();
    private final List<Map<String, String>> shareReports = new ArrayList<>();
    private int nextBagGiftId = 1;
    private int nextRedPacketId = 1;

    private LiveRooms(State state) {
        this.state = state;
    }

    State state() {
        return state;
    }

    Live live(int sessionId) {
        synchronized (state) {
            Live l = live.get(sessionId);
            if (l == null) {
                l = new Live(sessionId);
                live.put(sessionId, l);
            }
            return l;
        }
    }

    // ---- reading (tests, actions) ---------------------------------------------------------------

    /** User ids of the signed-in viewers who joined the room and have not left, in join order. */
    public List<Integer> audience(int sessionId) {
        synchronized (state) {
            List<Integer> out = new ArrayList<>();
            for (Integer id : live(sessionId).audience.values()) {
                if (id > 0) {
                    out.add(id);
                }
            }
            return out;
        }
    }

    /** Number of open WebSocket connections to the room. */
    public int connections(int sessionId) {
        synchronized (state) {
            int n = 0;
            for (Member m : live(sessionId).members) {
                if (m.open) {
                    n++;
                }
            }
            return n;
        }
    }

    /** Whether the user has an open WebSocket connection to the room. */
    public boolean isConnected(int sessionId, int userId) {
        synchronized (state) {
            for (Member m : live(sessionId).members) {
                if (m.open && m.userId == userId) {
                    return true;
                }
            }
            return false;
        }
    }

    /** The messages sent to the room's members so far (the last 300), oldest first. */
    public List<JsonObject> messages(int sessionId) {
        synchronized (state) {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject o : live(sessionId).log) {
                out.add(o.deepCopy());
            }
            return out;
        }
    }

    /** Coins the anchor's received gifts were worth. */
    public long income(int anchorId) {
        synchronized (state) {
            Long v = income.get(anchorId);
            return v == null ? 0 : v;
        }
    }

    /** Popularity the room's gifts added. */
    public long popular(int sessionId) {
        synchronized (state) {
            return live(sessionId).popular;
        }
    }

    public List<Integer> admins(int anchorId) {
        synchronized (state) {
            Set<Integer> s = admins.get(anchorId);
            return s == null ? new ArrayList<Integer>() : new ArrayList<>(s);
        }
    }

    public boolean isAdmin(int anchorId, int userId) {
        synchronized (state) {
            Set<Integer> s = admins.get(anchorId);
            return s != null && s.contains(userId);
        }
    }

    /** Makes or unmakes an admin of the anchor's rooms; the room hears the new admin list. */
    public boolean setAdmin(int anchorId, int userId, boolean admin) {
        synchronized (state) {
            Set<Integer> s = admins.get(anchorId);
            if (s == null) {
                s = new LinkedHashSet<>();
                admins.put(anchorId, s);
            }
            boolean changed = admin ? s.add(userId) : s.remove(userId);
            Room room = state.rooms().byAnchor(anchorId);
            if (changed && room != null && room.isLive()) {
                broadcast(room.sessionId, adminListMessage(anchorId));
            }
            return changed;
        }
    }

    public List<Integer> blacklist(int userId) {
        synchronized (state) {
            Set<Integer> s = blacklists.get(userId);
            return s == null ? new ArrayList<Integer>() : new ArrayList<>(s);
        }
    }

    public boolean isBlacklisted(int userId, int target) {
        synchronized (state) {
            Set<Integer> s = blacklists.get(userId);
            return s != null && s.contains(target);
        }
    }

    /** Adds or removes a blacklist entry; adding also ends the user's following of the target. */
    public boolean setBlacklisted(int userId, int target, boolean add) {
        synchronized (state) {
            Set<Integer> s = blacklists.get(userId);
            if (s == null) {
                s = new LinkedHashSet<>();
                blacklists.put(userId, s);
            }
            if (!add) {
                return s.remove(target);
            }
            state.follows().unfollow(userId, target);
            return s.add(target);
        }
    }

    /** Whether the user is muted in the room now. */
    public boolean isMuted(int sessionId, int userId) {
        return muteEnd(sessionId, userId) > 0;
    }

    /** End of the user's mute in the room (seconds since the epoch), 0 when not muted. */
    public long muteEnd(int sessionId, int userId) {
        synchronized (state) {
            Long until = live(sessionId).mutedUntil.get(userId);
            return until != null && until > System.currentTimeMillis() / 1000 ? until : 0;
        }
    }

    public boolean isKicked(int sessionId, int userId) {
        synchronized (state) {
            return live(sessionId).kicked.contains(userId);
        }
    }

    /** Reports made with addreport (userid, sessionid, type, content, reporter). */
    public List<Map<String, String>> reports() {
        synchronized (state) {
            return new ArrayList<>(reports);
        }
    }

    void addReport(Map<String, String> report) {
        synchronized (state) {
            reports.add(report);
        }
    }

    /** Shares told with sharereport (thirdchannel, sessionid, type, sharetype, anchorid, videoid, userid). */
    public List<Map<String, String>> shareReports() {
        synchronized (state) {
            return new ArrayList<>(shareReports);
        }
    }

    void addShareReport(Map<String, String> report) {
        synchronized (state) {
            shareReports.add(report);
        }
    }

    // ---- bag ------------------------------------------------------------------------------------

    /** The user's bag (made with the starter gifts on first use). */
    List<BagItem> bag(int userId) {
        synchronized (state) {
            List<BagItem> b = bags.get(userId);
            if (b == null) {
                b = new ArrayList<>();
                b.add(new BagItem(nextBagGiftId++, STARTER_BAG_GIFT, STARTER_BAG_COUNT));
                bags.put(userId, b);
            }
            return b;
        }
    }

    /** Puts gifts into a user's bag. */
    public void addBagGift(int userId, int giftId, int count) {
        synchronized (state) {
            List<BagItem> b = bag(userId);
            for (BagItem i : b) {
                if (i.giftId == giftId) {
                    i.count += count;
                    return;
                }
            }
            b.add(new BagItem(nextBagGiftId++, giftId, count));
        }
    }

    /** How many of a gift the user's bag holds. */
    public int bagCount(int userId, int giftId) {
        synchronized (state) {
            int n = 0;
            for (BagItem i : bag(userId)) {
                if (i.giftId == giftId) {
                    n += i.count;
                }
            }
            return n;
        }
    }

    BagItem bagItem(int userId, int bagGiftId) {
        synchronized (state) {
            for (BagItem i : bag(userId)) {
                if (i.bagGiftId == bagGiftId) {
                    return i;
                }
            }
            return null;
        }
    }

    void takeFromBag(int userId, BagItem item, int count) {
        synchronized (state) {
            item.count -= count;
            if (item.count <= 0) {
                bag(userId).remove(item);
            }
        }
    }

    int nextRedPacketId() {
        synchronized (state) {
            return nextRedPacketId++;
        }
    }

    // ---- gifts ----------------------------------------------------------------------------------

    /**
     * Books a gift the sender has paid for: the anchor's income and the room's gift count, value
     * and popularity rise, and the contribution ranks count it.
     */
    void bookGift(Room room, int senderId, int receiverId, long coins, int pieces, int popular) {
        synchronized (state) {
            room.giftCount += pieces;
            room.giftValue += coins;
            live(room.sessionId).popular += popular;
            Long v = income.get(receiverId);
            income.put(receiverId, (v == null ? 0 : v) + coins);
            state.discovery().addContribution(receiverId, senderId, coins);
        }
    }

    // ---- sockets --------------------------------------------------------------------------------

    Member connect(WebSocket socket, int sessionId, int userId, String guestId) {
        synchronized (state) {
            Member m = new Member(socket, sessionId, userId, guestId);
            live(sessionId).members.add(m);
            return m;
        }
    }

    /** The socket closed or failed: the member leaves the room. */
    void disconnect(Member m) {
        synchronized (state) {
            m.open = false;
            leave(m);
            live(m.sessionId).members.remove(m);
        }
    }

    /** A frame from the app. */
    void onText(Member m, String text) {
        synchronized (state) {
            if (!live(m.sessionId).members.contains(m)) {
                return; // kicked out: the socket is no longer part of the room
            }
            JsonObject msg;
            try {
                JsonElement e = new JsonParser().parse(text);
                if (!e.isJsonObject()) {
                    return;
                }
                msg = e.getAsJsonObject();
            } catch (RuntimeException e) {
                return;
            }
            String type = str(msg, "type");
            if (msg.has("signature") && !signatureMatches(text, str(msg, "signature"))) {
                sendError(m, "toast", "message signature mismatch");
                return;
            }
            Room room = state.rooms().get(m.sessionId);
            if (room == null) {
                return;
            }
            switch (type) {
                case "joinroom":
                    join(m, room);
                    break;
                case "exitroom":
                    leave(m);
                    break;
                case "getaudiencelist":
                case "audiencelist":
                    send(m, audienceListMessage(room, intOf(msg, "start", 0), intOf(msg, "count", 20)));
                    break;
                case "publicchat":
                    chat(m, room, msg);
                    break;
                case "kickoff":
                    kick(m, room, intOf(msg, "targetuserid", 0));
                    break;
                case "disablemsg":
                    mute(m, room, intOf(msg, "targetuserid", 0));
                    break;
                case "share":
                    share(m, room);
                    break;
                case "drawgift":
                    drawGift(m, room, msg);
                    break;
                case "pause":
                case "resume":
                    pauseOrResume(m, room, type, str(msg, "pauseid"));
                    break;
                default:
                    break;
            }
        }
    }

    private void join(Member m, Room room) {
        UserRecord u = m.userId > 0 ? state.user(m.userId) : null;
        Live l = live(room.sessionId);
        m.joined = true;
        send(m, adminListMessage(room.anchorId));
        if (!room.isLive()) {
            // joined an ended room: straight to the end page
            send(m, finishMessage(room));
            return;
        }
        if (m.userId != room.anchorId && !l.audience.containsKey(m.key())) {
            l.audience.put(m.key(), m.userId);
            room.audience++;
            if (u != null) {
                broadcast(room.sessionId, arriveMessage(u));
            }
        }
        broadcast(room.sessionId, audienceListMessage(room, 0, 20));
        if (room.sessionType == Room.SESSION_MIC) {
            send(m, RoomExtrasActions.micListMessage(state, room.sessionId));
        }
    }

    private void leave(Member m) {
        if (!m.joined) {
            return;
        }
        m.joined = false;
        Live l = live(m.sessionId);
        for (Member other : l.members) {
            if (other != m && other.joined && other.key().equals(m.key())) {
                return; // still in the room on another connection
            }
        }
        Room room = state.rooms().get(m.sessionId);
        if (l.audience.remove(m.key()) != null && room != null) {
            room.audience = Math.max(0, room.audience - 1);
            if (room.isLive()) {
                broadcast(room.sessionId, audienceListMessage(room, 0, 20));
            }
        }
    }

    private boolean canManage(Room room, int userId) {
        return userId > 0 && (userId == room.anchorId || isAdmin(room.anchorId, userId));
    }

    private void chat(Member m, Room room, JsonObject msg) {
        UserRecord u = m.userId > 0 ? state.user(m.userId) : null;
        if (u == null) {
            sendError(m, "toast", "Sign in to chat");
            return;
        }
        if (isMuted(room.sessionId, u.userId)) {
            sendError(m, "toast", "You are muted in this room");
            return;
        }
        String body = str(msg, "msgbody").trim();
        if (body.isEmpty()) {
            return;
        }
        JsonObject o = userFields("publicchat", u);
        o.addProperty("msgbody", body);
        o.addProperty("sessionid", room.sessionId);
        if (msg.has("mentionname")) {
            o.addProperty("mentionname", str(msg, "mentionname"));
        }
        broadcast(room.sessionId, o);
    }

    private void kick(Member m, Room room, int target) {
        if (!canManage(room, m.userId)) {
            sendError(m, "toast", "Only the anchor and the room's admins may kick");
            return;
        }
        if (target <= 0 || target == room.anchorId || target == m.userId
                || (m.userId != room.anchorId && isAdmin(room.anchorId, target))) {
            sendError(m, "toast", "This user can not be kicked");
            return;
        }
        kickUser(room, target);
        UserRecord t = state.user(target);
        broadcast(room.sessionId, systemMessage(room, (t == null ? String.valueOf(target) : t.nickname)
                + " was kicked out of the room"));
    }

    /** Puts the user out of the room: a kickoff message, and no way back in this session. */
    void kickUser(Room room, int target) {
        Live l = live(room.sessionId);
        l.kicked.add(target);
        JsonObject k = new JsonObject();
        k.addProperty("type", "kickoff");
        k.addProperty("targetuserid", String.valueOf(target));
        k.addProperty("angellevel", 0);
        for (Member x : new ArrayList<>(l.members)) {
            if (x.userId == target) {
                send(x, k);
                leave(x);
                l.members.remove(x);
            }
        }
    }

    /**
     * The banned user's connections get punish (subtype forbidden, the ban's text, button and
     * url): the app leaves the room and shows the ban on its login screen.
     */
    void punishForbidden(UserRecord u) {
        synchronized (state) {
            JsonObject p = u.forbiddenJson();
            p.addProperty("type", "punish");
            p.addProperty("subtype", "forbidden");
            p.addProperty("userid", u.userId);
            p.addProperty("angellevel", 0);
            for (Live l : live.values()) {
                for (Member x : l.members) {
                    if (x.userId == u.userId) {
                        send(x, p);
                    }
                }
            }
        }
    }

    private void mute(Member m, Room room, int target) {
        if (!canManage(room, m.userId)) {
            sendError(m, "toast", "Only the anchor and the room's admins may mute");
            return;
        }
        if (target <= 0 || target == room.anchorId || target == m.userId) {
            sendError(m, "toast", "This user can not be muted");
            return;
        }
        long until = System.currentTimeMillis() / 1000 + BAN_SECONDS;
        live(room.sessionId).mutedUntil.put(target, until);
        JsonObject d = new JsonObject();
        d.addProperty("type", "disablemsg");
        d.addProperty("targetuserid", String.valueOf(target));
        d.addProperty("banchattime", until);
        d.addProperty("angellevel", 0);
        for (Member x : live(room.sessionId).members) {
            if (x.userId == target) {
                send(x, d);
            }
        }
        UserRecord t = state.user(target);
        broadcast(room.sessionId, systemMessage(room, (t == null ? String.valueOf(target) : t.nickname)
                + " was muted for " + (BAN_SECONDS / 60) + " minutes"));
    }

    private void share(Member m, Room room) {
        UserRecord u = m.userId > 0 ? state.user(m.userId) : null;
        if (u == null) {
            return;
        }
        JsonObject o = userFields("share", u);
        o.addProperty("msgbody", "shared this live");
        broadcast(room.sessionId, o);
    }

    private void drawGift(Member m, Room room, JsonObject msg) {
        UserRecord u = m.userId > 0 ? state.user(m.userId) : null;
        if (u == null) {
            return;
        }
        JsonObject o = userFields("drawgift", u);
        int amount = intOf(msg, "amount", 1);
        GiftCatalog.Gift star = GiftCatalog.get(GiftCatalog.STAR_ID);
        o.addProperty("giftid", String.valueOf(star.id));
        o.addProperty("giftname", star.name);
        o.addProperty("quantifier", star.quantifier);
        o.addProperty("amount", amount);
        o.addProperty("gift_image", msg.has("gift_image") ? str(msg, "gift_image") : star.image(state.baseUrl()));
        o.addProperty("showtype", intOf(msg, "showtype", 1006));
        o.addProperty("isdrawgift", 1);
        o.addProperty("sessionid", room.sessionId);
        int target = intOf(msg, "target_userid", room.anchorId);
        o.addProperty("target_userid", String.valueOf(target));
        UserRecord anchor = state.user(target);
        if (anchor != null) {
            o.addProperty("target_nickname", anchor.nickname);
        }
        if (msg.has("coordinate")) {
            o.add("coordinate", msg.get("coordinate"));
        }
        if (msg.has("aspectratio")) {
            o.add("aspectratio", msg.get("aspectratio"));
        }
        broadcast(room.sessionId, o);
    }

    private void pauseOrResume(Member m, Room room, String type, String pauseId) {
        if (m.userId != room.anchorId) {
            return;
        }
        JsonObject o = new JsonObject();
        o.addProperty("type", type);
        o.addProperty("pauseid", pauseId);
        o.addProperty("angellevel", 0);
        for (Member x : live(room.sessionId).members) {
            if (x.userId != room.anchorId) {
                send(x, o);
            }
        }
        log(room.sessionId, o);
    }

    /**
     * Tells a live room that the user followed its anchor ("follow", shown as a chat notice);
     * for followuser when it carries the room's sessionid.
     */
    public void announceFollow(int sessionId, int userId) {
        synchronized (state) {
            Room room = state.rooms().get(sessionId);
            UserRecord u = state.user(userId);
            if (room == null || !room.isLive() || u == null || userId == room.anchorId) {
                return;
            }
            JsonObject o = userFields("follow", u);
            o.addProperty("msgbody", "followed the anchor");
            broadcast(sessionId, o);
        }
    }

    /** The anchor ended the room: it is marked ended and everyone in it gets finishmic. */
    public void finish(int sessionId) {
        synchronized (state) {
            Room room = state.rooms().get(sessionId);
            if (room == null) {
                return;
            }
            state.rooms().end(sessionId);
            broadcast(sessionId, finishMessage(room));
        }
    }

    // ---- messages -------------------------------------------------------------------------------

    /** Sends to every open connection of the room and logs the message. */
    void broadcast(int sessionId, JsonObject msg) {
        synchronized (state) {
            for (Member x : live(sessionId).members) {
                send(x, msg);
            }
            log(sessionId, msg);
        }
    }

    /** Sends to every open connection of every live room (world broadcast). */
    void broadcastAll(JsonObject msg) {
        synchronized (state) {
            for (Live l : live.values()) {
                Room room = state.rooms().get(l.sessionId);
                if (room != null && room.isLive()) {
                    broadcast(l.sessionId, msg);
                }
            }
        }
    }

    private void log(int sessionId, JsonObject msg) {
        Deque<JsonObject> log = live(sessionId).log;
        log.addLast(msg);
        while (log.size() > MESSAGE_LOG) {
            log.removeFirst();
        }
    }

    static void send(Member m, JsonObject msg) {
        if (!m.open) {
            return;
        }
        JsonObject frame = new JsonObject();
        JsonArray list = new JsonArray();
        list.add(msg);
        frame.add("result", list);
        m.socket.send(frame.toString());
    }

    static void sendError(Member m, String displayType, String text) {
        JsonObject o = new JsonObject();
        o.addProperty("type", "errormessage");
        o.addProperty("displaytype", displayType);
        o.addProperty("msgbody", text);
        o.addProperty("msg_body", text);
        send(m, o);
    }

    /** The fields the room messages share about their sender (WSBaseUserInfo, LiveMessage). */
    JsonObject userFields(String type, UserRecord u) {
        JsonObject o = new JsonObject();
        o.addProperty("type", type);
        o.addProperty("userid", String.valueOf(u.userId));
        o.addProperty("nickname", u.nickname == null ? "" : u.nickname);
        o.addProperty("headphoto", u.headphoto == null ? "" : u.headphoto);
        o.addProperty("level", u.anchorLevel);
        o.addProperty("userlevel", u.userLevel);
        o.addProperty("angellevel", 0);
        o.addProperty("relationshiplevel", 0);
        o.addProperty("vipid", 0);
        o.addProperty("isInvisible", 0);
        return o;
    }

    JsonObject arriveMessage(UserRecord u) {
        JsonObject o = userFields("arrive", u);
        // ArriveModel: 1 male, 2 female
        o.addProperty("gender", u.gender == UserRecord.MALE ? 1 : 2);
        o.addProperty("enterRoomWordV2", "");
        o.addProperty("seatShowType", 0);
        o.addProperty("vipEffectTypeV2", 0);
        o.addProperty("picUrlV2", "");
        return o;
    }

    /** AudienceListModel: one page of the joined signed-in viewers and the room's count. */
    JsonObject audienceListMessage(Room room, int start, int count) {
        List<Integer> ids = audience(room.sessionId);
        JsonArray list = new JsonArray();
        int from = Math.max(0, start);
        int to = Math.min(ids.size(), from + Math.max(0, count));
        for (int i = from; i < to; i++) {
            UserRecord u = state.user(ids.get(i));
            if (u != null) {
                list.add(u.toJson(false, null));
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("type", "audiencelist");
        o.addProperty("angellevel", 0);
        o.addProperty("audienceamount", room.audience);
        o.addProperty("start", from);
        o.add("audiencelist", list);
        return o;
    }

    JsonObject adminListMessage(int anchorId) {
        JsonArray list = new JsonArray();
        for (Integer id : admins(anchorId)) {
            UserRecord u = state.user(id);
            if (u != null) {
                JsonObject a = userFields("admin", u);
                a.remove("type");
                list.add(a);
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("type", "adminlist");
        o.add("adminuserids", list);
        return o;
    }

    /** FinishMicModel: the viewer leaves for the end page; userid is the anchor. */
    JsonObject finishMessage(Room room) {
        UserRecord anchor = state.user(room.anchorId);
        JsonObject o = new JsonObject();
        o.addProperty("type", "finishmic");
        o.addProperty("sessionid", String.valueOf(room.sessionId));
        o.addProperty("userid", String.valueOf(room.anchorId));
        o.addProperty("headphoto", anchor == null || anchor.headphoto == null ? "" : anchor.headphoto);
        o.addProperty("usercnt", room.audience);
        o.addProperty("angellevel", 0);
        return o;
    }

    JsonObject systemMessage(Room room, String text) {
        JsonObject o = new JsonObject();
        o.addProperty("type", "systemmessage");
        o.addProperty("msgbody", text);
        o.addProperty("msg_body", text);
        o.addProperty("color", "#FF5046");
        o.addProperty("angellevel", 0);
        o.addProperty("sessionid", String.valueOf(room.sessionId));
        return o;
    }

    // ---- helpers --------------------------------------------------------------------------------

    /** Checks WebSocketManager's signature: md5 of the frame without it, plus the key. */
    static boolean signatureMatches(String text, String signature) {
        int at = text.lastIndexOf(",\"signature\":\"");
        if (at < 0) {
            return false;
        }
        String original = text.substring(0, at) + "}";
        return md5Hex(original + SIGN_KEY).equalsIgnoreCase(signature);
    }

    static String md5Hex(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int intOf(JsonObject o, String name, int fallback) {
        try {
            String s = str(o, name).trim();
            return s.isEmpty() ? fallback : (int) Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
