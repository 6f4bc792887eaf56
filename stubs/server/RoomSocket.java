/*
 * Stand-in for the app's backend: the live room's WebSocket (the ws_url of SessionInfo) and the
 * stream-node lookup of LiveApi.fetchChannelUrl, both on the stand-in's one port.
 */
package server;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import okhttp3.HttpUrl;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.ByteString;

/**
 * The app opens {@code ws_url + "?param=" + DES(uid=..&owner=<anchor>&token=..&version=..&session=<sid>&source=1)}
 * (WebSocketMessageController.buildParams: DES/CBC/PKCS5Padding, the key's first 8 bytes, IV
 * "12345678", URL-safe Base64). The upgrade is refused with HTTP 451 for a signed-in uid whose
 * token is not its session (the app then treats the token as invalid), with 452 for a user kicked
 * out of the session or blacklisted by its anchor (the app shows "kicked off" and leaves), with 404
 * for an unknown session and 400 for an unreadable param. A guest (uid "uid:&lt;uuid&gt;") may
 * watch but not chat. Messages are handled by {@link LiveRooms}.
 */
public final class RoomSocket {

    /** Path of the room WebSocket. */
    public static final String WS_PATH = "/live/ws";
    /** Path of LiveApi.fetchChannelUrl (the app's fixed dispatch host, mapped to this server). */
    public static final String CHANNEL_PATH = "/live/channel";
    /** The key WebSocketMessageController encrypts the param with. */
    static final String PARAM_KEY = "PLACEHOLDER_PARAM_KEY";

    private RoomSocket() {
    }

    /** The room WebSocket URL for a server base URL, e.g. ws://127.0.0.1:40123/live/ws. */
    public static String wsUrl(String baseUrl) {
        String b = baseUrl == null ? "" : baseUrl;
        if (b.startsWith("https://")) {
            b = "wss://" + b.substring("https://".length());
        } else if (b.startsWith("http://")) {
            b = "ws://" + b.substring("http://".length());
        }
        return b + WS_PATH;
    }

    /** Answers the paths this class serves, or null for any other path. */
    static MockResponse serve(RecordedRequest request, String path, State state) {
        if (CHANNEL_PATH.equals(path)) {
            // a push node; PublishStudio takes only its host
            return new MockResponse().setResponseCode(200).setHeader("Content-Type", "text/plain; charset=utf-8")
                    .setBody(state.baseUrl() + "/live");
        }
        if (!WS_PATH.equals(path)) {
            return null;
        }
        HttpUrl url = request.getRequestUrl();
        Map<String, String> p = decodeParam(url == null ? null : url.queryParameter("param"));
        if (p == null) {
            return refuse(400, "bad param");
        }
        int sessionId = toInt(p.get("session"));
        String uid = p.get("uid") == null ? "" : p.get("uid");
        LiveRooms rooms = LiveRooms.of(state);
        synchronized (state) {
            Room room = state.rooms().get(sessionId);
            if (room == null) {
                return refuse(404, "no such session");
            }
            int userId = 0;
            String guestId = null;
            if (uid.startsWith("uid:")) {
                guestId = uid.substring(4);
            } else {
                UserRecord u = state.userForToken(p.get("token"));
                if (u == null || !String.valueOf(u.userId).equals(uid.trim())) {
                    return refuse(451, "token invalid");
                }
                userId = u.userId;
                if (rooms.isKicked(sessionId, userId) || rooms.isBlacklisted(room.anchorId, userId)) {
                    return refuse(452, "kicked off");
                }
            }
            return new MockResponse().withWebSocketUpgrade(new Listener(rooms, sessionId, userId, guestId));
        }
    }

    private static MockResponse refuse(int code, String text) {
        // not kept alive: a client must not reuse the connection of a refused upgrade
        return new MockResponse().setResponseCode(code).setHeader("Content-Type", "text/plain; charset=utf-8")
                .setHeader("Connection", "close").setBody(text);
    }

    private static int toInt(String s) {
        try {
            return s == null ? 0 : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The fields of the encrypted param, or null when it can not be read. */
    static Map<String, String> decodeParam(String param) {
        if (param == null || param.isEmpty()) {
            return null;
        }
        // URL-safe or plain Base64, with or without padding and line breaks; a '+' may have
        // become a space on the way
        String b64 = param.replace(' ', '+').replaceAll("[\\r\\n\\t=]", "").replace('-', '+').replace('_', '/');
        while (b64.length() % 4 != 0) {
            b64 += "=";
        }
        String text;
        try {
            byte[] data = Base64.getDecoder().decode(b64);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE,
                    SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(PARAM_KEY.getBytes(StandardCharsets.UTF_8))),
                    new IvParameterSpec("12345678".getBytes(StandardCharsets.UTF_8)));
            text = new String(cipher.doFinal(data), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
        Map<String, String> out = new LinkedHashMap<>();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                out.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return out.containsKey("session") && out.containsKey("uid") ? out : null;
    }

    /** Encrypts a param the way the app does (for tests and tools). */
    public static String encodeParam(String plain) {
        try {
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE,
                    SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(PARAM_KEY.getBytes(StandardCharsets.UTF_8))),
                    new IvParameterSpec("12345678".getBytes(StandardCharsets.UTF_8)));
            return Base64.getUrlEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** One connection. */
    private static final class Listener extends WebSocketListener {
        private final LiveRooms rooms;
        private final int sessionId;
        private final int userId;
        private final String guestId;
        private volatile LiveRooms.Member member;

        Listener(LiveRooms rooms, int sessionId, int userId, String guestId) {
            this.rooms = rooms;
            this.sessionId = sessionId;
            this.userId = userId;
            this.guestId = guestId;
        }

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            member = rooms.connect(webSocket, sessionId, userId, guestId);
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            LiveRooms.Member m = member;
            if (m != null) {
                rooms.onText(m, text);
            }
        }

        @Override
        public void onMessage(WebSocket webSocket, ByteString bytes) {
            onMessage(webSocket, bytes.utf8());
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            webSocket.close(1000, null);
            gone();
            AnchorActions.socketClosed(rooms, sessionId, userId);
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            gone();
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            gone();
        }

        private void gone() {
            LiveRooms.Member m = member;
            if (m != null) {
                rooms.disconnect(m);
            }
        }
    }
}
