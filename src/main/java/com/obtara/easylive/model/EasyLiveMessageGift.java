/*
 * Gift message for a live room, extending LiveMessage with Gson-mapped gift fields such as id,
 * name, amount, combo counts, image, popularity increase and integer flags. It also has fields
 * with no mapping annotation, such as barrage text and status, receive time, a lucky name and a
 * display switch. isdrawgift and isShowAngel turn integer flags into booleans where only 1 means
 * true, and isPropGift classifies the message by the inherited showtype.
 */
package com.obtara.easylive.model;

import com.google.gson.annotations.SerializedName;

public class EasyLiveMessageGift extends LiveMessage {

	@SerializedName("giftid")
	public String giftid;

	@SerializedName("giftname")
	public String giftname;

	@SerializedName("amount")
	public int amount;

	/**
	 * The annotation maps the JSON key quantifier onto this field, so the Java name does not
	 * affect parsing.
	 */
	@SerializedName("quantifier")
	public String quanlifier;

	@SerializedName("newcomboamount")
	public int newcomboamount;

	@SerializedName("gift_image")
	public String gift_image;

	@SerializedName("incrpopular")
	public int incrPopular;

	@SerializedName("comboamount")
	public int comboamount;

	@SerializedName("iscombo")
	public int iscombo;

	@SerializedName("isdrawgift")
	public int isdrawgift;

	@SerializedName("anchorangelnum")
	public int anchorangelnum;

	/**
	 * Private, but Gson still fills it by reflection from the isshow key.
	 */
	@SerializedName("isshow")
	private int isshow;

	/**
	 * Has no annotation, so Gson reads and writes it under its own field name.
	 */
	private String mp4url;

	public String getMp4url() {
		return mp4url;
	}

	public void setMp4url(String mp4url) {
		this.mp4url = mp4url;
	}

	/**
	 * Both start as empty strings, so readers see "" rather than null unless a value is set.
	 */
	public String showrankcontent = "";
	public String showrankurl = "";

	public BeckoningItem beckoninglist;

	public boolean isdrawgift() {
		// Any value other than 1, including 2 or -1, reads as false.
		return this.isdrawgift == 1;
	}

	public void setIsdrawgift(int isdrawgift) {
		this.isdrawgift = isdrawgift;
	}

	public String getGiftid() {
		return giftid;
	}

	public void setGiftid(String giftid) {
		this.giftid = giftid;
	}

	public String getGiftname() {
		return giftname;
	}

	public void setGiftname(String giftname) {
		this.giftname = giftname;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public String getQuanlifier() {
		return quanlifier;
	}

	public void setQuanlifier(String quanlifier) {
		this.quanlifier = quanlifier;
	}

	public String getGift_image() {
		return gift_image;
	}

	public void setGift_image(String gift_image) {
		this.gift_image = gift_image;
	}

	public int getIncrPopular() {
		return incrPopular;
	}

	public void setIncrPopular(int incrPopular) {
		this.incrPopular = incrPopular;
	}

	public int getComboamount() {
		return comboamount;
	}

	public void setComboamount(int comboamount) {
		this.comboamount = comboamount;
	}

	public int getIsshow() {
		return isshow;
	}

	public void setIsshow(int isshow) {
		this.isshow = isshow;
	}

	/**
	 * Defaults to true and has no annotation, so it changes only through setShowGiftWay or a JSON
	 * key with this exact field name.
	 */
	private boolean isShowGiftWay = true;

	public boolean isShowGiftWay() {
		return isShowGiftWay;
	}

	public void setShowGiftWay(boolean isShowGiftWay) {
		this.isShowGiftWay = isShowGiftWay;
	}

	private String barragecontent;

	public String getBarragecontent() {
		return barragecontent;
	}

	public void setBarragecontent(String barragecontent) {
		this.barragecontent = barragecontent;
	}

	private int barragestatus;

	public int getBarragestatus() {
		return barragestatus;
	}

	public void setBarragestatus(int barragestatus) {
		this.barragestatus = barragestatus;
	}

	@SerializedName("showAngel")
	private int showAngel;

	/**
	 * Same rule as isdrawgift: only 1 counts as true.
	 */
	public boolean isShowAngel() {
		return this.showAngel == 1;
	}

	public int getAnchorangelnum() {
		return anchorangelnum;
	}

	public void setAnchorangelnum(int anchorangelnum) {
		this.anchorangelnum = anchorangelnum;
	}

	private String parentLuckyName;

	public String getParentLuckyName() {
		return parentLuckyName;
	}

	public void setParentLuckyName(String parentLuckyName) {
		this.parentLuckyName = parentLuckyName;
	}

	// 道具礼物的 showtype 位于 1501 到 1999 之间
	public boolean isPropGift() {
		return getShowtype() > 1500
				&& getShowtype() < 2000;
	}

	private long receivetime;

	public long getReceivetime() {
		return receivetime;
	}

	public void setReceivetime(long receivetime) {
		this.receivetime = receivetime;
	}

	/**
	 * Nested holder with four integer fields that Gson fills by field name.
	 */
	public static class BeckoningItem {
		public int seatuserid;
		public int userid;
		public int sessionid;
		public int value;
	}
}
