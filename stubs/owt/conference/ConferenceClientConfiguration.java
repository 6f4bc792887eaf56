/*
 * Stand-in for the Open WebRTC Toolkit client SDK (owt.base / owt.conference, the app's customised
 * build), which no registry here serves: only the members the app calls, and no real media.
 */
package owt.conference;

import org.webrtc.PeerConnection;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;

public final class ConferenceClientConfiguration {
    public final HostnameVerifier hostnameVerifier;
    public final SSLContext sslContext;
    public final PeerConnection.RTCConfiguration rtcConfiguration;

    private ConferenceClientConfiguration(Builder b) {
        hostnameVerifier = b.hostnameVerifier;
        sslContext = b.sslContext;
        rtcConfiguration = b.rtcConfiguration;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private HostnameVerifier hostnameVerifier;
        private SSLContext sslContext;
        private PeerConnection.RTCConfiguration rtcConfiguration;

        public Builder setHostnameVerifier(HostnameVerifier hostnameVerifier) {
            this.hostnameVerifier = hostnameVerifier;
            return this;
        }

        public Builder setSSLContext(SSLContext sslContext) {
            this.sslContext = sslContext;
            return this;
        }

        public Builder setRTCConfiguration(PeerConnection.RTCConfiguration rtcConfiguration) {
            this.rtcConfiguration = rtcConfiguration;
            return this;
        }

        public ConferenceClientConfiguration build() {
            return new ConferenceClientConfiguration(this);
        }
    }
}
