// Stand-in for com.tortavio.songstudio.recording.camera.preview.TortavioRecordingPreviewScheduler, the camera preview
// and encoder feed of the maker's A/V engine. This plain version renders nothing: it follows the preview surface,
// reports canRender() once the surface exists, counts the frames that would have been rendered at the configured
// frame rate, keeps filter, mirror, SEI and quality settings, and reports stoppedSuccess() after stop(). Callbacks
// arrive on the main thread.
package com.tortavio.songstudio.recording.camera.preview;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;

import com.tortavio.songstudio.Logger;
import com.tortavio.songstudio.PublishConfig;

public class TortavioRecordingPreviewScheduler {

    private static final String TAG = "PreviewScheduler";

    public interface PreviewSchedulerCallback {
        /** The preview has stopped and released the camera. */
        void stoppedSuccess();

        /** The preview surface is ready; filters may be set now. */
        void canRender();
    }

    public interface SchedulerTextureUploadCallback {
        /** A rendered texture for an external (RTC) encoder. */
        void textureUpload(int textureId, int width, int height, long timestamp);

        /** A rendered frame as bytes for an external encoder. */
        void textureupload(byte[] data, int length);
    }

    private final TortavioRecordingPreviewView previewView;
    private final TortavioVideoCamera camera;
    private final Handler captureHandler;
    private final PreviewSchedulerCallback callback;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private SchedulerTextureUploadCallback textureUploadCallback;

    private boolean agoraPublishing;
    private int frameRate;
    private int width;
    private int height;
    private int minBitrate;
    private int maxBitrate;
    private int cameraFacing;
    private boolean frontMirror = true;
    private String sei = "";
    private VideoFilterParam filterParam;

    private long renderStartedAt;
    private long framesBefore;
    private boolean rendering;

    /** Preview fed by the camera. */
    public TortavioRecordingPreviewScheduler(TortavioRecordingPreviewView previewView, TortavioVideoCamera camera,
                                             PreviewSchedulerCallback callback) {
        this.previewView = previewView;
        this.camera = camera;
        this.captureHandler = null;
        this.callback = callback;
        updatePublishConfig();
        if (previewView != null) {
            previewView.setScheduler(this);
        }
    }

    /** Preview without camera: frames are produced on the given handler's thread (a still picture). */
    public TortavioRecordingPreviewScheduler(TortavioRecordingPreviewView previewView, Handler captureHandler,
                                             PreviewSchedulerCallback callback) {
        this.previewView = previewView;
        this.camera = null;
        this.captureHandler = captureHandler;
        this.callback = callback;
        updatePublishConfig();
        if (previewView != null) {
            previewView.setScheduler(this);
        }
    }

    void onSurfaceCreated() {
        if (camera != null && !hasCameraPermission()) {
            onPermissionDismiss("camera permission not granted");
            return;
        }
        startRendering();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.canRender();
                }
            }
        });
    }

    void onSurfaceChanged(int width, int height) {
        Logger.d(TAG, "surface " + width + "x" + height);
    }

    void onSurfaceDestroyed() {
        stopRendering();
    }

    private boolean hasCameraPermission() {
        Context context = camera.getContext();
        return context == null || context.checkPermission(Manifest.permission.CAMERA, Process.myPid(),
                Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }

    private synchronized void startRendering() {
        if (!rendering) {
            rendering = true;
            renderStartedAt = SystemClock.elapsedRealtime();
        }
    }

    private synchronized void stopRendering() {
        if (rendering) {
            framesBefore = getCurrentFrames();
            rendering = false;
        }
    }

    /** Called when the camera or microphone cannot be opened; tip says why. */
    public void onPermissionDismiss(String tip) {
        Logger.e(TAG, "permission dismissed: " + tip);
    }

    public void setTextureUploadCallback(SchedulerTextureUploadCallback textureUploadCallback) {
        this.textureUploadCallback = textureUploadCallback;
    }

    /** While publishing through RTC, rendered frames go to the texture upload callback instead of the encoder. */
    public void setAgoraPublishing(boolean agoraPublishing) {
        this.agoraPublishing = agoraPublishing;
    }

    public boolean isAgoraPublishing() {
        return agoraPublishing;
    }

    /** Re-reads size, frame rate, bit rates and camera facing from PublishConfig. */
    public synchronized void updatePublishConfig() {
        PublishConfig config = PublishConfig.getInstance();
        long frames = getCurrentFrames();
        this.frameRate = config.videoFrameRate > 0 ? config.videoFrameRate : 24;
        this.width = config.videoWidth;
        this.height = config.videoHeight;
        this.minBitrate = config.adaptiveMinimumBitrate * 1000;
        this.maxBitrate = config.videoBitRate;
        this.cameraFacing = config.cameraFacingId;
        if (camera != null) {
            camera.setFacing(cameraFacing);
        }
        restartCount(frames);
    }

    private void restartCount(long frames) {
        framesBefore = frames;
        renderStartedAt = SystemClock.elapsedRealtime();
    }

    /** Text carried in the stream's SEI with each frame. */
    public void updateSei(String sei) {
        this.sei = sei == null ? "" : sei;
    }

    public String getSei() {
        return sei;
    }

    public void switchCameraFacing() {
        cameraFacing = cameraFacing == 1 ? 0 : 1;
        if (camera != null) {
            camera.setFacing(cameraFacing);
        }
    }

    public void switchPreviewFilter(AssetManager assetManager, VideoFilterParam filterParam, boolean force) {
        if (filterParam == null) {
            return;
        }
        this.filterParam = filterParam;
        Logger.d(TAG, "filter " + (filterParam.getFilterType() != null ? filterParam.getFilterType().getName() : null));
    }

    public VideoFilterParam getFilterParam() {
        return filterParam;
    }

    /** Stops the preview; stoppedSuccess() follows on the main thread. */
    public void stop() {
        stopRendering();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.stoppedSuccess();
                }
            }
        });
    }

    public void destroySurface() {
        stopRendering();
    }

    /** Frames rendered since the preview started. */
    public synchronized long getCurrentFrames() {
        if (!rendering) {
            return framesBefore;
        }
        return framesBefore + (SystemClock.elapsedRealtime() - renderStartedAt) * frameRate / 1000;
    }

    public void switchFrontCameraMirror() {
        frontMirror = !frontMirror;
    }

    /** The sent picture is mirrored only for the front camera with mirroring on. */
    public boolean isOutputMirror() {
        return cameraFacing == 1 && frontMirror;
    }

    /** Bit rates in bits per second. */
    public synchronized void adaptiveVideoQuality(int minBitrate, int maxBitrate, int frameRate) {
        long frames = getCurrentFrames();
        this.minBitrate = minBitrate;
        this.maxBitrate = maxBitrate;
        if (frameRate > 0) {
            this.frameRate = frameRate;
        }
        restartCount(frames);
    }

    /** Bit rates in bits per second. */
    public void hotConfigQuality(int maxBitrate, int minBitrate, int frameRate) {
        adaptiveVideoQuality(minBitrate, maxBitrate, frameRate);
    }

    public int getFrameRate() {
        return frameRate;
    }

    public int getMaxBitrate() {
        return maxBitrate;
    }

    public int getMinBitrate() {
        return minBitrate;
    }
}
