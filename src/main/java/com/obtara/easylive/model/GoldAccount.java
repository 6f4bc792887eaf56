/*
 * Account summary with an Alipay account name, a holder name, money as a double, popular as a long
 * and rate as an int, exposed through getters and setters.
 */
package com.obtara.easylive.model;

import java.io.Serializable;

public class GoldAccount implements Serializable {
	private static final long serialVersionUID = 1L;
	private String alipayaccount;
	/**
	 * Stored as a double, so fractional amounts are kept.
	 */
	private double money;
	private String name;
	/**
	 * A long, so it can hold counts beyond the int range.
	 */
	private long popular;
	private int rate;

	public long getPopular() {
		return popular;
	}

	public void setPopular(long popular) {
		this.popular = popular;
	}

	public double getMoney() {
		return money;
	}

	public void setMoney(double money) {
		this.money = money;
	}

	public int getRate() {
		return rate;
	}

	public void setRate(int rate) {
		this.rate = rate;
	}

	public String getAlipayaccount() {
		return alipayaccount;
	}

	public void setAlipayaccount(String alipayaccount) {
		this.alipayaccount = alipayaccount;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
