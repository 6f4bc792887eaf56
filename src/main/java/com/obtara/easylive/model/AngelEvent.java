/*
 * Pairs an Intent with an event string; both are set only in the constructor and exposed through
 * getters, with no setters.
 */
package com.obtara.easylive.model;

import android.content.Intent;

/**
 * 说明：天使活动事件
 */

public class AngelEvent {
    private Intent mIntent;
    private String mEvent;

    public AngelEvent(Intent mIntent, String mEvent) {
        this.mIntent = mIntent;
        this.mEvent = mEvent;
    }

    public Intent getmIntent() {
        return mIntent;
    }

    public String getmEvent() {
        return mEvent;
    }
}
