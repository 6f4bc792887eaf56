/*
 * Holds an anchor's PK level and experience text. It has no accessors.
 */
package com.obtara.easylive.model;

import java.io.Serializable;

public class PKAnchorRankInfo implements Serializable{
    private BaseLevel levelinfo;
    private String experience;
}
