/*
 * Starts and stops PlayerService with explicit intents from the held context; repeated start calls
 * reach onStartCommand of the single running instance.
 */
package com.obtara.easylive.live.service;

import android.content.Context;
import android.content.Intent;

public class PlayerServiceController {
    private final Context context;

    public PlayerServiceController(Context context) {
        this.context = context;
    }

    public void start() {
        Intent intent = new Intent(context, PlayerService.class);
        context.startService(intent);
    }

    public void stop() {
        Intent intent = new Intent(context, PlayerService.class);
        context.stopService(intent);
    }
}
