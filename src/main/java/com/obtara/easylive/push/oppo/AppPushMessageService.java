/*
 * Receives Heytap push data messages: the SDK base class handles each message first, and then its
 * content is logged through the app logger.
 */
package com.obtara.easylive.push.oppo;

import android.content.Context;

import com.heytap.msp.push.mode.DataMessage;
import com.heytap.msp.push.service.DataMessageCallbackService;
import com.obtara.easylive.config.Logger;

public class AppPushMessageService extends DataMessageCallbackService {

    @Override
    public void processMessage(Context context, DataMessage dataMessage) {
        super.processMessage(context, dataMessage);
        Logger.info("Oppo Receive DataMessage:" + dataMessage.getContent());
    }

}
