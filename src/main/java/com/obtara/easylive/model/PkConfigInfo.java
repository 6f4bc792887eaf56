/*
 * Serializable pair of public int settings, both 0 when unset.
 */
package com.obtara.easylive.model;

import java.io.Serializable;

public class PkConfigInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public int enabled ;
    public int levellimit ;

}
