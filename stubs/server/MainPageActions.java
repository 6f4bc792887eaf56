/*
 * Stand-in for the app's backend: the main-page actions (home tabs, hot/fresh/audio/discovery/
 * nearby/topic lists, banners, official ranks, follows, user and song search, rank lists, fans
 * groups, recommended anchors, the newcomer gift and the gift effect config), answered from the
 * State's rooms, users and follows.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Answers, by the app's models (all in the endpoint's envelope, see {@link Reply}):
 * <ul>
 * <li>FreshRankResult {expire_time, sessioninfos:[SessionInfo]}: getfreshrank, getaudiolivelist,
 * getaudiohotrank, getdiscoveryliving, getnearbyinfo, getclassifiedrankbycatagory;</li>
 * <li>HotRankResult {expire_time, sessioninfos, livetopiclist:[Topic]}: gethotrank,
 * getlivetopicsidlist;</li>
 * <li>MainHotTabFollowPageFollowResult {list:[SessionInfo]}: getfollowpagedetails; Boolean:
 * isfollowanchorliving;</li>
 * <li>List&lt;HomePageTabInfo&gt;: getclassifiedcatagories; List&lt;BannerEntity&gt;:
 * gettopbanner; List&lt;OfficialRankContent&gt;: getofficialrankcontent;
 * OfficialRankContentLinkResult {subrank:[RanklistSubtitle]}: getofficialrankcontentlink;</li>
 * <li>List&lt;SimpleUserInfo&gt;: searchuser, getrecommendanchor, getrecommendanchorv2;
 * List&lt;UserSimpleInfo&gt;: getuserfieldsbyidlist; List&lt;Song&gt;: getrecommendsonglist,
 * searchSongsByKeyword;</li>
 * <li>List&lt;ContributionUserInfo&gt;: getranklist; ContributeRankResult {userlist, self}:
 * getcontributorsrank; ActivityRank {name, subtitle, rank}: getactivityrank;
 * FansGroupResponseData {list, self}: getfansgroupdetails;</li>
 * <li>String "": followuser, followuserlist, cancelfollow; ErrorModel {code, msg}:
 * takenewcomergift; GiftHotUpdateConfig: awesomegiftconfigs.</li>
 * </ul>
 * Lists answer without a token too (the caller's follows then count as none); follow changes and
 * the newcomer gift need one.
 */
final class MainPageActions {

    /** Seconds the app may keep a list before asking again (expire_time). */
    static final int EXPIRE_SECONDS = 30;
    /** Scheme of the app links in banners and official rank cards (the one serverconfigs uses). */
    static final String APP_SCHEME = ConfigActions.WEEX_SCHEME;
    /** The official rank lists (getofficialrankcontent), by ranktype. */
    static final String RANK_ANCHOR = "anchorrank";
    static final String RANK_RICH = "rickrank";
    static final String RANK_POPULAR = "popularrank";

    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    private MainPageActions() {
    }

    static void install(Registry r) {
        r.on("getclassifiedcatagories", Auth.OPTIONAL, MainPageActions::classifiedCategories);
        r.on("getclassifiedrankbycatagory", Auth.OPTIONAL, MainPageActions::classifiedRank);
        r.on("gethotrank", Auth.OPTIONAL, MainPageActions::hotRank);
        r.on("getlivetopicsidlist", Auth.OPTIONAL, MainPageActions::topicRank);
        r.on("getfreshrank", Auth.OPTIONAL, MainPageActions::freshRank);
        r.on("getaudiolivelist", Auth.OPTIONAL, MainPageActions::audioLiveList);
        r.on("getaudiohotrank", Auth.OPTIONAL, MainPageActions::audioHotRank);
        r.on("getdiscoveryliving", Auth.OPTIONAL, MainPageActions::discoveryLiving);
        r.on("getnearbyinfo", Auth.OPTIONAL, MainPageActions::nearby);
        r.on("gettopbanner", Auth.OPTIONAL, MainPageActions::topBanner);
        r.on("getofficialrankcontent", Auth.OPTIONAL, MainPageActions::officialRankContent);
        r.on("getofficialrankcontentlink", Auth.OPTIONAL, MainPageActions::officialRankContentLink);
        r.on("getfollowpagedetails", Auth.OPTIONAL, MainPageActions::followPageDetails);
        r.on("isfollowanchorliving", Auth.OPTIONAL, MainPageActions::isFollowAnchorLiving);
        r.on("followuser", Auth.REQUIRED, MainPageActions::followUser);
        r.on("followuserlist", Auth.REQUIRED, MainPageActions::followUser);
        r.on("cancelfollow", Auth.REQUIRED, MainPageActions::cancelFollow);
        r.on("getuserfieldsbyidlist", Auth.OPTIONAL, MainPageActions::userFieldsByIdList);
        r.on("searchuser", Auth.OPTIONAL, MainPageActions::searchUser);
        r.on("getrecommendanchor", Auth.OPTIONAL, MainPageActions::recommendAnchor);
        r.on("getrecommendanchorv2", Auth.OPTIONAL, MainPageActions::recommendAnchor);
        r.on("getrecommendsonglist", Auth.OPTIONAL, MainPageActions::recommendSongs);
        r.on("searchSongsByKeyword", Auth.OPTIONAL, MainPageActions::searchSongs);
        r.on("getranklist", Auth.OPTIONAL, MainPageActions::rankList);
        r.on("getcontributorsrank", Auth.OPTIONAL, MainPageActions::contributorsRank);
        r.on("getactivityrank", Auth.OPTIONAL, MainPageActions::activityRank);
        r.on("getfansgroupdetails", Auth.OPTIONAL, MainPageActions::fansGroupDetails);
        r.on("takenewcomergift", Auth.REQUIRED, MainPageActions::takeNewcomerGift);
        r.on("awesomegiftconfigs", Auth.NONE, MainPageActions::awesomeGiftConfigs);
    }

    // ---- room lists -----------------------------------------------------------------------------

    /** The home tabs (HomePageTabInfo). */
    static Reply classifiedCategories(Call call) {
        JsonArray out = new JsonArray();
        for (Discovery.Category c : call.state().discovery().categories()) {
            JsonObject o = new JsonObject();
            o.addProperty("name", c.name);
            o.addProperty("statname", c.statname);
            o.addProperty("tabid", c.id);
            o.addProperty("type", c.type);
            out.add(o);
        }
        return Reply.ok(out);
    }

    /**
     * The live rooms of a tab ({@code catagory} = tabid): audio rooms, female or male anchors'
     * video rooms, rooms filed under the tab (talent), rooms in a PK; the hot tab lists them all.
     */
    static Reply classifiedRank(Call call) {
        int tab = call.intParam("catagory", 0);
        List<Room> rooms = new ArrayList<>();
        State st = call.state();
        for (Room r : st.rooms().live()) {
            UserRecord anchor = st.user(r.anchorId);
            boolean in;
            switch (tab) {
                case Discovery.TAB_HOT:
                    in = true;
                    break;
                case Discovery.TAB_AUDIO:
                    in = r.isAudio();
                    break;
                case Discovery.TAB_FEMALE:
                    in = !r.isAudio() && anchor != null && anchor.gender == UserRecord.FEMALE;
                    break;
                case Discovery.TAB_MALE:
                    in = !r.isAudio() && anchor != null && anchor.gender == UserRecord.MALE;
                    break;
                case Discovery.TAB_FOLLOW:
                    in = call.user() != null && st.follows().isFollowing(call.user().userId, r.anchorId);
                    break;
                default:
                    in = r.categoryId == tab;
                    break;
            }
            if (in) {
                rooms.add(r);
            }
        }
        sortByAudience(rooms);
        return Reply.ok(rankResult(call, rooms, call.intParam("num", 0)));
    }

    /** Hot list: every live room, largest audience first, with the topics. */
    static Reply hotRank(Call call) {
        List<Room> rooms = call.state().rooms().live();
        sortByAudience(rooms);
        JsonObject o = rankResult(call, rooms, call.intParam("num", 0));
        o.add("livetopiclist", topicsJson(call.state()));
        return Reply.ok(o);
    }

    /** The live rooms of one topic ({@code topicid}), with all topics for the tag cloud. */
    static Reply topicRank(Call call) {
        int topicId = call.intParam("topicid", 0);
        List<Room> rooms = new ArrayList<>();
        for (Room r : call.state().rooms().live()) {
            if (r.topicId == topicId) {
                rooms.add(r);
            }
        }
        sortByAudience(rooms);
        JsonObject o = rankResult(call, rooms, call.intParam("num", 0));
        o.add("livetopiclist", topicsJson(call.state()));
        return Reply.ok(o);
    }

    /** Newest live rooms first (the follow tab's recommendations and the search suggestions). */
    static Reply freshRank(Call call) {
        List<Room> rooms = call.state().rooms().live();
        sortByNewest(rooms);
        return Reply.ok(rankResult(call, rooms, call.intParam("num", 0)));
    }

    /** Live audio rooms, newest first. */
    static Reply audioLiveList(Call call) {
        List<Room> rooms = liveOfType(call.state(), true);
        sortByNewest(rooms);
        return Reply.ok(rankResult(call, rooms, call.intParam("num", 0)));
    }

    /** Live audio rooms, largest audience first. */
    static Reply audioHotRank(Call call) {
        List<Room> rooms = liveOfType(call.state(), true);
        sortByAudience(rooms);
        return Reply.ok(rankResult(call, rooms, call.intParam("num", 0)));
    }

    /** Live video rooms, newest first. */
    static Reply discoveryLiving(Call call) {
        List<Room> rooms = liveOfType(call.state(), false);
        sortByNewest(rooms);
        return Reply.ok(rankResult(call, rooms, call.intParam("num", 0)));
    }

    /**
     * Live rooms nearest first. With the caller's {@code latitude}/{@code longitude} and a room
     * position the distance is measured; otherwise the room's own distance text is kept.
     */
    static Reply nearby(Call call) {
        final Double lat = doubleParam(call, "latitude");
        final Double lng = doubleParam(call, "longitude");
        List<Room> rooms = call.state().rooms().live();
        final Map<Room, Double> km = new LinkedHashMap<>();
        for (Room r : rooms) {
            double d;
            if (lat != null && lng != null && (r.latitude != 0 || r.longitude != 0)) {
                d = distanceKm(lat, lng, r.latitude, r.longitude);
            } else {
                d = leadingNumber(r.distance);
            }
            km.put(r, d);
        }
        Collections.sort(rooms, new Comparator<Room>() {
            @Override
            public int compare(Room a, Room b) {
                return Double.compare(km.get(a), km.get(b));
            }
        });
        JsonObject o = rankResult(call, rooms, 0);
        JsonArray list = o.getAsJsonArray("sessioninfos");
        for (int i = 0; i < list.size(); i++) {
            Room r = rooms.get(i);
            if (lat != null && lng != null && (r.latitude != 0 || r.longitude != 0)) {
                list.get(i).getAsJsonObject().addProperty("distance",
                        String.format(Locale.ROOT, "%.1fkm", km.get(r)));
            }
        }
        return Reply.ok(o);
    }

    // ---- banner and official ranks ---------------------------------------------------------------

    /** One banner per live room (largest audience first, at most 3), linking into the room. */
    static Reply topBanner(Call call) {
        List<Room> rooms = call.state().rooms().live();
        sortByAudience(rooms);
        JsonArray out = new JsonArray();
        for (int i = 0; i < rooms.size() && i < 3; i++) {
            Room r = rooms.get(i);
            JsonObject o = new JsonObject();
            o.addProperty("img", call.baseUrl() + "/img/banner/" + r.sessionId + ".png");
            o.addProperty("url", APP_SCHEME + "://?ac=live&uid=" + r.anchorId + "&sid=" + r.sessionId);
            out.add(o);
        }
        return Reply.ok(out);
    }

    /** The official rank cards; each opens the rank page of its ranktype (the app adds &type=). */
    static Reply officialRankContent(Call call) {
        JsonArray out = new JsonArray();
        out.add(rankCard(call, "主播榜", RANK_ANCHOR, 1));
        out.add(rankCard(call, "富豪榜", RANK_RICH, 2));
        out.add(rankCard(call, "人气榜", RANK_POPULAR, 3));
        return Reply.ok(out);
    }

    private static JsonObject rankCard(Call call, String title, String rankType, int type) {
        JsonObject o = new JsonObject();
        o.addProperty("title", title);
        o.addProperty("cover", call.baseUrl() + "/img/rank/" + rankType + ".png");
        o.addProperty("schema", APP_SCHEME + "://?ac=elrankjump&ranktype=" + rankType + "&rankname=" + encode(title));
        o.addProperty("type", String.valueOf(type));
        return o;
    }

    /** The tabs of a rank page: day, week, all time (RanklistSubtitle; the type goes to getranklist). */
    static Reply officialRankContentLink(Call call) {
        JsonArray subrank = new JsonArray();
        String[] names = {"日榜", "周榜", "总榜"};
        for (int i = 0; i < names.length; i++) {
            JsonObject o = new JsonObject();
            o.addProperty("name", names[i]);
            o.addProperty("type", i + 1);
            o.addProperty("defaultshow", i == 0 ? 1 : 0);
            subrank.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("subrank", subrank);
        return Reply.ok(o);
    }

    // ---- follows --------------------------------------------------------------------------------

    /** The live rooms of the anchors the caller follows (latest followed first). */
    static Reply followPageDetails(Call call) {
        JsonObject o = new JsonObject();
        o.add("list", rooms(call, followedLive(call), call.intParam("num", 0)));
        return Reply.ok(o);
    }

    /** Whether any anchor the caller follows is live. */
    static Reply isFollowAnchorLiving(Call call) {
        return Reply.okObject(!followedLive(call).isEmpty());
    }

    private static List<Room> followedLive(Call call) {
        List<Room> out = new ArrayList<>();
        UserRecord me = call.user();
        if (me == null) {
            return out;
        }
        State st = call.state();
        for (int id : st.follows().following(me.userId)) {
            Room r = st.rooms().byAnchor(id);
            if (r != null && r.isLive()) {
                out.add(r);
            }
        }
        return out;
    }

    /**
     * followuser ({@code follow} = one user id) and followuserlist ({@code follow} = ids joined by
     * commas): the caller follows each. Unknown users and the caller itself are refused.
     */
    static Reply followUser(Call call) {
        UserRecord me = call.user();
        List<Integer> ids = idList(call.param("follow"));
        if (ids.isEmpty()) {
            return Reply.error("PARAM_ERROR", "follow is missing");
        }
        State st = call.state();
        for (int id : ids) {
            if (st.user(id) == null) {
                return Reply.error("USER_NOT_EXIST", "no user " + id);
            }
            if (id == me.userId) {
                return Reply.error("CANNOT_FOLLOW_SELF", "cannot follow oneself");
            }
        }
        for (int id : ids) {
            st.follows().follow(me.userId, id);
        }
        return Reply.ok("");
    }

    /** cancelfollow ({@code follow} = ids joined by commas): the caller stops following each. */
    static Reply cancelFollow(Call call) {
        UserRecord me = call.user();
        List<Integer> ids = idList(call.param("follow"));
        if (ids.isEmpty()) {
            return Reply.error("PARAM_ERROR", "follow is missing");
        }
        for (int id : ids) {
            call.state().follows().unfollow(me.userId, id);
        }
        return Reply.ok("");
    }

    // ---- users ----------------------------------------------------------------------------------

    /**
     * UserSimpleInfo of each id in {@code userids}, in the order asked (the message tab pairs them
     * by index); an unknown id keeps its place with an empty name and photo.
     */
    static Reply userFieldsByIdList(Call call) {
        JsonArray out = new JsonArray();
        for (int id : idList(call.param("userids"))) {
            UserRecord u = call.state().user(id);
            JsonObject o = new JsonObject();
            o.addProperty("userid", String.valueOf(id));
            o.addProperty("nickname", u == null || u.nickname == null ? "" : u.nickname);
            o.addProperty("headphoto", u == null || u.headphoto == null ? "" : u.headphoto);
            o.addProperty("nickname_blob", "");
            out.add(o);
        }
        return Reply.ok(out);
    }

    /** Users whose nickname contains {@code condition} (any case) or whose id it is. */
    static Reply searchUser(Call call) {
        String q = call.param("condition", "").trim().toLowerCase(Locale.ROOT);
        JsonArray out = new JsonArray();
        if (q.isEmpty()) {
            return Reply.ok(out);
        }
        for (UserRecord u : call.state().users()) {
            String name = u.nickname == null ? "" : u.nickname.toLowerCase(Locale.ROOT);
            if (name.contains(q) || String.valueOf(u.userId).equals(q)) {
                out.add(userJson(call, u));
            }
        }
        return Reply.ok(out);
    }

    /**
     * Anchors to follow: users with a room (live ones first, then by fans) whom the caller does not
     * follow yet; getrecommendanchor takes at most {@code num}.
     */
    static Reply recommendAnchor(Call call) {
        State st = call.state();
        UserRecord me = call.user();
        Set<Integer> anchorIds = new LinkedHashSet<>();
        for (Room r : st.rooms().all()) {
            anchorIds.add(r.anchorId);
        }
        anchorIds.addAll(st.discovery().demoAnchors());
        List<UserRecord> anchors = new ArrayList<>();
        for (int id : anchorIds) {
            UserRecord u = st.user(id);
            if (u == null || (me != null && (u.userId == me.userId || st.follows().isFollowing(me.userId, u.userId)))) {
                continue;
            }
            anchors.add(u);
        }
        final State state = st;
        Collections.sort(anchors, new Comparator<UserRecord>() {
            @Override
            public int compare(UserRecord a, UserRecord b) {
                boolean la = isLive(state, a);
                boolean lb = isLive(state, b);
                if (la != lb) {
                    return la ? -1 : 1;
                }
                return Integer.compare(b.fannum, a.fannum);
            }
        });
        int num = call.intParam("num", 0);
        JsonArray out = new JsonArray();
        for (UserRecord u : anchors) {
            if (num > 0 && out.size() >= num) {
                break;
            }
            out.add(userJson(call, u));
        }
        return Reply.ok(out);
    }

    // ---- songs ----------------------------------------------------------------------------------

    /** The song list from {@code start}, {@code num} songs. */
    static Reply recommendSongs(Call call) {
        return Reply.ok(songs(call, call.state().discovery().songs()));
    }

    /** Songs whose name or artist contains {@code keyword} (any case). */
    static Reply searchSongs(Call call) {
        String q = call.param("keyword", "").trim().toLowerCase(Locale.ROOT);
        List<Discovery.SongItem> found = new ArrayList<>();
        for (Discovery.SongItem s : call.state().discovery().songs()) {
            if (q.isEmpty() || s.name.toLowerCase(Locale.ROOT).contains(q) || s.artist.toLowerCase(Locale.ROOT).contains(q)) {
                found.add(s);
            }
        }
        return Reply.ok(songs(call, found));
    }

    private static JsonArray songs(Call call, List<Discovery.SongItem> list) {
        int start = Math.max(0, call.intParam("start", 0));
        int num = call.intParam("num", 0);
        JsonArray out = new JsonArray();
        for (int i = start; i < list.size(); i++) {
            if (num > 0 && out.size() >= num) {
                break;
            }
            Discovery.SongItem s = list.get(i);
            JsonObject o = new JsonObject();
            o.addProperty("songid", s.songId);
            o.addProperty("name", s.name);
            o.addProperty("artist", s.artist);
            o.addProperty("icon", call.baseUrl() + "/img/song/" + s.songId + ".png");
            Songs.of(call.state()).fill(o, s);
            o.addProperty("pinyin", "");
            o.addProperty("singcount", "0");
            o.addProperty("tag", "");
            out.add(o);
        }
        return out;
    }

    // ---- ranks ----------------------------------------------------------------------------------

    /**
     * A rank list (ContributionUserInfo) by {@code ranktype}: rickrank = users by coins given,
     * popularrank = anchors by fans, any other = anchors by coins received (gifts plus the value of
     * their live session). {@code type} 1 counts the last day, 2 the last week, 3 all time. The
     * row's {@code content} is the score as the app writes it: coins with a star, fans on the
     * popularity rank (the app leaves the last two characters uncoloured).
     */
    static Reply rankList(Call call) {
        final State st = call.state();
        String rankType = call.param("ranktype", RANK_ANCHOR);
        long since = since(call.intParam("type", 3));
        final Map<Integer, Long> score = new LinkedHashMap<>();
        if (RANK_RICH.equals(rankType)) {
            for (Discovery.Contribution c : st.discovery().contributions()) {
                if (c.at >= since) {
                    add(score, c.userId, c.coins);
                }
            }
        } else if (RANK_POPULAR.equals(rankType)) {
            for (int id : anchorIds(st)) {
                UserRecord u = st.user(id);
                if (u != null) {
                    score.put(id, (long) u.fannum);
                }
            }
        } else {
            for (int id : anchorIds(st)) {
                score.put(id, 0L);
            }
            for (Room r : st.rooms().live()) {
                add(score, r.anchorId, r.giftValue);
            }
            for (Discovery.Contribution c : st.discovery().contributions()) {
                if (c.at >= since) {
                    add(score, c.anchorId, c.coins);
                }
            }
        }
        List<Integer> ids = sortedByScore(score);
        JsonArray out = new JsonArray();
        for (int i = 0; i < ids.size() && i < 50; i++) {
            UserRecord u = st.user(ids.get(i));
            if (u == null) {
                continue;
            }
            long s = score.get(u.userId);
            JsonObject o = userJson(call, u);
            o.addProperty("costcoins", s);
            o.addProperty("score", String.valueOf(s));
            o.addProperty("content", s + (RANK_POPULAR.equals(rankType) ? " 粉丝" : " ★"));
            o.addProperty("needcoins", i == 0 ? 0 : (int) Math.min(Integer.MAX_VALUE, score.get(ids.get(i - 1)) - s + 1));
            o.addProperty("relationshiplevel", 0);
            out.add(o);
        }
        return Reply.ok(out);
    }

    /**
     * Who gave the anchor ({@code userid}) the most coins (ContributeRankResult); {@code type} 1
     * last day, 2 last week, 3 all time. {@code self} is the caller's place, with the coins it
     * needs to move up one place.
     */
    static Reply contributorsRank(Call call) {
        State st = call.state();
        int anchorId = call.intParam("userid", 0);
        long since = since(call.intParam("type", 3));
        Map<Integer, Long> score = new LinkedHashMap<>();
        for (Discovery.Contribution c : st.discovery().contributions()) {
            if (c.anchorId == anchorId && c.at >= since) {
                add(score, c.userId, c.coins);
            }
        }
        List<Integer> ids = sortedByScore(score);
        JsonArray list = new JsonArray();
        for (int i = 0; i < ids.size() && i < 100; i++) {
            UserRecord u = st.user(ids.get(i));
            if (u != null) {
                list.add(contributorJson(call, u, score, ids, i));
            }
        }
        JsonObject o = new JsonObject();
        o.add("userlist", list);
        UserRecord me = call.user();
        if (me != null) {
            int place = ids.indexOf(me.userId);
            if (place < 0) {
                JsonObject self = userJson(call, me);
                long last = ids.isEmpty() ? 0 : score.get(ids.get(ids.size() - 1));
                self.addProperty("costcoins", 0);
                self.addProperty("score", "0");
                self.addProperty("needcoins", (int) Math.min(Integer.MAX_VALUE, last + 1));
                self.addProperty("relationshiplevel", 0);
                o.add("self", self);
            } else {
                o.add("self", contributorJson(call, me, score, ids, place));
            }
        }
        return Reply.ok(o);
    }

    private static JsonObject contributorJson(Call call, UserRecord u, Map<Integer, Long> score, List<Integer> ids, int place) {
        long s = score.get(u.userId);
        JsonObject o = userJson(call, u);
        o.addProperty("costcoins", s);
        o.addProperty("score", String.valueOf(s));
        o.addProperty("needcoins", place == 0 ? 0 : (int) Math.min(Integer.MAX_VALUE, score.get(ids.get(place - 1)) - s + 1));
        o.addProperty("relationshiplevel", 0);
        return o;
    }

    /** An event rank ({@code customized} names it): anchors by coins received. */
    static Reply activityRank(Call call) {
        State st = call.state();
        Map<Integer, Long> score = new LinkedHashMap<>();
        for (int id : anchorIds(st)) {
            score.put(id, 0L);
        }
        for (Room r : st.rooms().live()) {
            add(score, r.anchorId, r.giftValue);
        }
        for (Discovery.Contribution c : st.discovery().contributions()) {
            add(score, c.anchorId, c.coins);
        }
        JsonArray rank = new JsonArray();
        for (int id : sortedByScore(score)) {
            UserRecord u = st.user(id);
            if (u != null) {
                JsonObject o = userJson(call, u);
                o.addProperty("totalpoint", score.get(id));
                rank.add(o);
            }
        }
        JsonObject o = new JsonObject();
        String name = call.param("customized", "");
        o.addProperty("name", name.isEmpty() ? "活动榜" : "活动榜 " + name);
        o.addProperty("subtitle", "按收到的礼物排名");
        o.add("rank", rank);
        return Reply.ok(o);
    }

    /**
     * Fans groups (FansGroupResponseData). {@code anchorid} 0: the anchors, by coins received and
     * then fans; else the anchor's fans, by coins given to it, with the caller as {@code self}
     * when it is one of them.
     */
    static Reply fansGroupDetails(Call call) {
        State st = call.state();
        int anchorId = call.intParam("anchorid", 0);
        Map<Integer, Long> score = new LinkedHashMap<>();
        JsonObject o = new JsonObject();
        JsonArray list = new JsonArray();
        if (anchorId == 0) {
            for (int id : anchorIds(st)) {
                UserRecord u = st.user(id);
                score.put(id, u == null ? 0L : u.fannum);
            }
            for (Discovery.Contribution c : st.discovery().contributions()) {
                add(score, c.anchorId, c.coins);
            }
            for (int id : sortedByScore(score)) {
                UserRecord u = st.user(id);
                if (u != null) {
                    list.add(fansGroupUser(st, u, score.get(id), true));
                }
            }
        } else {
            for (int fan : st.follows().fans(anchorId)) {
                score.put(fan, 0L);
            }
            for (Discovery.Contribution c : st.discovery().contributions()) {
                if (c.anchorId == anchorId && score.containsKey(c.userId)) {
                    add(score, c.userId, c.coins);
                }
            }
            for (int id : sortedByScore(score)) {
                UserRecord u = st.user(id);
                if (u != null) {
                    list.add(fansGroupUser(st, u, score.get(id), false));
                }
            }
            UserRecord me = call.user();
            if (me != null && score.containsKey(me.userId)) {
                o.add("self", fansGroupUser(st, me, score.get(me.userId), false));
            }
        }
        o.add("list", list);
        return Reply.ok(o);
    }

    private static JsonObject fansGroupUser(State st, UserRecord u, long value, boolean anchorLevel) {
        JsonObject o = new JsonObject();
        o.addProperty("userid", String.valueOf(u.userId));
        o.addProperty("nickname", u.nickname == null ? "" : u.nickname);
        o.addProperty("headphoto", u.headphoto == null ? "" : u.headphoto);
        o.addProperty("gender", u.gender);
        Room r = st.rooms().byAnchor(u.userId);
        o.addProperty("sessionid", r != null && r.isLive() ? r.sessionId : 0);
        o.addProperty("value", value);
        int level = anchorLevel ? u.anchorLevel : u.userLevel;
        long exp = anchorLevel ? u.anchorExperience : u.userExperience;
        JsonObject lv = new JsonObject();
        lv.addProperty("level", level);
        lv.addProperty("experience", exp);
        lv.addProperty("curlevelexp", (long) (level - 1) * 100);
        lv.addProperty("nextlevelexp", (long) level * 100);
        lv.addProperty("title", "");
        o.add("levelinfo", lv);
        return o;
    }

    // ---- gifts ----------------------------------------------------------------------------------

    /** The newcomer gift: this many of this gift, put into the bag when taken. */
    static final int NEWCOMER_GIFT = GiftCatalog.HEART_ID;
    static final int NEWCOMER_GIFT_COUNT = 3;
    /** How long after signing up an account counts as a newcomer. */
    static final long NEWCOMER_DAYS = 7;

    /**
     * The newcomer gift (ErrorModel): code 1 the first time (the gifts go into the bag), code 0
     * once taken or when the account is past its newcomer days.
     */
    static Reply takeNewcomerGift(Call call) {
        UserRecord me = call.user();
        Discovery d = call.state().discovery();
        JsonObject o = new JsonObject();
        if (d.newcomerGiftTaken.contains(me.userId)) {
            o.addProperty("code", 0);
            o.addProperty("msg", "已经领取过了");
        } else if (!isNewcomer(me)) {
            o.addProperty("code", 0);
            o.addProperty("msg", "新人礼物只给新注册的用户");
        } else {
            d.newcomerGiftTaken.add(me.userId);
            LiveRooms.of(call.state()).addBagGift(me.userId, NEWCOMER_GIFT, NEWCOMER_GIFT_COUNT);
            o.addProperty("code", 1);
            o.addProperty("msg", "领取成功");
        }
        return Reply.ok(o);
    }

    /**
     * The newcomer entry of activityconfigs (NewComer): offered (isnewcomer 1) to a signed-in
     * caller within its newcomer days who has not taken the gift yet.
     */
    static void newcomerInto(Call call, JsonObject newcomer) {
        UserRecord me = call.user();
        boolean offered = me != null && isNewcomer(me)
                && !call.state().discovery().newcomerGiftTaken.contains(me.userId);
        GiftCatalog.Gift gift = GiftCatalog.get(NEWCOMER_GIFT);
        newcomer.addProperty("isnewcomer", offered ? 1 : 0);
        newcomer.addProperty("name", gift.name);
        newcomer.addProperty("imgurl", gift.image(call.baseUrl()));
        newcomer.addProperty("desc", "新人专享：%s个%s，领取后放入背包");
        newcomer.addProperty("giftnum", String.valueOf(NEWCOMER_GIFT_COUNT));
    }

    private static boolean isNewcomer(UserRecord u) {
        return System.currentTimeMillis() - u.createdAt < NEWCOMER_DAYS * DAY_MS;
    }

    /** The animated gift effects config (GiftHotUpdateConfig): version 0 with no items, nothing to fetch. */
    static Reply awesomeGiftConfigs(Call call) {
        JsonObject o = new JsonObject();
        o.addProperty("effecturl", "");
        o.addProperty("md5", "");
        o.addProperty("gifturl", "");
        o.addProperty("gifturl_md5", "");
        o.addProperty("version", 0);
        o.add("items", new JsonArray());
        return Reply.ok(o);
    }

    // ---- helpers --------------------------------------------------------------------------------

    /** A FreshRankResult/HotRankResult body: expire_time and at most {@code num} (0 = all) rooms. */
    private static JsonObject rankResult(Call call, List<Room> rooms, int num) {
        JsonObject o = new JsonObject();
        o.addProperty("expire_time", EXPIRE_SECONDS);
        o.add("sessioninfos", rooms(call, rooms, num));
        return o;
    }

    /** The rooms as SessionInfo, with isfollow for the caller and a rank place (hotrankinfo). */
    private static JsonArray rooms(Call call, List<Room> rooms, int num) {
        State st = call.state();
        UserRecord me = call.user();
        JsonArray out = new JsonArray();
        for (Room r : rooms) {
            if (num > 0 && out.size() >= num) {
                break;
            }
            boolean followed = me != null && st.follows().isFollowing(me.userId, r.anchorId);
            JsonObject o = r.toJson(st.user(r.anchorId), followed);
            RoomExtrasActions.addMicHolder(st, r, o);
            JsonObject rank = new JsonObject();
            rank.addProperty("ranking", out.size() + 1);
            rank.addProperty("msg", "");
            o.add("hotrankinfo", rank);
            out.add(o);
        }
        return out;
    }

    /** A user as SimpleUserInfo, with isfollow for the caller. */
    private static JsonObject userJson(Call call, UserRecord u) {
        JsonObject o = u.toJson(false, null);
        UserRecord me = call.user();
        o.addProperty("isfollow", me != null && call.state().follows().isFollowing(me.userId, u.userId) ? 1 : 0);
        return o;
    }

    private static JsonArray topicsJson(State st) {
        JsonArray out = new JsonArray();
        List<Room> live = st.rooms().live();
        for (Discovery.TopicItem t : st.discovery().topics()) {
            JsonObject o = new JsonObject();
            o.addProperty("topicid", t.topicId);
            o.addProperty("content", t.content);
            o.addProperty("desc", t.desc);
            JsonArray photos = new JsonArray();
            for (Room r : live) {
                UserRecord a = st.user(r.anchorId);
                if (r.topicId == t.topicId && a != null && a.headphoto != null) {
                    photos.add(a.headphoto);
                }
            }
            o.add("headphotolist", photos);
            out.add(o);
        }
        return out;
    }

    private static List<Room> liveOfType(State st, boolean audio) {
        List<Room> out = new ArrayList<>();
        for (Room r : st.rooms().live()) {
            if (r.isAudio() == audio) {
                out.add(r);
            }
        }
        return out;
    }

    private static boolean isLive(State st, UserRecord u) {
        Room r = st.rooms().byAnchor(u.userId);
        return r != null && r.isLive();
    }

    /** Users who have a room or are demo anchors. */
    private static Set<Integer> anchorIds(State st) {
        Set<Integer> ids = new LinkedHashSet<>(st.discovery().demoAnchors());
        for (Room r : st.rooms().all()) {
            ids.add(r.anchorId);
        }
        return ids;
    }

    private static void sortByAudience(List<Room> rooms) {
        Collections.sort(rooms, new Comparator<Room>() {
            @Override
            public int compare(Room a, Room b) {
                return Integer.compare(b.audience, a.audience);
            }
        });
    }

    private static void sortByNewest(List<Room> rooms) {
        Collections.sort(rooms, new Comparator<Room>() {
            @Override
            public int compare(Room a, Room b) {
                int c = Long.compare(b.startedAt, a.startedAt);
                return c != 0 ? c : Integer.compare(b.sessionId, a.sessionId);
            }
        });
    }

    private static void add(Map<Integer, Long> score, int id, long coins) {
        Long v = score.get(id);
        score.put(id, (v == null ? 0L : v) + coins);
    }

    /** Ids by score, highest first (ties keep their order). */
    private static List<Integer> sortedByScore(final Map<Integer, Long> score) {
        List<Integer> ids = new ArrayList<>(score.keySet());
        Collections.sort(ids, new Comparator<Integer>() {
            @Override
            public int compare(Integer a, Integer b) {
                return Long.compare(score.get(b), score.get(a));
            }
        });
        return ids;
    }

    /** Start of a rank period: 1 the last day, 2 the last week, anything else all time. */
    private static long since(int type) {
        long now = System.currentTimeMillis();
        if (type == 1) {
            return now - DAY_MS;
        }
        if (type == 2) {
            return now - 7 * DAY_MS;
        }
        return 0;
    }

    /** Ids in a list joined by commas (or other separators); non-numbers are skipped. */
    static List<Integer> idList(String text) {
        List<Integer> out = new ArrayList<>();
        if (text == null) {
            return out;
        }
        for (String part : text.split("[^0-9]+")) {
            if (!part.isEmpty()) {
                try {
                    int id = Integer.parseInt(part);
                    if (!out.contains(id)) {
                        out.add(id);
                    }
                } catch (NumberFormatException e) {
                    // too long: not an id
                }
            }
        }
        return out;
    }

    private static Double doubleParam(Call call, String name) {
        String v = call.param(name);
        if (v == null || v.trim().isEmpty()) {
            return null;
        }
        try {
            return Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static double leadingNumber(String text) {
        if (text == null) {
            return Double.MAX_VALUE;
        }
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) {
            if ((c >= '0' && c <= '9') || c == '.') {
                sb.append(c);
            } else {
                break;
            }
        }
        try {
            return sb.length() == 0 ? Double.MAX_VALUE : Double.parseDouble(sb.toString());
        } catch (NumberFormatException e) {
            return Double.MAX_VALUE;
        }
    }

    /** Great-circle distance in km. */
    static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double r = 6371.0;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * r * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }
}
