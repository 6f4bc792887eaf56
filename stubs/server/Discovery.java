/*
 * Stand-in for the app's backend: the main-page data (live rooms, follows, topics, categories,
 * songs) and the demo anchors and rooms seeded when the server starts.
 */
package server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Held by the State (one per server state) and read under its lock. The seed is demo data made in
 * code: six anchors named "Demo Anchor 1".."Demo Anchor 6", the first four live (three video
 * rooms, one audio room), each with a title, a topic, a city and an audience count.
 */
public final class Discovery {

    /** A live topic the home page lists (Topic: topicid, content, desc). */
    public static final class TopicItem {
        public final int topicId;
        public final String content;
        public final String desc;

        TopicItem(int topicId, String content, String desc) {
            this.topicId = topicId;
            this.content = content;
            this.desc = desc;
        }
    }

    /**
     * A home-page tab (HomePageTabInfo: tabid, name, statname, type). Tab 1 is the follow tab and
     * tab 2 the hot tab (the app picks their fragments by these ids); every other tab lists the
     * rooms of its category (getclassifiedrankbycatagory).
     */
    public static final class Category {
        public final int id;
        public final String name;
        public final String statname;
        public final String type;

        Category(int id, String name, String statname, String type) {
            this.id = id;
            this.name = name;
            this.statname = statname;
            this.type = type;
        }
    }

    /** Coins a user gave an anchor at a time (gifts); the ranks add them up. */
    public static final class Contribution {
        public final int anchorId;
        public final int userId;
        public final long coins;
        /** Milliseconds since the epoch. */
        public final long at;

        Contribution(int anchorId, int userId, long coins, long at) {
            this.anchorId = anchorId;
            this.userId = userId;
            this.coins = coins;
            this.at = at;
        }
    }

    /** Tab ids the app treats specially. */
    public static final int TAB_FOLLOW = 1;
    public static final int TAB_HOT = 2;
    public static final int TAB_AUDIO = 3;
    public static final int TAB_FEMALE = 4;
    public static final int TAB_MALE = 5;
    public static final int TAB_TALENT = 6;
    public static final int TAB_PK = 7;

    /** A song of the song search and recommended list. */
    public static final class SongItem {
        public final int songId;
        public final String name;
        public final String artist;

        SongItem(int songId, String name, String artist) {
            this.songId = songId;
            this.name = name;
            this.artist = artist;
        }
    }

    public static final int DEMO_ANCHORS = 6;
    public static final int DEMO_LIVE = 4;

    private static final String[] DEMO_TITLES = {
            "Evening songs", "Guitar and chat", "Late night talk", "Audio: piano hour"};
    private static final String[] DEMO_CITIES = {"Shanghai", "Beijing", "Chengdu", "Hangzhou", "Wuhan", "Xiamen"};
    private static final int[] DEMO_AUDIENCE = {1280, 860, 420, 150};
    /** Demo rooms stand about 1.1, 2.2, 3.3 and 4.4 km north of this point. */
    public static final double DEMO_LATITUDE = 31.23;
    public static final double DEMO_LONGITUDE = 121.47;

    final State state;
    final RoomDirectory rooms;
    final Follows follows;
    final List<TopicItem> topics = new ArrayList<>();
    final List<Category> categories = new ArrayList<>();
    final List<SongItem> songs = new ArrayList<>();
    /** The demo anchors' user ids, in seed order. */
    final List<Integer> demoAnchors = new ArrayList<>();
    /** Users who took the newcomer gift. */
    final List<Integer> newcomerGiftTaken = new ArrayList<>();
    final List<Contribution> contributions = new ArrayList<>();

    Discovery(State state) {
        this.state = state;
        this.rooms = new RoomDirectory(state);
        this.follows = new Follows(state);
        seed();
    }

    public RoomDirectory rooms() {
        return rooms;
    }

    public Follows follows() {
        return follows;
    }

    public List<Integer> demoAnchors() {
        synchronized (state) {
            return Collections.unmodifiableList(new ArrayList<>(demoAnchors));
        }
    }

    public List<TopicItem> topics() {
        synchronized (state) {
            return new ArrayList<>(topics);
        }
    }

    public List<Category> categories() {
        synchronized (state) {
            return new ArrayList<>(categories);
        }
    }

    public List<SongItem> songs() {
        synchronized (state) {
            return new ArrayList<>(songs);
        }
    }

    /**
     * Records coins a user gave an anchor (a gift); the contribution, fans-group and rich ranks
     * count them. The live-room gift actions call this.
     */
    public void addContribution(int anchorId, int userId, long coins) {
        synchronized (state) {
            if (coins > 0) {
                contributions.add(new Contribution(anchorId, userId, coins, System.currentTimeMillis()));
            }
        }
    }

    /** All contributions so far, oldest first. */
    public List<Contribution> contributions() {
        synchronized (state) {
            return new ArrayList<>(contributions);
        }
    }

    /** Whether the user already took the newcomer gift. */
    public boolean tookNewcomerGift(int userId) {
        synchronized (state) {
            return newcomerGiftTaken.contains(userId);
        }
    }

    public TopicItem topic(int topicId) {
        synchronized (state) {
            for (TopicItem t : topics) {
                if (t.topicId == topicId) {
                    return t;
                }
            }
            return null;
        }
    }

    private void seed() {
        topics.add(new TopicItem(101, "Singing", "Rooms where anchors sing"));
        topics.add(new TopicItem(102, "Chat", "Talk with the anchor"));
        topics.add(new TopicItem(103, "Music", "Instruments and songs"));

        // the app's own default tabs (HomePageFragment.defaultTabs), answered from the rooms
        categories.add(new Category(TAB_FOLLOW, "关注", "关注页", "follow"));
        categories.add(new Category(TAB_HOT, "热门", "视频热门页", "hot"));
        categories.add(new Category(TAB_AUDIO, "电台", "电台热门页", "audio"));
        categories.add(new Category(TAB_FEMALE, "颜值", "颜值是女主笔", "beautify"));
        categories.add(new Category(TAB_MALE, "男神", "男神是男主播", "malegod"));
        categories.add(new Category(TAB_TALENT, "才艺", "才艺分类", "talent"));
        categories.add(new Category(TAB_PK, "PK", "PK数据", "pk"));

        songs.add(new SongItem(9001, "Demo Song One", "Demo Artist A"));
        songs.add(new SongItem(9002, "Demo Song Two", "Demo Artist B"));
        songs.add(new SongItem(9003, "Morning Light", "Demo Artist A"));
        songs.add(new SongItem(9004, "River Song", "Demo Artist C"));

        String base = state.baseUrl();
        for (int i = 0; i < DEMO_ANCHORS; i++) {
            UserRecord u = state.createUser("Demo Anchor " + (i + 1), i % 2 == 0 ? UserRecord.FEMALE : UserRecord.MALE);
            u.signature = "Demo anchor made by the backend stand-in";
            u.anchorLevel = 3 + i;
            u.anchorExperience = (long) (u.anchorLevel - 1) * 100 + 10 * i;
            u.userLevel = 2 + i;
            u.userExperience = (long) (u.userLevel - 1) * 100;
            u.fannum = 100 - 10 * i;
            demoAnchors.add(u.userId);
            if (i < DEMO_LIVE) {
                Room r = new Room(rooms.newSessionId(), u.userId);
                r.title = DEMO_TITLES[i];
                r.cover = base + "/img/cover/" + r.sessionId + ".png";
                r.audience = DEMO_AUDIENCE[i];
                r.liveType = i == DEMO_LIVE - 1 ? Room.TYPE_AUDIO : Room.TYPE_VIDEO;
                TopicItem t = topics.get(i % topics.size());
                r.topicId = t.topicId;
                r.topic = t.content;
                r.area = DEMO_CITIES[i];
                r.distance = (i + 1) + ".1km";
                // topics 101 (singing) and 103 (music) are talent rooms
                r.categoryId = t.topicId == 102 ? 0 : TAB_TALENT;
                // a few hundred metres apart around a fixed demo point
                r.latitude = DEMO_LATITUDE + 0.01 * (i + 1);
                r.longitude = DEMO_LONGITUDE;
                r.giftCount = 40 - 10 * i;
                r.giftValue = 4000 - 1000 * i;
                r.startedAt = System.currentTimeMillis() / 1000 - 600L * (i + 1);
                r.demo = true;
                rooms.add(r);
            }
        }
    }
}
