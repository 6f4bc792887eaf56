/*
 * Stand-in for the Open WebRTC Toolkit client SDK (owt.base / owt.conference, the app's customised
 * build), which no registry here serves: only the members the app calls, and no real media.
 */
package owt.conference;

import android.text.TextUtils;

import org.webrtc.PeerConnection;

import owt.base.ActionCallback;
import owt.base.LocalStream;
import owt.base.OwtError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * A conference client without a signalling server. join() with a token enters a room that holds
 * this participant and the server's mixed stream; publish() and subscribe() succeed once joined
 * (the publication's connection reports ICE CHECKING then CONNECTED); leave() ends the session and
 * observers hear onServerDisconnected. Calls made in the wrong state fail with an OwtError. Like
 * the SDK, every answer comes on the client's own signalling thread.
 */
public final class ConferenceClient {

    public interface ConferenceClientObserver {
        void onStreamAdded(RemoteStream remoteStream);

        void onParticipantJoined(Participant participant);

        void onParticipantLeft(String participantId);

        void onMessageReceived(String message, String from, String to);

        void onServerDisconnected();

        void onStreamRemoved(String streamId);

        void onReconnecting();

        void onPeerConnectionDisconnect();

        void onIceConnectionChange(PeerConnection.IceConnectionState state);
    }

    private final ConferenceClientConfiguration configuration;
    private final List<ConferenceClientObserver> observers = new CopyOnWriteArrayList<>();
    private final ExecutorService signalingThread = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "owt-signaling");
            t.setDaemon(true);
            return t;
        }
    });
    private final List<Publication> publications = new ArrayList<>();
    private ConferenceInfo conferenceInfo;

    public ConferenceClient(ConferenceClientConfiguration configuration) {
        this.configuration = configuration;
    }

    public void addObserver(ConferenceClientObserver observer) {
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void removeObserver(ConferenceClientObserver observer) {
        observers.remove(observer);
    }

    void deliver(Runnable runnable) {
        signalingThread.execute(runnable);
    }

    private <T> void fail(final ActionCallback<T> callback, final String message) {
        if (callback == null) {
            return;
        }
        deliver(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(new OwtError(message));
            }
        });
    }

    private <T> void succeed(final ActionCallback<T> callback, final T result) {
        if (callback == null) {
            return;
        }
        deliver(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(result);
            }
        });
    }

    public synchronized void join(String token, ActionCallback<ConferenceInfo> callback) {
        if (conferenceInfo != null) {
            fail(callback, "Wrong room status.");
            return;
        }
        if (TextUtils.isEmpty(token)) {
            fail(callback, "Invalid token.");
            return;
        }
        String roomId = Integer.toHexString(token.hashCode());
        Participant self = new Participant(UUID.randomUUID().toString(), "presenter", "");
        List<RemoteStream> streams = Collections.synchronizedList(new ArrayList<RemoteStream>());
        streams.add(new RemoteMixedStream(roomId + "-common", "common", false));
        List<Participant> participants = new ArrayList<>();
        participants.add(self);
        conferenceInfo = new ConferenceInfo(roomId, self, participants, streams);
        succeed(callback, conferenceInfo);
    }

    public synchronized void publish(LocalStream localStream, PublishOptions options,
                                     ActionCallback<Publication> callback) {
        if (conferenceInfo == null) {
            fail(callback, "Wrong room status.");
            return;
        }
        if (localStream == null) {
            fail(callback, "Invalid stream.");
            return;
        }
        Publication publication = new Publication(UUID.randomUUID().toString(), this);
        publications.add(publication);
        deliver(new Runnable() {
            @Override
            public void run() {
                for (ConferenceClientObserver o : observers) {
                    o.onIceConnectionChange(PeerConnection.IceConnectionState.CHECKING);
                }
                for (ConferenceClientObserver o : observers) {
                    o.onIceConnectionChange(PeerConnection.IceConnectionState.CONNECTED);
                }
            }
        });
        succeed(callback, publication);
    }

    synchronized void unpublish(Publication publication) {
        publications.remove(publication);
    }

    public synchronized void subscribe(RemoteStream remoteStream, SubscribeOptions options,
                                       ActionCallback<Subscription> callback) {
        if (conferenceInfo == null) {
            fail(callback, "Wrong room status.");
            return;
        }
        if (remoteStream == null || !conferenceInfo.getRemoteStreams().contains(remoteStream)) {
            fail(callback, "Stream not found.");
            return;
        }
        if (options != null && !options.audio && !options.video) {
            fail(callback, "Nothing to subscribe.");
            return;
        }
        succeed(callback, new Subscription(UUID.randomUUID().toString(), remoteStream, this));
    }

    public synchronized void send(String message, ActionCallback<Void> callback) {
        if (conferenceInfo == null) {
            fail(callback, "Wrong room status.");
            return;
        }
        succeed(callback, null);
    }

    public synchronized void leave() {
        if (conferenceInfo == null) {
            return;
        }
        conferenceInfo = null;
        publications.clear();
        deliver(new Runnable() {
            @Override
            public void run() {
                for (ConferenceClientObserver o : observers) {
                    o.onServerDisconnected();
                }
            }
        });
    }
}
