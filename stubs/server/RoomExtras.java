/*
 * Stand-in for the app's backend: the state of the room extras (songs requested from an anchor,
 * red packets grabbed, replays watched, the mic room's queue and the viewers' mic-link requests,
 * the anchors' entry-point banners, the treasure boxes dropped in a room and the nobles bought
 * there).
 */
package server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * One per server State ({@link #of}); read and written under the State's lock, as the actions are.
 */
public final class RoomExtras {

    /** LiveGift ids the app treats specially. */
    public static final int SONG_GIFT_ID = 20001;
    public static final int ONE_MONEY_GIFT_ID = 20321;
    /** Coins of the one-yuan pack the room offers (1 yuan). */
    public static final int ONE_MONEY_PACK_COINS = 100;
    /** Price of one song request (getsonggiftinfo). */
    public static final int SONG_GIFT_COINS = 10;
    /** A red packet is shared out in this many parts. */
    public static final int RED_PACKET_PARTS = 5;

    private static final Map<State, RoomExtras> BY_STATE = new WeakHashMap<>();

    /** A song one viewer asked the anchor for. */
    public static final class SongRequest {
        public final int userId;
        public final long songId;
        public final int count;

        SongRequest(int userId, long songId, int count) {
            this.userId = userId;
            this.songId = songId;
            this.count = count;
        }
    }

    /** A red packet of a room: the coins left and who took a part. */
    static final class Packet {
        long coinsLeft;
        int partsLeft = RED_PACKET_PARTS;
        final Map<Integer, Long> takenBy = new LinkedHashMap<>();
    }

    /** session id to the songs requested there, oldest first */
    private final Map<Integer, List<SongRequest>> songs = new HashMap<>();
    /** red packet id to the packet */
    private final Map<String, Packet> packets = new HashMap<>();
    /** session id to the seconds of replay watched, by report */
    private final Map<Integer, List<Long>> replayReports = new HashMap<>();
    /** mic room session id to the queue of users waiting for the mic (the first holds it) */
    private final Map<Integer, List<Integer>> micQueue = new HashMap<>();
    /** session id to the viewers asking to link mics, by user id, with the kind (1 audio, 2 video) */
    private final Map<Integer, LinkedHashMap<Integer, Integer>> linkRequests = new HashMap<>();

    /** anchor id to its angels (guards): user id to the days left */
    private final Map<Integer, LinkedHashMap<Integer, Integer>> angels = new HashMap<>();
    /** session id to the nobles bought in that room: user id to the noble (vipid) */
    private final Map<Integer, LinkedHashMap<Integer, Integer>> nobles = new HashMap<>();
    /** session id to the viewers linked with the anchor (in the channel), by user id, in join order */
    private final Map<Integer, Map<Integer, Guest>> guests = new HashMap<>();
    /** session id to the viewers handed the channel (they confirmed the anchor's acceptance) */
    private final Map<Integer, java.util.Set<Integer>> handedChannel = new HashMap<>();

    /** anchor id to its room's entry points: {link, icon, "1" when it shows a red dot} */
    private final Map<Integer, List<String[]>> entryPoints = new HashMap<>();
    /** treasure id to the users who opened that box */
    private final Map<Integer, java.util.Set<Integer>> treasureOpeners = new HashMap<>();
    private int lastTreasureId;
    /** whether the config lets viewers record clips of a room (sharevideo.enablerecord) */
    private boolean clipsEnabled;

    private RoomExtras() {
    }

    /** The room extras of a server state (made on first use). */
    public static RoomExtras of(State state) {
        synchronized (BY_STATE) {
            RoomExtras x = BY_STATE.get(state);
            if (x == null) {
                x = new RoomExtras();
                BY_STATE.put(state, x);
            }
            return x;
        }
    }

    public synchronized List<SongRequest> songRequests(int sessionId) {
        List<SongRequest> l = songs.get(sessionId);
        return l == null ? new ArrayList<SongRequest>() : new ArrayList<>(l);
    }

    synchronized void addSongRequest(int sessionId, int userId, long songId, int count) {
        List<SongRequest> l = songs.get(sessionId);
        if (l == null) {
            l = new ArrayList<>();
            songs.put(sessionId, l);
        }
        l.add(new SongRequest(userId, songId, count));
    }

    /**
     * One part of a red packet for the user: its coins, 0 when the packet is empty, -1 when the
     * user already took a part. A packet heard of the first time holds {@code coins}.
     */
    synchronized long takeRedPacketPart(String packetId, long coins, int userId) {
        Packet p = packets.get(packetId);
        if (p == null) {
            p = new Packet();
            p.coinsLeft = coins;
            packets.put(packetId, p);
        }
        if (p.takenBy.containsKey(userId)) {
            return -1;
        }
        long part = p.partsLeft <= 0 ? 0 : (p.partsLeft == 1 ? p.coinsLeft : p.coinsLeft / p.partsLeft);
        p.partsLeft = Math.max(0, p.partsLeft - 1);
        p.coinsLeft -= part;
        p.takenBy.put(userId, part);
        return part;
    }

    public synchronized List<Long> replayReports(int sessionId) {
        List<Long> l = replayReports.get(sessionId);
        return l == null ? new ArrayList<Long>() : new ArrayList<>(l);
    }

    synchronized void reportReplay(int sessionId, long seconds) {
        List<Long> l = replayReports.get(sessionId);
        if (l == null) {
            l = new ArrayList<>();
            replayReports.put(sessionId, l);
        }
        l.add(seconds);
    }

    /** The users queued for the mic of a mic room, the one on the mic first. */
    public synchronized List<Integer> micQueue(int sessionId) {
        List<Integer> l = micQueue.get(sessionId);
        return l == null ? new ArrayList<Integer>() : new ArrayList<>(l);
    }

    synchronized List<Integer> micQueueOf(int sessionId) {
        List<Integer> l = micQueue.get(sessionId);
        if (l == null) {
            l = new ArrayList<>();
            micQueue.put(sessionId, l);
        }
        return l;
    }

    /** Makes the user an angel (guard) of the anchor for the days. */
    public synchronized void addAngel(int anchorId, int userId, int days) {
        LinkedHashMap<Integer, Integer> m = angels.get(anchorId);
        if (m == null) {
            m = new LinkedHashMap<>();
            angels.put(anchorId, m);
        }
        m.put(userId, days);
    }

    /** The angels of an anchor, user id to days left, oldest first. */
    public synchronized Map<Integer, Integer> angels(int anchorId) {
        LinkedHashMap<Integer, Integer> m = angels.get(anchorId);
        return m == null ? new LinkedHashMap<Integer, Integer>() : new LinkedHashMap<>(m);
    }

    /**
     * The user buys a noble (vipid: 2019001 knight errant to 2019005 king, as the app draws them) in
     * the session's room; the app buys it on its noble purchase page, a Weex page.
     */
    public synchronized void addNoble(int sessionId, int userId, int vipid) {
        nobles.computeIfAbsent(sessionId, k -> new LinkedHashMap<>()).put(userId, vipid);
    }

    /** The nobles bought in a session's room, user id to vipid, oldest first. */
    public synchronized Map<Integer, Integer> nobles(int sessionId) {
        return new LinkedHashMap<>(nobles.getOrDefault(sessionId, new LinkedHashMap<Integer, Integer>()));
    }

    /** The server gives the mic of a mic room to a user (the room hears "changemic"). */
    public static void offerMic(State st, int sessionId, int userId) {
        RoomExtrasActions.offerMic(st, sessionId, userId);
    }

    /** A viewer in the mic-link channel: the seat (from 1), the anchor's mute (1 muted) and the heart-beat score. */
    public static final class Guest {
        public final int seat;
        public int muted;
        public int heartbeat;

        Guest(int seat) {
            this.seat = seat;
        }
    }

    /** The viewers in the mic-link channel of a session, by user id, in join order (live map). */
    public synchronized Map<Integer, Guest> guests(int sessionId) {
        Map<Integer, Guest> m = guests.get(sessionId);
        if (m == null) {
            m = java.util.Collections.synchronizedMap(new LinkedHashMap<Integer, Guest>());
            guests.put(sessionId, m);
        }
        return m;
    }

    /** The viewers in the mic-link channel of a session (live set). */
    public synchronized java.util.Set<Integer> linked(int sessionId) {
        return guests(sessionId).keySet();
    }

    /** Puts the viewer in the channel on the lowest free seat (kept when already there). */
    synchronized Guest seat(int sessionId, int userId) {
        Map<Integer, Guest> m = guests(sessionId);
        Guest g = m.get(userId);
        for (int seat = 1; g == null; seat++) {
            boolean taken = false;
            for (Guest other : m.values()) {
                taken |= other.seat == seat;
            }
            if (!taken) {
                g = new Guest(seat);
                m.put(userId, g);
            }
        }
        return g;
    }

    /** The viewer leaves the mic-link of a session (its request and channel too). */
    synchronized void unlink(int sessionId, int userId) {
        guests(sessionId).remove(userId);
        linkRequestsOf(sessionId).remove(userId);
        handedChannel(sessionId).remove(userId);
    }

    /** The viewers handed the mic-link channel of a session (live set). */
    public synchronized java.util.Set<Integer> handedChannel(int sessionId) {
        return setOf(handedChannel, sessionId);
    }

    private static java.util.Set<Integer> setOf(Map<Integer, java.util.Set<Integer>> m, int sessionId) {
        java.util.Set<Integer> l = m.get(sessionId);
        if (l == null) {
            l = java.util.Collections.synchronizedSet(new java.util.LinkedHashSet<Integer>());
            m.put(sessionId, l);
        }
        return l;
    }

    /** The viewers asking to link mics with the anchor of a session, with their kind, in order. */
    public synchronized Map<Integer, Integer> linkRequests(int sessionId) {
        LinkedHashMap<Integer, Integer> m = linkRequests.get(sessionId);
        return m == null ? new LinkedHashMap<Integer, Integer>() : new LinkedHashMap<>(m);
    }

    synchronized LinkedHashMap<Integer, Integer> linkRequestsOf(int sessionId) {
        LinkedHashMap<Integer, Integer> m = linkRequests.get(sessionId);
        if (m == null) {
            m = new LinkedHashMap<>();
            linkRequests.put(sessionId, m);
        }
        return m;
    }

    /** Adds an entry-point banner (link, icon) to the anchor's room. */
    public synchronized void addEntryPoint(int anchorId, String link, String icon, boolean redDot) {
        List<String[]> l = entryPoints.get(anchorId);
        if (l == null) {
            l = new ArrayList<>();
            entryPoints.put(anchorId, l);
        }
        l.add(new String[] {link, icon, redDot ? "1" : "0"});
    }

    synchronized List<String[]> entryPoints(int anchorId) {
        List<String[]> l = entryPoints.get(anchorId);
        return l == null ? new ArrayList<String[]>() : new ArrayList<>(l);
    }

    /** The anchor passed a task: the server drops a treasure box of the level in the room ("treasureboxmsg"). */
    public static void dropTreasureBox(State st, int sessionId, int level) {
        RoomExtrasActions.dropTreasureBox(st, sessionId, level);
    }

    synchronized int newTreasureId() {
        treasureOpeners.put(++lastTreasureId, new java.util.LinkedHashSet<Integer>());
        return lastTreasureId;
    }

    /** The users who opened a treasure box (live set); null when no such box was dropped. */
    public synchronized java.util.Set<Integer> treasureOpeners(int treasureId) {
        return treasureOpeners.get(treasureId);
    }

    /** Lets viewers record clips of a room (the config the app fetches at sign-in says so). */
    public synchronized void enableClips() {
        clipsEnabled = true;
    }

    synchronized boolean clipsEnabled() {
        return clipsEnabled;
    }
}
