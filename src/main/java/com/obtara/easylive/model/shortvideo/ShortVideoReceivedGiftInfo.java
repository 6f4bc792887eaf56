/*
 * Serializable record of one gift sent on a short video: who sent it, which gift and how many,
 * when it was created, and the sender's display details. Every field is private and has a matching
 * getter and setter. Nothing is validated or derived, so each value holds whatever was stored by
 * the caller or by the parser.
 */
package com.obtara.easylive.model.shortvideo;

import com.obtara.easylive.model.BaseLevel;

import java.io.Serializable;

public class ShortVideoReceivedGiftInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private int userid;//用户id
	private int giftid;
	/**
	 * Number of gifts in this single record; it is shown together with quantifier, the unit.
	 */
	private int giftnum;
	/**
	 * Kept as a raw string, so any date parsing or formatting is left to the reader.
	 */
	private String create_time;//创建时间
	/**
	 * A string id, unlike the int userid and giftid, so comparing it with numeric ids needs a
	 * conversion.
	 */
	private String videoid;
	private String giftname;//礼物名称
	private String quantifier;//礼物单位
	/**
	 * Held separately from nickname; both are plain strings and neither is derived from the other
	 * here.
	 */
	private String nickname_blob;
	/**
	 * Experience is held as text, while the level itself is in the separate BaseLevel object.
	 */
	private String userexp;
	private String headphoto;
	/**
	 * Plain int with no range check in this class.
	 */
	private int gender;
	private String nickname;
	private BaseLevel userlevel;

	public int getUserid() {
		return userid;
	}
	public void setUserid(int userid) {
		this.userid = userid;
	}
	public int getGiftid() {
		return giftid;
	}
	public void setGiftid(int giftid) {
		this.giftid = giftid;
	}
	public int getGiftnum() {
		return giftnum;
	}
	public void setGiftnum(int giftnum) {
		this.giftnum = giftnum;
	}
	public String getCreate_time() {
		return create_time;
	}
	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
	public String getVideoid() {
		return videoid;
	}
	public void setVideoid(String videoid) {
		this.videoid = videoid;
	}
	public String getGiftname() {
		return giftname;
	}
	public void setGiftname(String giftname) {
		this.giftname = giftname;
	}
	public String getQuantifier() {
		return quantifier;
	}
	public void setQuantifier(String quantifier) {
		this.quantifier = quantifier;
	}
	public String getNickname_blob() {
		return nickname_blob;
	}
	public void setNickname_blob(String nickname_blob) {
		this.nickname_blob = nickname_blob;
	}
	public String getUserexp() {
		return userexp;
	}
	public void setUserexp(String userexp) {
		this.userexp = userexp;
	}
	public String getHeadphoto() {
		return headphoto;
	}
	public void setHeadphoto(String headphoto) {
		this.headphoto = headphoto;
	}
	public int getGender() {
		return gender;
	}
	public void setGender(int gender) {
		this.gender = gender;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public BaseLevel getUserlevel() {
		return userlevel;
	}
	public void setUserlevel(BaseLevel userlevel) {
		this.userlevel = userlevel;
	}
}
