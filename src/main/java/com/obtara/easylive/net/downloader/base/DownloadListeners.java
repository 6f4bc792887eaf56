package com.obtara.easylive.net.downloader.base;

/**
 * 描述：下载状态回调接口
 */
public class DownloadListeners {
    /**
     * Listener interface for the response callback.
     */
    public interface Listener {
        /**
         * 开始下载
         */
        void onStart();

        /**
         * 下载进度
         *
         * @param percent 百分比
         */
        void onProgress(int percent);

        /**
         * 下载完成
         *
         * @param localPath 本地文件路径
         */
        void onSuccess(Object localPath);

        /**
         * 下载失败
         *
         * @param errorCode 错误码
         */
        void onError(int errorCode);
    }
}
