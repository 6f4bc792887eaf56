/*
 * Recorder service that keeps the inherited recording flow but backs it with a native OpenSL ES
 * engine. initMetaData must run first: it picks the device's native output sample rate and buffer
 * size, stores them in inherited fields and passes them to initOpenSLRecorderPlayer. After that,
 * the start hook, both buffer-read hooks, volume and headset calls delegate to native methods.
 * stop tears the engine down only after the base class has finished stopping.
 */
package com.tortavio.songstudio.recording.service.impl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.util.Log;

import com.tortavio.songstudio.Logger;
import com.tortavio.songstudio.Songstudio;
import com.tortavio.songstudio.recording.exception.AudioConfigurationException;
import com.tortavio.songstudio.recording.exception.StartRecordingException;
import com.tortavio.songstudio.recording.video.AudioStopCallback;

import java.nio.ByteBuffer;

/**
 * OpenSL ES录音器引擎 
 * 
 *
 */
public class OpenSLEchoRecorderServiceImpl extends AudioRecordRecorderServiceImpl {
    public final static String TAG = "OpenSLEchoRecorderServiceImpl";

    /**
     * Callers share this one instance through getInstance, while the protected constructor still
     * allows subclassing.
     */
    private final static OpenSLEchoRecorderServiceImpl instance = new OpenSLEchoRecorderServiceImpl();

    public native void headsetNative(boolean ismic);

    protected OpenSLEchoRecorderServiceImpl() {
    }

    public static OpenSLEchoRecorderServiceImpl getInstance() {
        return instance;
    }

    @SuppressLint("NewApi")
    @Override
    public void initMetaData() throws AudioConfigurationException {
        // This default is used as-is below API 17, where bufferSizeInShorts and bufferSizeInBytes
        // keep whatever the base class holds.
        REAL_SAMPLERATE = 48000;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            AudioManager am = (AudioManager) Songstudio.getInstance().getContext().getSystemService(Context.AUDIO_SERVICE);
            // Get the native output sample rate and buffer size.
            String SampleRate = am.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
            String BufferSize = am.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER);
            boolean isLow = Songstudio.getInstance().getContext().getPackageManager().hasSystemFeature("android.hardware.audio.low_latency");
            // getProperty may return null or a non-number, and parseInt then throws. In that case
            // the rate falls back to 48000 and the buffer to 1024 below.
            try {
                REAL_SAMPLERATE = Integer.parseInt(SampleRate);
            } catch (Exception e) {
                REAL_SAMPLERATE = 48000;
            }
            try {
                bufferSizeInShorts = Integer.parseInt(BufferSize);
            } catch (Exception e) {
                bufferSizeInShorts = 1024;
            }

            // vivo devices below Android O use a doubled buffer
            if (Build.BRAND != null && Build.BRAND.toLowerCase().contains("vivo") && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                bufferSizeInShorts *= 2;
            }
            // Samples are 16-bit, so the byte size is twice the short count. For example, a
            // reported buffer of 192 on a vivo device before Android O becomes 384 shorts and 768
            // bytes.
            bufferSizeInBytes = bufferSizeInShorts * 2;
            String tips = "";
            tips += "BufferSize : " + BufferSize;
            tips += "  SampleSize : " + SampleRate;
            tips += "  Support LowLatency : " + isLow;
            tips += " Audio samplerate: " + REAL_SAMPLERATE;
            if (REAL_SAMPLERATE != 48000) {
                Logger.e(TAG, "OpenSLEchoRecorderServiceImpl init with not 48000HZ");
            }
            Logger.d(TAG, "  initMetaData() tips=" + tips);
        }
        // This runs on every API level, so the native engine is set up with the chosen rate and
        // per-callback size before startRecording.
        initOpenSLRecorderPlayer(REAL_SAMPLERATE, bufferSizeInShorts);
    }

    public native int getAudioRecordBufferNative(int bufferSize, short[] audioData);

    public native int getAudioRecordByteBufferNative(int bufferSize, ByteBuffer xx);

    /**
     * Native interface must call it before starting recording
     */
    public native int initOpenSLRecorderPlayer(int REAL_SAMPLERATE, int NUM_SAMPLES_PER_CALLBACK);

    public native int startRecording();

    public native int stopRecording();

    public native int destroy();

    public native void setEarphoneVolumeNative(float volumeLevel);

    @Override
    protected void startRecorderRecord() throws StartRecordingException {
        Logger.d(TAG, this.getClass() + "  startRecorderRecord().....");
        startRecording();
    }

    @Override
    public void stop(AudioStopCallback callback) {
        // Logs the current call stack so the path that triggered the stop appears in debug output.
        Logger.d(TAG, Log.getStackTraceString(new Throwable()));
        // The flags are cleared before the native stop so code checking isRecording or isPause
        // sees the end first. destroy follows super.stop so native resources outlive the base
        // shutdown and callback. Any exception is only printed, so stop never throws.
        try {
            isRecording = false;
            isPause = false;
            stopRecording();
            super.stop(callback);
            destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int getAudioRecordBuffer(int bufferSize, short[] shortBuffer) {
        // Serves the base class's short-buffer read from the native engine and passes its int
        // result through unchanged.
        return getAudioRecordBufferNative(bufferSize, shortBuffer);
    }

    @Override
    protected int getAudioRecordByteBuffer(int bufferSize, ByteBuffer byteBuffer) {
        return getAudioRecordByteBufferNative(bufferSize, byteBuffer);
    }

    @Override
    public void setEarphoneVolume(float volumeLevel) {
        setEarphoneVolumeNative(volumeLevel);
    }

    @Override
    public void headset(boolean ismic) {
        headsetNative(ismic);
    }
}
