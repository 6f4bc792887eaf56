/*
 * Stand-in for the Open WebRTC Toolkit client SDK (owt.base / owt.conference, the app's customised
 * build), which no registry here serves: only the members the app calls, and no real media.
 */
package owt.conference;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A stream in the conference sent by someone else (or mixed by the server). */
public class RemoteStream {

    public interface StreamObserver {
        void onEnded();

        void onUpdated();
    }

    private final String id;
    private final String origin;
    private final boolean hasAudio;
    private final boolean hasVideo;
    final List<StreamObserver> observers = new CopyOnWriteArrayList<>();

    RemoteStream(String id, String origin, boolean hasAudio, boolean hasVideo) {
        this.id = id;
        this.origin = origin;
        this.hasAudio = hasAudio;
        this.hasVideo = hasVideo;
    }

    public String id() {
        return id;
    }

    /** The id of the participant that sent it ("owner@domain" in this app's deployment). */
    public String origin() {
        return origin;
    }

    public boolean hasAudio() {
        return hasAudio;
    }

    public boolean hasVideo() {
        return hasVideo;
    }

    public void addObserver(StreamObserver observer) {
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void removeObserver(StreamObserver observer) {
        observers.remove(observer);
    }

    void end() {
        for (StreamObserver o : observers) {
            o.onEnded();
        }
    }
}
