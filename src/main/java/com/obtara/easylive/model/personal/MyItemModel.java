/*
 * Serializable row model built through one of three constructors: an int hint plus an int count, a
 * guard list, or a string hint plus a CharSequence count. Each constructor fills only its own
 * fields and leaves the rest at null or zero, so readers must use the getters that match the
 * constructor used. isGuardLy tells the guard-list form apart from the other two.
 */
package com.obtara.easylive.model.personal;

import com.obtara.easylive.model.AnchorGuard;

import java.io.Serializable;
import java.util.List;

public class MyItemModel implements Serializable{
	private static final long serialVersionUID = 1L;
	private int drawableleft;
	private String itemname;
	private int hinttext;
	private String hintTextStr;
	private int count;
	/**
	 * Typed as CharSequence rather than String, so styled or builder text can be passed in as the
	 * count.
	 */
	private CharSequence countStr;
	private List<AnchorGuard> guards;

	/**
	 * Set to true only by the guard-list constructor and has no setter, so it cannot change
	 * afterwards; calling setGuards on another kind of item leaves it false.
	 */
	private boolean isGuardLy = false;

	public boolean isGuardLy() {
		return isGuardLy;
	}

	public MyItemModel(int drawableleft, String itemname, int hinttext, int count) {
		super();
		this.drawableleft = drawableleft;
		this.itemname = itemname;
		this.hinttext = hinttext;
		this.count = count;
	}

	public MyItemModel(int drawableleft, String itemname, List<AnchorGuard> guards) {
		super();
		this.drawableleft = drawableleft;
		this.itemname = itemname;
		this.guards = guards;
		isGuardLy = true;
	}

	/**
	 * Text variant: the hint goes to hintTextStr and the count to countStr, so getHinttext and
	 * getCount return 0 for items built here. Neither of these two fields has a setter.
	 */
	public MyItemModel(int drawableleft, String itemname, String hinttext, CharSequence count) {
		super();
		this.drawableleft = drawableleft;
		this.itemname = itemname;
		this.hintTextStr = hinttext;
		this.countStr = count;
	}

	public int getDrawableleft() {
		return drawableleft;
	}
	public void setDrawableleft(int drawableleft) {
		this.drawableleft = drawableleft;
	}
	public String getItemname() {
		return itemname;
	}

	public void setItemname(String itemname) {
		this.itemname = itemname;
	}

	public int getHinttext() {
		return hinttext;
	}

	public String getHintTextStr() {
		return hintTextStr;
	}

	public void setHinttext(int hinttext) {
		this.hinttext = hinttext;
	}

	public int getCount() {
		return count;
	}

	public CharSequence getCountStr() {
		return countStr;
	}
	
	public void setCount(int count) {
		this.count = count;
	}

	public List<AnchorGuard> getGuards() {
		return guards;
	}

	public void setGuards(List<AnchorGuard> guards) {
		this.guards = guards;
	}
}
