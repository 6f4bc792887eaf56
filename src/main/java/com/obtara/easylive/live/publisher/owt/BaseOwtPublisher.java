/*
 * Wraps one OWT ConferenceClient for a live channel. The constructor configures the process-wide
 * engine and a client that uses the channel's STUN server. joinRoom joins with the channel key and
 * then subscribes the mixed stream, startPublish runs the subclass's publishStream, and stop tears
 * everything down and leaves. These calls are queued on a single-thread executor, so they run one
 * at a time in call order. Conference, stream and peer events arrive through the observer
 * interfaces and are forwarded to the PublisherListener, which also receives the log messages.
 */
package com.obtara.easylive.live.publisher.owt;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.tortavio.blankj.utilcode.util.AppUtils;
import com.obtara.easylive.api.ApiClient;
import com.obtara.easylive.config.Logger;
import com.obtara.easylive.global.GlobalConfigManager;
import com.obtara.easylive.model.mc.ChannelInfo;
import com.obtara.easylive.utils.SerializableUtils;
import com.obtara.easylive.utils.ToastUtil;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;

import org.webrtc.PeerConnection;
import org.webrtc.RTCStatsReport;
import org.webrtc.audio.AudioFrameGeneratorInterface;
import org.webrtc.audio.StatisticsCallbackInterface;
import org.webrtc.audio.WebRtcAudioStatisticsCallback;
import org.webrtc.audio.WebRtcUtils;
import org.webrtc.audio.WebRtcVideoStatisticsCallback;

import owt.base.ActionCallback;
import owt.base.AudioCodecParameters;
import owt.base.CheckCondition;
import owt.base.LocalStream;
import owt.base.MediaCodecs;
import owt.base.OWTEngine;
import owt.base.OWTFileVideoCapturer;
import owt.base.OwtError;
import owt.conference.ConferenceClient;
import owt.conference.ConferenceClientConfiguration;
import owt.conference.ConferenceInfo;
import owt.conference.Participant;
import owt.conference.Publication;
import owt.conference.RemoteMixedStream;
import owt.conference.RemoteStream;
import owt.conference.SubscribeOptions;
import owt.conference.Subscription;

/**
 * 基于Ics发布Owt Stream到云服务器.
 */
public abstract class BaseOwtPublisher implements WebRtcLogger, ConferenceClient.ConferenceClientObserver, RemoteMixedStream.RemoteMixedStreamObserver {

    /**
     * May be null; every notification checks for it first.
     */
    private final PublisherListener listener;
    private final AudioFrameGeneratorInterface audioInputGenerator;
    private final Activity activity;
    private final ChannelInfo channelInfo;
    private final StatisticsCallbackInterface statsCallback;
    /**
     * Set in configureClient and cleared on server disconnect, after which this instance has no
     * client.
     */
    protected ConferenceClient conferenceClient;
    protected OWTFileVideoCapturer videoCapturer;
    /**
     * Created by the subclass in publishStream and disposed in stop; applyMute acts on it.
     */
    protected LocalStream localStream;
    /**
     * Set when joinRoom succeeds; subscribeMixedStream reads its remote stream list and does
     * nothing while it is null.
     */
    private ConferenceInfo conferenceInfo;

    private Publication publication;
    /**
     * Subscriptions keyed by remote stream id, guarded by this object's monitor. Set to null on
     * server disconnect, so late subscribe successes are not stored and stopSubscriptions has
     * nothing to stop.
     */
    private Map<String, Subscription> subscriptions = new HashMap<>();
    private RemoteStream mixedStream;
    /**
     * Snapshot of the conference's remote streams taken in subscribeMixedStream and guarded by its
     * own lock; getStreamOwnerId searches only this list.
     */
    private final List<RemoteStream> remoteStreams = new ArrayList<>();
    /**
     * One thread, so the tasks from joinRoom, startPublish, stop and the subscribe calls run in
     * the order they were submitted.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * 流ID到远端流的映射表
     */
    private HashMap<String, RemoteStream> streamsById = new HashMap<>();

    /**
     * On success this stores the publication and sets published. isPublishing() then reports
     * true unless stop() has been called.
     */
    protected ActionCallback<Publication> publishCallback = new ActionCallback<Publication>() {
        @Override
        public void onSuccess(final Publication result) {
            onPublished(result);
        }

        public void onPublished(final Publication result) {
            publication = result;
            logMessage("success publish " + result.id());
            published = true;
            if (listener != null) {
                listener.onPublished(result);
            }
        }

        @Override
        public void onFailure(final OwtError err) {
            logMessage("Failed to publish " + err.errorMessage);
            if (listener != null) {
                listener.onError(err);
            }
        }
    };

    /**
     * 为true表示已主动离开房间.
     */
    private boolean leaving;
    /**
     * 是否开启发布音频
     */
    private boolean audioEnabled;
    /**
     * Set by a successful publish and cleared on server disconnect; stop does not clear it, so
     * isPublishing also checks leaving.
     */
    private boolean published;
    /**
     * TLS settings of the signalling connection.
     */
    private final OwtSslConfig config = new OwtSslConfig();

    public BaseOwtPublisher(Activity activity,
                            PublisherListener listener,
                            AudioFrameGeneratorInterface audioInputGenerator,
                            StatisticsCallbackInterface statsCallback, ChannelInfo channelInfo) {
        // channelInfo must be non-null, because configureClient reads its stunserver.
        CheckCondition.DCHECK(channelInfo);
        this.listener = listener;
        this.audioInputGenerator = audioInputGenerator;
        this.activity = activity;
        this.channelInfo = channelInfo;
        this.statsCallback = statsCallback;
        leaving = false;
        audioEnabled = true;
        configureClient();

        // Both are process-wide logging settings, applied again by each new publisher; this object
        // is registered with OwtLogConfig as its logger.
        java.util.logging.Logger.getLogger(io.socket.client.Socket.class.getName()).setLevel(Level.FINE);
        OwtLogConfig.install(new OwtLogConfig().setLogger(this));
    }

    /**
     * 初始化OWT组件, 创建 {@link ConferenceClient} 客户端.
     */
    private void configureClient() {
        // These are static setters, applied anew on each construction.
        WebRtcUtils.setCustomizedAudioInput(audioInputGenerator);
        WebRtcVideoStatisticsCallback.setStatisticsCallback(statsCallback);
        WebRtcAudioStatisticsCallback.setStatisticsCallback(statsCallback);
        // The engine is created once per process. The static flag is reset only by destroyEngine,
        // so later publishers reuse the engine.
        if (!engineInitialized) {
            // Configuring the engine
            OWTEngine.create()
                .setApplicationContext(activity.getApplicationContext())
                .addIgnoreNetworkType(OWTEngine.NetworkType.LOOPBACK)
                .initialize();
            engineInitialized = true;
        }
        // The TLS config is initialized before its hostnameVerifier and sslContext are read into
        // the client configuration below.
        config.initialize();

        List<PeerConnection.IceServer> iceServers = new ArrayList<>();
        iceServers.add(new PeerConnection.IceServer(channelInfo.stunserver));
        PeerConnection.RTCConfiguration rtcConfiguration = new PeerConnection.RTCConfiguration(iceServers);
        rtcConfiguration.disableIpv6 = true;
        rtcConfiguration.audioJitterBufferMaxPackets = 50;
        // ICE uses the single STUN server from channelInfo. NOHOST leaves out host candidates,
        // IPv6, link-local and TCP candidates are disabled, gathering continues after connection,
        // and the audio jitter buffer is capped at 50 packets.
        rtcConfiguration.iceTransportsType = PeerConnection.IceTransportsType.NOHOST;
        rtcConfiguration.disableIPv6OnWifi = true;
        rtcConfiguration.disableLinkLocalNetworks = true;
        rtcConfiguration.continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_CONTINUALLY;
        rtcConfiguration.tcpCandidatePolicy = PeerConnection.TcpCandidatePolicy.DISABLED;
        ConferenceClientConfiguration conferenceConfig =
                ConferenceClientConfiguration
                        .builder()
                        .setHostnameVerifier(config.hostnameVerifier)
                        .setRTCConfiguration(rtcConfiguration)
                        .setSSLContext(config.sslContext)
                        .build();
        conferenceClient = new ConferenceClient(conferenceConfig);
        // Registering this object routes conference events to the observer methods below.
        conferenceClient.addObserver(this);
    }

    /**
     * 销毁OWT引擎.
     */
    public void destroyEngine() {
        logMessage("enter destroyOwtEngine");
        // Clearing the flag makes the next publisher that is constructed initialize the engine
        // again.
        OWTEngine.destroy();
        engineInitialized = false;
        logMessage("leave destroyOwtEngine");
    }

    /**
     * 离开或者退出房间.
     */
    public void leaveRoom() {
        logMessage("begin leaveRoom()");
        if (conferenceClient != null) {
            // Skipped when onServerDisconnected has already dropped the client.
            conferenceClient.leave();
        }
        logMessage("end leaveRoom()");
    }

    /**
     * 远端流加入.
     */
    @Override
    public void onStreamAdded(RemoteStream remoteStream) {
        // Indexed by id so onStreamRemoved can log the owner of a stream that goes away.
        streamsById.put(remoteStream.id(), remoteStream);
        logMessage("onStreamAdded:" + remoteStream.id() + ",origin id:" + remoteStream.origin());
        if (listener != null) {
            listener.onRemoteStreamAdded(remoteStream);
        }
    }

    @Override
    public void onParticipantJoined(Participant participant) {
        logMessage("onParticipantJoined participantId:" + participant.id);
    }

    @Override
    public void onParticipantLeft(String participantId) {
        logMessage("onParticipantLeft participantId:" + participantId);
    }

    @Override
    public void onMessageReceived(String message, String from, String to) {
        logMessage("onMessageReceived message:" + message + ", from:" + from + ", to:" + to);
    }

    @Override
    public void onServerDisconnected() {
        logMessage("onServerDisconnected()");
        Log.d("ICS_OWT", "onServerDisconnected()" + Log.getStackTraceString(new Throwable()));
        // This runs on every disconnect, including one that follows stop(). Subscriptions are
        // nulled under the same lock that onSubscribed and stopSubscriptions take.
        this.publication = null;
        synchronized (this) {
            this.subscriptions = null;
        }
        // Because the client is nulled here and never set again, this block runs only on the first
        // disconnect of this instance. Removing the observer stops further events from that
        // client.
        if (conferenceClient != null) {
            conferenceClient.removeObserver(this);
            conferenceClient = null;
            if (listener != null) {
                listener.onConnectionLost();
            }
            published = false;
            streamsById.clear();
            // 延迟上传webrtc日志
            SerializableUtils.postDelayed(() -> {
                uploadLog(new File("/mnt/sdcard/webrtc.log"));
            }, 2000L);
        }


        // Only a disconnect not preceded by stop() is treated as an error: the user sees a toast
        // and the listener gets onError.
        if (!leaving) {
            logMessage("异常断开");
            Logger.log("ICS_OWT", "server disconnect exception occured.. call leave");
            ToastUtil.showLongToast("链接异常，退出连麦中~");
            if (listener != null) {
                listener.onError(new OwtError("server disconnect exception occured"));
            }
        }
    }

    @Override
    public void onStreamRemoved(String streamId) {
        logMessage("onStreamRemoved streamId:" + streamId);
        // Only logs; the owner is printed when the id was seen by onStreamAdded or
        // subscribeMixedStream.
        if (streamsById.get(streamId) != null) {
            logMessage("onStreamRemoved ownerId:" + streamsById.get(streamId).origin());
        }
    }

    @Override
    public void onReconnecting() {
        logMessage("onReconnecting");
        // The reconnect toast appears in debug builds only.
        if (AppUtils.isAppDebug()) {
            SerializableUtils.post(() -> ToastUtil.showShortToast("owt正在重连信令服务器"));
        }
    }

    /**
     * 发布流会话.
     */
    public void startPublish() {
        CheckCondition.DCHECK(executor);
        logMessage("startPublish()");
        // publishStream runs on the executor thread, after any earlier queued task such as the
        // join request.
        executor.execute(() -> {
            publishStream();
        });
    }

    private void subscribeRemote(RemoteStream remoteStream) {
        CheckCondition.DCHECK(executor);
        executor.execute(() -> {
            // Subscribe to the remote stream
            boolean videoCall = remoteStream.hasVideo();
            boolean subscribeAudio = true;

            AudioCodecParameters audioCodecParam = new AudioCodecParameters(MediaCodecs.AudioCodec.OPUS, 2, 48000);
            AudioCodecParameters audioCodecParam2 = new AudioCodecParameters(MediaCodecs.AudioCodec.PCMU, 2, 48000);
            SubscribeOptions.AudioSubscriptionConstraints audioOptions = SubscribeOptions.AudioSubscriptionConstraints.builder()
                    .addCodec(audioCodecParam)
                    .addCodec(audioCodecParam2).build();
            SubscribeOptions options = SubscribeOptions.builder(subscribeAudio, videoCall).setAudioOption(audioOptions).build();
            conferenceClient.subscribe(remoteStream, options, new ActionCallback<Subscription>() {
                @Override
                public void onSuccess(final Subscription sub) {
                    onSubscribed(sub);
                }

                public void onSubscribed(final Subscription sub) {
                    logMessage("subscribe stream success");
                    // Uses the same lock as onServerDisconnected; once that has nulled the map, a
                    // success that arrives later is dropped.
                    synchronized (BaseOwtPublisher.this) {
                        if (subscriptions != null) {
                            subscriptions.put(remoteStream.id(), sub);
                        }
                    }
                }

                @Override
                public void onFailure(final OwtError err) {
                    logMessage("Failed to subscribe " + err.errorMessage);
                    if (listener != null) {
                        listener.onSubscribeFailed(err);
                    }
                }
            });
        });
    }

    /**
     * 离开当前房间, 释放所有资源.
     */
    public void stop() {
        // Set on the caller's thread before the teardown is queued. isPublishing turns false at
        // once, and a disconnect during teardown is not reported as an error.
        this.leaving = true;
        CheckCondition.DCHECK(executor);
        executor.execute(() -> {
            logMessage("enter leave()");
            // Teardown order: subscriptions are stopped and their stats requested first, then the
            // publication, capturer and local stream are released, and the room is left last.
            stopSubscriptions();
            if (publication != null) {
                publication.stop();
            }
            if (videoCapturer != null) {
                // A failing stopCapture is only printed, so dispose still runs.
                try {
                    videoCapturer.stopCapture();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                videoCapturer.dispose();
                videoCapturer = null;
            }
            if (localStream != null) {
                localStream.dispose();
                localStream = null;
            }
            if (listener != null) {
                listener.onStopped();
            }
            if (mixedStream != null) {
                mixedStream.removeObserver(this);
            }
            leaveRoom();
            logMessage("leave leave()");
        });
    }

    /**
     * 订阅mix流媒体
     */
    public void subscribeMixedStream() {
        CheckCondition.DCHECK(executor);
        executor.execute(() -> {
            // Runs only after a successful join has stored conferenceInfo.
            if (conferenceInfo == null) {
                logMessage("conferenceClient == null || conferenceClient.getRemoteStreams() == null not subscribeMixStream");
                return;
            }
            synchronized (remoteStreams) {
                // The snapshot is rebuilt on each call under its lock, which getStreamOwnerId also
                // takes.
                remoteStreams.clear();
                remoteStreams.addAll(conferenceInfo.getRemoteStreams());
                for (RemoteStream remoteStream : remoteStreams) {
                    if (isMixedStream(remoteStream)) {
                        logMessage("remoteStream.origin():" + remoteStream.origin());
                        mixedStream = remoteStream;
                        // subscribeRemote queues another task on this same executor, so the
                        // subscribe starts after this loop ends. If several mixed streams are
                        // present, each is subscribed and mixedStream ends up as the last one.
                        subscribeRemote(mixedStream);
                        mixedStream.addObserver(BaseOwtPublisher.this);
                    }
                    streamsById.put(remoteStream.id(), remoteStream);
                }
            }
        });
    }

    /**
     * 判断是否为合并流
     */
    public boolean isMixedStream(RemoteStream remoteStream) {
        return remoteStream instanceof RemoteMixedStream;
    }

    /**
     * 加入房间流程.
     */
    public void joinRoom() {
        CheckCondition.DCHECK(executor);
        executor.execute(() -> conferenceClient.join(channelInfo.channelkey, new ActionCallback<ConferenceInfo>() {
            @Override
            public void onSuccess(ConferenceInfo info) {
                onJoined(info);
            }

            // Stores the conference info before subscribeMixedStream needs it; that call queues
            // its work on the executor instead of running it here.
            public void onJoined(ConferenceInfo info) {
                logMessage("join room success");
                conferenceInfo = info;
                if (listener != null) {
                    listener.onJoined(info);
                }
                // Subscribe to the Mixed Stream automatically
                subscribeMixedStream();
            }

            @Override
            public void onFailure(OwtError err) {
                logMessage("join room fail!!!!");
                if (listener != null) {
                    listener.onJoinFailed(err);
                }
            }
        }));
    }


    /**
     * Layout and update events of the mixed stream are received but ignored.
     */
    @Override
    public void onLayoutChange(List<RemoteMixedStream.Region> regions) {

    }

    @Override
    public void onUpdated() {
    }

    protected abstract void publishStream();

    /**
     * 是否已经开始推送.
     */
    public boolean isPublishing() {
        // True only between a successful publish and either stop() or a server disconnect.
        return published && !leaving;
    }

    public void setAudioEnabled(boolean enable) {
        // Only records the flag here; FileVideoPublisher also mutes the local stream.
        audioEnabled = enable;
    }

    public boolean isAudioEnabled() {
        return audioEnabled;
    }

    /**
     * Synchronized on this, the same monitor as onSubscribed and onServerDisconnected; returns at
     * once after a disconnect has nulled the map.
     */
    private synchronized void stopSubscriptions() {
        if (subscriptions == null) {
            return;
        }
        Iterator<String> it = subscriptions.keySet().iterator();
        while (it.hasNext()) {
            Subscription sub = subscriptions.get(it.next());
            if (sub != null) {
                //write stats to file
                sub.getStats(new ActionCallback<RTCStatsReport>() {
                    @Override
                    public void onSuccess(RTCStatsReport statsReport) {
                        writeStats(statsReport);
                    }

                    public void writeStats(RTCStatsReport statsReport) {
                        try {
                            FileWriter file = new FileWriter("/mnt/sdcard/webrtc-stat.log", true);
                            try {
                                file.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()) + " " + statsReport);
                            } finally {
                                // Closing in finally releases the file even when the write fails;
                                // any exception is logged and skips the upload.
                                file.close();
                            }
                            uploadLog(new File("/mnt/sdcard/webrtc-stat.log"));
                        } catch (Exception e) {
                            Log.d("ICS_OWT", "Exception: " + e.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(OwtError err) {
                        logMessage("getStats failed");
                    }
                });
                sub.stop();
            }
        }
    }

    public void applyMute(boolean muteAudio) {
        // true disables the local audio track and false enables it; while localStream is null
        // nothing changes.
        CheckCondition.DCHECK(localStream);
        if (localStream != null) {
            logMessage("hasAudio:" + localStream.hasAudio() + ",muteAudio:" + muteAudio);
            if (muteAudio) {
                localStream.disableAudio();
            } else {
                localStream.enableAudio();
            }
        }
    }

    @Override
    public void onActiveAudioInputChange(String streamId) {
        // Reports the speaker as a one-element list holding the numeric owner id. An unknown
        // stream or an origin without '@' yields an empty id and no callback.
        String ownerId = getStreamOwnerId(streamId);
        if (listener != null && !TextUtils.isEmpty(ownerId)) {
            List<Integer> list = new ArrayList<Integer>();
            list.add(Integer.parseInt(ownerId));
            listener.onActiveSpeakersChanged(list);
        }
    }

    private String getStreamOwnerId(String streamId) {
        CheckCondition.DCHECK(remoteStreams);
        synchronized (remoteStreams) {
            for (RemoteStream remoteStream : remoteStreams) {
                // Example: origin "1024@web" gives owner id "1024", which onActiveAudioInputChange
                // parses to 1024.
                if (remoteStream.id().equals(streamId) && remoteStream.origin() != null) {
                    String origin = remoteStream.origin();
                    if (origin.contains("@")) {
                        return origin.substring(0, origin.indexOf("@"));
                    }
                }
            }
            return "";
        }
    }

    @Override
    public void onEnded() {
        logMessage("stream onEnded()");
    }

    @Override
    public void onPeerConnectionDisconnect() {
        // Only forwarded; unlike onServerDisconnected, it changes no state here.
        logMessage("onPeerConnectionDisconnect encountered");
        if (listener != null) {
            listener.onPeerDisconnected();
        }
    }


    protected void logMessage(String message) {
        // Goes only to the listener. log() also writes to Logger.
        if (listener != null) {
            listener.onLog(message);
        }
    }

    /**
     * 打印更多消息.
     */
    @Override
    public void log(String message) {
        logMessage(message);
        Logger.log("ICS_OWT", message);
    }

    @Override
    public void onIceConnectionChange(PeerConnection.IceConnectionState state) {
        if (listener != null) {
            listener.onIceStateChanged(state);
        }
    }

    private void uploadLog(File file) {
        if (!file.exists()) {
            return;
        }
        // Uploads only existing files, and only when the server config sets collectwebrtclog to 1
        // or the app is a debug build.
        if (GlobalConfigManager.getInstance().getServerConfig().getCollectwebrtclog() == 1 || AppUtils.isAppDebug()) {
            logMessage("upload webrtc log file:" + file.getAbsolutePath());
            ApiClient.getInstance().getStatsApi().uploadWebrtcLogFile(this, file);
        }
    }


    /**
     * Static, so one engine initialization is shared by all publishers in the process until
     * destroyEngine.
     */
    private static boolean engineInitialized;

}
