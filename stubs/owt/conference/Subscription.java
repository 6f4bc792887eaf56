/*
 * Stand-in for the Open WebRTC Toolkit client SDK (owt.base / owt.conference, the app's customised
 * build), which no registry here serves: only the members the app calls, and no real media.
 */
package owt.conference;

import org.webrtc.RTCStatsReport;

import owt.base.ActionCallback;
import owt.base.OwtError;

import java.util.LinkedHashMap;
import java.util.Map;

/** A remote stream received by this device. */
public final class Subscription {
    private final String id;
    private final RemoteStream stream;
    private final ConferenceClient client;
    private volatile boolean ended;

    Subscription(String id, RemoteStream stream, ConferenceClient client) {
        this.id = id;
        this.stream = stream;
        this.client = client;
    }

    public String id() {
        return id;
    }

    public void stop() {
        ended = true;
    }

    /** Statistics of the receiving connection; nothing was received, so the counts are zero. */
    public void getStats(final ActionCallback<RTCStatsReport> callback) {
        if (callback == null) {
            return;
        }
        if (ended) {
            client.deliver(new Runnable() {
                @Override
                public void run() {
                    callback.onFailure(new OwtError("Wrong state"));
                }
            });
            return;
        }
        final Map<String, Object> stats = new LinkedHashMap<>();
        stats.put("streamId", stream.id());
        stats.put("bytesReceived", 0L);
        stats.put("packetsLost", 0L);
        client.deliver(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(new RTCStatsReport(System.currentTimeMillis() * 1000L, stats));
            }
        });
    }
}
