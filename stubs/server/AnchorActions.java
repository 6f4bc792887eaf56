/*
 * Stand-in for the app's backend: the anchor's actions (going live and its lifecycle, topics and
 * audio-room backgrounds, real-name certification, the audio room's intro, summoning fans).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Answers, by the app's models and callers:
 * <ul>
 * <li>startmylivenew (LiveApi.startLive / startLiveWithBgImage): opens a live room for the caller
 * in the RoomDirectory (title, area, topicid, livetype 1 video or 2 audio, bgimage) with a publish
 * and a play address and this server's room socket, ending a room the caller still had open;
 * answers SessionInfo. Viewers find the room in the lists at once.</li>
 * <li>readymylive: "" (the stream is on); getrepushaddr: Rtmp of the caller's room;
 * changepublishaddr: ""; showlayer: "" (the song sung now, kept on the room).</li>
 * <li>getlivetopiclist: Topic list; getaudioroombgimgs: AudioLivePrepareBgItem list.</li>
 * <li>getcertinfo, verifyauthinfo: CertInfo {code, msg, name, phone, certno, status,
 * iscanlive}; faceidverify (the liveness result, multipart image_best), uploadcertinfo (manual
 * photo, multipart imgdata): ErrorModel {code, msg}. A liveness check with an image certifies
 * at once (status 2); a manual upload is put under review (status 1, iscanlive 0).</li>
 * <li>getaudioroomintroduce / updateaudioroomintroduce: the intro text.</li>
 * <li>getsummonfansinfo / summonfans: the remaining summons of the day.</li>
 * </ul>
 * Error codes: NOT_ANCHOR, SESSION_NOT_EXIST, CERT_INVALID.
 */
final class AnchorActions {

    private AnchorActions() {
    }

    static void install(Registry r) {
        r.on("startmylivenew", Auth.REQUIRED, AnchorActions::startLive);
        r.on("readymylive", Auth.REQUIRED, AnchorActions::readyLive);
        r.on("getrepushaddr", Auth.REQUIRED, AnchorActions::rePushAddr);
        r.on("changepublishaddr", Auth.REQUIRED, call -> Reply.ok(""));
        r.on("showlayer", Auth.REQUIRED, AnchorActions::showLayer);
        r.on("getlivetopiclist", Auth.OPTIONAL, AnchorActions::topicList);
        r.on("getaudioroombgimgs", Auth.OPTIONAL, AnchorActions::audioBackgrounds);
        r.on("getcertinfo", Auth.REQUIRED, AnchorActions::certInfo);
        r.on("verifyauthinfo", Auth.REQUIRED, AnchorActions::verifyAuthInfo);
        r.on("faceidverify", Auth.REQUIRED, AnchorActions::faceIdVerify);
        r.on("uploadcertinfo", Auth.REQUIRED, AnchorActions::uploadCertInfo);
        r.on("getaudioroomintroduce", Auth.OPTIONAL, AnchorActions::intro);
        r.on("updateaudioroomintroduce", Auth.REQUIRED, AnchorActions::updateIntro);
        r.on("getsummonfansinfo", Auth.REQUIRED, AnchorActions::summonInfo);
        r.on("summonfans", Auth.REQUIRED, AnchorActions::summonFans);
    }

    // ---- going live -----------------------------------------------------------------------------

    static Reply startLive(Call call) {
        State st = call.state();
        UserRecord me = call.user();
        Room old = st.rooms().byAnchor(me.userId);
        if (old != null && old.isLive()) {
            LiveRooms.of(st).finish(old.sessionId);
        }
        Room room = st.rooms().open(me.userId, call.param("title", ""));
        room.liveType = call.intParam("livetype", Room.TYPE_VIDEO) == Room.TYPE_AUDIO ? Room.TYPE_AUDIO : Room.TYPE_VIDEO;
        room.area = call.param("area", "");
        room.topicId = call.intParam("topicid", 0);
        Discovery.TopicItem topic = st.discovery().topic(room.topicId);
        room.topic = topic == null ? "" : topic.content;
        String bg = call.param("bgimage", "");
        if (!bg.isEmpty()) {
            room.cover = bg;
        } else if (me.headphoto != null && !me.headphoto.isEmpty()) {
            room.cover = me.headphoto;
        }
        room.wsUrl = RoomSocket.wsUrl(call.baseUrl());
        JsonObject session = RoomActions.sessionJson(call, room);
        session.addProperty("supportmix", 1); // video mic-link and PK mix the streams
        return Reply.ok(session);
    }

    /** How long the room waits for its anchor to come back on a new socket. */
    static final long ANCHOR_GRACE_MS = 2000;
    private static final java.util.Timer GRACE = new java.util.Timer("anchor-grace", true);

    /**
     * The anchor closed its room socket. The app closes it when the anchor ends the live (and stops
     * the stream with it), and also when it replaces the socket by a new one; so, as the stream
     * server would on the stream's end, the room ends unless the anchor is back in it within
     * {@link #ANCHOR_GRACE_MS} on an open socket.
     */
    static void socketClosed(final LiveRooms rooms, final int sessionId, final int userId) {
        final State st = rooms.state();
        synchronized (st) {
            Room room = st.rooms().get(sessionId);
            if (room == null || !room.isLive() || userId <= 0 || room.anchorId != userId) {
                return;
            }
        }
        GRACE.schedule(new java.util.TimerTask() {
            @Override
            public void run() {
                synchronized (st) {
                    Room room = st.rooms().get(sessionId);
                    if (room != null && room.isLive() && !rooms.isConnected(sessionId, userId)) {
                        rooms.finish(sessionId);
                    }
                }
            }
        }, ANCHOR_GRACE_MS);
    }

    /** The caller's own room named by sessionid, or null. */
    private static Room ownRoom(Call call) {
        Room room = call.state().rooms().get(call.intParam("sessionid", 0));
        return room != null && room.anchorId == call.user().userId ? room : null;
    }

    static Reply readyLive(Call call) {
        Room room = ownRoom(call);
        if (room == null) {
            return Reply.error("NOT_ANCHOR", "This is not your live");
        }
        if (!room.isLive()) {
            return Reply.error("SESSION_NOT_EXIST", "This live has ended");
        }
        return Reply.ok("");
    }

    static Reply rePushAddr(Call call) {
        Room room = ownRoom(call);
        if (room == null) {
            return Reply.error("NOT_ANCHOR", "This is not your live");
        }
        JsonObject rtmp = new JsonObject();
        rtmp.addProperty("uid", room.anchorId);
        rtmp.addProperty("publish_url", room.publishUrl);
        rtmp.addProperty("subscribe_url", room.playUrl);
        rtmp.addProperty("isneedtryngb", 0);
        return Reply.ok(rtmp);
    }

    static Reply showLayer(Call call) {
        Room room = ownRoom(call);
        if (room == null) {
            return Reply.error("NOT_ANCHOR", "This is not your live");
        }
        Songs.of(call.state()).sing(room.sessionId, call.param("songname", ""), call.intParam("songid", 0));
        return Reply.ok("");
    }

    static Reply topicList(Call call) {
        JsonArray list = new JsonArray();
        for (Discovery.TopicItem t : call.state().discovery().topics()) {
            JsonObject o = new JsonObject();
            o.addProperty("topicid", t.topicId);
            o.addProperty("content", t.content);
            o.addProperty("desc", t.desc);
            o.add("headphotolist", new JsonArray());
            list.add(o);
        }
        return Reply.ok(list);
    }

    /** Backgrounds of the audio room: pictures this server serves. */
    static final int AUDIO_BACKGROUNDS = 4;

    static Reply audioBackgrounds(Call call) {
        JsonArray list = new JsonArray();
        for (int i = 1; i <= AUDIO_BACKGROUNDS; i++) {
            JsonObject o = new JsonObject();
            o.addProperty("smallimg", call.baseUrl() + "/img/audiobg/small" + i + ".png");
            o.addProperty("bigimg", call.baseUrl() + "/img/audiobg/big" + i + ".png");
            list.add(o);
        }
        return Reply.ok(list);
    }

    // ---- real name ----------------------------------------------------------------------------

    private static JsonObject certJson(Anchors.Cert c, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", 0);
        o.addProperty("msg", msg);
        o.addProperty("name", c.name);
        o.addProperty("phone", c.phone);
        o.addProperty("certno", c.certNo);
        o.addProperty("status", c.status);
        o.addProperty("iscanlive", c.status == Anchors.REALNAME_OK ? 1 : 0);
        return o;
    }

    private static String statusText(int status) {
        switch (status) {
            case Anchors.REALNAME_OK:
                return "Certified";
            case Anchors.REALNAME_REVIEW:
                return "Your certification is under review; you can go live once it is approved";
            case Anchors.REALNAME_REFUSED:
                return "Your certification was refused; please certify again";
            default:
                return "Please certify your real name first";
        }
    }

    static Reply certInfo(Call call) {
        Anchors.Cert c = Anchors.of(call.state()).cert(call.user().userId);
        return Reply.ok(certJson(c, statusText(c.status)));
    }

    /** An 18-character resident id (17 digits and a digit or X) and a non-blank name. */
    static boolean validCert(String name, String certNo) {
        return name != null && !name.trim().isEmpty() && certNo != null && certNo.trim().matches("[0-9]{17}[0-9Xx]");
    }

    /** Checks the details before the liveness check: the certificate id must be well formed. */
    static Reply verifyAuthInfo(Call call) {
        String name = call.param("realname", "");
        String certNo = call.param("certid", "");
        if (!validCert(name, certNo)) {
            return Reply.error("CERT_INVALID", "Please enter a valid name and ID number");
        }
        Anchors.Cert c = Anchors.of(call.state()).cert(call.user().userId);
        JsonObject o = certJson(c, "");
        o.addProperty("name", name.trim());
        o.addProperty("certno", certNo.trim());
        o.addProperty("phone", call.param("phone", ""));
        return Reply.ok(o);
    }

    private static JsonObject result(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        return o;
    }

    /** The liveness check's best image and the details: certifies at once (code 1; 0 when it failed). */
    static Reply faceIdVerify(Call call) {
        String name = call.param("name", "");
        String certNo = call.param("certid", "");
        if (!validCert(name, certNo)) {
            return Reply.error("CERT_INVALID", "Please enter a valid name and ID number");
        }
        Call.Upload image = call.file("image_best");
        if (image == null || image.bytes.length == 0) {
            return Reply.ok(result(0, "The face check did not come through; please try again"));
        }
        certify(call, name, certNo, Anchors.REALNAME_OK, "meglive", call.state().storeFile(image));
        return Reply.ok(result(1, "Certified"));
    }

    /** The manual upload: a photo holding the certificate; put under review. */
    static Reply uploadCertInfo(Call call) {
        String name = call.param("name", "");
        String certNo = call.param("certno", "");
        if (!validCert(name, certNo)) {
            return Reply.error("CERT_INVALID", "Please enter a valid name and ID number");
        }
        Call.Upload image = call.file("imgdata");
        if (image == null || image.bytes.length == 0) {
            return Reply.error("IMAGE_MISSING", "Please add the photo");
        }
        certify(call, name, certNo, Anchors.REALNAME_REVIEW, "manual", call.state().storeFile(image));
        return Reply.ok(result(0, statusText(Anchors.REALNAME_REVIEW)));
    }

    private static void certify(Call call, String name, String certNo, int status, String how, String photo) {
        UserRecord me = call.user();
        Anchors.Cert c = Anchors.of(call.state()).cert(me.userId);
        c.name = name.trim();
        c.certNo = certNo.trim();
        c.phone = call.param("phone", "");
        c.status = status;
        c.how = how;
        c.photoUrl = photo;
        me.realname = status;
    }

    // ---- audio room intro ---------------------------------------------------------------------

    static Reply intro(Call call) {
        int anchor = call.intParam("anchorid", call.user() == null ? 0 : call.user().userId);
        return Reply.ok(Anchors.of(call.state()).intro(anchor));
    }

    static Reply updateIntro(Call call) {
        String text = call.param("introduce", call.param("content", ""));
        Anchors.of(call.state()).setIntro(call.user().userId, text);
        return Reply.ok("");
    }

    // ---- summon fans --------------------------------------------------------------------------

    /** BeckonDialog reads remain, and title, content and desc while summons are left. */
    private static JsonObject summonJson(Call call, String desc) {
        int left = Anchors.of(call.state()).summonsLeft(call.user().userId);
        JsonObject o = new JsonObject();
        o.addProperty("remain", left);
        o.addProperty("title", "Summon fans");
        o.addProperty("content", call.user().nickname + " is live, come and watch!");
        o.addProperty("desc", desc != null ? desc : "Your fans get a notice; " + left + " summons left today");
        return o;
    }

    static Reply summonInfo(Call call) {
        return Reply.ok(summonJson(call, null));
    }

    static Reply summonFans(Call call) {
        UserRecord me = call.user();
        Room room = call.state().rooms().byAnchor(me.userId);
        if (room == null || !room.isLive()) {
            return Reply.error("SESSION_NOT_EXIST", "You are not live");
        }
        if (!Anchors.of(call.state()).useSummon(me.userId, call.param("content", ""))) {
            return Reply.error("NO_TIMES", "No summons left today");
        }
        for (int fan : call.state().follows().fans(me.userId)) {
            call.state().addNotice(fan, 1, me.nickname + " is live", call.param("content", room.title));
        }
        return Reply.ok(summonJson(call, "Your fans have been summoned"));
    }
}
