/*
 * Event carrying only a numeric PK error code, set at construction.
 */
package com.obtara.easylive.model;

public class PKErrorEvent {
    public int code;
    public PKErrorEvent(int code){
        this.code = code;
    }
}
