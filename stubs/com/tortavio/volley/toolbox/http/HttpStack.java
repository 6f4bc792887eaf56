// Stand-in for the maker's Volley fork (com.tortavio.volley.toolbox.http.HttpStack): one HTTP transport, with the URL rewriting hook.
package com.tortavio.volley.toolbox.http;

import com.tortavio.volley.NetworkResponse;
import com.tortavio.volley.Request;

import java.io.IOException;
import java.util.Map;

public interface HttpStack {

    /** Changes the URL of each request just before it is sent (e.g. to sign it). */
    interface UrlRewriter {
        String rewriteUrl(String originalUrl);
    }

    /** Sends the request with its own headers plus the extra ones, and reads the whole answer. */
    NetworkResponse performRequest(Request<?> request, Map<String, String> additionalHeaders) throws IOException;
}
