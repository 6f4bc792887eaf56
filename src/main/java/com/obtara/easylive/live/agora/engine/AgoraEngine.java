/*
 * Wraps an Agora RtcEngine for a broadcaster session: it feeds locally drawn textures into the
 * engine and passes SDK events to an EngineListener. start runs initEngine, setupLogFile and the
 * subclass's setupVideo in that order, and the later steps use the engine the first one creates.
 * The subclass setupVideo methods shown read videoWidth, videoHeight, bitrate and fps, so
 * setVideoConfig must be called before start. Subclasses supply the frame transform, the channel
 * join and the video setup. The join runs when the renderer reports its EGL context, or directly
 * in subclass overrides. The public calls, the renderer callbacks and the event handler share
 * engine, joined, remoteUid and remoteView, and release resets them.
 */
package com.obtara.easylive.live.agora.engine;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.util.Log;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.tortavio.blankj.utilcode.util.SDCardUtils;
import com.tortavio.live.R;
import com.obtara.easylive.config.Logger;
import com.obtara.easylive.global.UserSession;
import com.obtara.easylive.live.agora.helper.AgoraCameraRenderer;
import com.obtara.easylive.live.publisher.AudioPublisherState;
import com.obtara.easylive.utils.SerializableUtils;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.AgoraVideoFrame;
import io.agora.rtc.video.VideoCanvas;

import java.io.File;

import javax.microedition.khronos.egl.EGLContext;

public abstract class AgoraEngine {

    private static final String TAG = "";
    /**
     * Read column-major as OpenGL does, this maps texture x to 1 - x with y unchanged, a
     * horizontal flip: x 0.25 becomes 0.75.
     */
    protected final float[] flippedMatrix = new float[]{
            -1.0f, 0.0f, 0.0f, 0.0f,
            0.0f, 1.0f, 0.0f, 0.0f,
            0.0f, 0.0f, 1.0f, 0.0f,
            1.0f, 0.0f, 0.0f, 1.0f
    };
    /**
     * Leaves texture coordinates unchanged. Subclasses choose between this and flippedMatrix for
     * each frame.
     */
    protected final float[] identityMatrix = new float[]{
            1.0f, 0.0f, 0.0f, 0.0f,
            0.0f, 1.0f, 0.0f, 0.0f,
            0.0f, 0.0f, 1.0f, 0.0f,
            0.0f, 0.0f, 0.0f, 1.0f
    };
    private String simpleName = AgoraEngine.class.getSimpleName();
    /**
     * Video profile values that setVideoConfig stores and setupVideo reads. They stay 0 until
     * setVideoConfig is called.
     */
    public int videoWidth;
    public int videoHeight;
    public int bitrate;
    public int fps;
    /**
     * Volatile because the renderer's EGL callback reads it on another thread. It keeps that
     * callback from joining a second time.
     */
    protected volatile boolean joined = false;
    protected Context context;
    protected int width;
    protected int height;
    protected ViewGroup localContainer;
    protected ViewGroup remoteContainer;
    protected RtcEngine engine;
    protected EngineListener listener;
    protected boolean videoEnabled = true;
    /**
     * Stays null until setupRenderer runs the base version. Subclasses that override setupRenderer
     * without calling super leave it null.
     */
    protected AgoraCameraRenderer renderer;
    /**
     * Gates each texture push. It does not affect the channel or the renderer's drawing.
     */
    protected boolean publishing = true;
    /**
     * Starts as the session user's id and is replaced by the uid that onJoinChannelSuccess
     * reports.
     */
    protected int localUid;
    /**
     * -1 means no remote user is bound. setupRemoteView compares against it to decide whether to
     * build a new view.
     */
    protected int remoteUid = -1;
    /**
     * Passed to enableAudioVolumeIndication as the report interval in milliseconds and the
     * smoothing factor.
     */
    private int audioVolumeInterval = 1000;
    private int audioVolumeSmooth = 3;
    protected String channelName;
    protected String token;
    protected SurfaceView remoteView;

    public AgoraEngine(Context context, ViewGroup localContainer, ViewGroup remoteContainer, String token, String channelName) {
        this.context = context;
        this.localContainer = localContainer;
        this.remoteContainer = remoteContainer;
        // Requires UserSession to hold a user at construction time.
        localUid = UserSession.getUserInfo().getUserId();
        this.channelName = channelName;
        this.token = token;
    }

    /**
     * Creates the engine and sets the channel profile. It must run before any other engine call,
     * which is why start calls it first.
     */
    protected void initEngine(boolean enableVolumeIndication) {
        try {
            // eventHandler is a field initializer, so it already exists when the constructor body
            // and this call run.
            engine = RtcEngine.create(context, context.getString(R.string.agora_app_id), eventHandler);
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
            // Rethrown as an unchecked error, so start stops here instead of reaching the engine
            // calls below with a null engine.
            throw new RuntimeException("NEED TO check rtc sdk init fatal error\n" + Log.getStackTraceString(e));
        }
        // live broadcasting profile
        engine.setChannelProfile(1);
        // When enabled, volume reports arrive every 1000 ms through onAudioVolumeIndication, which
        // forwards them to the listener.
        if (enableVolumeIndication) {
            engine.enableAudioVolumeIndication(audioVolumeInterval, audioVolumeSmooth);
        }
    }

    /**
     * Builds an AgoraCameraRenderer that fills localContainer and records the render size. It
     * wires two callbacks: the frame handler turns each drawn texture into an external video
     * frame, and the EGL handler joins the channel once a GL context exists.
     */
    protected void setupRenderer(Context applicationContext, final int renderWidth, final int renderHeight) {
        renderer = new AgoraCameraRenderer(applicationContext, renderWidth, renderHeight);
        AssetManager assetMgr = applicationContext.getAssets();
        renderer.setAssetManager(assetMgr);
        width = renderWidth;
        height = renderHeight;
        renderer.setOnFrameAvailableHandler(new AgoraCameraRenderer.OnFrameAvailableHandler() {
            @Override
            public void onFrameDrawn(int textureID, EGLContext eglContext, int i) {
                // The renderer can still draw after release has set engine to null, so such frames
                // are ignored.
                if (engine == null) {
                    Logger.debug(simpleName, "mRtcEngine == null");
                    return;
                }

                AgoraVideoFrame agoraVideoFrame = new AgoraVideoFrame();
                agoraVideoFrame.format = 10;
                // The timestamp is wall-clock milliseconds. Stride and height come from the size
                // captured when the renderer was built, not from the frame itself.
                agoraVideoFrame.timeStamp = System.currentTimeMillis();
                agoraVideoFrame.stride = renderWidth;
                agoraVideoFrame.height = renderHeight;
                agoraVideoFrame.textureID = textureID;
                agoraVideoFrame.syncMode = true;
                agoraVideoFrame.eglContext11 = eglContext;
                // Fetched for every frame, so a mirror change takes effect on the next pushed
                // frame.
                agoraVideoFrame.transform = getTransformMatrix();

                // Frames keep being drawn but are dropped while video is disabled or after
                // setPublishing(false).
                if (engine != null && videoEnabled && publishing == true) {
                    engine.pushExternalVideoFrame(agoraVideoFrame);
                }
            }
        });
        renderer.setOnEGLContextHandler(new AgoraCameraRenderer.OnEGLContextHandler() {
            @Override
            public void onEglContextCreated(EGLContext eGLContext) {
                // The join waits for this callback because the pushed frames carry this EGL
                // context.
                Logger.debug(simpleName, "onEGLContextReady " + eGLContext + " " + joined);
                // If the callback fires again, joined stops a second join.
                if (!joined) {
                    joinChannel();
                }
            }
        });
        // setZOrderMediaOverlay puts this SurfaceView above other surfaces in the window.
        if (isLocalOverlay()) {
            renderer.setZOrderMediaOverlay(true);
        }
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        localContainer.addView(renderer, params);
    }

    /**
     * After this, the next setupRemoteView call builds a new view for any real uid.
     */
    public void resetRemoteUid() {
        this.remoteUid = -1;
    }

    /**
     * Uses the container from the constructor or from the last setupRemoteView call.
     */
    public void renderRemoteUser(int uid) {
        setupRemoteView(uid, remoteContainer);
    }

    /**
     * Replaces the remembered container first, then attaches a new renderer view only when needed.
     * The engine must already exist; setRemoteView(int, ViewGroup) checks for this, but this
     * method does not.
     */
    public void setupRemoteView(int uid, ViewGroup container) {
        Logger.debug(simpleName, "lastuid:" + remoteUid);
        this.remoteContainer = container;
        // The same uid with an existing view does nothing, so repeated calls do not stack views.
        // Example: after onUserOffline sets remoteUid to -1, a call for uid 42 sees 42 != -1 and
        // builds a new view.
        if (null == remoteView || this.remoteUid != uid) {
            Logger.debug(simpleName, "use last created remoteRenderView");
            remoteUid = uid;
            remoteView = RtcEngine.CreateRendererView(context);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            remoteContainer.addView(remoteView, params);
            if (isRemoteOverlay()) {
                remoteView.setZOrderMediaOverlay(true);
            }
            engine.setupRemoteVideo(new VideoCanvas(remoteView, getRenderMode(), uid));
        }
    }

    /**
     * Called once for every frame that is pushed.
     */
    protected abstract float[] getTransformMatrix();

    /**
     * Implementations set joined. The EGL handler and the subclass setupRenderer overrides rely on
     * it.
     */
    protected abstract void joinChannel();

    /**
     * Runs last in start, after the engine exists and the log file is set.
     */
    protected abstract void setupVideo();

    /**
     * Calls through engine without a null check. release calls it only after checking engine.
     */
    protected void leaveChannel() {
        Logger.debug(simpleName, "leaveChannel");
        engine.leaveChannel();
    }

    /**
     * Reached through the post in onUserOffline. It clears the remote views before telling the
     * listener, and subclasses extend it by calling super.
     */
    protected void onRemoteUserLeft(final int uid) {
        if (remoteContainer != null) {
            remoteContainer.removeAllViews();
        }
        if (listener != null) {
            listener.onUserOffline(uid);
        }
    }

    /**
     * Overridable hooks. When true, the remote or local view is marked as a media overlay.
     */
    protected boolean isRemoteOverlay() {
        return false;
    }

    protected boolean isLocalOverlay() {
        return false;
    }

    // hidden render mode
    protected int getRenderMode() {
        return 1;
    }

    /**
     * The listener is stored before the engine exists, so events raised during setup can reach it.
     */
    public void start(EngineListener listener, boolean enableVolumeIndication) {
        Logger.debug(simpleName, "initAgoraEngineAndJoinChannel");
        this.listener = listener;
        initEngine(enableVolumeIndication);
        setupLogFile();
        setupVideo();
    }

    /**
     * Shared live state and remoteUid are cleared even when no engine was ever created.
     */
    public void release() {
        AudioPublisherState.stopLiving();
        remoteUid = -1;
        joined = false;
        if (engine == null) {
            return;
        }
        // The channel is left while engine is still usable, then the SDK instance is destroyed.
        leaveChannel();
        RtcEngine.destroy();
        if (renderer != null) {
            // The renderer is paused before the reference is dropped. A frame that arrives later
            // still finds engine null and is skipped.
            renderer.pause();
            renderer = null;
        }
        // Callbacks already posted check listener when they run, so after this they do nothing.
        listener = null;
        if (remoteContainer != null) {
            remoteContainer.removeAllViews();
        }
        engine = null;
        remoteView = null;

    }

    public RtcEngine getRtcEngine() {
        return engine;
    }

    /**
     * Needs the engine that initEngine creates. It writes logFile.txt to the SD card root when
     * external storage is mounted and to the app cache directory otherwise. If the file cannot be
     * created, no log file is set.
     */
    void setupLogFile() {
        //设置log文件路径
        File sdCardDir;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            sdCardDir = new File(SDCardUtils.getSDCardPath());
        } else {
            sdCardDir = context.getCacheDir();
        }

        File logFile = new File(sdCardDir.toString() + File.separator + "logFile.txt");

        if (logFile.exists()) {
            engine.setLogFile(logFile.toString());
        } else {
            try {
                logFile.createNewFile();
                engine.setLogFile(logFile.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reports the shared AudioPublisherState, not the publishing field that gates frame pushes.
     */
    public boolean isPublishing() {
        return AudioPublisherState.isLiving();
    }

    public void clearRemoteView() {
        if (remoteContainer != null) {
            remoteContainer.removeAllViews();
        }
    }

    /**
     * Only affects whether frames are pushed. The engine and the channel are left as they are.
     */
    public void setPublishing(boolean publishing) {
        Logger.debug(simpleName, "setPublishing " + publishing);
        this.publishing = publishing;
    }

    /**
     * Does nothing before start or after release, when engine is null.
     */
    public void setAudioDisabled(boolean disabled) {
        if (engine != null) {
            if (disabled) {
                engine.disableAudio();
            } else {
                engine.enableAudio();
            }

        }
    }

    public void setLocalAudioMuted(boolean muted) {
        if (engine != null) {
            engine.muteLocalAudioStream(muted);
        }
    }

    /**
     * Only stores the values. They reach the engine when setupVideo runs, so this call has to come
     * before start.
     */
    public void setVideoConfig(int agoraFps, int agoraRate, int agoraWidth, int agoraHeight) {

        this.fps = agoraFps;
        this.bitrate = agoraRate;
        this.videoWidth = agoraWidth;
        this.videoHeight = agoraHeight;
        Logger.info("mAgoraFps = " + this.fps + "; mAgoraRate = " + this.bitrate +
                "; mAgoraWidth = " + this.videoWidth + "; mAgoraHeight = " + this.videoHeight);

    }

    /**
     * Most callbacks defer listener calls through SerializableUtils.post and check listener again
     * when they run, because release may set it to null in between.
     */
    private final IRtcEngineEventHandler eventHandler = new IRtcEngineEventHandler() {

        @Override
        public void onStreamUnpublished(String url) {
            // An unpublished stream URL is added again with transcoding on for as long as the
            // engine exists.
            super.onStreamUnpublished(url);
            if (engine != null) {
                Logger.info("readd_pk_url = " + url);
                engine.addPublishStreamUrl(url, true);
            }
        }

        @Override
        public void onStreamPublished(String url, int error) {
            super.onStreamPublished(url, error);
            // A non-zero error means publishing to this URL failed, so the URL is removed.
            if (error != 0 && engine != null) {
                engine.removePublishStreamUrl(url);
            }
            Logger.info("pk_url = " + url + "; pk_agora_error_code = " + error);
        }

        @Override
        public void onFirstLocalVideoFrame(int width, int height, int elapsed) {
            super.onFirstLocalVideoFrame(width, height, elapsed);
            Logger.debug(simpleName, "onFirstLocalVideoFrame");
            SerializableUtils.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onFirstLocalVideoFrame();
                    }
                }
            });
        }

        @Override
        public void onFirstRemoteVideoFrame(final int uid, int w, int h, int elapsed) {
            super.onFirstRemoteVideoFrame(uid, w, h, elapsed);
            Logger.debug(simpleName, "onFirstRemoteVideoFrame uid:" + uid);
            SerializableUtils.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onFirstRemoteVideoFrame(uid);
                    }
                }
            });

        }

        @Override
        public void onUserJoined(final int uid, int elapsed) {
            Logger.debug(simpleName, "onUserJoined uid:" + uid);
            super.onUserJoined(uid, elapsed);
            SerializableUtils.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onUserJoined(uid);
                    }
                }
            });
        }

        @Override
        public void onFirstRemoteVideoDecoded(final int uid, int i, int i1, int i2) {
            Logger.debug(simpleName, "onFirstRemoteVideoDecoded uid:" + uid);
            SerializableUtils.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onFirstRemoteVideoDecoded(uid);
                    }
                }
            });
        }

        @Override
        public void onUserOffline(final int uid, int reason) {
            Logger.debug(simpleName, "onUserOffline uid:" + uid);
            // remoteUid is reset at once. Removing the view and notifying the listener wait for
            // the post.
            remoteUid = -1;
            SerializableUtils.post(new Runnable() {
                @Override
                public void run() {
                    onRemoteUserLeft(uid);
                }
            });
        }

        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
            super.onJoinChannelSuccess(channel, uid, elapsed);
            // From here on, localUid holds the uid the SDK assigned.
            localUid = uid;
            Logger.debug(TAG, "onJoinChannelSuccess uid:" + uid);
            SerializableUtils.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onJoinChannelSuccess();
                    }
                }
            });
        }

        @Override
        public void onError(final int err) {
            super.onError(err);

            SerializableUtils.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onError(err);
                    }
                }
            });

            Logger.debug(TAG, "err:" + err);
        }

        @Override
        public void onFirstRemoteAudioFrame(int uid, int elapsed) {
            super.onFirstRemoteAudioFrame(uid, elapsed);
            Logger.debug(TAG, "onFirstRemoteAudioFrame:" + uid);
        }

        @Override
        public void onUserMuteAudio(int uid, boolean muted) {
            super.onUserMuteAudio(uid, muted);
            Logger.debug(TAG, "onUserMuteAudio:" + uid);
        }

        @Override
        public void onLeaveChannel(RtcStats stats) {
            super.onLeaveChannel(stats);
            Logger.debug(TAG, "onLeaveChannel:" + stats);
        }

        @Override
        public void onConnectionLost() {
            super.onConnectionLost();
            Logger.debug(TAG, "onConnectionLost");
        }

        @Override
        public void onAudioVolumeIndication(final AudioVolumeInfo[] speakers, final int totalVolume) {
            super.onAudioVolumeIndication(speakers, totalVolume);
            SerializableUtils.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onAudioVolume(speakers, totalVolume);
                    }
                }
            });
        }
    };

    /**
     * The caller owns placement, because the view is not added to any container. remoteUid is left
     * unchanged, and engine must be non-null.
     */
    public void setRemoteView(SurfaceView remoteRenderView, int uid) {
        this.remoteView = remoteRenderView;
        engine.setupRemoteVideo(new VideoCanvas(remoteView, getRenderMode(), uid));
    }

    /**
     * Shows the remote user's video in a new renderer view inside the given container.
     */
    public void setRemoteView(int uid, ViewGroup container) {
        // Returns quietly before start, after release or without a container.
        if (engine == null || container == null) {
            return;
        }
        setupRemoteView(uid, container);
    }

    public boolean isJoined() {
        return joined;
    }

    /**
     * Receives the events that the handler above defers through SerializableUtils.post.
     */
    public interface EngineListener {
        void onFirstLocalVideoFrame();

        void onJoinChannelSuccess();

        void onFirstRemoteVideoDecoded(int uid);

        void onUserJoined(int uid);

        void onFirstRemoteVideoFrame(int uid);

        void onError(int reason);

        void onUserOffline(int uid);

        void onAudioVolume(IRtcEngineEventHandler.AudioVolumeInfo[] speakers, int totalVolume);

    }
}
