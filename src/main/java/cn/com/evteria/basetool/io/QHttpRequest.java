package cn.com.evteria.basetool.io;

import cn.com.evteria.basetool.util.KeyValuePair;

/**
 * One request for HttpUtils.sendRequest: non-empty postData makes it a POST with contentType;
 * needHttp lets it fall back to plain HTTP after a failed MiLink transfer.
 */
public class QHttpRequest {
    private static final int DEFAULT_READ_TIMEOUT = 15000;

    public String url;
    public byte[] postData;
    public String contentType;
    public Iterable<KeyValuePair<String, String>> headers;
    public boolean needHttp;
    private int readTimeout = DEFAULT_READ_TIMEOUT;

    public int getReadTimeout() {
        return readTimeout;
    }
}
