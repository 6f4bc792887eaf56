/*
 * Stand-in for the app's backend: the short-video actions, and the cloud storage's form upload
 * that the upload library (Qiniu) sends the video file to.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * Answers, by the app's models:
 * <ul>
 * <li>api_new.php (NewResponse): getshortvideolist and getfollowuservideo ({@code start},
 * {@code num}) and getvideoinfobyid ({@code videoid}): VideoInfoEntity lists; likeshortvideo
 * ({@code videoid}) toggles the caller's like; getvideotopic: ShortVideoTopic list;
 * getuploadsignature ({@code title}, {@code topicid}; or a room's {@code sessionid}, for a clip
 * recorded there): ShortVideoQiniuSign {videoid, sign};
 * shareshortvideo ({@code videoid}, {@code anchorid}, {@code curuserid}, {@code platform}):
 * ShortVideoShareServerConfig; deleteshortvideo ({@code videoid}, own videos only);
 * playvideoreport ({@code reportdata}: the URL-encoded JSON list of ReportShortVideoInfo,
 * {@code signature}: MD5 of the client's salt and reportdata).</li>
 * <li>api.php: sharevideo ({@code videoid}, {@code anchorid}, {@code sessionid},
 * {@code thirdchannel}), the last step of sharing a clip recorded in a room: the uploaded clip's
 * ShareWord {title, desc, url, url2, cbItemIcon}, counted as a share like shareshortvideo.</li>
 * <li>api.php (RetrofitResponse of BaseCommonResponse {code, msg}): commendmyvideo,
 * cancelcommendmyvideo, deletemyvideo ({@code videoid}); illegalityreport ({@code targetid},
 * {@code type}, {@code index}, {@code reason}).</li>
 * <li>givegiftincbliveroom with sessionid 1 and no such room (the short videos' gift panel):
 * coins to the anchor, SendGiftResult {code, msg, coins}; other gifts go to the handler registered
 * before this one (the rooms'), so this install runs after the rooms' installs.</li>
 * <li>the form upload: POST / (multipart {@code token}, {@code file}, optional {@code key}) as
 * the cloud storage takes it; the token must be one getuploadsignature gave out. The answer is
 * {"key","hash"} with an X-Reqid header, as the library expects.</li>
 * </ul>
 */
final class ShortVideoActions {

    /** The salt the client puts before reportdata when it signs a watch report. */
    static final String REPORT_SALT = "<SHORT_VIDEO_SIGN_SALT>";
    /** The session id the short videos' gift panel (GiftDialog) sends its gifts with. */
    static final int VIDEO_GIFT_SESSION = 1;

    private ShortVideoActions() {
    }

    static void install(Registry r) {
        r.on("getshortvideolist", Auth.OPTIONAL, call -> list(call, videos(call).published(0)));
        r.on("getfollowuservideo", Auth.REQUIRED, ShortVideoActions::followedList);
        r.on("getvideoinfobyid", Auth.OPTIONAL, ShortVideoActions::videoInfo);
        r.on("playvideoreport", Auth.OPTIONAL, ShortVideoActions::playReport);
        r.on("likeshortvideo", Auth.REQUIRED, ShortVideoActions::like);
        r.on("getvideotopic", Auth.OPTIONAL, ShortVideoActions::topics);
        r.on("getuploadsignature", Auth.REQUIRED, ShortVideoActions::uploadSignature);
        r.on("shareshortvideo", Auth.OPTIONAL, ShortVideoActions::share);
        r.on("sharevideo", Auth.OPTIONAL, ShortVideoActions::share);
        r.on("deleteshortvideo", Auth.REQUIRED, ShortVideoActions::delete);
        r.on("commendmyvideo", Auth.REQUIRED, call -> commend(call, true));
        r.on("cancelcommendmyvideo", Auth.REQUIRED, call -> commend(call, false));
        r.on("deletemyvideo", Auth.REQUIRED, ShortVideoActions::deleteMine);
        r.on("illegalityreport", Auth.REQUIRED, ShortVideoActions::illegalityReport);
        // the short videos' gift panel sends with sessionid 1 and no room; other gifts go to the rooms
        final Registry.Route roomGift = r.find("", "givegiftincbliveroom");
        r.on("givegiftincbliveroom", Auth.REQUIRED, call -> call.intParam("sessionid", 0) == VIDEO_GIFT_SESSION
                && call.state().rooms().get(VIDEO_GIFT_SESSION) == null || roomGift == null
                ? videoGift(call) : roomGift.action.handle(call));
    }

    private static ShortVideos videos(Call call) {
        return ShortVideos.of(call.state());
    }

    private static int viewer(Call call) {
        return call.user() == null ? 0 : call.user().userId;
    }

    private static Reply list(Call call, List<ShortVideos.Video> all) {
        int start = Math.max(0, call.intParam("start", 0));
        int num = Math.max(0, call.intParam("num", 20));
        List<ShortVideos.Video> page = new ArrayList<>();
        for (int i = start; i < all.size() && i < start + num; i++) {
            page.add(all.get(i));
        }
        return Reply.ok(videos(call).entities(page, viewer(call)));
    }

    static Reply followedList(Call call) {
        List<ShortVideos.Video> l = new ArrayList<>();
        for (ShortVideos.Video v : videos(call).published(0)) {
            if (call.state().follows().isFollowing(call.user().userId, v.anchorId)) {
                l.add(v);
            }
        }
        return list(call, l);
    }

    /** A list of the one video (any status: the app tells the user a deleted one is gone), or empty. */
    static Reply videoInfo(Call call) {
        ShortVideos.Video v = videos(call).video(call.param("videoid", ""));
        JsonArray a = new JsonArray();
        if (v != null && v.status != ShortVideos.UPLOADING) {
            a.add(videos(call).entity(v, viewer(call)));
        }
        return Reply.ok(a);
    }

    static Reply playReport(Call call) {
        String data = call.param("reportdata", "");
        if (!md5Hex(REPORT_SALT + data).equalsIgnoreCase(call.param("signature", ""))) {
            return Reply.error("SIGNATURE_ERROR", "bad signature");
        }
        JsonArray reports;
        try {
            reports = Reply.GSON.fromJson(URLDecoder.decode(data, "UTF-8"), JsonArray.class);
        } catch (UnsupportedEncodingException | RuntimeException e) {
            return Reply.error("PARAM_ERROR", "reportdata is not a list");
        }
        for (int i = 0; reports != null && i < reports.size(); i++) {
            JsonObject r = reports.get(i).getAsJsonObject();
            ShortVideos.Video v = r.has("videoid") ? videos(call).video(r.get("videoid").getAsString()) : null;
            if (v != null) {
                v.plays++;
                v.watchSeconds += r.has("watchtime") ? r.get("watchtime").getAsLong() : 0;
            }
        }
        return Reply.ok("");
    }

    static Reply like(Call call) {
        ShortVideos.Video v = videos(call).video(call.param("videoid", ""));
        if (v == null || v.status != ShortVideos.PUBLISHED) {
            return Reply.error("VIDEO_NOT_EXIST", "no such video");
        }
        videos(call).toggleLike(v, call.user().userId);
        return Reply.ok("");
    }

    static Reply topics(Call call) {
        JsonArray a = new JsonArray();
        for (ShortVideos.Topic t : videos(call).topics()) {
            JsonObject o = new JsonObject();
            o.addProperty("id", t.id);
            o.addProperty("name", t.name);
            a.add(o);
        }
        return Reply.ok(a);
    }

    static Reply uploadSignature(Call call) {
        String title = call.param("title", "").trim();
        Room room = call.state().rooms().get(call.intParam("sessionid", 0));
        if (title.isEmpty() && room != null) { // a clip recorded in a room (api.php): named after the room
            title = room.title.isEmpty() ? "Live clip" : room.title;
        }
        if (title.isEmpty()) {
            return Reply.error("TITLE_EMPTY", "a title is needed");
        }
        ShortVideos.Topic topic = videos(call).topic(call.param("topicid", ""));
        ShortVideos.Video v = videos(call).startUpload(call.user().userId, title, topic);
        JsonObject o = new JsonObject();
        o.addProperty("videoid", v.id);
        o.addProperty("sign", v.token);
        return Reply.ok(o);
    }

    static Reply share(Call call) {
        ShortVideos.Video v = videos(call).video(call.param("videoid", ""));
        if (v == null || v.status != ShortVideos.PUBLISHED) {
            return Reply.error("VIDEO_NOT_EXIST", "no such video");
        }
        v.shares++;
        return Reply.ok(videos(call).shareInfo(v));
    }

    private static ShortVideos.Video own(Call call) {
        ShortVideos.Video v = videos(call).video(call.param("videoid", ""));
        return v != null && v.status == ShortVideos.PUBLISHED && v.anchorId == call.user().userId ? v : null;
    }

    static Reply delete(Call call) {
        ShortVideos.Video v = own(call);
        if (v == null) {
            return Reply.error("NO_PERMISSION", "not your video");
        }
        v.status = ShortVideos.DELETED;
        return Reply.ok("");
    }

    private static JsonObject common(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        return o;
    }

    static Reply commend(Call call, boolean like) {
        ShortVideos.Video v = videos(call).video(call.param("videoid", ""));
        if (v == null || v.status != ShortVideos.PUBLISHED) {
            return Reply.ok(common(1, "该视频不存在"));
        }
        if (v.likers.contains(call.user().userId) != like) {
            videos(call).toggleLike(v, call.user().userId);
        }
        return Reply.ok(common(0, ""));
    }

    static Reply deleteMine(Call call) {
        ShortVideos.Video v = own(call);
        if (v == null) {
            return Reply.ok(common(1, "只能删除自己的视频"));
        }
        v.status = ShortVideos.DELETED;
        return Reply.ok(common(0, "删除成功"));
    }

    static Reply illegalityReport(Call call) {
        Map<String, String> r = ShortVideos.newReport();
        for (String k : new String[] {"targetid", "type", "index", "reason"}) {
            r.put(k, call.param(k, ""));
        }
        r.put("userid", String.valueOf(call.user().userId));
        videos(call).report(r);
        return Reply.ok(common(0, ""));
    }

    /** A gift to a short video's anchor (SendGiftResult {code, msg, coins}; 2: not enough coins). */
    static Reply videoGift(Call call) {
        UserRecord me = call.user();
        GiftCatalog.Gift gift = GiftCatalog.get(call.intParam("giftid", 0));
        if (gift == null) {
            return RoomActions.giftResult(4, "No such gift", me.coins);
        }
        int num = Math.max(1, call.intParam("giftnum", 1));
        int target = call.intParam("targetuserid", 0);
        UserRecord receiver = call.state().user(target);
        if (receiver == null || target == me.userId) {
            return RoomActions.giftResult(6, "This user can not receive the gift", me.coins);
        }
        Reply refused = RoomActions.pay(call, gift, num);
        if (refused != null) {
            return refused;
        }
        videos(call).gift(me.userId, target, gift.id, num, (long) gift.coins * num);
        return RoomActions.giftResult(0, "", me.coins);
    }

    // ---- the cloud storage's form upload --------------------------------------------------------

    /** Takes the upload library's form upload (POST / as multipart with a token), else null. */
    static MockResponse serveUpload(RecordedRequest request, String path, State st) {
        String type = request.getHeader("Content-Type");
        if (!"POST".equals(request.getMethod()) || !"/".equals(path) || Call.boundaryOf(type) == null) {
            return null;
        }
        Map<String, String> params = Call.newParams();
        Map<String, List<Call.Upload>> files = Call.newFiles();
        Call.parseBody(type, request.getBody().readByteArray(), params, files);
        List<Call.Upload> file = files.get("file");
        String token = params.get("token");
        String reqId = Long.toHexString(System.nanoTime());
        ShortVideos.Video v;
        synchronized (st) {
            v = token == null ? null : ShortVideos.of(st).uploading(token);
            if (v != null && file != null && !file.isEmpty() && file.get(0).bytes.length > 0) {
                v.url = st.storeFile(file.get(0));
                v.status = ShortVideos.PUBLISHED;
            }
        }
        JsonObject o = new JsonObject();
        int status;
        if (v == null) {
            status = 401;
            o.addProperty("error", "bad token");
        } else if (v.status != ShortVideos.PUBLISHED) {
            status = 400;
            o.addProperty("error", "file is empty");
        } else {
            status = 200;
            o.addProperty("key", params.containsKey("key") ? params.get("key") : v.id);
            o.addProperty("hash", md5Hex(v.url));
        }
        return new MockResponse().setResponseCode(status).setHeader("Content-Type", "application/json")
                .setHeader("X-Reqid", reqId)
                .setBody(new Buffer().write(o.toString().getBytes(StandardCharsets.UTF_8)));
    }

    static String md5Hex(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
