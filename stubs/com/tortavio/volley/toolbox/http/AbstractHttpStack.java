// Stand-in for the maker's Volley fork (com.tortavio.volley.toolbox.http.AbstractHttpStack): common part of the HTTP stacks.
package com.tortavio.volley.toolbox.http;

import com.tortavio.volley.Request;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public abstract class AbstractHttpStack implements HttpStack {
    private UrlRewriter urlRewriter;

    public void setUrlRewriter(UrlRewriter urlRewriter) {
        this.urlRewriter = urlRewriter;
    }

    public UrlRewriter getUrlRewriter() {
        return urlRewriter;
    }

    /** The URL to send: the request's full URL, passed through the rewriter when there is one. */
    protected String buildUrl(Request<?> request) throws IOException {
        String url = request.getRequestUrl();
        if (urlRewriter != null) {
            String rewritten = urlRewriter.rewriteUrl(url);
            if (rewritten == null) {
                throw new IOException("URL blocked by rewriter: " + url);
            }
            url = rewritten;
        }
        return url;
    }

    /** The request's headers followed by the extra ones. */
    protected Map<String, String> buildHeaders(Request<?> request, Map<String, String> additionalHeaders) {
        Map<String, String> headers = new HashMap<>(request.getHeaders());
        if (additionalHeaders != null) {
            headers.putAll(additionalHeaders);
        }
        return headers;
    }
}
