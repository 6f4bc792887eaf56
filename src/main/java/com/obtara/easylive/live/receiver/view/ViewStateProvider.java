/*
 * Interface for querying a view's integer mode and whether it is ready.
 */
package com.obtara.easylive.live.receiver.view;

public interface ViewStateProvider {

    int getMode();

    boolean isReady();

}
