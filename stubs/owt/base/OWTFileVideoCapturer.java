/*
 * Stand-in for the Open WebRTC Toolkit client SDK (owt.base / owt.conference, the app's customised
 * build), which no registry here serves: only the members the app calls, and no real media.
 */
package owt.base;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/** Video read from a Y4M file instead of a camera. */
public class OWTFileVideoCapturer implements VideoCapturer {
    private final File file;
    private boolean capturing;

    public OWTFileVideoCapturer(String y4mPath) throws IOException {
        if (y4mPath == null) {
            throw new FileNotFoundException("no Y4M file");
        }
        file = new File(y4mPath);
        if (!file.isFile()) {
            throw new FileNotFoundException(y4mPath);
        }
        capturing = true;
    }

    @Override
    public void stopCapture() throws InterruptedException {
        capturing = false;
    }

    @Override
    public void dispose() {
        capturing = false;
    }
}
