/*
 * Serializable description of one relationship task: its name, content text, award gift count and
 * image, and a rate. All five are Strings, including the count and the rate, so any arithmetic or
 * progress display needs parsing in calling code. That code must also cope with null or
 * non-numeric text. The accessors pass values through without checks.
 */
package com.obtara.easylive.model;

import java.io.Serializable;

public class RelationshipTaskInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String taskname;
    private String content;
    private String awardgiftcnt;
    private String awardgiftimg;
    private String taskrate;

    public String getTaskname() {
        return taskname;
    }

    public void setTaskname(String taskname) {
        this.taskname = taskname;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAwardgiftcnt() {
        return awardgiftcnt;
    }

    public void setAwardgiftcnt(String awardgiftcnt) {
        this.awardgiftcnt = awardgiftcnt;
    }

    public String getAwardgiftimg() {
        return awardgiftimg;
    }

    public void setAwardgiftimg(String awardgiftimg) {
        this.awardgiftimg = awardgiftimg;
    }

    public String getTaskrate() {
        return taskrate;
    }

    public void setTaskrate(String taskrate) {
        this.taskrate = taskrate;
    }
}
