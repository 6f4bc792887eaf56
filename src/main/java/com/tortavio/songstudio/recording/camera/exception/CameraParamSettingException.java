/*
 * Signals a failure tied to camera parameters, passing its message string unchanged to the
 * RecordingStudioException superclass.
 */
package com.tortavio.songstudio.recording.camera.exception;

import com.tortavio.songstudio.recording.exception.RecordingStudioException;

public class CameraParamSettingException extends RecordingStudioException {

	private static final long serialVersionUID = 1204332793566791080L;

	public CameraParamSettingException(String info) {
		super(info);
	}

}
