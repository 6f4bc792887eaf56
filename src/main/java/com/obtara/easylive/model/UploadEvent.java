/*
 * Carries one upload update (progress, file path, status code and work id) in public fields that
 * the constructor fills and readers access directly.
 */
package com.obtara.easylive.model;

public class UploadEvent {

    public int mProgress;
    public String mFilePath;
    public int mUploadStatus;

    public String mWorkId;

    public UploadEvent(int process, String filePath, int status, String workId) {
        mProgress = process;
        mFilePath = filePath;
        mUploadStatus = status;
        mWorkId = workId;
    }

}
