/*
 * Publishes an audio-only local stream through the conference client set up by BaseOwtPublisher,
 * which runs publishStream on its executor when startPublish is called.
 */
package com.obtara.easylive.live.publisher.owt;

import android.app.Activity;

import com.obtara.easylive.model.mc.ChannelInfo;

import org.webrtc.audio.AudioFrameGeneratorInterface;
import org.webrtc.audio.StatisticsCallbackInterface;

import owt.base.LocalStream;
import owt.base.MediaConstraints;
import owt.conference.PublishOptions;

/**
 * 仅音频发布流到ICS云平台.
 */
public class AudioOnlyPublisher extends BaseOwtPublisher {

    public AudioOnlyPublisher(Activity activity, PublisherListener listener, AudioFrameGeneratorInterface audioInputGenerator, StatisticsCallbackInterface statsCallback, ChannelInfo channelInfo) {
        super(activity, listener, audioInputGenerator, statsCallback, channelInfo);
    }


    @Override
    protected void publishStream() {
        MediaConstraints.AudioTrackConstraints audioConstraints = new MediaConstraints.AudioTrackConstraints();
        // The null capturer gives a stream with no video track and default audio constraints. The
        // builder's default publish options are used, and the result reaches the shared
        // publishCallback.
        localStream = new LocalStream(null, audioConstraints);
        PublishOptions options = PublishOptions.builder().build();
        conferenceClient.publish(localStream, options, publishCallback);
    }
}
