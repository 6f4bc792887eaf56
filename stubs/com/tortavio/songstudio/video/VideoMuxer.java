// Stand-in for com.tortavio.songstudio.video.VideoMuxer of the maker's A/V engine, which joins a recorded screen
// video (mp4) and its audio (aac) into one mp4. This plain version has no muxer: it writes the screen video as the
// output and leaves the separate audio out. muxmp4 returns 0 on success and a negative value on failure.
package com.tortavio.songstudio.video;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class VideoMuxer {

    private boolean destroyed;

    public int muxmp4(String videoPath, String audioPath, String outputPath) {
        if (destroyed || videoPath == null || outputPath == null) {
            return -1;
        }
        File video = new File(videoPath);
        if (!video.isFile() || video.length() == 0) {
            return -2;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(video);
            out = new FileOutputStream(outputPath);
            byte[] buffer = new byte[64 * 1024];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return 0;
        } catch (IOException e) {
            new File(outputPath).delete();
            return -3;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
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

    public void destroy() {
        destroyed = true;
    }
}
