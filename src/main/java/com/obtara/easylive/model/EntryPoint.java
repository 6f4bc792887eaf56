/*
 * Describes an entry point as a link, an icon and a flag for showing a red dot.
 */
package com.obtara.easylive.model;

import java.io.Serializable;

public class EntryPoint implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private  String entrylink;
	
	private String entryicon;
	
	private boolean isshowreddot;

	public String getEntrylink() {
		return entrylink;
	}

	public void setEntrylink(String entrylink) {
		this.entrylink = entrylink;
	}

	public String getEntryicon() {
		return entryicon;
	}

	public void setEntryicon(String entryicon) {
		this.entryicon = entryicon;
	}
	
	/**
	 * The getter name follows the field name isshowreddot; the value is false until it is set.
	 */
	public boolean isIsshowreddot() {
		return isshowreddot;
	}
	
	public void setIsshowreddot(boolean isshowreddot) {
		this.isshowreddot = isshowreddot;
	}
}
