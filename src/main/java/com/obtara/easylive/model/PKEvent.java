/*
 * Event carrying a single content string, which is set once in the constructor.
 */
package com.obtara.easylive.model;

/**
 * Description。通知控制混响PK模块状态
 */
public class PKEvent {

    public String content;

    public PKEvent(String content) {
        this.content = content;
    }
}
