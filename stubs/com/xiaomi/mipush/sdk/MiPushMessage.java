// Stand-in for the Xiaomi MiPush SDK, distributed by the vendor and served by no registry: no network, no push service.
// A message delivered to the app's PushMessageReceiver.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

public class MiPushMessage implements Serializable {
    private static final long serialVersionUID = 1L;

    private String messageId;
    private String content;
    private String title;
    private String description;

    public MiPushMessage(String messageId, String content, String title, String description) {
        this.messageId = messageId;
        this.content = content;
        this.title = title;
        this.description = description;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getContent() {
        return content;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return "messageId={" + messageId + "},content={" + content + "},title={" + title + "},description={" + description + "}";
    }
}
