/*
 * A broadcaster engine that draws the camera itself through the base renderer and can mirror
 * front-camera frames. When video is off, it joins with the local video stream muted. setupVideo
 * enables texture input and applies the profile, then calls setupRenderer, then sets audio. With
 * video on, the join waits for the renderer's EGL context; with video off, setupRenderer joins at
 * once.
 */
package com.obtara.easylive.live.agora.engine;

import android.content.Context;
import android.view.ViewGroup;

import com.obtara.easylive.config.Logger;

public class AgoraMirrorEngine extends AgoraEngine {
    private final static String TAG = "";
    /**
     * Only takes effect while canMirror allows it.
     */
    private boolean mirror = false;

    public AgoraMirrorEngine(Context applicationContext, ViewGroup localContainer, ViewGroup remoteContainer, String token, String channelName, boolean videoEnabled) {
        super(applicationContext, localContainer, remoteContainer, token, channelName);
        this.videoEnabled = videoEnabled;
    }

    @Override
    protected boolean isLocalOverlay() {
        return true;
    }

    @Override
    protected void setupRenderer(Context applicationContext, int renderWidth, int renderHeight) {
        // Without video, no renderer or EGL context exists to trigger the join, so it happens
        // here.
        if (videoEnabled) {
            super.setupRenderer(applicationContext, renderWidth, renderHeight);
        } else {
            joinChannel();
        }
    }

    @Override
    protected float[] getTransformMatrix() {
        // canMirror is true when there is no renderer or the renderer is front-facing. The back
        // camera always gets flippedMatrix. The front camera gets identityMatrix when mirror is
        // true and flippedMatrix when it is false.
        if (canMirror() != true) {
            return flippedMatrix;
        }
        float[] target = mirror ? identityMatrix : flippedMatrix;
        return target;
    }

    public void setMirror(boolean mirror) {
        // On the back camera the call is ignored and mirror keeps its earlier value.
        if (canMirror() != true) return;
        this.mirror = mirror;
        if (renderer != null) renderer.setMirror(mirror);
    }

    /**
     * Leaves the channel while keeping the engine, e.g. when the viewer's link ends.
     */
    @Override
    public void leaveChannel() {
        // joined is cleared even when there is no engine, so a later EGL callback can join again.
        if (engine != null) {
            super.leaveChannel();
        }
        joined = false;
    }

    public void setAudioEnabled(boolean enabled) {
        setAudioDisabled(!enabled);
    }

    public void muteLocalAudio(boolean muted) {
        setLocalAudioMuted(muted);
    }

    private boolean canMirror() {
        return renderer != null ? renderer.isFrontFacing() : true;
    }

    @Override
    protected void joinChannel() {
        // broadcaster role
        engine.setClientRole(1);
        engine.joinChannel(token, channelName, null, localUid);
        joined = true;
    }

    @Override
    protected void setupVideo() {
        // Frames arrive as textures, so a device without texture encoding is rejected with an
        // exception.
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
        setupRenderer(context, videoWidth, videoHeight);
        engine.setAudioProfile(3, 4);
        engine.setParameters("{\"che.audio.set_preferred_audio_device_frequency\": 44100}");
        engine.setMixedAudioFrameParameters(44100, 1024);
        // With video disabled the session still joins, but the local video stream is muted.
        if (!videoEnabled) {
            engine.muteLocalVideoStream(true);
        }
        publishing = true;
    }

    @Override
    public void release() {
        // The base release clears only the remote container. This also removes the renderer view
        // that setupRenderer added locally.
        super.release();
        if (localContainer != null) {
            localContainer.removeAllViews();
        }
    }
}
