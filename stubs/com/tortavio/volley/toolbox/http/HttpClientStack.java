// Stand-in for the maker's Volley fork (com.tortavio.volley.toolbox.http.HttpClientStack): the stack for old platforms, here over okhttp3.
package com.tortavio.volley.toolbox.http;

import com.tortavio.volley.NetworkResponse;
import com.tortavio.volley.Request;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

public class HttpClientStack extends AbstractHttpStack {
    private final OkHttpClient client;

    public HttpClientStack() {
        this(new OkHttpClient());
    }

    public HttpClientStack(OkHttpClient client) {
        this.client = client;
    }

    @Override
    public NetworkResponse performRequest(Request<?> request, Map<String, String> additionalHeaders) throws IOException {
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(buildUrl(request));
        for (Map.Entry<String, String> header : buildHeaders(request, additionalHeaders).entrySet()) {
            builder.addHeader(header.getKey(), header.getValue());
        }
        byte[] body = request.getBody();
        String method = request.getMethodName();
        RequestBody requestBody = null;
        if (body != null) {
            requestBody = RequestBody.create(MediaType.parse(request.getBodyContentType()), body);
        } else if ("POST".equals(method) || "PUT".equals(method) || "PATCH".equals(method)) {
            requestBody = RequestBody.create(null, new byte[0]);
        }
        builder.method(method, requestBody);
        OkHttpClient timed = client.newBuilder()
                .connectTimeout(request.getTimeoutMs(), TimeUnit.MILLISECONDS)
                .readTimeout(request.getTimeoutMs(), TimeUnit.MILLISECONDS)
                .build();
        okhttp3.Response response = timed.newCall(builder.build()).execute();
        try {
            Map<String, String> headers = new HashMap<>();
            for (String name : response.headers().names()) {
                headers.put(name, response.header(name));
            }
            ResponseBody responseBody = response.body();
            byte[] data = responseBody != null ? responseBody.bytes() : new byte[0];
            return new NetworkResponse(response.code(), data, headers, response.code() == 304);
        } finally {
            response.close();
        }
    }
}
