/*
 * Serializable pair of public strings, a text and an image, with no checks.
 */
package com.obtara.easylive.model;

import java.io.Serializable;

public class CoverTagInfo implements Serializable {
    public String text;
    public String image;
}
