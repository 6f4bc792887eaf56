/*
 * Holds a message, a code and a PKRankModel payload. It has no accessors.
 */
package com.obtara.easylive.model;

import java.io.Serializable;

public class PKRank implements Serializable{
    private String msg;
    private int code;
    private PKRankModel data;
}
