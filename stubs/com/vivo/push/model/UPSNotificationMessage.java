// Stand-in for the vivo push SDK, distributed by the vendor and served by no registry: no network, no push service.
package com.vivo.push.model;

public class UPSNotificationMessage {
    private final String title;
    private final String content;
    private final String skipContent;

    public UPSNotificationMessage(String title, String content, String skipContent) {
        this.title = title;
        this.content = content;
        this.skipContent = skipContent;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    /** What a click should open (the app's redirect JSON). */
    public String getSkipContent() {
        return skipContent;
    }
}
