/*
 * Stand-in for the Open WebRTC Toolkit client SDK (owt.base / owt.conference, the app's customised
 * build), which no registry here serves: only the members the app calls, and no real media.
 */
package owt.conference;

import owt.base.AudioCodecParameters;

import java.util.ArrayList;
import java.util.List;

public final class SubscribeOptions {
    public final boolean audio;
    public final boolean video;
    public final AudioSubscriptionConstraints audioOption;

    private SubscribeOptions(boolean audio, boolean video, AudioSubscriptionConstraints audioOption) {
        this.audio = audio;
        this.video = video;
        this.audioOption = audioOption;
    }

    public static Builder builder(boolean subscribeAudio, boolean subscribeVideo) {
        return new Builder(subscribeAudio, subscribeVideo);
    }

    public static final class Builder {
        private final boolean audio;
        private final boolean video;
        private AudioSubscriptionConstraints audioOption;

        Builder(boolean audio, boolean video) {
            this.audio = audio;
            this.video = video;
        }

        public Builder setAudioOption(AudioSubscriptionConstraints audioOption) {
            this.audioOption = audioOption;
            return this;
        }

        public SubscribeOptions build() {
            return new SubscribeOptions(audio, video, audioOption);
        }
    }

    public static final class AudioSubscriptionConstraints {
        public final List<AudioCodecParameters> codecs;

        private AudioSubscriptionConstraints(List<AudioCodecParameters> codecs) {
            this.codecs = codecs;
        }

        public static Builder builder() {
            return new Builder();
        }

        public static final class Builder {
            private final List<AudioCodecParameters> codecs = new ArrayList<>();

            public Builder addCodec(AudioCodecParameters codec) {
                codecs.add(codec);
                return this;
            }

            public AudioSubscriptionConstraints build() {
                return new AudioSubscriptionConstraints(codecs);
            }
        }
    }
}
