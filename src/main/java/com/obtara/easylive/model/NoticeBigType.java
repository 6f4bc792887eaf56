/*
 * Groups notices under a numeric big type with a title and an icon, and can hold one
 * NoticeMessage. equals and hashCode use only bigtype, title and icon. Two groups that hold
 * different messages still compare equal, and they still hash alike.
 */
package com.obtara.easylive.model;

import com.obtara.easylive.dao.NoticeMessage;

import java.io.Serializable;

public class NoticeBigType implements Serializable {
	private static final long serialVersionUID = -1258568538486181487L;
	private int bigtype;
	private String title;
	private NoticeMessage message;
	private String icon;


	public NoticeBigType(int bigtype, String title, String icon) {
		super();
		this.bigtype = bigtype;
		this.title = title;
		this.icon = icon;
	}

	public int getBigtype() {
		return bigtype;
	}

	public void setBigtype(int bigtype) {
		this.bigtype = bigtype;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public NoticeMessage getMessage() {
		return message;
	}

	public void setMessage(NoticeMessage message) {
		this.message = message;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Using instanceof also accepts subclasses, unlike a getClass check.
        if (!(o instanceof NoticeBigType)) return false;
        final NoticeBigType noticeBigType = (NoticeBigType)o;
        if (noticeBigType.bigtype != this.bigtype ) return false;
        // The comparison is null-safe: two null values match, while a single null is a mismatch.
        if (noticeBigType.title != null ? !noticeBigType.title.equals(this.title) : this.title!=null) return false;
        if (noticeBigType.icon != null ? !noticeBigType.icon.equals(this.icon) : this.icon!=null) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Example: bigtype 2 with null title and icon gives 31 * (2 * 31 + 0) + 0 = 1922.
        return 31 * (bigtype * 31 + (title != null ? title.hashCode() : 0)) + (icon != null ? icon.hashCode() : 0);
    }
}
