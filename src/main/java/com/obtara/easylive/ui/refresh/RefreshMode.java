package com.obtara.easylive.ui.refresh;

/**
 * What a PullToRefreshView offers: DEFAULT pulls to refresh and loads the next page at the end of
 * the list, NORMAL only pulls to refresh, NONE does neither.
 */
public enum RefreshMode {
    DEFAULT,
    NORMAL,
    NONE
}
