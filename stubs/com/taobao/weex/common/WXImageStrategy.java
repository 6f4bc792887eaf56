// Stand-in for the Weex SDK (com.taobao.weex), a JS renderer no registry serves: options an image component passes to the image adapter.
package com.taobao.weex.common;

public class WXImageStrategy {
    /** Shown while the image loads; may be null. */
    public String placeHolder;
    /** Whether the image is a GIF to animate. */
    public boolean isGif;
}
