package com.obtara.easylive.data.storage.impl;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obtara.easylive.storage.KeyValueStore;
import com.obtara.easylive.utils.AppContextHolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A small persistent table of entries addressed by (key, id), stored as one JSON file
 * (files/kvstore/&lt;name&gt;.json, or the given path when it names a file). Values are stored
 * as JSON with Gson and read back as the requested class.
 * <p>
 * query(key) returns every entry with that key; getGroup(id) / loadAll(id) return every entry with
 * that id. Entries keep their insertion order; a put on an existing (key, id) replaces the value
 * in place. Every change is written to disk before the call returns.
 */
public class KeyValueStoreImpl implements KeyValueStore {

    private static final String SEP = "\u0000";

    private final File file;
    private final Gson gson = new Gson();
    /** "key\0id" → entry, in insertion order. */
    private final Map<String, Entry> entries = new LinkedHashMap<>();

    private static class Entry {
        String key;
        String id;
        JsonElement value;
    }

    public KeyValueStoreImpl(String name) throws IOException {
        if (name == null || name.length() == 0) {
            throw new IOException("store name is empty");
        }
        if (name.indexOf(File.separatorChar) >= 0) {
            file = new File(name);
        } else {
            Context context = AppContextHolder.getContext();
            if (context == null) {
                throw new IOException("app context not ready");
            }
            file = new File(new File(context.getFilesDir(), "kvstore"), name + ".json");
        }
        File dir = file.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        load();
    }

    @Override
    public synchronized <T> boolean put(String key, String id, T data) {
        if (key == null || id == null) {
            return false;
        }
        String k = key + SEP + id;
        Entry e = entries.get(k);
        if (e == null) {
            e = new Entry();
            e.key = key;
            e.id = id;
            entries.put(k, e);
        }
        e.value = gson.toJsonTree(data);
        return persist();
    }

    @Override
    public <T> boolean save(String key, String id, T data) {
        return put(key, id, data);
    }

    @Override
    public synchronized <T> List<T> query(String key, Class<T> clazz) {
        List<T> result = new ArrayList<>();
        for (Entry e : entries.values()) {
            if (e.key.equals(key)) {
                add(result, e, clazz);
            }
        }
        return result;
    }

    @Override
    public synchronized <T> List<T> getGroup(String id, Class<T> clazz) {
        List<T> result = new ArrayList<>();
        for (Entry e : entries.values()) {
            if (e.id.equals(id)) {
                add(result, e, clazz);
            }
        }
        return result;
    }

    @Override
    public <T> List<T> loadAll(String id, Class<T> clazz) {
        return getGroup(id, clazz);
    }

    @Override
    public synchronized boolean contains(String key, String id) {
        return entries.containsKey(key + SEP + id);
    }

    @Override
    public synchronized boolean delete(String key, String id) {
        if (entries.remove(key + SEP + id) == null) {
            return false;
        }
        return persist();
    }

    @Override
    public boolean remove(String key, String id) {
        return delete(key, id);
    }

    private <T> void add(List<T> result, Entry e, Class<T> clazz) {
        try {
            T value = gson.fromJson(e.value, clazz);
            if (value != null) {
                result.add(value);
            }
        } catch (RuntimeException ex) {
            // an entry written by an older model version that no longer parses is skipped
            ex.printStackTrace();
        }
    }

    private void load() throws IOException {
        if (!file.exists()) {
            return;
        }
        Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
        try {
            JsonElement root = new JsonParser().parse(reader);
            if (root == null || !root.isJsonArray()) {
                return;
            }
            Iterator<JsonElement> it = root.getAsJsonArray().iterator();
            while (it.hasNext()) {
                JsonElement item = it.next();
                if (!item.isJsonObject()) continue;
                JsonObject o = item.getAsJsonObject();
                if (!o.has("key") || !o.has("id")) continue;
                Entry e = new Entry();
                e.key = o.get("key").getAsString();
                e.id = o.get("id").getAsString();
                e.value = o.get("value");
                entries.put(e.key + SEP + e.id, e);
            }
        } catch (RuntimeException e) {
            // a damaged file starts an empty store
            e.printStackTrace();
            entries.clear();
        } finally {
            reader.close();
        }
    }

    private boolean persist() {
        com.google.gson.JsonArray array = new com.google.gson.JsonArray();
        for (Entry e : entries.values()) {
            JsonObject o = new JsonObject();
            o.addProperty("key", e.key);
            o.addProperty("id", e.id);
            o.add("value", e.value);
            array.add(o);
        }
        File tmp = new File(file.getPath() + ".tmp");
        Writer writer = null;
        try {
            writer = new OutputStreamWriter(new FileOutputStream(tmp), "UTF-8");
            gson.toJson(array, writer);
            writer.close();
            writer = null;
            if (!tmp.renameTo(file)) {
                file.delete();
                if (!tmp.renameTo(file)) {
                    return false;
                }
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
