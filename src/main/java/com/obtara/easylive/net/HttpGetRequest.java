/*
 * GET request built on HttpRequestBase, where getMethod supplies the method name and setURI
 * rebuilds each URI from its string form.
 */
package com.obtara.easylive.net;

import java.net.URI;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;

public class HttpGetRequest extends HttpRequestBase {
    public HttpGetRequest() {
    }

    public HttpGetRequest(String uri) {
        // URI.create throws IllegalArgumentException for a malformed string.
        setURI(URI.create(uri));
    }

    public void setURI(URI uri) {
        super.setURI(URI.create(uri.toString()));
    }

    public String getMethod() {
        return HttpGet.METHOD_NAME;
    }
}
