/*
 * Receives Heytap data messages through the SDK's compatibility callback service. It passes the
 * application context, rather than the service context, to the base handler and then logs the
 * message content.
 */
package com.obtara.easylive.push.oppo;

import android.content.Context;

import com.heytap.msp.push.mode.DataMessage;
import com.heytap.msp.push.service.CompatibleDataMessageCallbackService;
import com.obtara.easylive.config.Logger;

public class OppoPushMessageService extends CompatibleDataMessageCallbackService {

    @Override
    public void processMessage(Context context, DataMessage dataMessage) {
        super.processMessage(context.getApplicationContext(), dataMessage);
        Logger.info("Oppo Receive DataMessage:" + dataMessage.getContent());
    }

}
