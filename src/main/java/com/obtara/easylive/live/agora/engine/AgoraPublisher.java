/*
 * A broadcaster engine that takes its video and audio from an external recording pipeline instead
 * of its own renderer. The preview scheduler calls textureUploadCallback, which pushes the current
 * GL texture, and dataCallback pushes raw audio bytes. setupRenderer joins the channel at once.
 * configPublish then builds a LiveTranscoding layout for the master user and publishes it to the
 * channel's RTMP URL. layoutRemoteUser adds a linked user to that layout, and
 * removeUserFromLayout, releaseChannel and release take it out again, so configPublish must run
 * first for the layout calls to have any effect.
 */
package com.obtara.easylive.live.agora.engine;

import android.content.Context;
import android.util.Log;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.tortavio.songstudio.PublishConfig;
import com.tortavio.songstudio.recorder.AudioDataCallback;
import com.tortavio.songstudio.recording.camera.preview.TortavioRecordingPreviewScheduler;
import com.obtara.easylive.config.Logger;
import com.obtara.easylive.model.mc.ChannelInfo;

import io.agora.live.LiveTranscoding;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.AgoraVideoFrame;
import io.agora.rtc.video.VideoCanvas;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;

import org.json.JSONException;
import org.json.JSONObject;

public class AgoraPublisher extends AgoraEngine implements AudioDataCallback {

    private final static String TAG = "";
    /**
     * When mode is 1, the linked user is placed in the corner and removed from the layout when
     * they leave.
     */
    private int mode;
    private ChannelInfo channelInfo;
    /**
     * Stays null until configPublish succeeds. layoutRemoteUser and removeUserFromLayout do
     * nothing while it is null.
     */
    private LiveTranscoding transcoding;
    /**
     * Holds the most recently added linked user. This is the entry that removeUserFromLayout takes
     * out of the layout.
     */
    private LiveTranscoding.TranscodingUser previewUser;
    private boolean mirror = false;

    public AgoraPublisher(Context applicationContext, ViewGroup localContainer,
                          ViewGroup remoteContainer, String token, String channelName) {
        super(applicationContext, localContainer, remoteContainer, token, channelName);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Wraps a texture from the scheduler in an external video frame and pushes it under the same
     * conditions as the base frame handler.
     */
    private void pushTextureFrame(int textureID, int width, int height, long timestamp) {

        if (engine == null) {
            Logger.debug(TAG, "mRtcEngine == null");
            return;
        }

        AgoraVideoFrame agoraVideoFrame = new AgoraVideoFrame();
        agoraVideoFrame.format = 10;
        agoraVideoFrame.timeStamp = timestamp;
        agoraVideoFrame.stride = width;
        agoraVideoFrame.height = height;
        agoraVideoFrame.textureID = textureID;
        agoraVideoFrame.syncMode = true;

        EGL10 eyeGL = (EGL10) EGLContext.getEGL();
        // eglGetCurrentContext returns the context current on the calling thread, so this has to
        // run on the thread that owns the texture.
        EGLContext currentContext = eyeGL.eglGetCurrentContext();
        agoraVideoFrame.eglContext11 = currentContext;
        float[] transform = getTransformMatrix();
        agoraVideoFrame.transform = transform;

        if (engine != null && videoEnabled && publishing == true) {
            engine.pushExternalVideoFrame(agoraVideoFrame);
        }
    }

    @Override
    protected float[] getTransformMatrix() {
        // Here mirror true gives flippedMatrix and false gives identityMatrix.
        float[] target = mirror ? flippedMatrix : identityMatrix;
        return target;
    }

    @Override
    protected void joinChannel() {
        // broadcaster role
        engine.setClientRole(1);
        // Joins with the stored token and channel under the session user's uid, then marks the
        // engine joined.
        engine.joinChannel(token, channelName, null, localUid);
        joined = true;
    }

    /**
     * channelInfo is stored even when it is rejected below. The engine must exist, because
     * getRtcEngine is used without a check; attachChannel provides that guard.
     */
    public void configPublish(ChannelInfo channelInfo, int masterUid, boolean audioOnly) {
        this.channelInfo = channelInfo;
        if (channelInfo == null || channelInfo.rtmp == null) {
            Logger.error(TAG, "configPublish parameter error");
            return;
        }
        transcoding = new LiveTranscoding();
        transcoding.width = channelInfo.videoWidth;
        transcoding.height = channelInfo.videoHeight;
        transcoding.videoBitrate = channelInfo.avgBitRate;
        transcoding.videoFramerate = channelInfo.frame_rate;
        transcoding.lowLatency = true;
        // Only 44100 and 48000 are mapped. Any other rate leaves the transcoding default in place.
        if (PublishConfig.getInstance().audioSampleRate == 44100) {
            transcoding.audioSampleRate = LiveTranscoding.AudioSampleRateType.TYPE_44100;
        } else if (PublishConfig.getInstance().audioSampleRate == 48000) {
            transcoding.audioSampleRate = LiveTranscoding.AudioSampleRateType.TYPE_48000;
        }
        transcoding.audioChannels = 2;

        LiveTranscoding.TranscodingUser user = new LiveTranscoding.TranscodingUser();
        user.uid = masterUid;
        user.x = 0;
        JSONObject jsonObject = new JSONObject();
        // Audio-only mode scales from a 375-wide reference. With videoWidth 750, the master sits
        // at x 0, y 230 (750*115/375), width 375 and height 520, on the left half.
        if (audioOnly) {
            user.y = (int)(channelInfo.videoWidth * 115 / 375f);
            user.height = (int)(channelInfo.videoWidth * 260 / 375f);
            user.width = channelInfo.videoWidth / 2;
            try {
                jsonObject.put("type", "");
                transcoding.userConfigExtraInfo = jsonObject.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // With video, the master fills the whole canvas at zOrder 1.
            user.y = 0;
            user.width = channelInfo.videoWidth;
            user.height = channelInfo.videoHeight;
            try {
                jsonObject.put("type", "livecall");
                transcoding.userConfigExtraInfo = jsonObject.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        user.zOrder = 1;
        user.alpha = 1.0f;
        user.audioChannel = 0;
        transcoding.addUser(user);
        // The layout is applied before the RTMP URL is added with transcoding enabled.
        getRtcEngine().setLiveTranscoding(transcoding);
        getRtcEngine().addPublishStreamUrl(channelInfo.rtmp.getPublishUrl(), true);
    }

    @Override
    public void onRemoteUserLeft(int uid) {
        super.onRemoteUserLeft(uid);
        // In mode 1 the departed user's tile is also removed from the mixed layout.
        if (mode == 1) {
            Log.i("","video");
            removeUserFromLayout();
        }
        Logger.debug(TAG, "onRemoteUserLeft uid:" + uid);

    }

    /**
     * Sizes scale from a 375x667 reference layout with integer division. Each call adds a new
     * entry and points previewUser at it.
     */
    public void layoutRemoteUser(int masterUid, boolean audioOnly) {
        if (transcoding == null) {
            return;
        }
        previewUser = new LiveTranscoding.TranscodingUser();
        previewUser.uid = masterUid;
        if (audioOnly) {
            // Audio-only: this tile takes the right half, beside the master. With videoWidth 750,
            // that gives x 375, y 230, width 375 and height 520.
            previewUser.x = channelInfo.videoWidth / 2;
            previewUser.y = (int)(channelInfo.videoWidth * 115 / 375f);
            previewUser.height = (int)(channelInfo.videoWidth * 260 / 375f);
            previewUser.width = channelInfo.videoWidth / 2;
        } else {
            if (mode == 1) {
                // Anchored bottom-right with margins. Example: 720x1280 with child size 100x150
                // and margins 10/20 gives width 192, height 287, x 720-192-19=509 and y
                // 1280-287-38=955.
                previewUser.x = channelInfo.videoWidth
                        - channelInfo.childwidth * channelInfo.videoWidth / 375
                        - channelInfo.horizontalmargin * channelInfo.videoWidth / 375;
                previewUser.y = channelInfo.videoHeight
                        - channelInfo.childheight * channelInfo.videoHeight / 667
                        - channelInfo.verticalmargin * channelInfo.videoHeight / 667;
            } else {
                previewUser.x = 0;
                previewUser.y = 0;
            }
            previewUser.width = channelInfo.childwidth * channelInfo.videoWidth / 375;
            previewUser.height = channelInfo.childheight * channelInfo.videoHeight / 667;
        }

        previewUser.alpha = 1.0f;
        // zOrder 2 draws the linked user above the master at zOrder 1.
        previewUser.zOrder = 2;
        previewUser.audioChannel = 0;

        transcoding.addUser(previewUser);
        Logger.debug(TAG, String.format("userid:%d (x:%d,y:%d, width:%d, height:%d)", masterUid, previewUser.x,
                previewUser.y, previewUser.width, previewUser.height));
        getRtcEngine().setLiveTranscoding(transcoding);

    }

    @Override
    public RtcEngine getRtcEngine() {
        return engine;
    }

    @Override
    public void release() {

        // Runs first, while the engine still exists. After super.release, getRtcEngine is null and
        // removeUserFromLayout would return without doing anything.
        removeUserFromLayout();
        super.release();
        channelInfo = null;

    }

    @Override
    protected void setupVideo() {
        engine.enableVideo();
        if (!engine.isTextureEncodeSupported()) {
            Logger.debug(TAG, "Can not work on device do not supporting texture");
            throw new RuntimeException("Can not work on device do not supporting texture"
                    + engine.isTextureEncodeSupported());
        } else {
            Logger.debug(TAG, "device supporting texture");
        }
        engine.setExternalVideoSource(true, true, true);
        engine.setVideoProfile(videoWidth, videoHeight, bitrate, fps);
        // The external audio uses the configured sample rate and 2 channels, which must match the
        // bytes given to dataCallback.
        engine.setExternalAudioSource(true, PublishConfig.getInstance().audioSampleRate, 2);
        engine.setMixedAudioFrameParameters(PublishConfig.getInstance().audioSampleRate, 1024);
        // This override joins the channel now, after both external sources have been set.
        setupRenderer(context, videoWidth, videoHeight);
        publishing = true;
    }

    @Override
    public void dataCallback(byte[] data, long size) {
        // Audio is dropped while publishing is false or after release.
        if (engine != null && publishing) {
            engine.pushExternalAudioFrame(data, size);
        }
    }

    public void setMirror(boolean mirror, boolean isSelf) {
        // For anyone other than the local user, mirroring is forced off whatever was asked.
        if (isSelf != true) {
            this.mirror = false;
            return;
        }
        this.mirror = mirror;
    }

    /**
     * muteUser and setUserMuted below both end up at the same muteRemoteAudioStream call.
     */
    public void muteRemoteAudio(int connectUid, boolean mute) {
        if (engine != null) {
            engine.muteRemoteAudioStream(connectUid, mute);
        }
    }

    /**
     * Mutes or unmutes the voice of a linked user.
     */
    public void muteUser(int uid, boolean muted) {
        if (engine != null) {
            engine.muteRemoteAudioStream(uid, muted);
        }
    }

    /**
     * Mutes or unmutes the connected user, e.g. while the anchor records.
     */
    public void setUserMuted(int uid, boolean muted) {
        muteRemoteAudio(uid, muted);
    }

    /**
     * Volume of the linked users in the mix, 0..400 (100 keeps the original volume).
     */
    public void setMixVolume(int volume) {
        if (engine != null) {
            // The volume is clamped to 0..400: 500 becomes 400 and -5 becomes 0.
            engine.adjustPlaybackSignalVolume(Math.max(0, Math.min(400, volume)));
        }
    }

    /**
     * Receives or stops the video of a remote user.
     */
    public void setUserVideo(int uid, boolean enabled) {
        if (engine != null) {
            // The engine call takes a mute flag, so enabled is inverted.
            engine.muteRemoteVideoStream(uid, !enabled);
        }
    }

    /**
     * Shows the video of a remote user in the given view.
     */
    public void bindRenderView(SurfaceView view, int uid) {
        if (engine == null || view == null) {
            return;
        }
        // uid is recorded, so a later setupRemoteView for the same uid keeps this view. The view
        // is not added to any container.
        remoteView = view;
        remoteUid = uid;
        engine.setupRemoteVideo(new VideoCanvas(view, getRenderMode(), uid));
    }

    /**
     * Joins the given channel's layout to the published stream.
     */
    public void attachChannel(ChannelInfo channelInfo, int masterUid, boolean audioOnly) {
        // configPublish uses the engine without a check, so a missing engine ends the call here.
        if (engine == null) {
            return;
        }
        configPublish(channelInfo, masterUid, audioOnly);
    }

    /**
     * Ends the link: the remote user leaves the mixed layout and the remote view.
     */
    public void releaseChannel() {
        // The user is removed from the layout while previewUser is still set. Resetting remoteUid
        // and remoteView makes the next setupRemoteView build a fresh view.
        removeUserFromLayout();
        previewUser = null;
        clearRemoteView();
        resetRemoteUid();
        remoteView = null;
    }

    @Override
    protected boolean isRemoteOverlay() {
        return true;
    }

    @Override
    protected void setupRenderer(Context applicationContext, int renderWidth, int renderHeight) {
        // No renderer view is created, so renderer stays null and the base frame handler never
        // runs. With no EGL callback to wait for, the join happens at once.
        width = renderWidth;
        height = renderHeight;
        if (!joined) {
            joinChannel();
        }
    }

    /**
     * Handed to the preview scheduler. Only the texture method feeds the engine.
     */
    public TortavioRecordingPreviewScheduler.SchedulerTextureUploadCallback textureUploadCallback = new TortavioRecordingPreviewScheduler.SchedulerTextureUploadCallback() {
        @Override
        public void textureUpload(int textureID, int width, int height, long timestamp) {
            pushTextureFrame(textureID, width, height, timestamp);
        }

        @Override
        public void textureupload(byte[] bytes, int i) {

        }

    };

    /**
     * previewUser is kept, and only releaseChannel clears it.
     */
    protected void removeUserFromLayout() {
        if (transcoding == null || previewUser == null || getRtcEngine() == null) {
            return;
        }
        if (transcoding.getUsers() != null) {
            // The layout is applied again so the change shows up in the published stream.
            transcoding.getUsers().remove(previewUser);
            if (getRtcEngine() != null) {
                getRtcEngine().setLiveTranscoding(transcoding);
            }
        }
    }
}
