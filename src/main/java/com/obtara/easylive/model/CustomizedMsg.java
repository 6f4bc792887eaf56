/*
 * Serializable holder of two strings, aboutpage and authreward, set and read through getters and
 * setters; both stay null until set.
 */
package com.obtara.easylive.model;

import java.io.Serializable;

public class CustomizedMsg implements Serializable {
	private static final long serialVersionUID = -2923032331218902819L;
	private String aboutpage;
	private String authreward;
	
	public String getAboutpage() {
		return aboutpage;
	}
	public void setAboutpage(String aboutpage) {
		this.aboutpage = aboutpage;
	}
	public String getAuthreward() {
		return authreward;
	}
	public void setAuthreward(String authreward) {
		this.authreward = authreward;
	}

}
