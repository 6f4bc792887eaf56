/*
 * Serializable holder for a phone number, a second phone string and an integer status. Each value
 * is read and written through plain getters and setters, with no validation and no defaults beyond
 * Java's null and zero.
 */
package com.obtara.easylive.model.personal;

import java.io.Serializable;

public class BindPhoneInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String phone; 
	private String rephone;
	private int status;
	
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getRephone() {
		return rephone;
	}
	public void setRephone(String rephone) {
		this.rephone = rephone;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	
}
