/*
 * Eagerly created singleton that maps a RecordingImplType to a recorder service. ANDROID_PLATFORM
 * yields the AudioRecordRecorderServiceImpl singleton, and every other value yields null.
 */
package com.tortavio.songstudio.recording.service.factory;

import com.tortavio.songstudio.recording.RecordingImplType;
import com.tortavio.songstudio.recording.service.RecorderService;
import com.tortavio.songstudio.recording.service.impl.AudioRecordRecorderServiceImpl;

/**
 * 录音器服务的工厂，根据指定需要获取合适的录音器服务
 * 
 *
 */
public class RecorderServiceFactory {
    
    private static RecorderServiceFactory instance = new RecorderServiceFactory();
    
    private RecorderServiceFactory() {}
    
    public static RecorderServiceFactory getInstance() {
        return instance;
    }

    /** 获取录音器服务 */
    public RecorderService getRecorderService(RecordingImplType implType) {
        RecorderService recorderService = null;
        // A null implType throws NullPointerException here because switching on an enum
        // dereferences it. Callers must also null-check the result for unhandled types.
        switch (implType) {
        case ANDROID_PLATFORM:
            recorderService = AudioRecordRecorderServiceImpl.getInstance();
            break;
        default:
            recorderService = null;
            break;
        }
        return recorderService;
    }

}
