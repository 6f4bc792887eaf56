/*
 * Stand-in for the app's backend: start-up and background actions (server and activity
 * configuration, crash reports, push tokens, reminder counts, system notices).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Answers, by the app's models: serverconfigs (ServerConfig), activityconfigs (ActivityConfigs),
 * getuserremindnums (UserEvent), getusernotice (a list of notice messages); the reports
 * androidnativecrashreport and setpushdevicetoken answer an empty string.
 */
final class ConfigActions {

    /** Scheme of the Weex page links in serverconfigs' weexresource. */
    static final String WEEX_SCHEME = "liveapp";

    /** Names of the Weex pages the app looks up in weexresource (WeexResource's keys). */
    static final String[] WEEX_PAGES = {
            "fans_group", "shop", "my_noble", "noble_purchasePage", "my_prop", "noble_live",
            "lucky_treasure", "elpkrankinfo", "wdpage", "checkin", "photoPreview", "elMyLive",
            "elLikeList", "elShortVideoRank", "elMission", "elNotice", "elComments", "angel", "seat",
            "pk_records", "pk_ranking", "luckyEggRank", "bindPhoneBind", "bindPhoneChange"};

    /**
     * The push token fields of setpushdevicetoken, one per vendor push client (PushManager sends
     * every registered one, "" when it has no token yet): Xiaomi, vivo, OPPO, Huawei.
     */
    static final Set<String> PUSH_FIELDS = new HashSet<>(Arrays.asList("xmid", "vivoid", "oppoid", "hwid"));

    private ConfigActions() {
    }

    static void install(Registry r) {
        r.on("serverconfigs", Auth.NONE, ConfigActions::serverConfigs);
        r.on("activityconfigs", Auth.NONE, ConfigActions::activityConfigs);
        r.on("androidnativecrashreport", Auth.NONE, ConfigActions::nativeCrashReport);
        r.on("setpushdevicetoken", Auth.REQUIRED, ConfigActions::setPushDeviceToken);
        r.on("getuserremindnums", Auth.REQUIRED, ConfigActions::userRemindNums);
        r.on("getusernotice", Auth.REQUIRED, ConfigActions::userNotices);
    }

    /** The player, publisher and feature settings, the start-live gates, the published update and splash ad. */
    static Reply serverConfigs(Call call) {
        JsonObject o = new JsonObject();
        o.addProperty("min_buffer_duration", 1f);
        o.addProperty("max_buffer_duration", 4f);
        JsonArray analyze = new JsonArray();
        analyze.add(1250000);
        analyze.add(1750000);
        analyze.add(2000000);
        o.add("max_analyze_duration_base", analyze);
        o.addProperty("probe_size", 102400);
        o.addProperty("rtmpinfo", 0);
        o.addProperty("fpsProbeSizeConfiged", 0);
        o.addProperty("androidharddecode", 1);

        JsonObject weex = new JsonObject();
        for (String page : WEEX_PAGES) {
            weex.addProperty(page, WEEX_SCHEME + "://?ac=marsweex&url=" + call.baseUrl() + "/weex/" + page
                    + ".js&suburl=" + page + ".js");
        }
        o.add("weexresource", weex);

        JsonObject update = new JsonObject();
        update.addProperty("versioncode", 0);
        update.addProperty("updateinfo", "");
        update.addProperty("updatemd5", "");
        update.addProperty("updateurl", "");
        update.addProperty("mustupdate", "0");
        update.addProperty("patchurl", "");
        update.addProperty("patchmd5", "");
        o.add("updateinfo", update);

        JsonObject safe = new JsonObject();
        safe.addProperty("startlivezmxybind", Anchors.of(call.state()).realNameGate());
        safe.addProperty("startliveneedgps", Anchors.of(call.state()).gpsGate());
        safe.addProperty("startliveneedphone", Anchors.of(call.state()).phoneGate());
        safe.addProperty("userinfozmxybind", 0);
        safe.addProperty("selfcert", Anchors.of(call.state()).selfCert());
        o.add("countrysafe", safe);

        JsonObject pk = new JsonObject();
        pk.addProperty("enabled", 1);
        pk.addProperty("levellimit", 1);
        o.add("pkconfig", pk);
        o.addProperty("enableuserevaluation", 1);
        o.addProperty("clientip", "127.0.0.1");
        o.addProperty("live_userremind_interval", 60);
        o.addProperty("enableAutoBalanceBitRate", 0);
        o.addProperty("videoWidth", 360);
        o.addProperty("videoHeight", 640);
        o.addProperty("isuploaddebugfile", 0);
        o.addProperty("isrecordandroiddebugfile", 0);

        JsonObject share = new JsonObject();
        share.addProperty("enablerecord", RoomExtras.of(call.state()).clipsEnabled() ? 1 : 0);
        share.addProperty("bitrate", 1000);
        share.addProperty("fps", 15);
        share.addProperty("min", 5);
        share.addProperty("max", 60);
        o.add("sharevideo", share);

        o.addProperty("summonfans", 1);
        o.addProperty("livefilterpolicy", 0);
        o.addProperty("enablesingecho", 1);
        o.addProperty("lotteryenable", 0);
        o.addProperty("collectwebrtclog", 0);
        o.addProperty("enablexiaomipay", 1);
        o.addProperty("enablepkranktime", 0);
        SystemActions.configInto(call.state(), o);
        return Reply.ok(o);
    }

    /** Teen mode off, check-in off, the newcomer gift (MainPageActions), the follow prompt rule. */
    static Reply activityConfigs(Call call) {
        JsonObject o = new JsonObject();
        o.addProperty("enableteenmode", 0);
        o.addProperty("isteenmodeenabled", 0);

        JsonObject checkin = new JsonObject();
        checkin.addProperty("ischeckinenabled", false);
        checkin.addProperty("link", "");
        o.add("checkin", checkin);

        JsonObject newcomer = new JsonObject();
        newcomer.addProperty("isnewcomer", 0);
        newcomer.addProperty("name", "");
        newcomer.addProperty("imgurl", "");
        newcomer.addProperty("desc", "");
        newcomer.addProperty("giftnum", "0");
        o.add("newcomer", newcomer);
        MainPageActions.newcomerInto(call, newcomer);

        JsonObject follow = new JsonObject();
        follow.addProperty("desc", "喜欢主播就关注吧");
        follow.addProperty("days", 1);
        follow.addProperty("duration", 60);
        follow.addProperty("repetition", 3);
        o.add("follow", follow);
        return Reply.ok(o);
    }

    /** Keeps the report (version, file name and size, user when known). */
    static Reply nativeCrashReport(Call call) {
        Map<String, String> report = new LinkedHashMap<>();
        report.put("tombstagversion", call.param("tombstagversion", ""));
        Call.Upload file = call.file("crashfile");
        if (file != null) {
            report.put("filename", file.filename);
            report.put("size", String.valueOf(file.bytes.length));
        }
        UserRecord user = call.user();
        if (user != null) {
            report.put("userid", String.valueOf(user.userId));
        }
        call.state().addCrashReport(report);
        return Reply.ok("");
    }

    /**
     * Stores the push tokens sent (xmid, vivoid, oppoid, hwid). The app sends every vendor, "" for
     * one it has no token from yet, and its requests may arrive out of order: "" keeps a stored one.
     */
    static Reply setPushDeviceToken(Call call) {
        UserRecord user = call.user();
        for (Map.Entry<String, String> e : call.params().entrySet()) {
            if (PUSH_FIELDS.contains(e.getKey()) && !e.getValue().isEmpty()) {
                user.pushTokens.put(e.getKey(), e.getValue());
            }
        }
        return Reply.ok("");
    }

    private static JsonObject bigType(State st, int bigtype, String title) {
        JsonObject o = new JsonObject();
        o.addProperty("bigtype", bigtype);
        o.addProperty("title", title);
        o.addProperty("icon", st.baseUrl() + "/img/notice/" + bigtype + ".png");
        return o;
    }

    /**
     * Counts for the message tab: the comments on the user's short videos and the likes others gave
     * them, the gifts the user received (in live rooms and on short videos), and noticenum, the
     * notices getusernotice has not handed over yet. The app clears the like and comment badges on
     * its side only (their lists are Weex pages), so nothing here marks them read.
     */
    static Reply userRemindNums(Call call) {
        UserRecord user = call.user();
        State st = call.state();
        int comments = 0;
        int likes = 0;
        for (ShortVideos.Video v : ShortVideos.of(st).published(user.userId)) {
            comments += v.comments;
            likes += v.likers.size() - (v.likers.contains(user.userId) ? 1 : 0);
        }
        int gifts = 0;
        for (Discovery.Contribution c : st.discovery().contributions()) {
            gifts += c.anchorId == user.userId ? 1 : 0;
        }
        for (Map<String, String> g : ShortVideos.of(st).gifts()) {
            gifts += String.valueOf(user.userId).equals(g.get("to")) ? 1 : 0;
        }
        JsonObject o = new JsonObject();
        o.addProperty("commentnum", comments);
        o.addProperty("likenum", likes);
        o.addProperty("receivegiftnum", gifts);
        o.addProperty("baggiftnum", 0);
        o.addProperty("noticenum", st.pendingNotices(user.userId).size());
        JsonArray map = new JsonArray();
        map.add(bigType(st, Notice.BIGTYPE_NOTICE, "官方公告"));
        map.add(bigType(st, Notice.BIGTYPE_ACTIVITY, "官方活动"));
        map.add(bigType(st, Notice.BIGTYPE_INFO, "系统消息"));
        o.add("noticemap", map);
        return Reply.ok(o);
    }

    /** Hands over the caller's pending notices, oldest first; each is handed over once. */
    static Reply userNotices(Call call) {
        List<Notice> notices = call.state().takeNotices(call.user().userId);
        JsonArray list = new JsonArray();
        for (Notice n : notices) {
            list.add(n.toJson());
        }
        return Reply.ok(list);
    }
}
