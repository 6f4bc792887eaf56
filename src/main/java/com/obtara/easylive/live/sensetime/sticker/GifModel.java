/*
 * A serializable plain data holder in which scale defaults to 1, while the other fields start at
 * zero or false.
 */
package com.obtara.easylive.live.sensetime.sticker;

import java.io.Serializable;

public class GifModel implements Serializable {
    public double angle;
    public long duration;
    public boolean hflip;
    public double scale = 1d;
    public long startTime;
    public double width;
}
