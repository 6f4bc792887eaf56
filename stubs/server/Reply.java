/*
 * Stand-in for the app's backend: the answer of one action, written in the envelope of the
 * endpoint that was called.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;

/**
 * The app reads two envelopes:
 * <ul>
 * <li>{@code {"result":<data>,"errorcode":"ok"}} on api.php, apis.php, api_room.php and
 * payment/paymentapi.php (OkGo JsonCallback, the Volley-style ApiRequest and Retrofit's
 * RetrofitResponse through ApiObserver2). Any other errorcode is an error; "ACCESS_TOKEN_INVALID"
 * is the invalid-token signal, and RetrofitFactory matches the exact text
 * {@code {"result":"","errorcode":"ACCESS_TOKEN_INVALID"}}, so an error is always written as just
 * those two fields in that order.</li>
 * <li>{@code {"code":0,"data":<data>,"msg":""}} on api_new.php (Retrofit's NewResponse through
 * ApiObserver). Codes 2 and 3 mean an invalid token; codes 1, 4 and 101 are reserved by the
 * client, so other errors use their own code (404 for an unknown action).</li>
 * </ul>
 * A raw reply (a file, a picture) is written as it is.
 */
public final class Reply {

    public static final String OK = "ok";
    public static final String ACCESS_TOKEN_INVALID = "ACCESS_TOKEN_INVALID";
    public static final String UNKNOWN_ACTION = "UNKNOWN_ACTION";

    /** NewResponse code of an invalid token (ApiObserver posts the InvalidToken event for 2 and 3). */
    static final int NEW_CODE_TOKEN = 2;
    /** NewResponse code of an unknown action; not one the client treats specially. */
    static final int NEW_CODE_UNKNOWN = 404;
    /** NewResponse code of other errors; not one the client treats specially. */
    static final int NEW_CODE_ERROR = 400;

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    final boolean success;
    final JsonElement result;
    final String errorcode;
    final int newCode;
    final String msg;

    final int httpStatus;
    final String contentType;
    final byte[] raw;

    private Reply(boolean success, JsonElement result, String errorcode, int newCode, String msg,
                  int httpStatus, String contentType, byte[] raw) {
        this.success = success;
        this.result = result;
        this.errorcode = errorcode;
        this.newCode = newCode;
        this.msg = msg;
        this.httpStatus = httpStatus;
        this.contentType = contentType;
        this.raw = raw;
    }

    /** Success with a JSON result (an object, an array or a primitive). */
    public static Reply ok(JsonElement result) {
        return new Reply(true, result == null ? new JsonPrimitive("") : result, OK, 0, "", 200, null, null);
    }

    /** Success whose result is a string (the app's String listeners read the raw text). */
    public static Reply ok(String result) {
        return ok(new JsonPrimitive(result == null ? "" : result));
    }

    /** Success with an object serialised by Gson (a Map, a List or a plain holder). */
    public static Reply okObject(Object result) {
        return ok(GSON.toJsonTree(result));
    }

    /** A business error: the errorcode is what the app's callbacks carry as the error message. */
    public static Reply error(String errorcode, String message) {
        return new Reply(false, null, errorcode, NEW_CODE_ERROR, message, 200, null, null);
    }

    public static Reply error(String errorcode) {
        return error(errorcode, errorcode);
    }

    public static Reply tokenInvalid() {
        return new Reply(false, null, ACCESS_TOKEN_INVALID, NEW_CODE_TOKEN, "token invalid", 200, null, null);
    }

    public static Reply unknownAction(String action) {
        return new Reply(false, null, UNKNOWN_ACTION, NEW_CODE_UNKNOWN, "unknown action: " + action, 200, null, null);
    }

    /** Bytes written as they are (files, pictures, plain pages). */
    public static Reply raw(int httpStatus, String contentType, byte[] body) {
        return new Reply(true, null, null, 0, null, httpStatus, contentType, body);
    }

    public boolean isSuccess() {
        return success;
    }

    public JsonElement getResult() {
        return result;
    }

    public String getErrorcode() {
        return errorcode;
    }

    boolean isRaw() {
        return raw != null;
    }

    /** The body in the envelope of the given endpoint (e.g. "api.php", "api_new.php"). */
    String render(String endpoint) {
        if (Call.NEW_ENDPOINT.equals(endpoint)) {
            JsonObject o = new JsonObject();
            o.addProperty("code", success ? 0 : newCode);
            o.add("data", success ? result : JsonNull.INSTANCE);
            o.addProperty("msg", success ? "" : msg);
            return GSON.toJson(o);
        }
        if (!success) {
            // Exactly these two fields in this order: RetrofitFactory looks for the literal text.
            return "{\"result\":\"\",\"errorcode\":" + GSON.toJson(errorcode) + "}";
        }
        JsonObject o = new JsonObject();
        o.add("result", result);
        o.addProperty("errorcode", OK);
        return GSON.toJson(o);
    }

    byte[] bodyBytes(String endpoint) {
        return isRaw() ? raw : render(endpoint).getBytes(StandardCharsets.UTF_8);
    }
}
