package com.obtara.easylive.model.auth;

import com.obtara.easylive.model.ErrorModel;

import java.io.Serializable;

/**
 * Answer to a photo upload: a code and a message.
 */
public class UploadPhotoResult extends ErrorModel implements Serializable {
    private static final long serialVersionUID = 1L;
}
