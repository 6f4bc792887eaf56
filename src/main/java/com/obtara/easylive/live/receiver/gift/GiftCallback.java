package com.obtara.easylive.live.receiver.gift;

import com.obtara.easylive.model.LiveGift;

/**
 * 礼物列表
 */
public interface GiftCallback {

    /**
     * 点击礼物
     * @param gift 礼物
     */
    void onGiftSelected(LiveGift gift);

    /**
     * 礼物列表显示了
     */
    void onGiftShown();

    /**
     * 礼物列表隐藏了
     */
    void onGiftHidden();
}
