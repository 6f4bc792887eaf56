/*
 * Stand-in for the org.webrtc classes of the Open WebRTC Toolkit build the app uses, which no
 * registry here serves: only the members the app calls, and no real media.
 */
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

public class PeerConnection {

    public enum IceConnectionState {
        NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED
    }

    public enum IceTransportsType {
        NONE, RELAY, NOHOST, ALL
    }

    public enum TcpCandidatePolicy {
        ENABLED, DISABLED
    }

    public enum ContinualGatheringPolicy {
        GATHER_ONCE, GATHER_CONTINUALLY
    }

    public static class IceServer {
        public final List<String> urls = new ArrayList<>();
        public final String username;
        public final String password;

        public IceServer(String uri) {
            this(uri, "", "");
        }

        public IceServer(String uri, String username, String password) {
            if (uri != null) {
                urls.add(uri);
            }
            this.username = username;
            this.password = password;
        }

        @Override
        public String toString() {
            return urls + " [" + username + "]";
        }
    }

    public static class RTCConfiguration {
        public IceTransportsType iceTransportsType = IceTransportsType.ALL;
        public List<IceServer> iceServers;
        public TcpCandidatePolicy tcpCandidatePolicy = TcpCandidatePolicy.ENABLED;
        public ContinualGatheringPolicy continualGatheringPolicy = ContinualGatheringPolicy.GATHER_ONCE;
        public int audioJitterBufferMaxPackets = 50;
        public boolean disableIpv6;
        public boolean disableIPv6OnWifi;
        public boolean disableLinkLocalNetworks;

        public RTCConfiguration(List<IceServer> iceServers) {
            this.iceServers = iceServers;
        }
    }
}
