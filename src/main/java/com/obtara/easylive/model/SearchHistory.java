/*
 * Serializable search entry of an id and content text whose setters return this, so calls chain,
 * as in new SearchHistory().setId(id).setContent(text).
 */
package com.obtara.easylive.model;

import java.io.Serializable;

public class SearchHistory implements Serializable {
    private String id;
    private String content;

    public String getId() {
        return id;
    }

    public SearchHistory setId(String id) {
        this.id = id;
        return this;
    }

    public String getContent() {
        return content;
    }

    public SearchHistory setContent(String content) {
        this.content = content;
        return this;
    }
}
