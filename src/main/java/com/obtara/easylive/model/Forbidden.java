package com.obtara.easylive.model;

import java.io.Serializable;

/**
 * Sent with a login answer when the account is banned: the text to show, and an optional button
 * label with the url it opens.
 */
public class Forbidden implements Serializable {
    private static final long serialVersionUID = 1L;
    private String text;
    private String button;
    private String url;

    public String getText() {
        return text;
    }

    public String getButton() {
        return button;
    }

    public String getUrl() {
        return url;
    }
}
