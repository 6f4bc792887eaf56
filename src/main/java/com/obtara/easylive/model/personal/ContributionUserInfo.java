/*
 * Extends SimpleUserInfo with spending figures, two neighbouring BaseUserInfo references, a score
 * and a relationship level. All of these are plain serializable fields accessed only through
 * getters and setters.
 */
package com.obtara.easylive.model.personal;

import com.obtara.easylive.model.BaseUserInfo;
import com.obtara.easylive.model.SimpleUserInfo;

import java.io.Serializable;

public class ContributionUserInfo extends SimpleUserInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	/**支付总额*/
	private long costcoins;
	private int needcoins;//升级所需要的歌币
	private BaseUserInfo left;
	private BaseUserInfo right;

	/**
	 * The only constructor forwards its string to the SimpleUserInfo constructor, so there is no
	 * no-argument constructor and every instance must be built with that string.
	 */
	public ContributionUserInfo(String str) {
		super(str);
	}

	public long getCostcoins() {
		return costcoins;
	}
	public void setCostcoins(long costcoins) {
		this.costcoins = costcoins;
	}
	
	public int getNeedcoins() {
		return needcoins;
	}

	public void setNeedcoins(int needcoins) {
		this.needcoins = needcoins;
	}

	public BaseUserInfo getLeft() {
		return left;
	}
	public void setLeft(BaseUserInfo left) {
		this.left = left;
	}
	public BaseUserInfo getRight() {
		return right;
	}
	public void setRight(BaseUserInfo right) {
		this.right = right;
	}

	/**
	 * Kept as text, so callers must parse it themselves before any numeric comparison or sorting.
	 */
	private String score;  //分数
	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	private int relationshiplevel; //关系

	public int getRelationshiplevel() {
		return relationshiplevel;
	}

	public void setRelationshiplevel(int relationshiplevel) {
		this.relationshiplevel = relationshiplevel;
	}
}
