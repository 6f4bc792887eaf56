/*
 * Serializable holder for one share icon value, which toJson writes as a JSON object through a new
 * Gson instance on each call.
 */
package com.obtara.easylive.model;

import com.google.gson.Gson;

import java.io.Serializable;

public class ElExtraData implements Serializable {
	private static final long serialVersionUID = 1L;

	private String shareCBItemIcon;

	public ElExtraData(String shareCBItemIcon) {
		this.shareCBItemIcon = shareCBItemIcon;
	}

	public String getShareCBItemIcon() {
		return shareCBItemIcon;
	}

	public void setShareCBItemIcon(String shareCBItemIcon) {
		this.shareCBItemIcon = shareCBItemIcon;
	}

	public String toJson() {
		// The key is the field name shareCBItemIcon; with default Gson settings a null value is
		// left out of the output.
		return new Gson().toJson(this);
	}

}
