package com.obtara.easylive.net;

import android.content.Context;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.ProtocolException;
import org.apache.http.client.RedirectHandler;
import org.apache.http.protocol.HttpContext;

public class UrlUtils {

    /**
     * Percent-encodes a URL so that it parses as a URI, keeping its structure (":", "/", "?", "&",
     * "=", "#" and existing "%" escapes). A "+" becomes "%2B" and a space "%20", e.g.
     * "http://h/a b+c.mp3" becomes "http://h/a%20b%2Bc.mp3".
     */
    public static String encode(String url) {
        if (url == null) {
            return null;
        }
        try {
            return URLEncoder.encode(url, "UTF-8")
                    .replace("+", "%20")
                    .replace("%3A", ":")
                    .replace("%2F", "/")
                    .replace("%3F", "?")
                    .replace("%26", "&")
                    .replace("%3D", "=")
                    .replace("%23", "#")
                    .replace("%25", "%");
        } catch (UnsupportedEncodingException e) {
            return url;
        }
    }

    /**
     * Deletes what the WebView keeps on disk: its cache folders and cache databases.
     */
    public static void clearCache(Context context) {
        File cacheDir = context.getCacheDir();
        String[] names = {"webviewCache", "WebView", "org.chromium.android_webview"};
        for (String name : names) {
            deleteRecursively(new File(cacheDir, name));
        }
        context.deleteDatabase("webview.db");
        context.deleteDatabase("webviewCache.db");
    }

    private static void deleteRecursively(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    /**
     * Leaves every 3xx answer to the caller, which follows redirects itself.
     */
    public static class NoRedirectHandler implements RedirectHandler {
        @Override
        public boolean isRedirectRequested(HttpResponse response, HttpContext context) {
            return false;
        }

        @Override
        public URI getLocationURI(HttpResponse response, HttpContext context) throws ProtocolException {
            return null;
        }
    }
}
