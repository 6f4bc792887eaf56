/*
 * Serializable pair of a public title string and an int score.
 */
package com.obtara.easylive.model;

import java.io.Serializable;

public class Relation implements Serializable {
    private static final long serialVersionUID = 1L;

    public String title;
    public int score;
}
