/*
 * Stand-in for the Open WebRTC Toolkit client SDK (owt.base / owt.conference, the app's customised
 * build), which no registry here serves: only the members the app calls, and no real media.
 */
package owt.conference;

/** This device's stream as published in the conference. */
public final class Publication {
    private final String id;
    private final ConferenceClient client;
    private volatile boolean ended;

    Publication(String id, ConferenceClient client) {
        this.id = id;
        this.client = client;
    }

    public String id() {
        return id;
    }

    public boolean isEnded() {
        return ended;
    }

    public void stop() {
        if (!ended) {
            ended = true;
            client.unpublish(this);
        }
    }
}
