/*
 * Stand-in for the app's backend: the anchors' side of the state (the going-live gates of the
 * server config, real-name certification, audio-room intros, summon-fans quota, songs sung).
 */
package server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/** Every method locks the State it belongs to (the server runs each action under that lock). */
public final class Anchors {

    /** Real-name status (SimpleUserInfo.realname): 0 none, 1 under review, 2 certified, 3 refused. */
    public static final int REALNAME_NONE = 0;
    public static final int REALNAME_REVIEW = 1;
    public static final int REALNAME_OK = 2;
    public static final int REALNAME_REFUSED = 3;
    /** Summons an anchor may send a day. */
    public static final int SUMMONS_PER_DAY = 3;

    private static final Map<State, Anchors> BY_STATE = new WeakHashMap<>();

    private final State state;
    /** serverconfigs countrysafe: real-name before going live, phone before going live, GPS. */
    private boolean realNameGate;
    private boolean phoneGate;
    private boolean gpsGate;
    /** serverconfigs countrysafe selfcert: the manual (photo) certification is offered. */
    private boolean selfCert;
    private final Map<Integer, Cert> certs = new HashMap<>();
    private final Map<Integer, String> intros = new HashMap<>();
    private final Map<Integer, Integer> summonsUsed = new HashMap<>();
    private final Map<Integer, List<String>> summonsSent = new HashMap<>();

    /** A user's real-name record. */
    public static final class Cert {
        public String name = "";
        public String certNo = "";
        public String phone = "";
        public int status = REALNAME_NONE;
        /** How it was certified: "meglive" (liveness) or "manual" (photo upload). */
        public String how = "";
        public String photoUrl = "";
    }

    private Anchors(State state) {
        this.state = state;
    }

    public static Anchors of(State state) {
        synchronized (BY_STATE) {
            Anchors a = BY_STATE.get(state);
            if (a == null) {
                a = new Anchors(state);
                BY_STATE.put(state, a);
            }
            return a;
        }
    }

    // ---- gates (serverconfigs countrysafe) ----------------------------------------------------

    /** Turns the real-name gate before going live on or off (startlivezmxybind). */
    public void setRealNameGate(boolean on) {
        synchronized (state) {
            realNameGate = on;
        }
    }

    /** Turns the phone gate before going live on or off (startliveneedphone). */
    public void setPhoneGate(boolean on) {
        synchronized (state) {
            phoneGate = on;
        }
    }

    /** Turns the GPS gate before going live on or off (startliveneedgps). */
    public void setGpsGate(boolean on) {
        synchronized (state) {
            gpsGate = on;
        }
    }

    /** Offers the manual (photo upload) certification beside the liveness check, or not. */
    public void setSelfCert(boolean on) {
        synchronized (state) {
            selfCert = on;
        }
    }

    public int selfCert() {
        synchronized (state) {
            return selfCert ? 1 : 0;
        }
    }

    public int realNameGate() {
        synchronized (state) {
            return realNameGate ? 1 : 0;
        }
    }

    public int phoneGate() {
        synchronized (state) {
            return phoneGate ? 1 : 0;
        }
    }

    public int gpsGate() {
        synchronized (state) {
            return gpsGate ? 1 : 0;
        }
    }

    // ---- real name ----------------------------------------------------------------------------

    /** The user's real-name record (made empty on first use). */
    public Cert cert(int userId) {
        synchronized (state) {
            Cert c = certs.get(userId);
            if (c == null) {
                c = new Cert();
                certs.put(userId, c);
            }
            return c;
        }
    }

    public int realName(int userId) {
        synchronized (state) {
            Cert c = certs.get(userId);
            return c == null ? REALNAME_NONE : c.status;
        }
    }

    // ---- audio room intro ---------------------------------------------------------------------

    public String intro(int anchorId) {
        synchronized (state) {
            String s = intros.get(anchorId);
            return s == null ? "" : s;
        }
    }

    void setIntro(int anchorId, String text) {
        synchronized (state) {
            intros.put(anchorId, text == null ? "" : text);
        }
    }

    // ---- summon fans --------------------------------------------------------------------------

    public int summonsLeft(int anchorId) {
        synchronized (state) {
            Integer used = summonsUsed.get(anchorId);
            return SUMMONS_PER_DAY - (used == null ? 0 : used);
        }
    }

    /** Uses one summon; false when none is left. */
    public boolean useSummon(int anchorId, String text) {
        synchronized (state) {
            if (summonsLeft(anchorId) <= 0) {
                return false;
            }
            Integer used = summonsUsed.get(anchorId);
            summonsUsed.put(anchorId, (used == null ? 0 : used) + 1);
            List<String> l = summonsSent.get(anchorId);
            if (l == null) {
                l = new ArrayList<>();
                summonsSent.put(anchorId, l);
            }
            l.add(text == null ? "" : text);
            return true;
        }
    }

    /** The summons the anchor sent, oldest first. */
    public List<String> summonsSent(int anchorId) {
        synchronized (state) {
            List<String> l = summonsSent.get(anchorId);
            return l == null ? new ArrayList<String>() : new ArrayList<>(l);
        }
    }
}
