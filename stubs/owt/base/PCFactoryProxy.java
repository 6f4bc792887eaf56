/*
 * Stand-in for the Open WebRTC Toolkit client SDK (owt.base / owt.conference, the app's customised
 * build), which no registry here serves: only the members the app calls, and no real media.
 */
package owt.base;

/** Peer connection factory settings of the customised build. */
public final class PCFactoryProxy {
    private static volatile String y4mFilePath;

    private PCFactoryProxy() {
    }

    public static String getY4MFilePath() {
        return y4mFilePath;
    }

    public static void setY4MFilePath(String path) {
        y4mFilePath = path;
    }
}
