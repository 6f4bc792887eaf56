package com.tortavio.songstudio.recorder;

/**
 * Receives audio bytes with their timestamp from RecordProcessor.startAgoraAudioUpload.
 */
public abstract interface AudioDataCallback {

    /**
     * 音频数据回调
     *
     * @param data      音频数据
     * @param timestamp 时间戳
     */
    void dataCallback(byte[] data, long timestamp);
}
