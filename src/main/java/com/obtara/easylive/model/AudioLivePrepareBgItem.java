/*
 * Holds a small and a big image string as public fields.
 */
package com.obtara.easylive.model;

public class AudioLivePrepareBgItem {
    public String smallimg;
    public String bigimg;
}
