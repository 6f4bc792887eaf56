/*
 * Stand-in for the Open WebRTC Toolkit client SDK (owt.base / owt.conference, the app's customised
 * build), which no registry here serves: only the members the app calls, and no real media.
 */
package owt.conference;

import owt.base.AudioCodecParameters;
import owt.base.VideoEncodingParameters;

import java.util.ArrayList;
import java.util.List;

public final class PublishOptions {
    public final List<AudioCodecParameters> audioEncodingParameters;
    public final List<VideoEncodingParameters> videoEncodingParameters;

    private PublishOptions(List<AudioCodecParameters> audio, List<VideoEncodingParameters> video) {
        audioEncodingParameters = audio;
        videoEncodingParameters = video;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private final List<AudioCodecParameters> audio = new ArrayList<>();
        private final List<VideoEncodingParameters> video = new ArrayList<>();

        public Builder addAudioParameter(AudioCodecParameters parameter) {
            audio.add(parameter);
            return this;
        }

        public Builder addVideoParameter(VideoEncodingParameters parameter) {
            video.add(parameter);
            return this;
        }

        public PublishOptions build() {
            return new PublishOptions(audio, video);
        }
    }
}
