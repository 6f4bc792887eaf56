/*
 * Serializable short video record with public fields and a nested ShareInfo that holds share text
 * and URLs. iscommended is an int flag rather than a boolean.
 */
package com.obtara.easylive.model.personal;

import java.io.Serializable;

public class ShortVideo implements Serializable {

	public String id;
	public String image;
	public String webp;
	public String time;
	public int commendnum;
	public int iscommended;
	public String url;
	public int sharednum;
	public int anchorid;
	public ShareInfo shareinfo;

	public static class ShareInfo implements Serializable {
		public String url;
		public String cburl;
		public String title;
		public String desc;
		public String imageUrl;
		public String cbItemIcon;
	}

}
