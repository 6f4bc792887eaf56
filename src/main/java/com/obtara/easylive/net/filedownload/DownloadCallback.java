/*
 * Base callback for FileDownloader whose hooks do nothing; subclasses override only the events
 * they need.
 */
package com.obtara.easylive.net.filedownload;

import java.io.File;

public class DownloadCallback {

	public void onStart() {

	}

	public void onProgress(long downloadedBytes, long totalBytes) {

	}

	public void onFinished(File file) {

	}

	public void onError(String reason) {

	}

	public void onCancel() {

	}

}
