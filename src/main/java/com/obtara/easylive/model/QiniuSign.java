package com.obtara.easylive.model;

import java.io.Serializable;

/**
 * An upload token for a screen-record video: sign is the upload token, videoid the key.
 */
public class QiniuSign implements Serializable {
    private static final long serialVersionUID = 1L;
    private String videoid;
    private String sign;

    public String getVideoid() {
        return videoid;
    }

    public String getSign() {
        return sign;
    }
}
