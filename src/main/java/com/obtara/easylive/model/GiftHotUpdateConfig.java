/*
 * Top-level hot-update configuration, holding an effect URL with an md5, a gift URL with its own
 * md5 field, an integer version, and a list of GiftHotItem entries.
 */
package com.obtara.easylive.model;

import java.io.Serializable;
import java.util.List;

public class GiftHotUpdateConfig implements Serializable {
	
	/**
	 * Fixed serialization id; changing it breaks reading of instances that were serialized
	 * earlier.
	 */
	private static final long serialVersionUID = 7227977278864772756L;

	private String effecturl,md5,gifturl,gifturl_md5;

	/**
	 * A plain int; any comparison between versions happens in the callers, not here.
	 */
	private int version;

	private List<GiftHotItem> items;

	public String getEffecturl() {
		return effecturl;
	}

	public void setEffecturl(String effecturl) {
		this.effecturl = effecturl;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public List<GiftHotItem> getItems() {
		return items;
	}

	public void setItems(List<GiftHotItem> items) {
		this.items = items;
	}

	public String getGifturl() {
		return gifturl;
	}

	public void setGifturl(String gifturl) {
		this.gifturl = gifturl;
	}

	public String getGifturl_md5() {
		return gifturl_md5;
	}

	public void setGifturl_md5(String gifturl_md5) {
		this.gifturl_md5 = gifturl_md5;
	}
}
