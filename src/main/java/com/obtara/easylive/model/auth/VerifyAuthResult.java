package com.obtara.easylive.model.auth;

import com.obtara.easylive.model.ErrorModel;

import java.io.Serializable;

/**
 * Answer to a face verification: a code and a message.
 */
public class VerifyAuthResult extends ErrorModel implements Serializable {
    private static final long serialVersionUID = 1L;
}
