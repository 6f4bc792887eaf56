/*
 * Checked exception with a fixed message reporting that the recorder failed to start.
 */
package com.tortavio.songstudio.recording.exception;

/**
 * 1.启动录音器失败
 * 
 *
 */
public class StartRecordingException extends RecordingStudioException {
    
    private static final long serialVersionUID = -1450096806486292659L;

    public StartRecordingException() {
        super("启动录音器失败");
    }
    
}
