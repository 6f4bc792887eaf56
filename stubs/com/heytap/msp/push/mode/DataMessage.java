// Stand-in for the HeyTap (OPPO) push SDK, distributed by the vendor and served by no registry: no network, no push service.
package com.heytap.msp.push.mode;

public class DataMessage {
    private String title;
    private String content;

    public DataMessage(String title, String content) {
        this.title = title;
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
