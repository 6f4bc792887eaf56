/*
 * Stand-in for the app's backend: all server state, in memory (accounts, sessions, phone codes,
 * sign-up tickets, pending third-party sign-ins, uploaded files, notices, reports).
 */
package server;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Every public method locks this object, and the server runs each action while holding the same
 * lock, so tests may read or seed the state from any thread.
 */
public final class State {

    /** How long a phone code stays valid. */
    public static final long CODE_LIFETIME_MS = 10 * 60 * 1000L;
    /** Length of a phone code; the app sends a code only when it has exactly 6 characters. */
    public static final int CODE_LENGTH = 6;

    private static final int FIRST_USER_ID = 100001;
    private static final int MAX_CALL_LOG = 1000;

    private final SecureRandom random = new SecureRandom();

    private final Map<Integer, UserRecord> users = new LinkedHashMap<>();
    private int nextUserId = FIRST_USER_ID;
    /** token to user id */
    private final Map<String, Integer> tokens = new HashMap<>();
    /** phone to the code last sent to it */
    private final Map<String, PhoneCode> phoneCodes = new HashMap<>();
    /** sign-up ticket (RegisterCode.token, sent back as verify_code) to phone */
    private final Map<String, String> registerTickets = new HashMap<>();
    /** "ssotype:openid" to the sso_code that may complete that sign-up */
    private final Map<String, String> pendingSso = new HashMap<>();
    private final Map<String, StoredFile> files = new HashMap<>();
    private final List<Notice> notices = new ArrayList<>();
    private long nextNoticeId = 1000;
    private final List<Map<String, String>> crashReports = new ArrayList<>();
    private final Deque<String> callLog = new ArrayDeque<>();
    private final Map<String, Map<String, String>> lastParams = new HashMap<>();
    /** session id to the video toys (stickers) placed in it, oldest first */
    private final Map<Integer, List<Map<String, Object>>> videoToys = new HashMap<>();

    private String baseUrl = "";
    /** main-page data: live rooms, follows, topics, demo anchors (seeded with the base URL) */
    private Discovery discovery;

    // ---- server link -------------------------------------------------------------------------

    synchronized void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
        discovery();
    }

    /** The main-page data (made and seeded with the demo anchors and rooms on first use). */
    public synchronized Discovery discovery() {
        if (discovery == null) {
            discovery = new Discovery(this);
        }
        return discovery;
    }

    /** The live rooms. */
    public synchronized RoomDirectory rooms() {
        return discovery().rooms();
    }

    /** Who follows whom. */
    public synchronized Follows follows() {
        return discovery().follows();
    }

    /** Base URL of the server holding this state, for links to the files it serves. */
    public synchronized String baseUrl() {
        return baseUrl;
    }

    synchronized void logCall(String endpoint, String action, Map<String, String> params) {
        callLog.addLast(endpoint + "?ac=" + action);
        while (callLog.size() > MAX_CALL_LOG) {
            callLog.removeFirst();
        }
        lastParams.put(action, new LinkedHashMap<>(params));
    }

    /**
     * The parameters (query, form and multipart text fields) of the last call of an action, or
     * null when it was not called; "ac" is there only when the action came as {@code ?ac=}.
     */
    public synchronized Map<String, String> lastParams(String action) {
        Map<String, String> p = lastParams.get(action);
        return p == null ? null : new LinkedHashMap<>(p);
    }

    /** The calls served so far, oldest first, as "endpoint?ac=action" (the last 1000). */
    public synchronized List<String> calls() {
        return new ArrayList<>(callLog);
    }

    /** Whether an action was called (on any endpoint). */
    public synchronized boolean wasCalled(String action) {
        for (String c : callLog) {
            if (c.endsWith("?ac=" + action)) {
                return true;
            }
        }
        return false;
    }

    // ---- accounts ---------------------------------------------------------------------------

    /** Creates an account with a default head photo served by this server. */
    public synchronized UserRecord createUser(String nickname, int gender) {
        UserRecord u = new UserRecord(nextUserId++);
        u.nickname = nickname;
        u.gender = gender == UserRecord.MALE ? UserRecord.MALE : UserRecord.FEMALE;
        u.headphoto = baseUrl + "/img/avatar/" + u.userId + ".png";
        users.put(u.userId, u);
        return u;
    }

    /** Creates an account bound to a phone, as a phone sign-up does. */
    public synchronized UserRecord createPhoneUser(String phone, String nickname, int gender) {
        UserRecord u = createUser(nickname, gender);
        u.phone = phone;
        u.accountType = "phone";
        return u;
    }

    public synchronized UserRecord user(int userId) {
        return users.get(userId);
    }

    public synchronized Collection<UserRecord> users() {
        return new ArrayList<>(users.values());
    }

    public synchronized UserRecord userByPhone(String phone) {
        if (phone == null) {
            return null;
        }
        for (UserRecord u : users.values()) {
            if (phone.equals(u.phone)) {
                return u;
            }
        }
        return null;
    }

    public synchronized UserRecord userBySso(String ssoType, String openid) {
        for (UserRecord u : users.values()) {
            if (openid != null && openid.equals(u.openid) && ssoType != null && ssoType.equals(u.accountType)) {
                return u;
            }
        }
        return null;
    }

    /**
     * Marks an account as banned; sign-in answers then carry this text (and optional button), and
     * the rooms the user is in tell it at once.
     */
    public synchronized void forbid(int userId, String text, String button, String url) {
        UserRecord u = users.get(userId);
        if (u != null) {
            u.forbiddenText = text;
            u.forbiddenButton = button;
            u.forbiddenUrl = url;
            invalidateTokens(userId);
            LiveRooms.of(this).punishForbidden(u);
        }
    }

    // ---- sessions ---------------------------------------------------------------------------

    /**
     * Starts a new session for the user and returns its token. Earlier tokens of the user stop
     * working (one session per account).
     */
    public synchronized String login(UserRecord user) {
        invalidateTokens(user.userId);
        String token = randomHex(16);
        tokens.put(token, user.userId);
        return token;
    }

    public synchronized void invalidateTokens(int userId) {
        Iterator<Map.Entry<String, Integer>> it = tokens.entrySet().iterator();
        while (it.hasNext()) {
            if (it.next().getValue() == userId) {
                it.remove();
            }
        }
    }

    /** The current token of a user, or null when it has no session. */
    public synchronized String tokenOf(int userId) {
        for (Map.Entry<String, Integer> e : tokens.entrySet()) {
            if (e.getValue() == userId) {
                return e.getKey();
            }
        }
        return null;
    }

    public synchronized UserRecord userForToken(String token) {
        if (token == null) {
            return null;
        }
        Integer id = tokens.get(token);
        return id == null ? null : users.get(id);
    }

    // ---- phone codes ------------------------------------------------------------------------

    /** Outcome of checking a phone code. */
    public enum CodeCheck { OK, WRONG, EXPIRED, NONE }

    private static final class PhoneCode {
        final String code;
        final long expiresAt;

        PhoneCode(String code, long expiresAt) {
            this.code = code;
            this.expiresAt = expiresAt;
        }
    }

    /**
     * Makes a new code for the phone (there is no SMS: tests read it with {@link #phoneCode}).
     * A new code replaces the previous one.
     */
    public synchronized String sendPhoneCode(String phone) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < CODE_LENGTH; i++) {
            sb.append(random.nextInt(10));
        }
        String code = sb.toString();
        phoneCodes.put(phone, new PhoneCode(code, System.currentTimeMillis() + CODE_LIFETIME_MS));
        return code;
    }

    /** The code last sent to the phone and not yet used, or null. */
    public synchronized String phoneCode(String phone) {
        PhoneCode pc = phoneCodes.get(phone);
        return pc == null ? null : pc.code;
    }

    /** Checks a code; a right one is used up when {@code consume} is set. */
    public synchronized CodeCheck checkPhoneCode(String phone, String code, boolean consume) {
        PhoneCode pc = phoneCodes.get(phone);
        if (pc == null) {
            return CodeCheck.NONE;
        }
        if (System.currentTimeMillis() > pc.expiresAt) {
            phoneCodes.remove(phone);
            return CodeCheck.EXPIRED;
        }
        if (code == null || !pc.code.equals(code.trim())) {
            return CodeCheck.WRONG;
        }
        if (consume) {
            phoneCodes.remove(phone);
        }
        return CodeCheck.OK;
    }

    /** A one-time ticket that lets the phone complete its sign-up. */
    synchronized String issueRegisterTicket(String phone) {
        String ticket = randomHex(12);
        registerTickets.put(ticket, phone);
        return ticket;
    }

    /** Uses up a sign-up ticket; true when it was issued for this phone. */
    synchronized boolean useRegisterTicket(String ticket, String phone) {
        if (ticket == null || phone == null) {
            return false;
        }
        String owner = registerTickets.get(ticket);
        if (!phone.equals(owner)) {
            return false;
        }
        registerTickets.remove(ticket);
        return true;
    }

    // ---- third-party sign-in ------------------------------------------------------------------

    /**
     * The stand-in's identity of a third-party account. There is no provider to ask, so the id is
     * the one the app sends (sso_uid) or else a stable digest of the access code it sends.
     */
    static String openidFor(String ssoType, String ssoUid, String ssoCode) {
        if (ssoUid != null && ssoUid.length() > 0) {
            return ssoUid;
        }
        return "o" + sha1Hex(ssoType + ":" + ssoCode).substring(0, 24);
    }

    synchronized void rememberPendingSso(String ssoType, String openid, String ssoCode) {
        pendingSso.put(ssoType + ":" + openid, ssoCode);
    }

    /** Uses up the pending sign-up of a third-party account; true when the code matches. */
    synchronized boolean usePendingSso(String ssoType, String openid, String ssoCode) {
        String key = ssoType + ":" + openid;
        String expected = pendingSso.get(key);
        if (expected == null || !expected.equals(ssoCode)) {
            return false;
        }
        pendingSso.remove(key);
        return true;
    }

    // ---- files --------------------------------------------------------------------------------

    /** An uploaded file this server serves under /files/. */
    public static final class StoredFile {
        public final String name;
        public final String contentType;
        public final byte[] bytes;

        StoredFile(String name, String contentType, byte[] bytes) {
            this.name = name;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    /** Stores an upload and returns its absolute URL. */
    public synchronized String storeFile(Call.Upload upload) {
        String ext = "";
        if (upload.filename != null) {
            int dot = upload.filename.lastIndexOf('.');
            if (dot >= 0 && upload.filename.length() - dot <= 6) {
                ext = upload.filename.substring(dot).replaceAll("[^A-Za-z0-9.]", "");
            }
        }
        if (ext.isEmpty()) {
            ext = ".jpg";
        }
        String name = randomHex(10) + ext;
        String type = upload.contentType == null ? "application/octet-stream" : upload.contentType;
        files.put(name, new StoredFile(name, type, upload.bytes));
        return baseUrl + "/files/" + name;
    }

    public synchronized StoredFile file(String name) {
        return files.get(name);
    }

    // ---- notices ------------------------------------------------------------------------------

    /** Adds an unread notice for the user; getusernotice hands it over once. */
    public synchronized Notice addNotice(int userId, int bigtype, String title, String content) {
        Notice n = new Notice(nextNoticeId++, userId, bigtype, 2001, title, content,
                baseUrl + "/img/notice/" + bigtype + ".png", "");
        notices.add(n);
        return n;
    }

    /** Notices not yet handed to the user's app. */
    public synchronized List<Notice> pendingNotices(int userId) {
        List<Notice> out = new ArrayList<>();
        for (Notice n : notices) {
            if (n.userid == userId && !n.delivered) {
                out.add(n);
            }
        }
        return out;
    }

    /** Hands over the pending notices (they count as delivered afterwards). */
    synchronized List<Notice> takeNotices(int userId) {
        List<Notice> out = pendingNotices(userId);
        for (Notice n : out) {
            n.delivered = true;
        }
        return out;
    }

    // ---- reports ------------------------------------------------------------------------------

    synchronized void addCrashReport(Map<String, String> report) {
        crashReports.add(report);
    }

    public synchronized List<Map<String, String>> crashReports() {
        return new ArrayList<>(crashReports);
    }

    // ---- video toys (stickers) ----------------------------------------------------------------

    synchronized void addVideoToy(int sessionId, Map<String, Object> toy) {
        List<Map<String, Object>> list = videoToys.get(sessionId);
        if (list == null) {
            list = new ArrayList<>();
            videoToys.put(sessionId, list);
        }
        list.add(toy);
    }

    /** The video toys placed in a session, oldest first, as sendvideotoy answered them. */
    public synchronized List<Map<String, Object>> videoToys(int sessionId) {
        List<Map<String, Object>> list = videoToys.get(sessionId);
        return list == null ? new ArrayList<Map<String, Object>>() : new ArrayList<>(list);
    }

    // ---- helpers ------------------------------------------------------------------------------

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return hex(b);
    }

    private static String sha1Hex(String s) {
        try {
            return hex(MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder(b.length * 2);
        for (byte x : b) {
            sb.append(Character.forDigit((x >> 4) & 0xf, 16)).append(Character.forDigit(x & 0xf, 16));
        }
        return sb.toString();
    }
}
