/*
 * Plain serializable record of a description and three integer counts, with public fields and no
 * behavior.
 */
package com.obtara.easylive.model;

import java.io.Serializable;

public class Follow implements Serializable {
	public String desc;
	public int days;
	public int duration;
	public int repetition;
}
