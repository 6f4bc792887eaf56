/*
 * Serializable holder for a stat string, two BaseUserInfo values and a Forbidden record. userdata
 * has a getter but no setter in this class, so it cannot be set through an accessor here.
 */
package com.obtara.easylive.model.personal;

import com.obtara.easylive.model.BaseUserInfo;
import com.obtara.easylive.model.Forbidden;

import java.io.Serializable;

public class TempUser implements Serializable {
	private static final long serialVersionUID = 1L;
	private String stat;
	private BaseUserInfo userdata;
	private BaseUserInfo recommend_data;
	private Forbidden forbidden;
	
	public String getStat() {
		return stat;
	}
	public void setStat(String stat) {
		this.stat = stat;
	}
	/**
	 * True only when stat equals "register" exactly. Calling equals on the literal makes a null
	 * stat return false instead of throwing.
	 */
	public boolean isRegister(){
		return  "register".equals(stat);
	}
	public BaseUserInfo getUserdata() {
		return userdata;
	}
	public BaseUserInfo getRecommend_data() {
		return recommend_data;
	}
	public void setRecommend_data(BaseUserInfo recommend_data) {
		this.recommend_data = recommend_data;
	}
	public Forbidden getForbidden() {
		return forbidden;
	}

	public void setForbidden(Forbidden forbidden) {
		this.forbidden = forbidden;
	}
}
