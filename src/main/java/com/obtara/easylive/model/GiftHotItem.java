/*
 * One hot-update item: showtype ties it to a message type, zipurl and md5 describe a package,
 * itemid identifies it, and two integer settings cover the sender's photo and the display
 * duration.
 */
package com.obtara.easylive.model;

import java.io.Serializable;

public class GiftHotItem implements Serializable {

	/**
	 * Fixed serialization id; changing it makes instances serialized earlier fail to deserialize.
	 */
	private static final long serialVersionUID = -1729045425552070280L;

	private int showtype; // 标示关联的类型
	private String zipurl,md5;// zip包路径
	private int itemid;
	/**
	 * Kept as an int, not a boolean, and the getter returns the raw value, so callers decide which
	 * values count as set.
	 */
	private int isneedsenderheadphoto,duration;//发送礼物者是是否需要发送者头像,持续显示时间

	public int getShowtype() {
		return showtype;
	}

	public void setShowtype(int showtype) {
		this.showtype = showtype;
	}

	public String getZipurl() {
		return zipurl;
	}

	public void setZipurl(String zipurl) {
		this.zipurl = zipurl;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public int getIsneedsenderheadphoto() {
		return isneedsenderheadphoto;
	}

	public void setIsneedsenderheadphoto(int isneedsenderheadphoto) {
		this.isneedsenderheadphoto = isneedsenderheadphoto;
	}

	public int getItemid() {
		return itemid;
	}

	public void setItemid(int itemid) {
		this.itemid = itemid;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}
}
