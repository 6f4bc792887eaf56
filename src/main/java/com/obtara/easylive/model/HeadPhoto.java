package com.obtara.easylive.model;

import java.io.Serializable;

/**
 * An entry of a user's top contributors (SimpleUserInfo.contributetop3).
 */
public class HeadPhoto implements Serializable {
    private static final long serialVersionUID = 1L;
    private int userid;
    private String headphoto;
}
