/*
 * Stand-in for the app's backend: one parsed HTTP request (endpoint, action, GET/POST parameters,
 * multipart files) and the caller it identifies by token.
 */
package server;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Endpoints are the path without its leading "/" ("api.php", "apis.php", "api_room.php",
 * "api_new.php", "payment/paymentapi.php", "api_openapi.php"). The action comes from the query
 * parameter {@code ac}, or from a path segment after ".php/" (Retrofit's form before
 * PhpPathInterceptor rewrites it). Parameters merge the query, an urlencoded body and the text
 * parts of a multipart body; a later value for the same name wins.
 */
public final class Call {

    public static final String NEW_ENDPOINT = "api_new.php";

    private final String method;
    private final String endpoint;
    private final String action;
    private final Map<String, String> params;
    private final Map<String, List<Upload>> files;
    private final String baseUrl;
    private final State state;

    private UserRecord user;
    private boolean userResolved;

    Call(String method, String endpoint, String action, Map<String, String> params,
         Map<String, List<Upload>> files, String baseUrl, State state) {
        this.method = method;
        this.endpoint = endpoint;
        this.action = action;
        this.params = params;
        this.files = files;
        this.baseUrl = baseUrl;
        this.state = state;
    }

    public String method() {
        return method;
    }

    public String endpoint() {
        return endpoint;
    }

    public String action() {
        return action;
    }

    public State state() {
        return state;
    }

    /** e.g. http://127.0.0.1:40123, for links to files this server serves. */
    public String baseUrl() {
        return baseUrl;
    }

    public Map<String, String> params() {
        return Collections.unmodifiableMap(params);
    }

    public String param(String name) {
        return params.get(name);
    }

    public String param(String name, String fallback) {
        String v = params.get(name);
        return v == null ? fallback : v;
    }

    public boolean has(String name) {
        String v = params.get(name);
        return v != null && v.length() > 0;
    }

    /** The parameter as an int, or the fallback when it is missing or not a number. */
    public int intParam(String name, int fallback) {
        String v = params.get(name);
        if (v == null) {
            return fallback;
        }
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** The first uploaded file of a multipart field, or null. */
    public Upload file(String field) {
        List<Upload> list = files.get(field);
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    public List<Upload> files(String field) {
        List<Upload> list = files.get(field);
        return list == null ? Collections.<Upload>emptyList() : list;
    }

    /**
     * The token the caller sent: the {@code token} parameter (added to every OkGo and Volley-style
     * request), or else the {@code token} inside {@code _userinfo}, the signing interceptors' field
     * and the only trace of the session on Retrofit requests. The JNIUtils stand-in writes that
     * field as {@code curuserid=<id>&token=<token>}.
     */
    public String token() {
        String token = params.get("token");
        if (token != null && token.length() > 0) {
            return token;
        }
        token = userinfo().get("token");
        return token != null && token.length() > 0 ? token : null;
    }

    /** The fields of {@code _userinfo} (curuserid, token); empty when it is missing. */
    Map<String, String> userinfo() {
        Map<String, String> fields = newParams();
        parseUrlEncoded(params.get("_userinfo"), fields);
        return fields;
    }

    /** Whether the request carries anything meant as a token. */
    boolean hasTokenParam() {
        return has("token") || token() != null;
    }

    /**
     * The user of the token, or null when there is none or it is unknown. A {@code curuserid} (the
     * one sent beside the token) that names another user makes the token count as unknown.
     */
    public UserRecord user() {
        if (!userResolved) {
            userResolved = true;
            UserRecord u = state.userForToken(token());
            String cur = has("token") ? params.get("curuserid") : userinfo().get("curuserid");
            if (u != null && cur != null && cur.length() > 0 && !cur.trim().equals(String.valueOf(u.userId))) {
                u = null;
            }
            user = u;
        }
        return user;
    }

    /** A file part of a multipart request. */
    public static final class Upload {
        public final String field;
        public final String filename;
        public final String contentType;
        public final byte[] bytes;

        Upload(String field, String filename, String contentType, byte[] bytes) {
            this.field = field;
            this.filename = filename;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    // ---- parsing -------------------------------------------------------------------------

    static void parseUrlEncoded(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(k), decode(v));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    /** The boundary of a multipart Content-Type, or null. */
    static String boundaryOf(String contentType) {
        if (contentType == null || !contentType.toLowerCase(Locale.ROOT).startsWith("multipart/")) {
            return null;
        }
        for (String part : contentType.split(";")) {
            String p = part.trim();
            if (p.toLowerCase(Locale.ROOT).startsWith("boundary=")) {
                String b = p.substring("boundary=".length());
                if (b.startsWith("\"") && b.endsWith("\"") && b.length() >= 2) {
                    b = b.substring(1, b.length() - 1);
                }
                return b;
            }
        }
        return null;
    }

    /** Splits a multipart body into text parameters and file parts. */
    static void parseMultipart(byte[] body, String boundary, Map<String, String> params,
                               Map<String, List<Upload>> files) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break; // closing delimiter
            }
            start = skipCrlf(body, start);
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            int end = next;
            // the CRLF before the delimiter belongs to the delimiter
            if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') {
                end -= 2;
            }
            readPart(body, start, end, params, files);
            pos = next;
        }
    }

    private static void readPart(byte[] body, int start, int end, Map<String, String> params,
                                 Map<String, List<Upload>> files) {
        byte[] sep = {'\r', '\n', '\r', '\n'};
        int headerEnd = indexOf(body, sep, start);
        if (headerEnd < 0 || headerEnd > end) {
            return;
        }
        String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
        String name = null;
        String filename = null;
        String type = null;
        for (String line : headers.split("\r\n")) {
            int colon = line.indexOf(':');
            if (colon < 0) {
                continue;
            }
            String key = line.substring(0, colon).trim().toLowerCase(Locale.ROOT);
            String value = line.substring(colon + 1).trim();
            if (key.equals("content-disposition")) {
                name = dispositionValue(value, "name");
                filename = dispositionValue(value, "filename");
            } else if (key.equals("content-type")) {
                type = value;
            }
        }
        if (name == null) {
            return;
        }
        int dataStart = headerEnd + sep.length;
        byte[] data = new byte[Math.max(0, end - dataStart)];
        System.arraycopy(body, dataStart, data, 0, data.length);
        if (filename != null) {
            List<Upload> list = files.get(name);
            if (list == null) {
                list = new ArrayList<>();
                files.put(name, list);
            }
            list.add(new Upload(name, filename, type, data));
        } else {
            params.put(name, new String(data, StandardCharsets.UTF_8));
        }
    }

    private static String dispositionValue(String header, String key) {
        for (String part : header.split(";")) {
            String p = part.trim();
            int eq = p.indexOf('=');
            if (eq > 0 && p.substring(0, eq).trim().equalsIgnoreCase(key)) {
                String v = p.substring(eq + 1).trim();
                if (v.startsWith("\"") && v.endsWith("\"") && v.length() >= 2) {
                    v = v.substring(1, v.length() - 1);
                }
                return v;
            }
        }
        return null;
    }

    private static int skipCrlf(byte[] b, int i) {
        if (i + 1 < b.length && b[i] == '\r' && b[i + 1] == '\n') {
            return i + 2;
        }
        return i;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** Builds the params and files of a request body by its Content-Type. */
    static void parseBody(String contentType, byte[] body, Map<String, String> params,
                          Map<String, List<Upload>> files) {
        if (body == null || body.length == 0) {
            return;
        }
        String boundary = boundaryOf(contentType);
        if (boundary != null) {
            parseMultipart(body, boundary, params, files);
        } else if (contentType == null
                || contentType.toLowerCase(Locale.ROOT).startsWith("application/x-www-form-urlencoded")) {
            parseUrlEncoded(new String(body, StandardCharsets.UTF_8), params);
        }
        // JSON or other bodies are left to the action (none of the current ones take one).
    }

    static Map<String, String> newParams() {
        return new LinkedHashMap<>();
    }

    static Map<String, List<Upload>> newFiles() {
        return new LinkedHashMap<>();
    }
}
