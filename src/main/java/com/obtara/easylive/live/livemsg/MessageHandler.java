package com.obtara.easylive.live.livemsg;

/**
 * 描述：消息处理器，用于完成不同类型消息的处理
 */
public interface MessageHandler {

    /**
     * 根据消息类型分配处理人，返回消息是否已被处理
     */
    <T> boolean dispatch(final int msgType, final T model);
}
