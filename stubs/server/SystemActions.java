/*
 * Stand-in for the app's backend: the system actions (H5 page sharing, deep-link callbacks, push
 * receipts and clicks, debug-log and statistics uploads) and the published app update and splash
 * ad that serverconfigs hands out.
 */
package server;

import com.google.gson.JsonObject;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Answers, by the app's models: webviewshare (WebShareEntity: links, icon, text), pushcallback,
 * pushclick and cbschemajumpcallback (an empty string), uploaddebuglogfile ("1" once the file is
 * kept: StatsApi deletes the local log only then), uploaddata (an empty string) and dataanalyze
 * (api_new.php, no data). Reports are kept per server state and can be read by {@link #of}.
 */
public final class SystemActions {

    private static final Map<State, SystemActions> BY_STATE = new WeakHashMap<>();

    private final List<Map<String, String>> reports = new ArrayList<>();
    private final Map<String, byte[]> debugLogs = new LinkedHashMap<>();
    private JsonObject update;
    /** The splash ad as splashsreenpic gives it (null: none), offered from splashStart to splashEnd (ms). */
    private JsonObject splash;
    private long splashStart;
    private long splashEnd;
    private boolean askForLogs;
    private int remindInterval;

    private SystemActions() {
    }

    /** The system records of a server state (one per state). */
    public static SystemActions of(State state) {
        synchronized (BY_STATE) {
            SystemActions s = BY_STATE.get(state);
            if (s == null) {
                s = new SystemActions();
                BY_STATE.put(state, s);
            }
            return s;
        }
    }

    static void install(Registry r) {
        r.on("webviewshare", Auth.OPTIONAL, SystemActions::webShare);
        r.on("pushcallback", Auth.OPTIONAL, SystemActions::report);
        r.on("pushclick", Auth.OPTIONAL, SystemActions::report);
        r.on("cbschemajumpcallback", Auth.OPTIONAL, SystemActions::report);
        r.on("uploaddata", Auth.OPTIONAL, SystemActions::report);
        r.on("uploaddebuglogfile", Auth.OPTIONAL, SystemActions::debugLog);
        r.onEndpoint(Call.NEW_ENDPOINT, "dataanalyze", Auth.OPTIONAL, SystemActions::report);
    }

    // ---- the app update -----------------------------------------------------------------------

    /**
     * Publishes an app package: it is served under /files/ and serverconfigs' updateinfo names it
     * with its MD5. Returns the URL.
     */
    public synchronized String publishUpdate(State state, int versionCode, String text, String mustUpdate, byte[] apk) {
        String url = state.storeFile(new Call.Upload("apk", "update.apk", "application/vnd.android.package-archive", apk));
        JsonObject o = new JsonObject();
        o.addProperty("versioncode", versionCode);
        o.addProperty("updateinfo", text);
        o.addProperty("updatemd5", md5Of(apk));
        o.addProperty("updateurl", url);
        o.addProperty("mustupdate", mustUpdate);
        o.addProperty("patchurl", "");
        o.addProperty("patchmd5", "");
        update = o;
        return url;
    }

    /**
     * Publishes a splash ad: the picture is served under /files/, and serverconfigs' splashsreenpic
     * offers it from start to end (ms since the epoch), shown for the seconds, opening the link.
     * Returns the picture's URL.
     */
    public synchronized String publishSplashAd(State state, byte[] png, String link, int seconds, long start, long end) {
        String url = state.storeFile(new Call.Upload("pic", "splash.png", "image/png", png));
        JsonObject o = new JsonObject();
        o.addProperty("picurl", url);
        o.addProperty("rdirecturl", link);
        o.addProperty("showtime", String.valueOf(seconds));
        o.addProperty("endtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(end)));
        splash = o;
        splashStart = start;
        splashEnd = end;
        return url;
    }

    /** Asks the app (through serverconfigs' isuploaddebugfile) to upload its debug log. */
    public synchronized void askForDebugLogs(boolean ask) {
        askForLogs = ask;
    }

    /** Sets serverconfigs' live_userremind_interval (seconds between the app's unread-count checks; 0: not sent). */
    public synchronized void setRemindInterval(int seconds) {
        remindInterval = seconds;
    }

    /**
     * Writes the published update and splash ad (if any) and the debug-log request into
     * serverconfigs. A splash ad out of its time is sent as picurl "-1": the app then shows none.
     */
    static void configInto(State state, JsonObject config) {
        SystemActions s = of(state);
        synchronized (s) {
            if (s.update != null) {
                JsonObject updateinfo = config.getAsJsonObject("updateinfo");
                for (Map.Entry<String, com.google.gson.JsonElement> e : s.update.entrySet()) {
                    updateinfo.add(e.getKey(), e.getValue());
                }
            }
            if (s.splash != null) {
                long now = System.currentTimeMillis();
                JsonObject pic = s.splash.deepCopy();
                if (now < s.splashStart || now >= s.splashEnd) {
                    pic.addProperty("picurl", "-1");
                }
                config.add("splashsreenpic", pic);
            }
            if (s.askForLogs) {
                config.addProperty("isuploaddebugfile", 1);
            }
            if (s.remindInterval > 0) {
                config.addProperty("live_userremind_interval", s.remindInterval);
            }
        }
    }

    /** The MD5 (hex) of the bytes, as updateinfo's updatemd5 gives it. */
    public static String md5Of(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- actions ------------------------------------------------------------------------------

    /** Share texts for an H5 page; the share link opens the page in the app's browser. */
    static Reply webShare(Call call) {
        String url = call.param("url", "");
        JsonObject o = new JsonObject();
        o.addProperty("shorturl", url);
        o.addProperty("shorturl2", url);
        o.addProperty("icon", call.baseUrl() + "/img/share/icon.png");
        o.addProperty("pic", call.baseUrl() + "/img/share/pic.png");
        o.addProperty("content", "Have a look at this page");
        o.addProperty("cbItemIcon", "");
        of(call.state()).record(call, null);
        return Reply.ok(o);
    }

    /** Keeps the report's parameters (with the action) and answers an empty string. */
    static Reply report(Call call) {
        of(call.state()).record(call, null);
        return Reply.ok("");
    }

    /** Keeps the uploaded log file; "1" tells the app it may delete its copy. */
    static Reply debugLog(Call call) {
        Call.Upload file = call.file("file");
        if (file == null) {
            return Reply.error("NO_FILE");
        }
        of(call.state()).record(call, file);
        return Reply.ok("1");
    }

    private synchronized void record(Call call, Call.Upload file) {
        Map<String, String> report = new LinkedHashMap<>(call.params());
        report.put("ac", call.action());
        if (call.user() != null) {
            report.put("reporter", String.valueOf(call.user().userId));
        }
        if (file != null) {
            report.put("filename", file.filename);
            debugLogs.put(file.filename, file.bytes);
        }
        reports.add(report);
    }

    /** The reports of an action received so far, oldest first (parameters plus "ac"). */
    public synchronized List<Map<String, String>> reports(String action) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> r : reports) {
            if (action.equals(r.get("ac"))) {
                out.add(new LinkedHashMap<>(r));
            }
        }
        return out;
    }

    /** The debug log files uploaded, by file name. */
    public synchronized Map<String, byte[]> debugLogs() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(debugLogs));
    }
}
