/*
 * Stand-in for the Open WebRTC Toolkit client SDK (owt.base / owt.conference, the app's customised
 * build), which no registry here serves: only the members the app calls, and no real media.
 */
package owt.conference;

import java.util.Collections;
import java.util.List;

/** The stream the server mixes from everyone's streams. */
public final class RemoteMixedStream extends RemoteStream {

    public interface RemoteMixedStreamObserver extends RemoteStream.StreamObserver {
        void onLayoutChange(List<Region> regions);

        void onActiveAudioInputChange(String streamId);
    }

    public static final class Region {
        public final String regionId;
        public final String streamId;

        Region(String regionId, String streamId) {
            this.regionId = regionId;
            this.streamId = streamId;
        }
    }

    private final String view;

    RemoteMixedStream(String id, String view, boolean hasVideo) {
        super(id, "mcu", true, hasVideo);
        this.view = view;
    }

    public String view() {
        return view;
    }

    public List<Region> regions() {
        return Collections.emptyList();
    }
}
