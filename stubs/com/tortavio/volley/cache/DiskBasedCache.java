// Stand-in for the maker's Volley fork (com.tortavio.volley.cache.DiskBasedCache): keeps cached answers as files in a directory.
package com.tortavio.volley.cache;

import com.tortavio.volley.Cache;
import com.tortavio.volley.VolleyLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

/**
 * One file per key (named by the key's hash) holding the key, the freshness data, the headers and
 * the body. When the files together exceed the size limit, the least recently written go first.
 */
public class DiskBasedCache implements Cache {
    private static final int DEFAULT_MAX_BYTES = 5 * 1024 * 1024;
    private static final int MAGIC = 0x20150306;

    private final File rootDirectory;
    private final long maxBytes;

    public DiskBasedCache(File rootDirectory, int maxBytes) {
        this.rootDirectory = rootDirectory;
        this.maxBytes = maxBytes;
    }

    public DiskBasedCache(File rootDirectory) {
        this(rootDirectory, DEFAULT_MAX_BYTES);
    }

    private File fileFor(String key) {
        int half = key.length() / 2;
        String name = String.valueOf(key.substring(0, half).hashCode()) + String.valueOf(key.substring(half).hashCode());
        return new File(rootDirectory, name);
    }

    @Override
    public synchronized Entry get(String key) {
        File file = fileFor(key);
        if (!file.exists()) {
            return null;
        }
        DataInputStream in = null;
        try {
            in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
            if (in.readInt() != MAGIC || !key.equals(in.readUTF())) {
                return null;
            }
            Entry entry = new Entry();
            entry.etag = in.readUTF();
            if (entry.etag.isEmpty()) {
                entry.etag = null;
            }
            entry.serverDate = in.readLong();
            entry.lastModified = in.readLong();
            entry.ttl = in.readLong();
            int count = in.readInt();
            Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (int i = 0; i < count; i++) {
                headers.put(in.readUTF(), in.readUTF());
            }
            entry.responseHeaders = headers;
            entry.data = new byte[in.readInt()];
            in.readFully(entry.data);
            return entry;
        } catch (IOException e) {
            VolleyLog.d("%s: %s", file.getAbsolutePath(), e.toString());
            file.delete();
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    @Override
    public synchronized void put(String key, Entry entry) {
        if (!rootDirectory.exists() && !rootDirectory.mkdirs()) {
            VolleyLog.e("Unable to create cache dir %s", rootDirectory.getAbsolutePath());
            return;
        }
        File file = fileFor(key);
        DataOutputStream out = null;
        try {
            out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
            out.writeInt(MAGIC);
            out.writeUTF(key);
            out.writeUTF(entry.etag != null ? entry.etag : "");
            out.writeLong(entry.serverDate);
            out.writeLong(entry.lastModified);
            out.writeLong(entry.ttl);
            Map<String, String> headers = entry.responseHeaders;
            out.writeInt(headers.size());
            for (Map.Entry<String, String> header : headers.entrySet()) {
                out.writeUTF(header.getKey());
                out.writeUTF(header.getValue() != null ? header.getValue() : "");
            }
            byte[] data = entry.data != null ? entry.data : new byte[0];
            out.writeInt(data.length);
            out.write(data);
        } catch (IOException e) {
            closeQuietly(out);
            out = null;
            file.delete();
            return;
        } finally {
            closeQuietly(out);
        }
        prune();
    }

    private void prune() {
        File[] files = rootDirectory.listFiles();
        if (files == null) {
            return;
        }
        long total = 0;
        for (File f : files) {
            total += f.length();
        }
        if (total <= maxBytes) {
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (File f : files) {
            if (total <= maxBytes * 9 / 10) {
                break;
            }
            long length = f.length();
            if (f.delete()) {
                total -= length;
            }
        }
    }

    @Override
    public synchronized void remove(String key) {
        fileFor(key).delete();
    }

    @Override
    public synchronized void clear() {
        File[] files = rootDirectory.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
