/*
 * Downloads one request, signalling failure through DownloadError.
 */
package com.obtara.easylive.net.downloader.base;

/**
 * 描述：下载器接口
 */
public interface Downloader<T> {

    void download(T request) throws DownloadError;

}
