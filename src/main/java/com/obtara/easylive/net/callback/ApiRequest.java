package com.obtara.easylive.net.callback;

import com.tortavio.volley.NetworkResponse;
import com.tortavio.volley.Request;
import com.tortavio.volley.Response;
import com.tortavio.volley.error.ParseError;
import com.tortavio.volley.error.VolleyError;
import com.obtara.easylive.net.okhttp.GsonUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Volley request to one server action. The answer is the usual envelope
 * {"errorcode":"ok","result":...}: on "ok" the result is handed to the listener (the raw text for
 * a String type, otherwise parsed with Gson into the given type); any other errorcode becomes a
 * VolleyError whose message is that errorcode.
 *
 * @param <K> the result type
 */
@Deprecated
public class ApiRequest<K> extends Request<K> {
    private final Type type;
    private final ApiResponseListener<K> listener;
    private final Map<String, File> files = new LinkedHashMap<String, File>();
    private RequestHandler invalidTokenHandler;

    /** A GET request; its parameters go into the query string. */
    public ApiRequest(String url, Type type, ApiResponseListener<K> listener) {
        this(Method.GET, url, type, listener);
    }

    public ApiRequest(int method, String url, Type type, ApiResponseListener<K> listener) {
        super(method, url, listener);
        this.type = type != null ? type : String.class;
        this.listener = listener;
        if (listener != null) {
            setShouldCache(listener.getShouldCache());
        }
    }

    public ApiRequest<K> addParam(String key, Object value) {
        getParams().put(key, String.valueOf(value));
        return this;
    }

    public ApiRequest<K> setParams(String key, String value) {
        return addParam(key, value);
    }

    /** Adds a file part; the request is then sent as multipart/form-data. */
    public void addFile(String key, File file) {
        files.put(key, file);
    }

    /** On an error this handler may act (e.g. report an invalid token) before the listener hears of it. */
    public ApiRequest<K> setInvalidTokenHandler(RequestHandler handler) {
        this.invalidTokenHandler = handler;
        return this;
    }

    /** Ends the chain of parameter calls; the parameters are encoded when the request is sent. */
    public ApiRequest<K> build() {
        return this;
    }

    public ApiRequest<K> buildParams() {
        return build();
    }

    @Override
    protected Map<String, File> getMultipartFiles() {
        return files;
    }

    @Override
    protected Response<K> parseNetworkResponse(NetworkResponse response) {
        String body;
        try {
            body = new String(response.data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            body = new String(response.data);
        }
        try {
            JSONObject json = new JSONObject(body);
            String errorCode = json.optString("errorcode");
            if (!"ok".equals(errorCode)) {
                VolleyError error = new VolleyError(errorCode);
                error.errorCode = json.optInt("code");
                return Response.error(error);
            }
            Object result = json.opt("result");
            return Response.success(this.<K>convert(result), null);
        } catch (JSONException e) {
            return Response.error(new ParseError(e));
        } catch (RuntimeException e) {
            return Response.error(new ParseError(e));
        }
    }

    @SuppressWarnings("unchecked")
    private <T> T convert(Object result) {
        if (result == null || result == JSONObject.NULL) {
            return null;
        }
        if (String.class == type) {
            return (T) result.toString();
        }
        return GsonUtils.fromJson(result.toString(), type);
    }

    @Override
    protected void deliverResponse(K response) {
        if (listener != null) {
            listener.deliverResponse(response, null);
        }
    }

    @Override
    public void deliverError(VolleyError error) {
        if (invalidTokenHandler != null && invalidTokenHandler.shouldRetry(error)) {
            invalidTokenHandler.dispatch(this);
        }
        super.deliverError(error);
    }
}
