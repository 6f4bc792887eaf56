package com.obtara.easylive.live.publisher.owt;

/**
 * 接收调试日志的回调接口.
 */
public interface WebRtcLogger {

    /**
     * @param s 调试日志
     */
    void log(String s);

}
