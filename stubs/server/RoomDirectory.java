/*
 * Stand-in for the app's backend: the live rooms the server knows, by session id.
 */
package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Every method locks the State that holds this directory (the server runs each action under the
 * same lock). Adding a live room sets its anchor's {@code sessionid}; ending it clears it.
 */
public final class RoomDirectory {

    private static final int FIRST_SESSION_ID = 500001;

    private final State state;
    private final Map<Integer, Room> rooms = new LinkedHashMap<>();
    private int nextSessionId = FIRST_SESSION_ID;

    RoomDirectory(State state) {
        this.state = state;
    }

    /** A fresh session id for a new room. */
    public int newSessionId() {
        synchronized (state) {
            return nextSessionId++;
        }
    }

    /** Opens a room for the anchor with a fresh session id (live, video) and adds it. */
    public Room open(int anchorId, String title) {
        synchronized (state) {
            Room r = new Room(newSessionId(), anchorId);
            r.title = title == null ? "" : title;
            r.cover = state.baseUrl() + "/img/cover/" + r.sessionId + ".png";
            add(r);
            return r;
        }
    }

    /** Adds (or replaces) a room; a live one becomes its anchor's current session. */
    public Room add(Room room) {
        synchronized (state) {
            rooms.put(room.sessionId, room);
            if (room.sessionId >= nextSessionId) {
                nextSessionId = room.sessionId + 1;
            }
            UserRecord anchor = state.user(room.anchorId);
            if (anchor != null && room.isLive()) {
                anchor.sessionid = room.sessionId;
            }
            return room;
        }
    }

    /** Marks a room as ended (status notlive) and clears its anchor's current session. */
    public void end(int sessionId) {
        synchronized (state) {
            Room r = rooms.get(sessionId);
            if (r == null) {
                return;
            }
            r.status = Room.NOT_LIVE;
            UserRecord anchor = state.user(r.anchorId);
            if (anchor != null && anchor.sessionid == sessionId) {
                anchor.sessionid = 0;
            }
        }
    }

    public Room get(int sessionId) {
        synchronized (state) {
            return rooms.get(sessionId);
        }
    }

    /** All rooms, live or not, oldest first. */
    public List<Room> all() {
        synchronized (state) {
            return new ArrayList<>(rooms.values());
        }
    }

    /** The rooms that are live now, oldest first. */
    public List<Room> live() {
        synchronized (state) {
            List<Room> out = new ArrayList<>();
            for (Room r : rooms.values()) {
                if (r.isLive()) {
                    out.add(r);
                }
            }
            return out;
        }
    }

    /** The anchor's live room, or else its latest room, or null. */
    public Room byAnchor(int userId) {
        synchronized (state) {
            Room latest = null;
            for (Room r : rooms.values()) {
                if (r.anchorId == userId) {
                    if (r.isLive()) {
                        return r;
                    }
                    latest = r;
                }
            }
            return latest;
        }
    }
}
