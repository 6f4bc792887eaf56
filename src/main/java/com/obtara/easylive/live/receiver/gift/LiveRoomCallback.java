package com.obtara.easylive.live.receiver.gift;

import com.obtara.easylive.model.LiveGift;
import com.obtara.easylive.model.mc.MCUser;

/**
 * Room events delivered to the hosting screen. isGiftShowing is the only method that returns a
 * value to the caller.
 */
public interface LiveRoomCallback {
    /**
     * 刷新
     */
    public void onRefresh();

    /**
     * 结束直播
     */
    public void onFinish();

    /**
     * 人数变化了
     */
    public void onCountChanged(int num);

    /**
     * 重置状态
     */
    public void onReset();

    /**
     * 有文本消息到达
     *
     * @param text  文本
     * @param senderId 发送者
     */
    void onTextReceived(String text, int senderId);

    /**
     * 送礼物
     */
    void onGiftSent(LiveGift gift, int combo);

    /**
     * 关闭房间了
     */
    void onRoomClosed();

    /**
     * 聊天区域保持在底部
     */
    void onTextSent(String text, int priority);

    /**
     * socket基本信息变化
     *
     * @param liveId 刷新直播id
     */
    void onLiveIdChanged(int liveId);

    /**
     * 暂停视频播放
     */
    void onPause();

    /**
     * gift是否显示
     */
    boolean isGiftShowing();

    /**
     * 当前主播发生变化
     */
    void onMcUserChanged(MCUser mcUser);
}
