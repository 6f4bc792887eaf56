// Stand-in for the Weibo SDK 4.x (com.sina.weibo.sdk), served by no registry: no Weibo client, no network.
package com.sina.weibo.sdk.api;

public class ImageObject {
    /** Path of a local image file. */
    public String imagePath;
}
