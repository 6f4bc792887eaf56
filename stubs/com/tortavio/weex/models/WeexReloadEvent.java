// Stand-in for com.tortavio.weex.models.WeexReloadEvent, an event class of the maker's Weex library that the tree lacks:
// asks a page host to drop a cached bundle and render again.
package com.tortavio.weex.models;

public class WeexReloadEvent {
    private final String mEvent;
    private final String mCacheFile;

    public WeexReloadEvent(String event, String cacheFile) {
        this.mEvent = event;
        this.mCacheFile = cacheFile;
    }

    public String getmEvent() {
        return mEvent;
    }

    public String getmCacheFile() {
        return mCacheFile;
    }
}
