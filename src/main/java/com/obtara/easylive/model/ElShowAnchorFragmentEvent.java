package com.obtara.easylive.model;

/**
 * EventBus event posted by a prepare fragment when the anchor fragment should be shown. showType
 * is the live type: 1 video, 2 audio.
 */
public class ElShowAnchorFragmentEvent {
    private int showType;

    public ElShowAnchorFragmentEvent(int showType) {
        this.showType = showType;
    }

    public int getShowType() {
        return showType;
    }
}
