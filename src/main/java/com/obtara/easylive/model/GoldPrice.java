/*
 * One gold coin price option: integer money and goldcoin amounts, award and awardcoin strings, two
 * display tip strings, and an isClicked selection flag.
 */
package com.obtara.easylive.model;

import java.io.Serializable;

public class GoldPrice implements Serializable {
	private static final long serialVersionUID = 1L;
	private String award;
	private String awardcoin;
	private String coin_showtip;
	private int goldcoin;
	/**
	 * An int here, unlike the double money in GoldAccount, so this amount has no fractional part.
	 */
	private int money;
	private String money_showtip;
	/**
	 * False by default; only setClicked changes it within this class.
	 */
	private boolean isClicked;

	public int getMoney() {
		return money;
	}

	public void setMoney(int money) {
		this.money = money;
	}

	public int getGoldcoin() {
		return goldcoin;
	}

	public void setGoldcoin(int goldcoin) {
		this.goldcoin = goldcoin;
	}

	public String getMoney_showtip() {
		return money_showtip;
	}

	public void setMoney_showtip(String money_showtip) {
		this.money_showtip = money_showtip;
	}

	public String getCoin_showtip() {
		return coin_showtip;
	}

	public void setCoin_showtip(String coin_showtip) {
		this.coin_showtip = coin_showtip;
	}

	public String getAward() {
		return award;
	}

	public void setAward(String award) {
		this.award = award;
	}

	/**
	 * The boolean getter takes its name from the field isClicked.
	 */
	public boolean isClicked() {
		return isClicked;
	}

	public void setClicked(boolean isClicked) {
		this.isClicked = isClicked;
	}

	public String getAwardcoin() {
		return awardcoin;
	}

	public void setAwardcoin(String awardcoin) {
		this.awardcoin = awardcoin;
	}
}
