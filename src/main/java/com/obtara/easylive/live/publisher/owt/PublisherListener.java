/*
 * Callbacks through which BaseOwtPublisher reports join, publish, subscribe, connection and
 * speaker events, plus its log messages; every call site checks for a null listener first.
 */
package com.obtara.easylive.live.publisher.owt;

import java.util.List;

import org.webrtc.PeerConnection;

import owt.base.OwtError;
import owt.conference.ConferenceInfo;
import owt.conference.Publication;
import owt.conference.RemoteStream;

/**
 * 连接OWT云平台的生命周期状态会通过该监听器进行回调.
 */
public interface PublisherListener {

    void onIceStateChanged(PeerConnection.IceConnectionState state);

    void onJoined(ConferenceInfo conferenceInfo);

    void onJoinFailed(OwtError err);

    void onRemoteStreamAdded(RemoteStream stream);

    void onConnectionLost();

    void onStopped();

    void onPeerDisconnected();

    void onError(OwtError err);

    void onPublished(Publication publication);

    /**
     * Filled with one id, parsed from the part of the remote stream origin before '@'.
     */
    void onActiveSpeakersChanged(List<Integer> activeSpeakerIds);

    void onSubscribeFailed(OwtError error);

    /**
     * 日志回调
     */
    void onLog(String message);

}
