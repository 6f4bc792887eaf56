/*
 * Java front for a native preview pipeline, where only filter switching has logic on the Java
 * side. switchPreviewFilter ignores null inputs and repeats of the current filter, records the new
 * filter, then calls the native overload with the filter's integer value and an asset path.
 */
package com.tortavio.songstudio.recording.camera.preview;

import android.content.res.AssetManager;
import android.text.TextUtils;

import com.tortavio.songstudio.Logger;

/**
 * 录制预览滤镜调度
 */
public class AgoraRecordingPreviewScheduler {
    private static final String TAG = "AgoraRecordingPreviewScheduler";
    /**
     * Last filter sent to native code, null until the first accepted switch; it is updated before
     * the native call is made.
     */
    private PreviewFilterType curFilterType;


    /**
     * 初始化预览
     */
    public native void init(int cameraFacing, int cameraOriention, int surfaceViewWidth,
                            int surfaceViewHeight, int rotation, boolean mirror);

    public native void processTextureNative(int textureId, int frameBufferTextureId);

    public native void hFlip(int cameraFacing, int cameraOriention);

    public native void vFlip(int cameraFacing, int cameraOriention);

    public native void destroy();

    /**
     * 设置美颜特效参数
     */
    public native void setBeautifyParam(int paramEnum, float fValue);


    /**
     * 切换预览滤镜，filterType对应的value可看{@link PreviewFilterType}
     */
    public void switchPreviewFilter(AssetManager assetManager, PreviewFilterType filterType) {
        Logger.d(TAG, "switchPreviewFilter:" + (filterType != null ? filterType.getName() : null));
        if (assetManager == null || filterType == null) {
            return;
        }

        //滤镜无变化时不需要重新设置
        if (curFilterType == null) {
            curFilterType = filterType;
        } else {
            // Filters are matched by getName, not by enum identity, so a repeated name returns
            // without a native call.
            if (TextUtils.equals(filterType.getName(), curFilterType.getName())) {
                Logger.d(TAG, "filter same donot need to add");
                return;
            } else {
                curFilterType = filterType;
            }
        }

        switch (filterType) {
            case PREVIEW_COOL:
                switchPreviewFilter(filterType.getValue(), assetManager, "filter/cool_1.acv");
                break;
            // All other types pass an empty path, so only PREVIEW_COOL makes the native side load
            // a file from the assets.
            default:
                switchPreviewFilter(filterType.getValue(), assetManager, "");
                break;

        }
    }

    /**
     * 滤镜切换
     */
    private native void switchPreviewFilter(int filterType, AssetManager assetManager,
                                            String assetPath);

}
