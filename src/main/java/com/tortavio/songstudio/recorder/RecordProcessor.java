package com.tortavio.songstudio.recorder;

import com.tortavio.songstudio.audioeffect.AudioEffect;
import com.tortavio.songstudio.recording.video.AudioStopCallback;

/**
 * 录制处理器
 */
public interface RecordProcessor {

    /**
     * 初始化音频缓存大小
     *
     * @param audioSampleRate 音频采样率，比如44100
     * @param audioChannels   音频通道数
     * @param audioEffect     音频特效信息
     */
    void initAudioBufferSize(int audioSampleRate, int audioChannels,
                             AudioEffect audioEffect);

    /**
     * 将音频数据入Queue
     *
     * @param samples        音频数据
     * @param nb_samples     数据长度
     * @param rawsamplerate: 原始音频输入采样率
     * @param start_time     音频开始录制时间
     */
    void pushAudioBufferToQueue(short[] samples, int nb_samples, int rawsamplerate, int start_time);


    /**
     * 将缓存中尚未入Queue的音频数据刷入Queue
     */
    void flushAudioBufferToQueue();

    /**
     * 开始录屏
     *
     * @param outputPath 输出的视频文件
     */
    void startScreenRecord(String outputPath);

    /**
     * 设置音频特效
     *
     * @param audioEffect 音频特效信息
     */
    void setAudioEffect(AudioEffect audioEffect);

    /**
     * 停止录屏
     */
    void stopScreenRecord();

    /**
     * 销毁处理器
     *
     * @param callback 停止录制回调
     */
    void destroy(AudioStopCallback callback);

    /**
     * 开始获取音频数据
     *
     * @param callback 音频数据回调
     */
    int startAgoraAudioUpload(AudioDataCallback callback);

    /**
     * 停止获取音频数据
     */
    void stopAgoraAudioUpload();
}
