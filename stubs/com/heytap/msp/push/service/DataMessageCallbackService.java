// Stand-in for the HeyTap (OPPO) push SDK, distributed by the vendor and served by no registry: no network, no push service.
// The app's service for transparent messages: a start intent with the extra "content" becomes processMessage.
package com.heytap.msp.push.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.heytap.msp.push.mode.DataMessage;

public class DataMessageCallbackService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.hasExtra("content")) {
            processMessage(getApplicationContext(), new DataMessage(intent.getStringExtra("title"), intent.getStringExtra("content")));
        }
        return START_NOT_STICKY;
    }

    public void processMessage(Context context, DataMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
