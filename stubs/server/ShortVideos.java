/*
 * Stand-in for the app's backend: the short videos of a server state (published videos, their
 * likes, shares, topics, upload tokens, watch reports and illegality reports).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Every method locks the State it belongs to (the server runs actions under that lock too). A
 * fresh state holds three published videos of the first three demo anchors and five topics.
 * getuploadsignature makes a video that waits for its file; the upload publishes it (status 2: no
 * review here). Deleting marks a video status 4, so a link to it still answers "deleted".
 */
public final class ShortVideos {

    /** VideoInfoEntity.status values. */
    public static final int UPLOADING = 0;
    public static final int PUBLISHED = 2;
    public static final int DELETED = 4;

    private static final Map<State, ShortVideos> BY_STATE = new WeakHashMap<>();

    /** The short videos of a server state (made, with the demo videos, on first use). */
    public static ShortVideos of(State state) {
        synchronized (BY_STATE) {
            ShortVideos v = BY_STATE.get(state);
            if (v == null) {
                v = new ShortVideos(state);
                BY_STATE.put(state, v);
            }
            return v;
        }
    }

    /** A topic a video can be published under. */
    public static final class Topic {
        public final String id;
        public final String name;

        Topic(String id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    /** One short video. */
    public static final class Video {
        public final String id;
        public final int anchorId;
        public final String title;
        public final Topic topic;
        public final long at;
        public int status;
        public String url = "";
        public String token;
        public final Set<Integer> likers = new LinkedHashSet<>();
        public int shares;
        public int comments;
        public int points;
        /** Watch reports: seconds watched in total and the number of reports. */
        public long watchSeconds;
        public int plays;

        Video(String id, int anchorId, String title, Topic topic, long at, int status) {
            this.id = id;
            this.anchorId = anchorId;
            this.title = title;
            this.topic = topic;
            this.at = at;
            this.status = status;
        }
    }

    private final State state;
    /** Newest first. */
    private final List<Video> videos = new ArrayList<>();
    private final List<Topic> topics = new ArrayList<>();
    private final List<Map<String, String>> reports = new ArrayList<>();
    private final List<Map<String, String>> gifts = new ArrayList<>();
    private int nextId = 7001;

    private ShortVideos(State state) {
        this.state = state;
        String[] names = {"Dance", "Music", "Funny", "Pets", "Travel"};
        for (int i = 0; i < names.length; i++) {
            topics.add(new Topic(String.valueOf(i + 1), names[i]));
        }
        List<Integer> anchors = state.discovery().demoAnchors();
        long now = System.currentTimeMillis();
        for (int i = Math.min(3, anchors.size()) - 1; i >= 0; i--) {
            Video v = add(anchors.get(i), "Demo video " + (i + 1), topics.get(i), now - (i + 1) * 60000L, PUBLISHED);
            v.url = state.baseUrl() + "/files/demo-video-" + (i + 1) + ".mp4";
        }
    }

    private Video add(int anchorId, String title, Topic topic, long at, int status) {
        Video v = new Video(String.valueOf(nextId++), anchorId, title, topic, at, status);
        videos.add(0, v);
        return v;
    }

    public List<Topic> topics() {
        synchronized (state) {
            return Collections.unmodifiableList(new ArrayList<>(topics));
        }
    }

    public Topic topic(String id) {
        synchronized (state) {
            for (Topic t : topics) {
                if (t.id.equals(id)) {
                    return t;
                }
            }
            return null;
        }
    }

    /** Every video (any status), newest first. */
    public List<Video> all() {
        synchronized (state) {
            return Collections.unmodifiableList(new ArrayList<>(videos));
        }
    }

    /** The published videos, newest first; of one anchor when anchorId is above 0. */
    public List<Video> published(int anchorId) {
        synchronized (state) {
            List<Video> l = new ArrayList<>();
            for (Video v : videos) {
                if (v.status == PUBLISHED && (anchorId <= 0 || v.anchorId == anchorId)) {
                    l.add(v);
                }
            }
            return l;
        }
    }

    public Video video(String id) {
        synchronized (state) {
            for (Video v : videos) {
                if (v.id.equals(id)) {
                    return v;
                }
            }
            return null;
        }
    }

    /** A published video of the anchor, as the upload would leave it (for tests that need one). */
    public Video publish(int anchorId, String title) {
        synchronized (state) {
            Video v = add(anchorId, title, null, System.currentTimeMillis(), PUBLISHED);
            v.url = state.baseUrl() + "/files/demo-video-" + v.id + ".mp4";
            return v;
        }
    }

    /**
     * A video that waits for its file, with the upload token the app hands to the upload library:
     * "ak:sign:" + URL-safe base64 of the put policy {"scope":"bucket:videoid","deadline":...}.
     */
    Video startUpload(int anchorId, String title, Topic topic) {
        synchronized (state) {
            Video v = add(anchorId, title, topic, System.currentTimeMillis(), UPLOADING);
            JsonObject policy = new JsonObject();
            policy.addProperty("scope", "shortvideo:" + v.id);
            policy.addProperty("deadline", System.currentTimeMillis() / 1000 + 3600);
            String encoded = Base64.getUrlEncoder().encodeToString(policy.toString().getBytes(StandardCharsets.UTF_8));
            v.token = "standinak:" + java.util.UUID.randomUUID().toString().replace("-", "") + ":" + encoded;
            return v;
        }
    }

    /** The video an upload token was made for, while it waits for its file. */
    Video uploading(String token) {
        synchronized (state) {
            for (Video v : videos) {
                if (v.status == UPLOADING && v.token != null && v.token.equals(token)) {
                    return v;
                }
            }
            return null;
        }
    }

    /** Toggles the user's like; returns whether the user likes the video now. */
    boolean toggleLike(Video v, int userId) {
        synchronized (state) {
            if (!v.likers.remove(userId)) {
                v.likers.add(userId);
                return true;
            }
            return false;
        }
    }

    /** A gift sent from the short videos' gift panel to an anchor. */
    void gift(int from, int to, int giftId, int num, long worth) {
        synchronized (state) {
            Map<String, String> g = newReport();
            g.put("from", String.valueOf(from));
            g.put("to", String.valueOf(to));
            g.put("giftid", String.valueOf(giftId));
            g.put("num", String.valueOf(num));
            g.put("worth", String.valueOf(worth));
            gifts.add(g);
        }
    }

    /** The gifts sent to anchors from the short videos (from, to, giftid, num, worth), oldest first. */
    public List<Map<String, String>> gifts() {
        synchronized (state) {
            return Collections.unmodifiableList(new ArrayList<>(gifts));
        }
    }

    void report(Map<String, String> report) {
        synchronized (state) {
            reports.add(report);
        }
    }

    /** The illegality reports received (targetid, type, index, reason, userid), oldest first. */
    public List<Map<String, String>> reports() {
        synchronized (state) {
            return Collections.unmodifiableList(new ArrayList<>(reports));
        }
    }

    // ---- the models --------------------------------------------------------------------------

    private String cover() {
        return state.baseUrl() + "/img/shortvideo-cover.png";
    }

    /** The video as VideoInfoEntity, seen by the viewer (0 when signed out). */
    JsonObject entity(Video v, int viewer) {
        UserRecord anchor = state.user(v.anchorId);
        JsonObject o = new JsonObject();
        o.addProperty("id", v.id);
        o.addProperty("title", v.title);
        o.addProperty("topic", v.topic == null ? "" : "#" + v.topic.name);
        o.addProperty("iscommended", v.likers.contains(viewer) ? 1 : 0);
        o.addProperty("commendnum", String.valueOf(v.likers.size()));
        o.addProperty("sharednum", String.valueOf(v.shares));
        o.addProperty("commentnum", String.valueOf(v.comments));
        o.addProperty("anchorid", String.valueOf(v.anchorId));
        if (anchor != null) {
            JsonObject info = anchor.toJson(false, null);
            info.addProperty("isfollow", state.follows().isFollowing(viewer, v.anchorId) ? 1 : 0);
            o.add("anchorinfo", info);
        }
        o.addProperty("time", String.valueOf(v.at / 1000));
        o.addProperty("status", v.status);
        o.addProperty("points", String.valueOf(v.points));
        o.addProperty("image", cover());
        o.addProperty("webp", cover());
        o.addProperty("url", v.url);
        return o;
    }

    JsonArray entities(List<Video> list, int viewer) {
        JsonArray a = new JsonArray();
        for (Video v : list) {
            a.add(entity(v, viewer));
        }
        return a;
    }

    /** What to share for the video (ShortVideoShareServerConfig, and ShareWord of a recorded clip). */
    JsonObject shareInfo(Video v) {
        UserRecord anchor = state.user(v.anchorId);
        JsonObject o = new JsonObject();
        o.addProperty("title", (anchor == null ? "" : anchor.nickname + ": ") + v.title);
        o.addProperty("desc", v.title);
        o.addProperty("url", state.baseUrl() + "/share/shortvideo?videoid=" + v.id);
        o.addProperty("url2", state.baseUrl() + "/share/shortvideo?videoid=" + v.id);
        o.addProperty("cbItemIcon", cover());
        return o;
    }

    /** The video as the personal pages' ShortVideo model, seen by the viewer. */
    JsonObject production(Video v, int viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("id", v.id);
        o.addProperty("image", cover());
        o.addProperty("webp", cover());
        o.addProperty("time", String.valueOf(v.at / 1000));
        o.addProperty("commendnum", v.likers.size());
        o.addProperty("iscommended", v.likers.contains(viewer) ? 1 : 0);
        o.addProperty("url", v.url);
        o.addProperty("sharednum", v.shares);
        o.addProperty("anchorid", v.anchorId);
        JsonObject share = shareInfo(v);
        JsonObject s = new JsonObject();
        s.addProperty("url", share.get("url").getAsString());
        s.addProperty("cburl", share.get("url").getAsString());
        s.addProperty("title", share.get("title").getAsString());
        s.addProperty("desc", share.get("desc").getAsString());
        s.addProperty("imageUrl", cover());
        s.addProperty("cbItemIcon", cover());
        o.add("shareinfo", s);
        return o;
    }

    /** The published videos of a user as ShortVideo models, from start, at most num. */
    public JsonArray productions(int userId, int viewer, int start, int num) {
        synchronized (state) {
            List<Video> mine = published(userId);
            JsonArray a = new JsonArray();
            for (int i = Math.max(0, start); i < mine.size() && i < Math.max(0, start) + num; i++) {
                a.add(production(mine.get(i), viewer));
            }
            return a;
        }
    }

    static Map<String, String> newReport() {
        return new HashMap<>();
    }
}
