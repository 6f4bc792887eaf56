/*
 * Serializable ranking entry with a name, a rank type string, content text and a list of
 * SimpleUserInfo, all plain fields.
 */
package com.obtara.easylive.model;

import java.io.Serializable;
import java.util.List;

public class DiscoverRankList implements Serializable {
	private static final long serialVersionUID = 1L;

	private String name;
	private String ranktype;
	/**
	 * The getter returns the stored list itself, and the list stays null until setList is called,
	 * so callers check before iterating.
	 */
	private List<SimpleUserInfo> list;
	private String content;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRanktype() {
		return ranktype;
	}

	public void setRanktype(String ranktype) {
		this.ranktype = ranktype;
	}

	public List<SimpleUserInfo> getList() {
		return list;
	}

	public void setList(List<SimpleUserInfo> list) {
		this.list = list;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
