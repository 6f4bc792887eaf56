/*
 * Stand-in for the app's backend: the gifts a live room offers, in the shape of the app's gift
 * models (GiftType / LiveGift, and Gift3TryPlayResult's tabs).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A fixed catalogue. Ids avoid the ones the app treats specially (4 timer gift, 20001 song gift,
 * 20101 angel, 20321 one-yuan gift), except {@link #RED_PACKET_ID} (20257), which the gift panel
 * sends through sendredpacket instead of givegiftincbliveroom. {@link #STAR_ID} can be painted
 * (canpaint 1, the draw-gift board). Pictures are served by this server under /img/gift/.
 */
public final class GiftCatalog {

    public static final int ROSE_ID = 1001;
    public static final int HEART_ID = 1002;
    public static final int KISS_ID = 1003;
    public static final int STAR_ID = 1004;
    public static final int CROWN_ID = 1005;
    public static final int ROCKET_ID = 1006;
    public static final int CASTLE_ID = 1007;
    /** LiveGift.RED_PACKET_ID */
    public static final int RED_PACKET_ID = 20257;

    /** One gift. */
    public static final class Gift {
        public final int id;
        public final String name;
        public final int coins;
        public final String quantifier;
        /** Popularity a gift of one piece adds to the room. */
        public final int popular;
        public final boolean combo;
        public final boolean paintable;
        /** Tab index: 0 the ordinary gifts, 1 the luxury ones. */
        final int tab;

        Gift(int id, String name, int coins, String quantifier, int popular, boolean combo, boolean paintable, int tab) {
            this.id = id;
            this.name = name;
            this.coins = coins;
            this.quantifier = quantifier;
            this.popular = popular;
            this.combo = combo;
            this.paintable = paintable;
            this.tab = tab;
        }

        public String image(String baseUrl) {
            return baseUrl + "/img/gift/" + id + ".png";
        }

        /** The gift as LiveGift reads it. */
        JsonObject toJson(String baseUrl) {
            JsonObject o = new JsonObject();
            o.addProperty("id", id);
            o.addProperty("name", name);
            o.addProperty("imgurl", image(baseUrl));
            o.addProperty("coins", coins);
            o.addProperty("quantifier", quantifier);
            o.addProperty("type", tab == 1 ? 2 : 1);
            o.addProperty("iscombo", combo ? 1 : 0);
            o.addProperty("requireone", 0);
            o.addProperty("intervalTime", 0);
            o.addProperty("showtype", 0);
            o.addProperty("canpaint", paintable ? 1 : 0);
            if (paintable) {
                o.addProperty("paint_imgurl", baseUrl + "/img/gift/paint_" + id + ".png");
            }
            return o;
        }
    }

    static final String[] TABS = {"Gifts", "Luxury"};

    private static final List<Gift> GIFTS;

    static {
        List<Gift> g = new ArrayList<>();
        g.add(new Gift(ROSE_ID, "Rose", 1, "pc", 1, true, false, 0));
        g.add(new Gift(HEART_ID, "Heart", 10, "pc", 10, true, false, 0));
        g.add(new Gift(KISS_ID, "Kiss", 50, "pc", 50, false, false, 0));
        g.add(new Gift(STAR_ID, "Star", 2, "pc", 2, false, true, 0));
        g.add(new Gift(RED_PACKET_ID, "Red packet", 100, "pc", 100, false, false, 0));
        g.add(new Gift(CROWN_ID, "Crown", 500, "pc", 500, false, false, 1));
        g.add(new Gift(ROCKET_ID, "Rocket", 1000, "pc", 1000, false, false, 1));
        // dearer than a new account's coins: sending it shows the balance-shortage dialog
        g.add(new Gift(CASTLE_ID, "Castle", 5000, "pc", 5000, false, false, 1));
        GIFTS = Collections.unmodifiableList(g);
    }

    private GiftCatalog() {
    }

    public static List<Gift> all() {
        return GIFTS;
    }

    /** The gift with this id, or null. */
    public static Gift get(int id) {
        for (Gift g : GIFTS) {
            if (g.id == id) {
                return g;
            }
        }
        return null;
    }

    /** Gift3TryPlayResult: {code:0, gifts:[{name, list:[LiveGift...]}...]}. */
    static JsonObject tabsJson(String baseUrl) {
        JsonObject o = new JsonObject();
        o.addProperty("code", 0);
        JsonArray tabs = new JsonArray();
        for (int t = 0; t < TABS.length; t++) {
            JsonObject tab = new JsonObject();
            tab.addProperty("name", TABS[t]);
            JsonArray list = new JsonArray();
            for (Gift g : GIFTS) {
                if (g.tab == t) {
                    list.add(g.toJson(baseUrl));
                }
            }
            tab.add("list", list);
            tabs.add(tab);
        }
        o.add("gifts", tabs);
        return o;
    }
}
