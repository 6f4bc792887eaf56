/*
 * Stand-in for the Open WebRTC Toolkit client SDK (owt.base / owt.conference, the app's customised
 * build), which no registry here serves: only the members the app calls, and no real media.
 */
package owt.base;

import java.util.UUID;

/** A stream from this device: audio always, video when a capturer is given. */
public class LocalStream {
    private final String id = UUID.randomUUID().toString();
    private final VideoCapturer videoCapturer;
    private final MediaConstraints.AudioTrackConstraints audioConstraints;
    private boolean audioEnabled = true;
    private boolean disposed;

    public LocalStream(VideoCapturer videoCapturer, MediaConstraints.AudioTrackConstraints audioConstraints) {
        this.videoCapturer = videoCapturer;
        this.audioConstraints = audioConstraints;
    }

    public String id() {
        return id;
    }

    public boolean hasAudio() {
        return audioConstraints != null && !disposed;
    }

    public boolean hasVideo() {
        return videoCapturer != null && !disposed;
    }

    public void enableAudio() {
        audioEnabled = true;
    }

    public void disableAudio() {
        audioEnabled = false;
    }

    public boolean isAudioEnabled() {
        return audioEnabled;
    }

    public void dispose() {
        disposed = true;
    }
}
