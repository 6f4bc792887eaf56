/*
 * Stand-in for the Agora RTC SDK 2.x (io.agora.rtc / io.agora.live), which no registry here serves:
 * only the members the app calls. No media leaves the device; engine callbacks are delivered as
 * the SDK delivers them.
 */
package io.agora.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.SurfaceView;

import io.agora.live.LiveTranscoding;
import io.agora.rtc.video.AgoraVideoFrame;
import io.agora.rtc.video.VideoCanvas;

import java.util.LinkedHashSet;
import java.util.Random;
import java.util.Set;

/**
 * One engine per process. A channel has only the local user: joinChannel answers
 * onJoinChannelSuccess (with the given uid, or a random one for 0), the first pushed video frame
 * after joining answers onFirstLocalVideoFrame, a CDN address added after joining answers
 * onStreamPublished(url, 0), leaveChannel answers onLeaveChannel, and with volume indication on,
 * onAudioVolumeIndication comes every interval while joined (nobody speaks, so it is empty).
 * Callbacks come on the main looper. Method results follow the SDK: 0 for success, a negative
 * error code otherwise (-7: not initialised, -2: invalid argument, -17: join rejected).
 */
public class RtcEngine {
    private static final int ERR_INVALID_ARGUMENT = -2;
    private static final int ERR_NOT_INITIALIZED = -7;
    private static final int ERR_JOIN_CHANNEL_REJECTED = -17;

    private static RtcEngine instance;

    private final Context context;
    private final String appId;
    private final IRtcEngineEventHandler handler;
    private final Handler callbackHandler = new Handler(Looper.getMainLooper());
    private final Set<String> publishUrls = new LinkedHashSet<>();

    private boolean destroyed;
    private String channel;
    private int localUid;
    private long joinTime;
    private boolean firstLocalFramePushed;
    private int channelProfile;
    private int clientRole = 2;
    private boolean videoEnabled;
    private boolean audioEnabled = true;
    private boolean localAudioMuted;
    private boolean localVideoMuted;
    private int volumeInterval;
    private LiveTranscoding transcoding;
    private String logFile;

    private final Runnable volumeTick = new Runnable() {
        @Override
        public void run() {
            if (destroyed || channel == null || volumeInterval <= 0) {
                return;
            }
            handler.onAudioVolumeIndication(new IRtcEngineEventHandler.AudioVolumeInfo[0], 0);
            callbackHandler.postDelayed(this, volumeInterval);
        }
    };

    private RtcEngine(Context context, String appId, IRtcEngineEventHandler handler) {
        this.context = context;
        this.appId = appId;
        this.handler = handler;
    }

    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler)
            throws Exception {
        if (context == null || TextUtils.isEmpty(appId)) {
            throw new IllegalArgumentException("context and appId are required");
        }
        if (instance == null) {
            instance = new RtcEngine(context.getApplicationContext(), appId, handler);
        }
        return instance;
    }

    public static synchronized void destroy() {
        if (instance != null) {
            instance.destroyed = true;
            instance.callbackHandler.removeCallbacksAndMessages(null);
            instance = null;
        }
    }

    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    private void post(Runnable r) {
        callbackHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed) {
                    r.run();
                }
            }
        });
    }

    private int elapsed() {
        return (int) (SystemClock.elapsedRealtime() - joinTime);
    }

    public int setChannelProfile(int profile) {
        channelProfile = profile;
        return 0;
    }

    public int setClientRole(int role) {
        if (role != 1 && role != 2) {
            return ERR_INVALID_ARGUMENT;
        }
        clientRole = role;
        return 0;
    }

    public int joinChannel(String token, String channelName, String optionalInfo, int optionalUid) {
        if (destroyed) {
            return ERR_NOT_INITIALIZED;
        }
        if (TextUtils.isEmpty(channelName)) {
            return ERR_INVALID_ARGUMENT;
        }
        if (channel != null) {
            return ERR_JOIN_CHANNEL_REJECTED;
        }
        channel = channelName;
        localUid = optionalUid != 0 ? optionalUid : (new Random().nextInt(Integer.MAX_VALUE - 1) + 1);
        joinTime = SystemClock.elapsedRealtime();
        firstLocalFramePushed = false;
        final String joined = channelName;
        final int uid = localUid;
        post(new Runnable() {
            @Override
            public void run() {
                handler.onJoinChannelSuccess(joined, uid, elapsed());
                for (String url : publishUrls) {
                    handler.onStreamPublished(url, 0);
                }
                if (volumeInterval > 0) {
                    callbackHandler.removeCallbacks(volumeTick);
                    callbackHandler.postDelayed(volumeTick, volumeInterval);
                }
            }
        });
        return 0;
    }

    public int leaveChannel() {
        if (destroyed) {
            return ERR_NOT_INITIALIZED;
        }
        if (channel == null) {
            return 0;
        }
        final IRtcEngineEventHandler.RtcStats stats = new IRtcEngineEventHandler.RtcStats();
        stats.totalDuration = elapsed() / 1000;
        stats.users = 1;
        channel = null;
        callbackHandler.removeCallbacks(volumeTick);
        post(new Runnable() {
            @Override
            public void run() {
                handler.onLeaveChannel(stats);
            }
        });
        return 0;
    }

    public int enableAudioVolumeIndication(int interval, int smooth) {
        volumeInterval = interval > 0 ? Math.max(interval, 200) : 0;
        callbackHandler.removeCallbacks(volumeTick);
        if (volumeInterval > 0 && channel != null) {
            callbackHandler.postDelayed(volumeTick, volumeInterval);
        }
        return 0;
    }

    public int setLogFile(String filePath) {
        logFile = filePath;
        return 0;
    }

    public int setParameters(String parameters) {
        return 0;
    }

    public int enableVideo() {
        videoEnabled = true;
        return 0;
    }

    public int enableAudio() {
        audioEnabled = true;
        return 0;
    }

    public int disableAudio() {
        audioEnabled = false;
        return 0;
    }

    public int muteLocalAudioStream(boolean muted) {
        localAudioMuted = muted;
        return 0;
    }

    public int muteLocalVideoStream(boolean muted) {
        localVideoMuted = muted;
        return 0;
    }

    public int muteRemoteAudioStream(int uid, boolean muted) {
        return 0;
    }

    public int muteRemoteVideoStream(int uid, boolean muted) {
        return 0;
    }

    public int adjustPlaybackSignalVolume(int volume) {
        return volume < 0 || volume > 400 ? ERR_INVALID_ARGUMENT : 0;
    }

    public boolean isTextureEncodeSupported() {
        return true;
    }

    public void setExternalVideoSource(boolean enable, boolean useTexture, boolean pushMode) {
    }

    public int setExternalAudioSource(boolean enabled, int sampleRate, int channels) {
        return 0;
    }

    public int setVideoProfile(int width, int height, int frameRate, int bitrate) {
        return width > 0 && height > 0 ? 0 : ERR_INVALID_ARGUMENT;
    }

    public int setAudioProfile(int profile, int scenario) {
        return 0;
    }

    public int setMixedAudioFrameParameters(int sampleRate, int samplesPerCall) {
        return 0;
    }

    public boolean pushExternalVideoFrame(final AgoraVideoFrame frame) {
        if (destroyed || frame == null || !videoEnabled) {
            return false;
        }
        if (channel != null && !firstLocalFramePushed && !localVideoMuted) {
            firstLocalFramePushed = true;
            final int width = frame.stride;
            final int height = frame.height;
            post(new Runnable() {
                @Override
                public void run() {
                    handler.onFirstLocalVideoFrame(width, height, elapsed());
                }
            });
        }
        return true;
    }

    public int pushExternalAudioFrame(byte[] data, long timestamp) {
        if (destroyed) {
            return ERR_NOT_INITIALIZED;
        }
        return data == null ? ERR_INVALID_ARGUMENT : 0;
    }

    public int setupRemoteVideo(VideoCanvas remote) {
        return remote == null ? ERR_INVALID_ARGUMENT : 0;
    }

    public int setLiveTranscoding(LiveTranscoding transcoding) {
        if (transcoding == null) {
            return ERR_INVALID_ARGUMENT;
        }
        this.transcoding = transcoding;
        return 0;
    }

    public int addPublishStreamUrl(final String url, boolean transcodingEnabled) {
        if (TextUtils.isEmpty(url)) {
            return ERR_INVALID_ARGUMENT;
        }
        boolean added = publishUrls.add(url);
        if (added && channel != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    handler.onStreamPublished(url, 0);
                }
            });
        }
        return 0;
    }

    public int removePublishStreamUrl(final String url) {
        if (url == null || !publishUrls.remove(url)) {
            return ERR_INVALID_ARGUMENT;
        }
        if (channel != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    handler.onStreamUnpublished(url);
                }
            });
        }
        return 0;
    }
}
