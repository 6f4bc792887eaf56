/*
 * Stand-in for the Open WebRTC Toolkit client SDK (owt.base / owt.conference, the app's customised
 * build), which no registry here serves: only the members the app calls, and no real media.
 */
package owt.base;

public final class MediaConstraints {
    private MediaConstraints() {
    }

    public static final class AudioTrackConstraints {
        public boolean echoCancellation = true;
        public boolean extendedFilterEchoCancellation;
        public boolean delayAgnosticEchoCancellation;
    }
}
