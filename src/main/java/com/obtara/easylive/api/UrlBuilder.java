/*
 * Builds a URL by plain concatenation of host, path and an "ac" action parameter. The setters
 * return the builder for chaining, and buildUrl does everything in one call.
 */
package com.obtara.easylive.api;

public class UrlBuilder {

    private String host;
    private String path;
    private String action;

    public UrlBuilder() {

    }

    public UrlBuilder setHost(String host) {
        this.host = host;
        return this;
    }

    public UrlBuilder setPath(String path) {
        this.path = path;
        return this;
    }

    public UrlBuilder setAction(String action) {
        this.action = action;
        return this;
    }

    /**
     * Nothing is encoded and no separator is added; a null field appears as "null". Example: "h",
     * "/p", "x" gives "h/p?ac=x". The result is a StringBuilder so callers can append more query
     * text.
     */
    public StringBuilder build() {
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(host)
                .append(path)
                .append("?ac=")
                .append(action);

        return urlBuilder;
    }

    public static String buildUrl(String host, String path, String action) {
        return new UrlBuilder().setHost(host).setPath(path).setAction(action).build().toString();
    }
}
