// Stand-in for com.tortavio.songstudio.recording.service.impl.AudioRecordRecorderServiceImpl of the maker's A/V
// engine: the microphone recorder on android.media.AudioRecord (mono, 16-bit). Subclasses may replace how samples
// are read (OpenSLEchoRecorderServiceImpl reads them from native code).
package com.tortavio.songstudio.recording.service.impl;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.tortavio.songstudio.Logger;
import com.tortavio.songstudio.recording.exception.AudioConfigurationException;
import com.tortavio.songstudio.recording.exception.StartRecordingException;
import com.tortavio.songstudio.recording.service.RecorderService;
import com.tortavio.songstudio.recording.video.AudioStopCallback;

import java.nio.ByteBuffer;

public class AudioRecordRecorderServiceImpl implements RecorderService {

    private static final String TAG = "AudioRecordRecorder";
    private static final int[] SAMPLE_RATES = {44100, 48000, 22050, 16000};

    /** Sample rate in use, chosen by initMetaData(). */
    public static int REAL_SAMPLERATE = 44100;

    private static final AudioRecordRecorderServiceImpl instance = new AudioRecordRecorderServiceImpl();

    protected int bufferSizeInShorts = 1024;
    protected int bufferSizeInBytes = 2048;
    protected volatile boolean isRecording = false;
    protected volatile boolean isPause = false;
    private AudioRecord audioRecord;
    private float earphoneVolume = 1f;
    private boolean headset;

    protected AudioRecordRecorderServiceImpl() {
    }

    public static RecorderService getInstance() {
        return instance;
    }

    @Override
    public void initMetaData() throws AudioConfigurationException {
        releaseRecord();
        for (int rate : SAMPLE_RATES) {
            int minBytes = AudioRecord.getMinBufferSize(rate, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);
            if (minBytes <= 0) {
                continue;
            }
            int bytes = Math.max(minBytes, 2048);
            try {
                AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, rate,
                        AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bytes);
                if (record.getState() == AudioRecord.STATE_INITIALIZED) {
                    audioRecord = record;
                    REAL_SAMPLERATE = rate;
                    bufferSizeInBytes = bytes;
                    bufferSizeInShorts = bytes / 2;
                    Logger.d(TAG, "recorder " + rate + "Hz, " + bytes + " bytes");
                    return;
                }
                record.release();
            } catch (Exception e) {
                Logger.e(TAG, "AudioRecord at " + rate + ": " + e.getMessage());
            }
        }
        throw new AudioConfigurationException();
    }

    @Override
    public void start() throws StartRecordingException {
        isPause = false;
        startRecorderRecord();
        isRecording = true;
    }

    protected void startRecorderRecord() throws StartRecordingException {
        if (audioRecord == null) {
            throw new StartRecordingException();
        }
        try {
            audioRecord.startRecording();
        } catch (Exception e) {
            throw new StartRecordingException();
        }
        if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            throw new StartRecordingException();
        }
    }

    @Override
    public void stop(AudioStopCallback callback) {
        isRecording = false;
        isPause = false;
        releaseRecord();
        if (callback != null) {
            callback.onStop();
        }
    }

    private void releaseRecord() {
        if (audioRecord != null) {
            try {
                if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                    audioRecord.stop();
                }
            } catch (Exception ignored) {
            }
            audioRecord.release();
            audioRecord = null;
        }
    }

    @Override
    public int readSamples(short[] buffer) {
        if (!isRecording) {
            return -1;
        }
        return getAudioRecordBuffer(buffer.length, buffer);
    }

    protected int getAudioRecordBuffer(int bufferSize, short[] audioSamples) {
        AudioRecord record = audioRecord;
        return record != null ? record.read(audioSamples, 0, bufferSize) : -1;
    }

    protected int getAudioRecordByteBuffer(int bufferSize, ByteBuffer byteBuffer) {
        AudioRecord record = audioRecord;
        return record != null ? record.read(byteBuffer, bufferSize) : -1;
    }

    @Override
    public int getSampleRate() {
        return REAL_SAMPLERATE;
    }

    @Override
    public int getBufferSizeInShorts() {
        return bufferSizeInShorts;
    }

    @Override
    public boolean isRecording() {
        return isRecording;
    }

    /** Volume of the voice fed back to the headset (ear monitoring); no monitoring on the platform recorder. */
    @Override
    public void setEarphoneVolume(float volumeLevel) {
        this.earphoneVolume = volumeLevel;
    }

    @Override
    public void headset(boolean ismic) {
        this.headset = ismic;
    }
}
