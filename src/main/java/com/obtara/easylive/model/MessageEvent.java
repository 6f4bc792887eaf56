package com.obtara.easylive.model;

/**
 * App-wide EventBus event: a name and an optional payload.
 */
public class MessageEvent {
    private String event;
    private Object obj;

    public MessageEvent(String event, Object obj) {
        this.event = event;
        this.obj = obj;
    }

    public String getEvent() {
        return event;
    }

    public Object getObj() {
        return obj;
    }
}
