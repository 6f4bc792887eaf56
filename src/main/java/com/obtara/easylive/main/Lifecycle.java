/*
 * Contract for objects that the caller starts and stops.
 */
package com.obtara.easylive.main;

public interface Lifecycle {
    void start();
    void stop();
}
