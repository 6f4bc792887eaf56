/*
 * Event carrying one anchor id, set at construction.
 */
package com.obtara.easylive.model;

public class PKProfileSheetEvent {
    public int mAnchorId;
    public PKProfileSheetEvent(int anchorId){
        this.mAnchorId = anchorId;
    }
}
