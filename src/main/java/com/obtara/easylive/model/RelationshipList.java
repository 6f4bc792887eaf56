/*
 * Serializable container pairing left and right title strings with a list of RelationshipTaskInfo
 * items. The getter returns the stored list itself, so changes made through it are seen by every
 * holder of this object. The list is null until set.
 */
package com.obtara.easylive.model;

import java.io.Serializable;
import java.util.List;

public class RelationshipList implements Serializable {
    private static final long serialVersionUID = 1L;

    private String lefttitle;
    private String righttitle;
    private List<RelationshipTaskInfo> list;

    public String getLefttitle() {
        return lefttitle;
    }

    public void setLefttitle(String lefttitle) {
        this.lefttitle = lefttitle;
    }

    public String getRighttitle() {
        return righttitle;
    }

    public void setRighttitle(String righttitle) {
        this.righttitle = righttitle;
    }

    public List<RelationshipTaskInfo> getList() {
        return list;
    }

    public void setList(List<RelationshipTaskInfo> list) {
        this.list = list;
    }
}
