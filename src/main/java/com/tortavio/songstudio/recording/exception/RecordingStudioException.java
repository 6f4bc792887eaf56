/*
 * Abstract checked base that lets callers catch these recording exceptions in one handler; it only
 * forwards an optional message to Exception.
 */
package com.tortavio.songstudio.recording.exception;

public abstract class RecordingStudioException extends Exception {

    private static final long serialVersionUID = -3494098857987918589L;
    
    public RecordingStudioException() {
        super();
    }
    
    public RecordingStudioException(String message) {
        super(message);
    }

}
