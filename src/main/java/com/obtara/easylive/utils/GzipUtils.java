package com.obtara.easylive.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

/**
 * Gzip helpers for the room socket's binary frames.
 */
public class GzipUtils {

    /**
     * Inflates gzip data and returns it as UTF-8 text; null for null/empty input or data that is
     * not valid gzip.
     */
    public static String decompress(byte[] data) {
        if (data == null || data.length == 0) {
            return null;
        }
        GZIPInputStream in = null;
        try {
            in = new GZIPInputStream(new ByteArrayInputStream(data));
            ByteArrayOutputStream out = new ByteArrayOutputStream(data.length * 4);
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) >= 0) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            SerializableUtils.closeQuietly(in);
        }
    }
}
