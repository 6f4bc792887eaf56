package com.obtara.easylive.live.room;

/**
 * Implemented by the room's float layer (IntermediaryFloatLayerFragment and its subclasses).
 */
public interface FloatLayerCallback {

    /** The user asked to leave the room (close button or back press). */
    void onCloseRequested();
}
