// Stand-in for OkGo 2.x (com.lzy.okgo.cookie.store.PersistentCookieStore), a library no registry serves:
// a cookie jar kept in memory and saved to the app's SharedPreferences.
package com.lzy.okgo.cookie.store;

import android.content.Context;
import android.content.SharedPreferences;

import com.lzy.okgo.OkGo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public class PersistentCookieStore implements CookieJar {
    private static final String PREFS_NAME = "okgo_cookie";

    /** host -> (name;domain;path -> cookie) */
    private final Map<String, Map<String, Cookie>> cookies = new LinkedHashMap<>();
    private final SharedPreferences prefs;

    public PersistentCookieStore() {
        Context context = OkGo.getContext();
        prefs = context != null ? context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE) : null;
        load();
    }

    private static String keyOf(Cookie cookie) {
        return cookie.name() + ";" + cookie.domain() + ";" + cookie.path();
    }

    private void load() {
        if (prefs == null) {
            return;
        }
        long now = System.currentTimeMillis();
        for (Map.Entry<String, ?> e : prefs.getAll().entrySet()) {
            String host = e.getKey();
            if (!(e.getValue() instanceof String)) {
                continue;
            }
            HttpUrl url = HttpUrl.parse("http://" + host + "/");
            if (url == null) {
                continue;
            }
            Map<String, Cookie> hostCookies = new LinkedHashMap<>();
            for (String line : ((String) e.getValue()).split("\n")) {
                Cookie cookie = line.isEmpty() ? null : Cookie.parse(url, line);
                if (cookie != null && cookie.expiresAt() > now) {
                    hostCookies.put(keyOf(cookie), cookie);
                }
            }
            if (!hostCookies.isEmpty()) {
                cookies.put(host, hostCookies);
            }
        }
    }

    private void save(String host) {
        if (prefs == null) {
            return;
        }
        Map<String, Cookie> hostCookies = cookies.get(host);
        if (hostCookies == null || hostCookies.isEmpty()) {
            prefs.edit().remove(host).apply();
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (Cookie cookie : hostCookies.values()) {
            sb.append(cookie.toString()).append('\n');
        }
        prefs.edit().putString(host, sb.toString()).apply();
    }

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> list) {
        Map<String, Cookie> hostCookies = cookies.get(url.host());
        if (hostCookies == null) {
            hostCookies = new LinkedHashMap<>();
            cookies.put(url.host(), hostCookies);
        }
        long now = System.currentTimeMillis();
        for (Cookie cookie : list) {
            if (cookie.expiresAt() <= now) {
                hostCookies.remove(keyOf(cookie));
            } else {
                hostCookies.put(keyOf(cookie), cookie);
            }
        }
        save(url.host());
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> result = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (Map<String, Cookie> hostCookies : cookies.values()) {
            for (Iterator<Cookie> it = hostCookies.values().iterator(); it.hasNext(); ) {
                Cookie cookie = it.next();
                if (cookie.expiresAt() <= now) {
                    it.remove();
                } else if (cookie.matches(url)) {
                    result.add(cookie);
                }
            }
        }
        return result;
    }
}
