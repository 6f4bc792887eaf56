/*
 * Declares a single no-argument refresh method for implementing classes.
 */
package com.obtara.easylive.pages.personal.views;

public interface Refreshable {
    void refresh();
}
