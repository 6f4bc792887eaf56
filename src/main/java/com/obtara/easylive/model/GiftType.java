/*
 * Gift definition mapped from JSON, with an id, name, image, coin price, quantifier, type and
 * paint image. id and coins are protected, so subclasses can read them directly, while the other
 * fields are reached through accessors.
 */
package com.obtara.easylive.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GiftType implements Serializable {

	private static final long serialVersionUID = -5502946540241814238L;
	@SerializedName("id")
	protected int id;

	@SerializedName("name")
	private String name;

	@SerializedName("imgurl")
	private String imgurl;

	@SerializedName("coins")
	protected int coins;

	@SerializedName("quantifier")
	private String quantifier;

	@SerializedName("type")
	private int type;

	/**
	 * The Java name differs from the JSON key paint_imgurl, and the annotation links the two.
	 */
	@SerializedName("paint_imgurl")
	private String paintImgurl;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public int getCoins() {
		return coins;
	}

	public void setCoins(int coins) {
		this.coins = coins;
	}

	public String getQuantifier() {
		return quantifier;
	}

	/**
	 * Despite the spelling of its name, this setter writes the quantifier field that getQuantifier
	 * returns.
	 */
	public void setQuanlifier(String quantifier) {
		this.quantifier = quantifier;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getPaintImgurl() {
		return paintImgurl;
	}

	public void setPaintImgurl(String paintImgurl) {
		this.paintImgurl = paintImgurl;
	}

}
