/*
 * Stand-in for the app's backend: one live room (a live session of an anchor), and its JSON in the
 * shape of the app's SessionInfo model, which the main-page lists, search and the live room read.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Fields are read and written under the State lock. A room lives in the State's
 * {@link RoomDirectory}; while {@link #status} is "live" its anchor's {@code sessionid} names it.
 */
public final class Room {

    /** SessionInfo's status strings. */
    public static final String LIVE = "live";
    public static final String VIDEO = "video";
    public static final String PREPARE = "prepare";
    public static final String NOT_LIVE = "notlive";

    /** SessionInfo's livetype values. */
    public static final int TYPE_VIDEO = 1;
    public static final int TYPE_AUDIO = 2;

    public final int sessionId;
    public final int anchorId;
    public String title = "";
    /** Absolute URL of the cover (SessionInfo.showimg); by default a picture this server serves. */
    public String cover = "";
    /** Audience count (usercnt). */
    public int audience;
    /** TYPE_VIDEO or TYPE_AUDIO. */
    public int liveType = TYPE_VIDEO;
    /** SessionInfo's sessionidtype: 0 normal, {@link #SESSION_MIC} a mic room (KTV queue). */
    public int sessionType;
    public static final int SESSION_MIC = 1;
    /** LIVE, PREPARE, VIDEO (a replay) or NOT_LIVE. */
    public String status = LIVE;
    /** Topic of the room, 0 for none; the text is the topic's content (lists filter by the id). */
    public int topicId;
    public String topic = "";
    /** City shown on the cover (area). */
    public String area = "";
    /** Distance text of the nearby list, e.g. "1.2km"; empty when unknown. */
    public String distance = "";
    /** Where the room is (degrees); both 0 when unknown. The nearby list measures from here. */
    public double latitude;
    public double longitude;
    /** Category (classified rank) id the room is listed under, 0 for none. */
    public int categoryId;
    /** Gifts received in this session (giftcnt) and their value (cost_coins). */
    public int giftCount;
    public long giftValue;
    /** Seconds since the epoch the session started. */
    public long startedAt = System.currentTimeMillis() / 1000;
    /** Stream URLs (Rtmp publish_url / subscribe_url); the room's own stream unless emptied. */
    public String publishUrl = "";
    public String playUrl = "";
    /** Room WebSocket URL (ws_url); empty when there is none. */
    public String wsUrl = "";
    /** Whether the anchor of an audio room opened mic-link (SessionInfo.audiomixsupport). */
    public boolean linkOpen;
    /** Whether this room was seeded as demo data. */
    public boolean demo;

    public Room(int sessionId, int anchorId) {
        this.sessionId = sessionId;
        this.anchorId = anchorId;
        this.publishUrl = "rtmp://127.0.0.1/live/" + sessionId;
        this.playUrl = publishUrl;
    }

    public boolean isLive() {
        return LIVE.equals(status);
    }

    public boolean isAudio() {
        return liveType == TYPE_AUDIO;
    }

    /**
     * The room as SessionInfo reads it; {@code anchor} fills anchorinfo (may be null) and
     * {@code followed} is whether the viewer follows the anchor (isfollow).
     */
    public JsonObject toJson(UserRecord anchor, boolean followed) {
        JsonObject o = new JsonObject();
        o.addProperty("sessionid", sessionId);
        o.addProperty("anchorid", anchorId);
        o.addProperty("livetype", liveType);
        o.addProperty("sessionidtype", sessionType);
        o.addProperty("status", status);
        o.addProperty("title", title == null ? "" : title);
        // SessionInfo.getTitle prefers a non-blank secondtitle, so it stays empty
        o.addProperty("secondtitle", "");
        o.addProperty("subtitle", "");
        o.addProperty("area", area == null ? "" : area);
        o.addProperty("distance", distance == null ? "" : distance);
        o.addProperty("showimg", cover == null ? "" : cover);
        o.addProperty("bgimage", cover == null ? "" : cover);
        o.addProperty("usercnt", audience);
        o.addProperty("usercnt_inner", audience);
        o.addProperty("giftcnt", giftCount);
        o.addProperty("cost_coins", giftValue);
        o.addProperty("starttime", String.valueOf(startedAt));
        o.addProperty("duration", String.valueOf(Math.max(0, System.currentTimeMillis() / 1000 - startedAt)));
        o.addProperty("isfollow", followed ? 1 : 0);
        o.addProperty("iscanlandscape", 0);
        o.addProperty("uploaddata", 0);
        o.addProperty("audiomixsupport", linkOpen ? 1 : 0);
        o.addProperty("remark", title == null ? "" : title);
        JsonObject rtmp = new JsonObject();
        rtmp.addProperty("uid", anchorId);
        rtmp.addProperty("publish_url", publishUrl == null ? "" : publishUrl);
        rtmp.addProperty("subscribe_url", playUrl == null ? "" : playUrl);
        rtmp.addProperty("isneedtryngb", 0);
        o.add("rtmp_url", rtmp);
        o.addProperty("ws_url", wsUrl == null ? "" : wsUrl);
        JsonArray urls = new JsonArray();
        if (playUrl != null && !playUrl.isEmpty()) {
            urls.add(playUrl);
        }
        o.add("playurllist", urls);
        if (anchor != null) {
            JsonObject info = anchor.toJson(false, null);
            info.addProperty("isfollow", followed ? 1 : 0);
            info.addProperty("sessionid", isLive() ? sessionId : 0);
            info.addProperty("status", isLive() ? 1 : 0);
            o.add("anchorinfo", info);
        }
        return o;
    }
}
