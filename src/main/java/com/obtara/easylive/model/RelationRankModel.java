/*
 * Serializable ranking result that keeps the current user's own entry apart from the list of
 * entries, both typed as RelationshipUserInfo.
 */
package com.obtara.easylive.model;

import java.io.Serializable;
import java.util.List;

public class RelationRankModel implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Not taken from list; the two are set independently, and either can be null.
     */
    private RelationshipUserInfo self;
    private List<RelationshipUserInfo> list;

    public RelationshipUserInfo getSelf() {
        return self;
    }

    public void setSelf(RelationshipUserInfo self) {
        this.self = self;
    }

    public List<RelationshipUserInfo> getList() {
        return list;
    }

    public void setList(List<RelationshipUserInfo> list) {
        this.list = list;
    }
}
