/*
 * Stand-in for the app's backend: the song library's media (for each song a short silent mp3 as
 * accompaniment, another as the original, and a lyric file in the app's zrc form, served as
 * files) and the songs sung in live rooms; the song-library actions of the anchor's song picker.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Answers: getartisttaglist (one row of three tags), searchartistbytag (ArtistAndTagList {hot,
 * normal}), searchSongsByArtist, getsonglistbytype (List of Song), getbackgroundmusictypelist
 * (MusicCategory list; type "bg" holds the songs without lyrics), recordsingsong (""). The media
 * of a song are made when first asked for and stored as served files.
 */
public final class Songs {

    /** Seconds of silence in each song's mp3. */
    public static final int SONG_SECONDS = 2;
    /** Artist tags of the star list. */
    static final String[] ARTIST_TAGS = {"Female", "Male", "Band"};

    private static final Map<State, Songs> BY_STATE = new WeakHashMap<>();

    private final State state;
    /** song id to {accompaniment mp3 URL, zrc URL, original mp3 URL} */
    private final Map<Integer, String[]> media = new HashMap<>();
    /** session id to the song sung there now */
    private final Map<Integer, String> singing = new LinkedHashMap<>();
    private final Map<Integer, List<Integer>> sungBy = new HashMap<>();

    private Songs(State state) {
        this.state = state;
    }

    public static Songs of(State state) {
        synchronized (BY_STATE) {
            Songs s = BY_STATE.get(state);
            if (s == null) {
                s = new Songs(state);
                BY_STATE.put(state, s);
            }
            return s;
        }
    }

    static void install(Registry r) {
        r.on("getartisttaglist", Auth.OPTIONAL, Songs::artistTags);
        r.on("searchartistbytag", Auth.OPTIONAL, Songs::artistsByTag);
        r.on("searchSongsByArtist", Auth.OPTIONAL, Songs::songsByArtist);
        r.on("getbackgroundmusictypelist", Auth.OPTIONAL, Songs::musicTypes);
        r.on("getsonglistbytype", Auth.OPTIONAL, Songs::songsByType);
        r.on("recordsingsong", Auth.REQUIRED, call -> {
            of(call.state()).recordSung(call.user().userId, call.intParam("songid", 0));
            return Reply.ok("");
        });
    }

    // ---- media ----------------------------------------------------------------------------------

    /**
     * The song's accompaniment, zrc and original URLs (made and stored on first use). The
     * accompaniment and the original are two files, as the app downloads each once by its URL.
     */
    public String[] media(Discovery.SongItem song) {
        synchronized (state) {
            String[] m = media.get(song.songId);
            if (m == null) {
                String music = state.storeFile(new Call.Upload("mp3", song.songId + ".mp3", "audio/mpeg", silentMp3(SONG_SECONDS)));
                String zrc = state.storeFile(new Call.Upload("zrc", song.songId + ".zrc", "text/plain",
                        lyrics(song).getBytes(StandardCharsets.UTF_8)));
                String original = state.storeFile(new Call.Upload("mp3", song.songId + "_origin.mp3", "audio/mpeg",
                        silentMp3(SONG_SECONDS)));
                m = new String[] {music, zrc, original};
                media.put(song.songId, m);
            }
            return m;
        }
    }

    /** Adds the media fields of Song (music = accompaniment, mp3 = original, zrc = lyrics). */
    public void fill(JsonObject o, Discovery.SongItem song) {
        String[] m = media(song);
        o.addProperty("music", m[0]);
        o.addProperty("mp3", m[2]);
        o.addProperty("zrc", m[1]);
        o.addProperty("mel", "");
        o.addProperty("size", (float) silentMp3(SONG_SECONDS).length / (1024 * 1024));
    }

    /**
     * MPEG-1 Layer III frames (128 kbps, 44.1 kHz, stereo) whose side information is all zero:
     * each decodes to 1152 samples of silence.
     */
    static byte[] silentMp3(int seconds) {
        int frameLength = 144 * 128000 / 44100; // 417 bytes, no padding
        int frames = (int) Math.ceil(seconds * 44100 / 1152.0);
        byte[] b = new byte[frames * frameLength];
        for (int f = 0; f < frames; f++) {
            int at = f * frameLength;
            b[at] = (byte) 0xFF;
            b[at + 1] = (byte) 0xFB;
            b[at + 2] = (byte) 0x90;
            b[at + 3] = (byte) 0x00;
        }
        return b;
    }

    /**
     * Lyrics in the app's zrc form (LrcParser): "[start:ms]", then per sentence
     * "[start,duration]" and per word "&lt;offset,duration,0&gt;text".
     */
    static String lyrics(Discovery.SongItem song) {
        String[] lines = {song.name, "by " + song.artist};
        StringBuilder sb = new StringBuilder("[start:200]\n");
        int start = 200;
        for (String line : lines) {
            String[] words = line.split(" ");
            int wordMs = 200;
            sb.append('[').append(start).append(',').append(words.length * wordMs).append(']');
            for (int i = 0; i < words.length; i++) {
                sb.append('<').append(i * wordMs).append(',').append(wordMs).append(",0>")
                        .append(words[i]).append(i < words.length - 1 ? " " : "");
            }
            sb.append('\n');
            start += words.length * wordMs + 100;
        }
        return sb.toString();
    }

    // ---- singing --------------------------------------------------------------------------------

    void sing(int sessionId, String songName, int songId) {
        synchronized (state) {
            singing.put(sessionId, songName == null ? "" : songName);
            Room room = state.rooms().get(sessionId);
            if (room != null) {
                recordSung(room.anchorId, songId);
            }
        }
    }

    /** The song the room's anchor sings now (showlayer), or null. */
    public String singing(int sessionId) {
        synchronized (state) {
            return singing.get(sessionId);
        }
    }

    void recordSung(int userId, int songId) {
        synchronized (state) {
            List<Integer> l = sungBy.get(userId);
            if (l == null) {
                l = new ArrayList<>();
                sungBy.put(userId, l);
            }
            l.add(songId);
        }
    }

    /** The song ids the user sang, oldest first. */
    public List<Integer> sung(int userId) {
        synchronized (state) {
            List<Integer> l = sungBy.get(userId);
            return l == null ? new ArrayList<Integer>() : new ArrayList<>(l);
        }
    }

    // ---- song library ---------------------------------------------------------------------------

    static JsonObject songJson(Call call, Discovery.SongItem s) {
        JsonObject o = new JsonObject();
        o.addProperty("songid", s.songId);
        o.addProperty("name", s.name);
        o.addProperty("artist", s.artist);
        o.addProperty("icon", call.baseUrl() + "/img/song/" + s.songId + ".png");
        of(call.state()).fill(o, s);
        o.addProperty("pinyin", "");
        o.addProperty("singcount", String.valueOf(of(call.state()).count(s.songId)));
        o.addProperty("tag", "");
        return o;
    }

    private int count(int songId) {
        synchronized (state) {
            int n = 0;
            for (List<Integer> l : sungBy.values()) {
                for (int id : l) {
                    n += id == songId ? 1 : 0;
                }
            }
            return n;
        }
    }

    private static JsonArray page(Call call, List<Discovery.SongItem> list) {
        int start = Math.max(0, call.intParam("start", 0));
        int num = call.intParam("num", 0);
        JsonArray out = new JsonArray();
        for (int i = start; i < list.size() && (num <= 0 || out.size() < num); i++) {
            out.add(songJson(call, list.get(i)));
        }
        return out;
    }

    static Reply artistTags(Call call) {
        // one row of the three tags: the star-song page shows three side by side
        JsonArray row = new JsonArray();
        for (String t : ARTIST_TAGS) {
            row.add(t);
        }
        JsonArray out = new JsonArray();
        out.add(row);
        return Reply.ok(out);
    }

    static Reply artistsByTag(Call call) {
        JsonArray hot = new JsonArray();
        JsonArray normal = new JsonArray();
        List<String> seen = new ArrayList<>();
        for (Discovery.SongItem s : call.state().discovery().songs()) {
            if (seen.contains(s.artist)) {
                continue;
            }
            seen.add(s.artist);
            JsonObject a = new JsonObject();
            a.addProperty("name", s.artist);
            a.addProperty("pinyin", s.artist.toLowerCase(Locale.ROOT));
            (hot.size() == 0 ? hot : normal).add(a);
        }
        JsonObject o = new JsonObject();
        o.add("hot", hot);
        o.add("normal", normal);
        return Reply.ok(o);
    }

    static Reply songsByArtist(Call call) {
        String artist = call.param("artist", "");
        List<Discovery.SongItem> found = new ArrayList<>();
        for (Discovery.SongItem s : call.state().discovery().songs()) {
            if (s.artist.equalsIgnoreCase(artist.trim())) {
                found.add(s);
            }
        }
        return Reply.ok(page(call, found));
    }

    static Reply musicTypes(Call call) {
        JsonArray out = new JsonArray();
        JsonObject all = new JsonObject();
        all.addProperty("type", "all");
        all.addProperty("name", "All songs");
        out.add(all);
        return Reply.ok(out);
    }

    static Reply songsByType(Call call) {
        return Reply.ok(page(call, call.state().discovery().songs()));
    }
}
