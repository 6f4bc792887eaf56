/*
 * Serializable result that pairs a list of ContributionUserInfo entries with one separate entry
 * held in self. Both start as null until set, and the list is stored by reference exactly as
 * given.
 */
package com.obtara.easylive.model.personal;

import java.io.Serializable;
import java.util.List;

public class ContributeRankResult implements Serializable {
	private static final long serialVersionUID = 1L;

	private List<ContributionUserInfo> userlist;
	private ContributionUserInfo self;
	public List<ContributionUserInfo> getUserlist() {
		return userlist;
	}
	public void setUserlist(List<ContributionUserInfo> userlist) {
		this.userlist = userlist;
	}
	public ContributionUserInfo getSelf() {
		return self;
	}
	public void setSelf(ContributionUserInfo self) {
		this.self = self;
	}
	
}
