/*
 * Stand-in for the app's backend: the personal-page data of a server state (angels of anchors,
 * push preferences, feedback, payment orders, gallery photos).
 */
package server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Every method locks the State it belongs to (the server runs actions under that lock too).
 * Coins never change here: payment orders stay unpaid.
 */
public final class Personal {

    private static final Map<State, Personal> BY_STATE = new WeakHashMap<>();

    /** The personal-page data of a server state (made on first use). */
    public static Personal of(State state) {
        synchronized (BY_STATE) {
            Personal p = BY_STATE.get(state);
            if (p == null) {
                p = new Personal(state);
                BY_STATE.put(state, p);
            }
            return p;
        }
    }

    /** A payment order the app created; nothing ever pays it. */
    public static final class Order {
        public final String id;
        public final int userId;
        public final String channel;
        public final int goldcoin;
        public final int money;

        Order(String id, int userId, String channel, int goldcoin, int money) {
            this.id = id;
            this.userId = userId;
            this.channel = channel;
            this.goldcoin = goldcoin;
            this.money = money;
        }
    }

    /** A photo of a user's gallery. */
    public static final class Photo {
        public final String id;
        public final int userId;
        public final String url;
        public final long at;

        Photo(String id, int userId, String url, long at) {
            this.id = id;
            this.userId = userId;
            this.url = url;
            this.at = at;
        }
    }

    private final State state;
    /** anchor to the users guarding it as angels, in the order they became angels */
    private final Map<Integer, List<Integer>> angels = new HashMap<>();
    /** user to {pushmethod, ispushnight} */
    private final Map<Integer, String[]> pushConfigs = new HashMap<>();
    private final List<Map<String, String>> feedback = new ArrayList<>();
    private final List<Order> orders = new ArrayList<>();
    private final List<Photo> photos = new ArrayList<>();
    private int nextOrder = 1;
    private int nextPhoto = 1;

    private Personal(State state) {
        this.state = state;
    }

    /** Makes {@code userId} an angel of {@code anchorId}. */
    public void addAngel(int anchorId, int userId) {
        synchronized (state) {
            List<Integer> l = angels.get(anchorId);
            if (l == null) {
                l = new ArrayList<>();
                angels.put(anchorId, l);
            }
            if (!l.contains(userId)) {
                l.add(userId);
            }
        }
    }

    public List<Integer> angels(int anchorId) {
        synchronized (state) {
            List<Integer> l = angels.get(anchorId);
            return l == null ? new ArrayList<Integer>() : new ArrayList<>(l);
        }
    }

    /** {pushmethod, ispushnight}; by default sound and vibration (3) and quiet nights (1). */
    public String[] pushConfig(int userId) {
        synchronized (state) {
            String[] c = pushConfigs.get(userId);
            return c == null ? new String[] {"3", "1"} : c.clone();
        }
    }

    void setPushConfig(int userId, String pushmethod, String ispushnight) {
        synchronized (state) {
            pushConfigs.put(userId, new String[] {pushmethod, ispushnight});
        }
    }

    void addFeedback(int userId, String content, String phone) {
        synchronized (state) {
            Map<String, String> f = new LinkedHashMap<>();
            f.put("userid", String.valueOf(userId));
            f.put("content", content);
            f.put("phone", phone == null ? "" : phone);
            feedback.add(f);
        }
    }

    /** The feedback sent so far, oldest first (userid, content, phone). */
    public List<Map<String, String>> feedback() {
        synchronized (state) {
            return new ArrayList<>(feedback);
        }
    }

    Order addOrder(int userId, String channel, int goldcoin, int money) {
        synchronized (state) {
            Order o = new Order("EL" + System.currentTimeMillis() + "" + (nextOrder++), userId, channel, goldcoin, money);
            orders.add(o);
            return o;
        }
    }

    /** The orders created so far, oldest first; all of them unpaid. */
    public List<Order> orders() {
        synchronized (state) {
            return new ArrayList<>(orders);
        }
    }

    public Photo addPhoto(int userId, String url) {
        synchronized (state) {
            Photo p = new Photo(String.valueOf(nextPhoto++), userId, url, System.currentTimeMillis());
            photos.add(p);
            return p;
        }
    }

    /** The user's photos, latest first. */
    public List<Photo> photos(int userId) {
        synchronized (state) {
            List<Photo> out = new ArrayList<>();
            for (int i = photos.size() - 1; i >= 0; i--) {
                if (photos.get(i).userId == userId) {
                    out.add(photos.get(i));
                }
            }
            return out;
        }
    }

    /** Deletes a photo of the user; false when the user has no photo of that id. */
    boolean deletePhoto(int userId, String photoId) {
        synchronized (state) {
            for (int i = 0; i < photos.size(); i++) {
                Photo p = photos.get(i);
                if (p.id.equals(photoId) && p.userId == userId) {
                    photos.remove(i);
                    return true;
                }
            }
            return false;
        }
    }
}
