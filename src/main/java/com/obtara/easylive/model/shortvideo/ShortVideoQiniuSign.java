package com.obtara.easylive.model.shortvideo;

import com.obtara.easylive.model.QiniuSign;

import java.io.Serializable;

/**
 * An upload token for a short video: sign is the upload token, videoid the key.
 */
public class ShortVideoQiniuSign extends QiniuSign implements Serializable {
    private static final long serialVersionUID = 1L;
}
