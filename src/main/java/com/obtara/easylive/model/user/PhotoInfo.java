/*
 * Serializable record of three strings: id, url and time.
 */
package com.obtara.easylive.model.user;

import java.io.Serializable;

public class PhotoInfo implements Serializable {
    public String id;
    public String url;
    public String time;
}
