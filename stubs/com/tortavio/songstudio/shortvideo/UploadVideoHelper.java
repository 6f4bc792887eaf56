// Stand-in for com.tortavio.songstudio.shortvideo.UploadVideoHelper of the maker's A/V engine. isH264 reads the mp4
// box tree (moov/trak/mdia/minf/stbl/stsd) and answers whether a video track is coded as H.264 (avc1/avc3).
package com.tortavio.songstudio.shortvideo;

import java.io.IOException;
import java.io.RandomAccessFile;

public class UploadVideoHelper {

    public boolean isH264(String videoPath) {
        if (videoPath == null) {
            return false;
        }
        RandomAccessFile file = null;
        try {
            file = new RandomAccessFile(videoPath, "r");
            return scan(file, 0, file.length(), 0);
        } catch (IOException e) {
            return false;
        } finally {
            if (file != null) {
                try {
                    file.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private static boolean scan(RandomAccessFile file, long start, long end, int depth) throws IOException {
        long pos = start;
        while (pos + 8 <= end && depth < 8) {
            file.seek(pos);
            long size = file.readInt() & 0xffffffffL;
            String type = readType(file);
            long header = 8;
            if (size == 1) {
                size = file.readLong();
                header = 16;
            } else if (size == 0) {
                size = end - pos;
            }
            if (size < header || pos + size > end) {
                return false;
            }
            if (type.equals("moov") || type.equals("trak") || type.equals("mdia") || type.equals("minf")
                    || type.equals("stbl")) {
                if (scan(file, pos + header, pos + size, depth + 1)) {
                    return true;
                }
            } else if (type.equals("stsd")) {
                // version/flags (4) + entry count (4), then sample entries: size (4) + format (4)
                long entry = pos + header + 8;
                file.seek(pos + header + 4);
                long count = file.readInt() & 0xffffffffL;
                for (long i = 0; i < count && entry + 8 <= pos + size; i++) {
                    file.seek(entry);
                    long entrySize = file.readInt() & 0xffffffffL;
                    String format = readType(file);
                    if (format.equals("avc1") || format.equals("avc3")) {
                        return true;
                    }
                    if (entrySize < 8) {
                        break;
                    }
                    entry += entrySize;
                }
            }
            pos += size;
        }
        return false;
    }

    private static String readType(RandomAccessFile file) throws IOException {
        byte[] type = new byte[4];
        file.readFully(type);
        return new String(type, "ISO-8859-1");
    }
}
