// Stand-in for the maker's Volley fork (com.tortavio.volley.Request): one HTTP request with its parameters, files and result parsing.
package com.tortavio.volley;

import com.tortavio.volley.error.VolleyError;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Base of all requests. Subclasses parse the raw answer in {@link #parseNetworkResponse} (on a
 * worker thread) and hand the result to their listener in {@link #deliverResponse} (on the main
 * thread). Parameters go into the query string of GET/HEAD/DELETE requests and into the body of
 * the others; when {@link #getMultipartFiles} names files, the body is multipart/form-data.
 */
public abstract class Request<T> implements Comparable<Request<T>> {

    public interface Method {
        int DEPRECATED_GET_OR_POST = -1;
        int GET = 0;
        int POST = 1;
        int PUT = 2;
        int DELETE = 3;
        int HEAD = 4;
        int OPTIONS = 5;
        int TRACE = 6;
        int PATCH = 7;
    }

    private static final String PARAMS_ENCODING = "UTF-8";

    private final int method;
    private final String url;
    private final Response.ErrorListener errorListener;
    private final Map<String, String> params = new LinkedHashMap<>();
    private final String boundary = "----VolleyFormBoundary" + Long.toHexString(System.nanoTime());
    private Object tag;
    private boolean shouldCache = true;
    private volatile boolean canceled;
    private int timeoutMs = 30_000;
    private int sequence;
    private RequestQueue requestQueue;
    private Cache.Entry cacheEntry;

    public Request(int method, String url, Response.ErrorListener listener) {
        this.method = method;
        this.url = url;
        this.errorListener = listener;
    }

    public Request(String url, Response.ErrorListener listener) {
        this(Method.DEPRECATED_GET_OR_POST, url, listener);
    }

    public int getMethod() {
        return method;
    }

    /**
     * The URL of the request: for the query-string methods (GET, HEAD, DELETE) with its parameters
     * appended, as it is sent (callers cut the action and values out of it).
     */
    public String getUrl() {
        return getRequestUrl();
    }

    public Request<?> setTag(Object tag) {
        this.tag = tag;
        return this;
    }

    public Object getTag() {
        return tag;
    }

    /** Adds the given parameters to the ones the request already has (null adds nothing). */
    public Request<?> setParams(Map<String, String> params) {
        if (params != null) {
            this.params.putAll(params);
        }
        return this;
    }

    /** The parameters sent with the request; the returned map is the request's own. */
    protected Map<String, String> getParams() {
        return params;
    }

    /** Files to upload as multipart/form-data parts, by part name. None by default. */
    protected Map<String, File> getMultipartFiles() {
        return Collections.emptyMap();
    }

    /** Extra headers sent with the request. None by default. */
    public Map<String, String> getHeaders() {
        return Collections.emptyMap();
    }

    private boolean paramsInUrl() {
        return method == Method.GET || method == Method.DEPRECATED_GET_OR_POST || method == Method.HEAD
                || method == Method.DELETE;
    }

    /** The URL actually requested: the given URL plus the parameters for query-string methods. */
    public String getRequestUrl() {
        String base = url;
        Map<String, String> p = getParams();
        if (!paramsInUrl() || p == null || p.isEmpty()) {
            return base;
        }
        String query = encodeParams(p);
        if (base.indexOf('?') < 0) {
            return base + "?" + query;
        }
        return base.endsWith("?") || base.endsWith("&") ? base + query : base + "&" + query;
    }

    /** The HTTP method name sent on the wire. */
    public String getMethodName() {
        switch (method) {
            case Method.POST:
                return "POST";
            case Method.PUT:
                return "PUT";
            case Method.DELETE:
                return "DELETE";
            case Method.HEAD:
                return "HEAD";
            case Method.OPTIONS:
                return "OPTIONS";
            case Method.TRACE:
                return "TRACE";
            case Method.PATCH:
                return "PATCH";
            default:
                return "GET";
        }
    }

    public String getBodyContentType() {
        Map<String, File> files = getMultipartFiles();
        if (files != null && !files.isEmpty()) {
            return "multipart/form-data; boundary=" + boundary;
        }
        return "application/x-www-form-urlencoded; charset=" + PARAMS_ENCODING;
    }

    /** The body of the request, or null when the method sends none or there is nothing to send. */
    public byte[] getBody() throws IOException {
        if (paramsInUrl()) {
            return null;
        }
        Map<String, String> p = getParams();
        Map<String, File> files = getMultipartFiles();
        if (files != null && !files.isEmpty()) {
            return multipartBody(p, files);
        }
        if (p == null || p.isEmpty()) {
            return null;
        }
        return encodeParams(p).getBytes(PARAMS_ENCODING);
    }

    private byte[] multipartBody(Map<String, String> p, Map<String, File> files) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (p != null) {
            for (Map.Entry<String, String> e : p.entrySet()) {
                write(out, "--" + boundary + "\r\n");
                write(out, "Content-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n");
                write(out, "Content-Type: text/plain; charset=" + PARAMS_ENCODING + "\r\n\r\n");
                write(out, e.getValue() == null ? "" : e.getValue());
                write(out, "\r\n");
            }
        }
        for (Map.Entry<String, File> e : files.entrySet()) {
            File file = e.getValue();
            if (file == null) {
                continue;
            }
            String type = URLConnection.guessContentTypeFromName(file.getName());
            write(out, "--" + boundary + "\r\n");
            write(out, "Content-Disposition: form-data; name=\"" + e.getKey() + "\"; filename=\"" + file.getName() + "\"\r\n");
            write(out, "Content-Type: " + (type != null ? type : "application/octet-stream") + "\r\n\r\n");
            InputStream in = new FileInputStream(file);
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            } finally {
                in.close();
            }
            write(out, "\r\n");
        }
        write(out, "--" + boundary + "--\r\n");
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String s) throws IOException {
        out.write(s.getBytes(PARAMS_ENCODING));
    }

    private static String encodeParams(Map<String, String> p) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : p.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(e.getKey(), PARAMS_ENCODING)).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), PARAMS_ENCODING));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    /** The key of the cached answer: the method and the full URL. */
    public String getCacheKey() {
        return getMethodName() + ":" + getRequestUrl();
    }

    public Request<?> setShouldCache(boolean shouldCache) {
        this.shouldCache = shouldCache;
        return this;
    }

    /** Only GET answers are cached. */
    public boolean shouldCache() {
        return shouldCache && (method == Method.GET || method == Method.DEPRECATED_GET_OR_POST);
    }

    public Cache.Entry getCacheEntry() {
        return cacheEntry;
    }

    public Request<?> setCacheEntry(Cache.Entry entry) {
        this.cacheEntry = entry;
        return this;
    }

    public int getTimeoutMs() {
        return timeoutMs;
    }

    public Request<?> setTimeoutMs(int timeoutMs) {
        this.timeoutMs = timeoutMs;
        return this;
    }

    /** After this, neither the result nor an error is delivered. */
    public void cancel() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public Response.ErrorListener getErrorListener() {
        return errorListener;
    }

    /** Parses the raw answer; runs on a worker thread. */
    protected abstract Response<T> parseNetworkResponse(NetworkResponse response);

    /** Hands the parsed result to the listener; runs on the main thread. */
    protected abstract void deliverResponse(T response);

    /** Hands the error to the error listener; runs on the main thread. */
    public void deliverError(VolleyError error) {
        if (errorListener != null) {
            errorListener.onErrorResponse(error);
        }
    }

    void setRequestQueue(RequestQueue queue, int sequence) {
        this.requestQueue = queue;
        this.sequence = sequence;
    }

    void finish() {
        if (requestQueue != null) {
            requestQueue.finish(this);
        }
    }

    @Override
    public int compareTo(Request<T> other) {
        return sequence < other.sequence ? -1 : (sequence == other.sequence ? 0 : 1);
    }

    @Override
    public String toString() {
        return (canceled ? "[X] " : "[ ] ") + getMethodName() + " " + getUrl() + " " + tag + " #" + sequence;
    }
}
