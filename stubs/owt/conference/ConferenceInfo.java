/*
 * Stand-in for the Open WebRTC Toolkit client SDK (owt.base / owt.conference, the app's customised
 * build), which no registry here serves: only the members the app calls, and no real media.
 */
package owt.conference;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ConferenceInfo {
    private final String id;
    private final Participant self;
    private final List<Participant> participants;
    private final List<RemoteStream> remoteStreams;

    ConferenceInfo(String id, Participant self, List<Participant> participants, List<RemoteStream> remoteStreams) {
        this.id = id;
        this.self = self;
        this.participants = participants;
        this.remoteStreams = remoteStreams;
    }

    public String id() {
        return id;
    }

    public Participant self() {
        return self;
    }

    public List<Participant> getParticipants() {
        return Collections.unmodifiableList(new ArrayList<>(participants));
    }

    public List<RemoteStream> getRemoteStreams() {
        synchronized (remoteStreams) {
            return Collections.unmodifiableList(new ArrayList<>(remoteStreams));
        }
    }
}
