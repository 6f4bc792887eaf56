package com.obtara.easylive.live;

import com.obtara.easylive.base.BaseFragment;
import com.obtara.easylive.live.livemsg.MessageHandler;

/**
 * 独立消息接收类
 */
public abstract class BaseWebSocketFragment extends BaseFragment implements MessageHandler {
}
