/*
 * Publishes a local stream whose video is read by OWTFileVideoCapturer from the file at
 * PCFactoryProxy.getY4MFilePath(), with audio and H264 as the listed video codec. Disabling audio
 * here also mutes the local stream.
 */
package com.obtara.easylive.live.publisher.owt;

import android.app.Activity;

import com.obtara.easylive.config.Logger;
import com.obtara.easylive.model.mc.ChannelInfo;

import org.webrtc.audio.AudioFrameGeneratorInterface;
import org.webrtc.audio.StatisticsCallbackInterface;

import owt.base.LocalStream;
import owt.base.MediaCodecs;
import owt.base.MediaConstraints;
import owt.base.OWTFileVideoCapturer;
import owt.base.PCFactoryProxy;
import owt.base.VideoEncodingParameters;
import owt.conference.PublishOptions;

/**
 * 推送本地文件.
 */
public class FileVideoPublisher extends BaseOwtPublisher {


    public FileVideoPublisher(Activity activity, PublisherListener listener, AudioFrameGeneratorInterface audioInputGenerator, StatisticsCallbackInterface statsCallback, ChannelInfo channelInfo) {
        super(activity, listener, audioInputGenerator, statsCallback, channelInfo);
    }

    @Override
    protected void publishStream() {
        // Use OWTFileVideoCapturer to replace the normal video capturer.
        try {
            videoCapturer = new OWTFileVideoCapturer(PCFactoryProxy.getY4MFilePath());
        } catch (Exception e) {
            Logger.logError("ICS_OWT", "new OWTFileVideoCapturer error occur");
            videoCapturer = null;
        }

        MediaConstraints.AudioTrackConstraints audioConstraints = new MediaConstraints.AudioTrackConstraints();

        localStream = new LocalStream(videoCapturer, audioConstraints);

        // H264 is the only video codec listed in the publish options.
        VideoEncodingParameters encodingParameters = new VideoEncodingParameters(MediaCodecs.VideoCodec.H264);
        PublishOptions options = PublishOptions.builder()
                .addVideoParameter(encodingParameters).build();
        conferenceClient.publish(localStream, options, publishCallback);
    }

    @Override
    public void setAudioEnabled(boolean enable) {
        super.setAudioEnabled(enable);
        // Disabling audio mutes the track: enable false becomes applyMute(true), which disables
        // audio on localStream.
        applyMute(!enable);
    }
}
